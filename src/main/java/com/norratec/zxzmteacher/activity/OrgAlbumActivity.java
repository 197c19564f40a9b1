/*
 * Shows an organisation's photo albums as tabs above a pull-to-refresh grid of thumbnails.
 * onCreate reads orgId, builds the image options, then initView finds the views and initData asks
 * for the album list. The reply labels up to four tabs and loads the first album's photos. Photos
 * come in pages of COUNT through getPhotos and the two pull handlers, which share the params map,
 * the begin offset and the mPhotos list that the adapter reads. Each photo request carries a
 * sequence number so that only the newest reply is applied, and tapping a thumbnail opens
 * PhotoPagerActivity on the loaded photos.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.AlbumInfoBean;
import com.norratec.zxzmteacher.entity.PhotoInfoBean;
import com.norratec.zxzmteacher.entity.RespAlbumPhotosPackBean;
import com.norratec.zxzmteacher.entity.RespOrgAlbumsPackBean;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgAlbumActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private PullToRefreshGridView mAlbumContainer;
	private RadioGroup mRbcontainer;
	private RadioButton rb_album_environment;
	private RadioButton rb_album_honor;
	private RadioButton rb_album_student;
	private RadioButton rb_album_teacher;
	private List<PhotoInfoBean> mPhotos;
	private PhotosGvAdapter adapter;
	/**
	 * Offset of the page being requested; reset to 0 on pull-down or tab switch and raised by
	 * COUNT on each pull-up.
	 */
	private int begin = 0;
	private static final int COUNT = 15;
	private DisplayImageOptions options;
	/**
	 * Request map shared by getPhotos and both pull handlers; the Album_Id written by getPhotos
	 * stays in it, so pulls reload whichever album was last requested.
	 */
	private Map<String, Object> params;
	private int orgId;
	private SharedPreferences sp;
	private String userUuid;
	private TextView mTvTtitle;
	private ImageButton mIbBack;
	private RespOrgAlbumsPackBean albumsBean;
	private RespAlbumPhotosPackBean photosPackBean;
	private NetAsynTask asynTask;
	/**
	 * Raised each time a photo task is built; a reply whose captured number no longer matches this
	 * is dropped.
	 */
	private int photosRequestSeq;
	private String uuid;
	private StudentDetails child;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum_org);
		// Falls back to 0 when the launching intent carries no orgId.
		orgId = getIntent().getIntExtra("orgId", 0);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// initView must run first because initData sets the adapter and listeners on views that
		// initView looks up.
		initView();
		initData();
	}

	private void initData() {
		mPhotos = new ArrayList<PhotoInfoBean>();
		params = new HashMap<String, Object>();
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("organizationId", orgId);
		// The album-list task is sent here; its reply picks the first album and starts the first
		// photo request.
		initOrgAlbumsTask();
		asynTask.execute(map);

		adapter = new PhotosGvAdapter();
		mAlbumContainer.setAdapter(adapter);
		mAlbumContainer.setMode(PullToRefreshBase.Mode.BOTH);
		mAlbumContainer
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								YzApplication.getApplication(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Pull-down discards every loaded photo and asks again from offset 0, so
						// the grid holds only the fresh first page.
						mPhotos.clear();
						adapter.notifyDataSetChanged();
						params.put("index_begin", 0);
						initAlbumPhotosTask();
						asynTask.execute(params);
						begin = 0;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						String label = DateUtils.formatDateTime(
								YzApplication.getApplication(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Moves to the next page, e.g. begin 0 becomes 15, then 30 after a second
						// pull-up; the reply is appended to mPhotos.
						begin = begin + COUNT;
						params.remove("index_begin");
						params.put("index_begin", begin);
						initAlbumPhotosTask();
						asynTask.execute(params);
					}
				});

		mAlbumContainer
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The three arrays follow mPhotos order, so the grid position also picks
						// the tapped photo in the pager.
						String[] photoURLs = new String[mPhotos.size()];
						String[] names = new String[mPhotos.size()];
						String[] descs = new String[mPhotos.size()];
						for (int i = 0; i < mPhotos.size(); i++) {
							photoURLs[i] = mPhotos.get(i).getPhotoURL();
							names[i] = mPhotos.get(i).getName();
							descs[i] = mPhotos.get(i).getDescription();
						}
						Intent intent = new Intent(OrgAlbumActivity.this,
								PhotoPagerActivity.class);
						intent.putExtra("PhotoURLs", photoURLs);
						intent.putExtra("descs", descs);
						intent.putExtra("names", names);
						intent.putExtra("position", position);
						startActivity(intent);
					}
				});
	}

	private void initView() {
		mTvTtitle = (TextView) findViewById(R.id.title_bar_tv_title);
		mTvTtitle.setText(R.string.album_text1);
		mIbBack = (ImageButton) findViewById(R.id.title_bar_ib_back);
		mAlbumContainer = ((PullToRefreshGridView) findViewById(R.id.pgv_album));
		mRbcontainer = (RadioGroup) findViewById(R.id.rg_album);
		rb_album_environment = (RadioButton) findViewById(R.id.rb_album_environment);
		rb_album_honor = (RadioButton) findViewById(R.id.rb_album_honor);
		rb_album_student = (RadioButton) findViewById(R.id.rb_album_student);
		rb_album_teacher = (RadioButton) findViewById(R.id.rb_album_teacher);
		// The default tab is checked before the listener is attached, so this does not trigger a
		// load; the first load comes from the album-list reply.
		mRbcontainer.check(R.id.rb_album_environment);
		mRbcontainer.setOnCheckedChangeListener(this);

		mIbBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finishActivity();
			}
		});
	}

	/**
	 * 获取机构相册信息
	 */
	private void initOrgAlbumsTask() {
		asynTask = new NetAsynTask("Organization_Albums", "https://app.example:8902/AppSvr/OrganizationAlbums/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						try {
							// A reply that fails to parse, or that has no album list, throws
							// inside the try and is only logged.
							Gson gson = new Gson();
							albumsBean = gson.fromJson(result,
									RespOrgAlbumsPackBean.class);
							// Tabs take album names in response order, indices 0 to 3; the tabs
							// of albums the organisation does not have are hidden. Album 0 loads
							// first to match the tab checked by default.
							if (albumsBean.getAlbums().size() > 0) {
								RadioButton[] tabs = { rb_album_environment, rb_album_honor,
										rb_album_student, rb_album_teacher };
								for (int i = 0; i < tabs.length; i++) {
									if (i < albumsBean.getAlbums().size()) {
										tabs[i].setText(albumsBean.getAlbums().get(i).getName());
									} else {
										tabs[i].setVisibility(View.GONE);
									}
								}

								getPhotos(albumsBean.getAlbums().get(0)
										.getId());
							}

							// A non-1 code is shown as a toast even after the tabs were filled
							// from the same reply.
							if (albumsBean.getCode() != 1) {
								Utils.toast(YzApplication.getApplication(),
										albumsBean.getCode());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取相册照片
	 * 
	 * @param albumId
	 */
	private void getPhotos(int albumId) {
		// Always starts the album at offset 0 but leaves begin alone; showPhotos resets begin
		// itself, and it is still 0 at the first load.
		params.put("clientType", "2");
		params.put("userUuid", userUuid);
		params.put("Album_Id", albumId);
		params.put("index_begin", 0);
		params.put("index_count", COUNT);
		initAlbumPhotosTask();
		asynTask.execute(params);
	}

	private void initAlbumPhotosTask() {
		// Captured per task. For example, switching tabs while page 1 loads builds task 4 after
		// task 3, and task 3's late reply is then ignored because 3 != 4.
		final int seq = ++photosRequestSeq;
		asynTask = new NetAsynTask("AlbumPhotos", "https://app.example:8902/AppSvr/AlbumPhotos/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						if (seq != photosRequestSeq) {
							return;
						}
						// A blank reply stops the refresh indicator and shows a server error,
						// leaving mPhotos unchanged.
						if (StringUtils.isBlank(result)) {
							mAlbumContainer.onRefreshComplete();
							Utils.toast(YzApplication.getApplication(),
									getResources().getString(
											R.string.server_error1));
						} else {
							Gson gson = new Gson();
							photosPackBean = gson.fromJson(result,
									RespAlbumPhotosPackBean.class);
							// Appends, because pull-down and tab switches have already cleared the
							// list before sending their request.
							mPhotos.addAll(photosPackBean.getPhotos());
							adapter.notifyDataSetChanged();
							mAlbumContainer.onRefreshComplete();
							// An empty page with code 1, such as pulling up past the last photo,
							// only shows the no-data toast.
							if ((photosPackBean.getCode() == 1)
									&& (photosPackBean.getPhotos().size() == 0)) {
								Utils.toast(YzApplication.getApplication(),
										getResources()
												.getString(R.string.no_data));
							}
						}
					}
				});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		// Tab ids map to album indexes 0 to 3, the same order the album reply used to label the
		// tabs.
		switch (id) {
		case R.id.rb_album_environment:
			showPhotos(0);
			break;
		case R.id.rb_album_honor:
			showPhotos(1);
			break;
		case R.id.rb_album_student:
			showPhotos(2);
			break;
		case R.id.rb_album_teacher:
			showPhotos(3);
			break;
		}
	}

	private void showPhotos(int index) {
		// Ignores the tap until the album list has arrived and whenever the index has no album.
		if ((albumsBean != null) && (albumsBean.getAlbums().size() > 0)
				&& (albumsBean.getAlbums().size() > index)
				&& (albumsBean.getAlbums().get(index) != null)) {
			AlbumInfoBean albumInfoBean = albumsBean.getAlbums().get(index);
			// The title bar shows the chosen album's name.
			mTvTtitle.setText(albumInfoBean.getName());
			begin = 0;
			mPhotos.clear();
			adapter.notifyDataSetChanged();
			getPhotos(albumInfoBean.getId());
		}
	}

	class PhotosGvAdapter extends BaseAdapter {
		/**
		 * One holder field is reused across getView calls and is reassigned from the row's tag on
		 * every call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mPhotos != null ? mPhotos.size() : 0;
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
			final PhotoInfoBean photoInfoBean = mPhotos.get(position);
			String photoURL = photoInfoBean.getPhotoURL();
			// Only new rows are inflated; recycled rows get their child views back from the tag
			// instead of looking them up again.
			if (convertView == null) {
				convertView = View.inflate(OrgAlbumActivity.this,
						R.layout.item_album_image, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.item_album_photo);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Loads a thumbnail URL derived from the full photo URL, using the options built in
			// onCreate.
			imageLoader.displayImage(StringUtils.thumbUrl(photoInfoBean
					.getPhotoURL()), holder.imageView, options);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;

		}
	}
}
