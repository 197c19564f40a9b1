/*
 * Shows one organization's profile screen, built from the OrgInfo passed in the launching Intent
 * under "orgInfo". Static fields such as name, avatar, introduction, address and phone are filled
 * at once, each with a placeholder when blank. Photos load in two network steps: one album-list
 * request, then one photo request per album. Each photo response is appended to the shared mPhotos
 * list, and the handler then refreshes the total count and a grid of at most four thumbnails. The
 * call button dials the organization only once CALL_PHONE is held; otherwise it asks for the
 * permission and finishes the dial in onRequestPermissionsResult.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.OrgInfo;
import com.norratec.zxzmteacher.entity.PhotoInfoBean;
import com.norratec.zxzmteacher.entity.RespAlbumPhotosPackBean;
import com.norratec.zxzmteacher.entity.RespOrgAlbumsPackBean;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyGridView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindOrgDatumActivity extends BaseActivity {
	private TextView titleText, find_org_content, find_org_phone,
			find_org_address, orgnization_photo_nubmer;
	private Button backButton;
	private OrgInfo orgInfo;
	/**
	 * Reused for every request: first it holds the album-list task, then getPhotos replaces it
	 * with a new photo task for each album, so it always points at the most recently created task.
	 */
	private NetAsynTask asynTask;
	private RoundImageView iv_headview;// 机构头像
	private LinearLayout find_org_address_rel, find_org_call;// 地址，电话
	private MyGridView orgnization_photo_grid;// 机构相册
	private RelativeLayout find_org_photo;
	/**
	 * Collects the photos of all albums in the order their responses arrive. The count label shows
	 * its full size, while the grid shows only the first four.
	 */
	private List<PhotoInfoBean> mPhotos;
	private PhotosGvAdapter photoAdapter;
	private RespOrgAlbumsPackBean albumsBean;
	/**
	 * Overwritten by each album's photo response, so it holds only the last parsed one.
	 */
	private RespAlbumPhotosPackBean photosPackBean;
	private SharedPreferences sp;
	/**
	 * Read from the "userInfo" preferences, or the empty string when absent, and sent with every
	 * request.
	 */
	private String userUuid = null;
	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to the CALL_PHONE request made
	 * by the call button.
	 */
	private static final int CALL_PHONE_REQUEST = 507;
	/**
	 * Used by getView for thumbnails.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_org_datum);
		// Thumbnails show stub, empty or error drawables while loading, for a missing URL and on
		// failure, and are cached in memory and on disk. RGB_565 stores 2 bytes per pixel instead
		// of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// findViews runs first because setListener attaches to the views it looks up and reads the
		// orgInfo it loads.
		findViews();
		setListener();
	}

	/**
	 * The launching Intent must carry a Serializable "orgInfo" extra, because orgInfo is
	 * dereferenced below without a null check.
	 */
	private void findViews() {
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		mPhotos = new ArrayList<PhotoInfoBean>();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Every later read of organization data, including the click handlers and getCallNumber,
		// goes through this object.
		orgInfo = (OrgInfo) bundle.getSerializable("orgInfo");

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);

		iv_headview = (RoundImageView) findViewById(R.id.iv_headview); // 机构 头像

		find_org_content = (TextView) findViewById(R.id.find_org_content);

		find_org_photo = (RelativeLayout) findViewById(R.id.find_org_photo);
		orgnization_photo_grid = (MyGridView) findViewById(R.id.orgnization_photo_grid);
		orgnization_photo_nubmer = (TextView) findViewById(R.id.orgnization_photo_nubmer);
		find_org_phone = (TextView) findViewById(R.id.find_org_phone);
		find_org_call = (LinearLayout) findViewById(R.id.find_org_call);
		find_org_address_rel = (LinearLayout) findViewById(R.id.find_org_address_rel);
		find_org_address = (TextView) findViewById(R.id.find_org_address);

		String name = orgInfo.getName();
		if (StringUtils.isNotBlank(name)) {
			titleText.setText(name);
		} else {
			titleText.setText("机构名称");

		}
		backButton.setVisibility(View.VISIBLE);

		// 头像
		String photoUrl = orgInfo.getPhotoURL();
		if (StringUtils.isNotBlank(photoUrl)) {
			// Picasso loads asynchronously, showing pic_jg_failed while loading and on error. A
			// blank URL sets that same drawable directly.
			Picasso.with(this).load(photoUrl)
					.placeholder(R.drawable.pic_jg_failed)
					.error(R.drawable.pic_jg_failed).into(iv_headview);
		} else {
			iv_headview.setImageDrawable(getResources().getDrawable(
					R.drawable.pic_jg_failed));
		}

		String content = orgInfo.getIntroduce();
		if (StringUtils.isNotBlank(content)) {
			find_org_content.setText(content);
		} else {
			find_org_content.setText("机构简介内容");
		}

		String address = orgInfo.getAddress();
		if (StringUtils.isNotBlank(address)) {
			find_org_address.setText(address);
		} else {
			find_org_address.setText("机构地址");
		}

		String phone = orgInfo.getPhone();
		String telephone = orgInfo.getTelephone();
		// The shown number prefers telephone and falls back to phone. The call action below uses
		// the same order.
		if (StringUtils.isNotBlank(telephone)) {
			find_org_phone.setText(telephone);
		} else if (StringUtils.isNotBlank(phone)) {
			find_org_phone.setText(phone);
		} else {
			find_org_phone.setText("联系电话");
		}

		// The album-list request is keyed by clientType "2", the stored userUuid and the
		// organization id.
		Map<String, Object> photoMap = new HashMap<String, Object>();
		photoMap.put("clientType", "2");
		photoMap.put("userUuid", userUuid);
		photoMap.put("organizationId", orgInfo.getId());
		// Must run before execute, since it is what assigns asynTask.
		initOrgAlbumsTask();
		asynTask.execute(photoMap);

		// handleMessage calls notifyDataSetChanged on photoAdapter, so this must be set before the
		// first photo response is handled.
		photoAdapter = new PhotosGvAdapter();
		orgnization_photo_grid.setAdapter(photoAdapter);
	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				finishActivity();
			}
		});
		// 地址点击暂无操作
		find_org_address_rel.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
			}
		});
		// 拨打电话
		find_org_call.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// A granted check dials straight away. Otherwise the permission request's answer
				// arrives in onRequestPermissionsResult, which repeats the same dial or toast.
				if (Utils.getPermissions1(FindOrgDatumActivity.this,
						Manifest.permission.CALL_PHONE)) {
					if (StringUtils.isNotBlank(getCallNumber())) {
						// ACTION_DIAL opens the dialer with the number filled in rather than
						// placing the call. For example, with telephone blank and phone "123", the
						// URI is "tel:123".
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + getCallNumber()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						Utils.toast(
								FindOrgDatumActivity.this,
								getResources().getString(
										R.string.phoneNumber_isEmpty));
					}
				} else {
					ActivityCompat
							.requestPermissions(
									FindOrgDatumActivity.this,
									new String[] { Manifest.permission.CALL_PHONE },
									CALL_PHONE_REQUEST);
				}
			}
		});
		// 跳到机构相册
		find_org_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				int orgId = orgInfo.getId();
				Intent intent = new Intent(FindOrgDatumActivity.this,
						OrgAlbumActivity.class);
				intent.putExtra("orgId", orgId);
				startActivity(intent);
			}
		});
		orgnization_photo_grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					@Instrumented
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						VdsAgent.onItemClick(this, parent, view, position, id);
						int orgId = orgInfo.getId();
						Intent intent = new Intent(FindOrgDatumActivity.this,
								OrgAlbumActivity.class);
						intent.putExtra("orgId", orgId);
						startActivity(intent);
					}
				});

		iv_headview.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// A tap opens the full-size viewer with the avatar URL under "img_show" only when
				// that URL is non-blank. Otherwise it does nothing.
				if (orgInfo != null) {
					String imgUrl = orgInfo.getPhotoURL();
					if (StringUtils.isNotBlank(imgUrl)) {
						Intent intent = new Intent(FindOrgDatumActivity.this,
								ImageShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("img_show", imgUrl);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the call request is handled. An empty grantResults array, as given when the request
		// is interrupted, falls through to the denial branch.
		if(requestCode==CALL_PHONE_REQUEST){
			if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				if (StringUtils.isNotBlank(getCallNumber())) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + getCallNumber()));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
                } else {
					Utils.toast(
							FindOrgDatumActivity.this,
							getResources().getString(
									R.string.phoneNumber_isEmpty));
				}
			}else{
					Utils.toast(FindOrgDatumActivity.this);
				}
		}
	}

	/**
	 * Uses the same preference as the displayed number: telephone when non-blank, otherwise phone,
	 * which may itself be blank or null. Callers therefore check the result with isNotBlank before
	 * dialing.
	 */
	private String getCallNumber() {
		String telephone = orgInfo.getTelephone();
		return StringUtils.isNotBlank(telephone) ? telephone : orgInfo.getPhone();
	}

	/* 获取机构相册列表 */
	private void initOrgAlbumsTask() {

		// The callback parses the album list and starts one photo request per album. Any parse
		// error or missing album list is caught and printed, so no photo request is made and the
		// grid stays empty.
		asynTask = new NetAsynTask("Organization_Albums",
				"https://www.edu-service.example:8902/AppSvr/OrganizationAlbums/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						try {
							Gson gson = new Gson();
							albumsBean = gson.fromJson(result,
									RespOrgAlbumsPackBean.class);
							// 按每个机构相册id获取图片
							if (albumsBean.getAlbums().size() > 0) {
								for (int i = 0; i < albumsBean.getAlbums()
										.size(); i++) {
									getPhotos(albumsBean.getAlbums().get(i)
											.getId());
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 获取相册图片
	private void getPhotos(int albumId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("clientType", "2");
		params.put("userUuid", userUuid);
		params.put("Album_Id", albumId);
		params.put("index_begin", 0);
		params.put("index_count", 100);
		initAlbumPhotosTask();
		asynTask.execute(params);
	}

	// 获取相册图片列表
	private void initAlbumPhotosTask() {
		asynTask = new NetAsynTask("AlbumPhotos",
				"https://www.edu-service.example:8902/AppSvr/AlbumPhotos/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						try {
							Gson gson = new Gson();
							photosPackBean = gson.fromJson(result,
									RespAlbumPhotosPackBean.class);
							// Appends rather than replaces, so the photos of several albums add
							// up. A failed parse skips both the append and the refresh.
							mPhotos.addAll(photosPackBean.getPhotos());
							handler.sendEmptyMessage(0);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Created on the thread that builds the activity, and posts to that thread's looper. The
	 * message's what value is ignored. For example, albums with 3 and 5 photos show "共3张" after
	 * the first response and "共8张" after the second, while the grid stays at four cells.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			orgnization_photo_nubmer.setText("共" + mPhotos.size() + "张");
			photoAdapter.notifyDataSetChanged();
		}
	};

	class PhotosGvAdapter extends BaseAdapter {
		/**
		 * Shared across calls, and reassigned in every getView before use.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			// Caps the grid at four cells: 2 photos give 2, and 7 photos give 4.
			return mPhotos.size() < 4 ? mPhotos.size() : 4;
		}

		@Override
		public Object getItem(int position) {
			return mPhotos != null ? mPhotos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// position stays below getCount, which never exceeds mPhotos.size(), so this lookup
			// stays in range.
			final PhotoInfoBean photoInfoBean = mPhotos.get(position);
			String photoURL = photoInfoBean.getPhotoURL();
			if (convertView == null) {
				convertView = View.inflate(FindOrgDatumActivity.this,
						R.layout.org_album_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_album_photo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The image is set on every call, so a recycled cell always shows its new position's
			// photo.
			imageLoader.displayImage(StringUtils.thumbUrl(photoURL),
					holder.imageView, options);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}
	}
}
