/*
 * Shows a teacher's photo album as a thumbnail grid. Tapping a photo opens a full-screen pager, a
 * confirmed long-press deletes the photo, and the upload button launches a picture selector. A
 * network task's callback refills the shared mTePhotoInfos list and refreshes the grid adapter,
 * and the same list also feeds the pager arrays and the 30-photo upload limit. The update map
 * holds the album request parameters and is shared by creation, onResume and delete, so a deletion
 * passes its photo id and key through it. A new task object is built and stored in asynTask before
 * every execute call.
 */
package com.norratec.zxzmteacher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.RespTeacherAlbumPackBean;
import com.norratec.zxzmteacher.entity.TePhotoInfo;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 老师个人相册
 */
public class TeacherAlbumActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTitleTv;
	private ImageButton mBackIb, mUploadIb;
	private Button mUploadbtn;
	
	/**
	 * Request code matched in onRequestPermissionsResult, so that a storage grant resumes the
	 * upload flow that asked for it.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_CODE = 508;
	
	private GridView mTePhotosGv;
	private static final int REQUEST_PICK = 0;
	private PhotosGvAdapter mTePhotosAdapter;
	/**
	 * Single backing list for the adapter, the pager extras and the upload count; the task
	 * callback refills it in place, so the adapter keeps the same instance.
	 */
	private List<TePhotoInfo> mTePhotoInfos = new ArrayList<TePhotoInfo>();
	/**
	 * Holds whichever task was built last; each init method overwrites it, so every execute call
	 * directly follows its matching init call.
	 */
	private NetAsynTask asynTask;
	private String userUuid = null;
	private SharedPreferences sp;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ablum_teacher);
		
		// A missing userUuid reads as an empty string.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		// Thumbnails are cached in memory and on disk and decoded as RGB_565, which uses two bytes
		// per pixel instead of four for ARGB_8888 and drops alpha.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_stub) // resource or drawable
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_error) // resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		
		// initData creates the update map and starts the first fetch, so the map exists before
		// onResume or a delete uses it.
		initView();
		initData();
		initListener();
		
		mTePhotosAdapter = new PhotosGvAdapter();
		mTePhotosGv.setAdapter(mTePhotosAdapter);
	}
	
	private void initListener() {
		mUploadIb.setOnClickListener(this);
		mUploadbtn.setOnClickListener(this);
		mBackIb.setOnClickListener(this);
		mTePhotosGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The two arrays are parallel, so index i in each describes the same photo; with 5
				// photos and a tap on the third, both have length 5 and position 2 tells the pager
				// where to start.
				String[] PhotoURLs = new String[mTePhotoInfos.size()];
				String[] descs = new String[mTePhotoInfos.size()];
				for (int i = 0; i < mTePhotoInfos.size(); i++) {
					PhotoURLs[i] = mTePhotoInfos.get(i).getPhotoURL();
					descs[i] = mTePhotoInfos.get(i).getDescription();
				}
				Intent intent = new Intent(TeacherAlbumActivity.this,PhotoPagerActivity.class);
				intent.putExtra("PhotoURLs", PhotoURLs);
				intent.putExtra("descs", descs);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
		mTePhotosGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            	new AlertDialog.Builder(TeacherAlbumActivity.this).setTitle("提示")   
                .setMessage("是否删除图片？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int whichButton) {   
                    	// The photo is looked up when the user confirms, using the position
                    	// captured when the dialog was opened.
                    	TePhotoInfo selectedPhoto = mTePhotoInfos.get(position);
                    	HashMap<String, Object> picMap = new HashMap<String, Object>();
                    	picMap.put("clientType", "2");
                    	picMap.put("userUuid", YzConstant.userUuid);
                    	picMap.put("file_key", selectedPhoto.getPhotoKey());
                    	// The delete request goes out first, then a fetch request carrying the
                    	// deleted photo's id and key in the shared update map.
                    	initDeleteTask();
                    	asynTask.execute(picMap);
                    	update.put("photoId", selectedPhoto.getPhotoId());
        				update.put("photoKey", selectedPhoto.getPhotoKey());
        				initUpdatePhotoTask();
        				asynTask.execute(update);
                    }   
                })   
                .setNegativeButton("取消", null)   
                .show();
                // Returning true consumes the long press, so the regular item click does not also
                // open the pager.
                return true;
            }
		});
	}

	/**
	 * Album request parameters; photoId 0 with an empty photoKey is the plain fetch, and the
	 * delete flow fills both fields for one request.
	 */
	private Map<String, Object> update;
	
	private void initData() {
		update = new HashMap<String, Object>();
		update.put("clientType", "2");
		update.put("userUuid", userUuid);
		update.put("photoId", 0);
		update.put("photoKey", "");
		initUpdatePhotoTask();
		asynTask.execute(update);		
	}
	
	/**
	 * Fetches again whenever the screen returns to the foreground, including after the picture
	 * selector closes; on first launch this follows initData, so two fetches are sent.
	 */
	protected void onResume(){
		super.onResume();
		initUpdatePhotoTask();
		asynTask.execute(update);
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.title_bar_tv_title);
		mBackIb = (ImageButton) findViewById(R.id.title_bar_ib_back);
		mUploadbtn = (Button) findViewById(R.id.title_bar_btn_send);
		mUploadIb = (ImageButton) findViewById(R.id.title_bar_ib_upload);
		mUploadIb.setVisibility(View.VISIBLE);
		mTitleTv.setText("个人相册");

		mTePhotosGv = (GridView) findViewById(R.id.gv_albums);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_ib_back:
			finishActivity();
			break;
		case R.id.title_bar_ib_upload:
			// Without storage permission, the request result handler repeats the same limit check
			// and selector launch.
			if (Utils.getPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Uploads are capped at 30 photos; the current count goes to the selector as
                // photo_size, so an album of 12 passes 12.
                if (mTePhotoInfos.size() < 30) {
                    Intent intent = new Intent(TeacherAlbumActivity.this, SelectPictureActivity.class);
                    intent.putExtra("photo_size", mTePhotoInfos.size());
                    startActivityForResult(intent, REQUEST_PICK);
                } else {
                    showToast(this, "最多上传30张图片");
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_CODE);
            }
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_EXTERNAL_STORAGE_CODE) {
            // An interrupted permission request can return an empty grantResults array, so the
            // length is checked before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (mTePhotoInfos.size() < 30) {
                    Intent intent = new Intent(TeacherAlbumActivity.this, SelectPictureActivity.class);
                    intent.putExtra("photo_size", mTePhotoInfos.size());
                    startActivityForResult(intent, REQUEST_PICK);
                } else {
                    showToast(this, "最多上传30张图片");
                }
            } else {
               Utils.toast(this);
            }
        }
	}

	/**
	 * 获取老师个人相册
	 */
	private void initUpdatePhotoTask() {
		// Builds the album fetch task; the progress dialog shown before the request is dismissed
		// on every path afterwards: blank result, parse error or success.
		asynTask = new NetAsynTask("TeacherAlbum", "https://www.app-server.example:8902/AppSvr/TeacherAlbum/",new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						showDialog();
					}

					@Override
					public void afterTask(String result) {
						// A blank response leaves the current list unchanged and only reports the
						// failure.
						if (StringUtils.isBlank(result)) {
							dismissDialog();
							showToast(YzApplication.getApplication(), "个人相册获取数据失败");
						} else {
							try {
								Gson gson = new Gson();
								RespTeacherAlbumPackBean teacherAlbumBean = gson.fromJson(result, RespTeacherAlbumPackBean.class);
								// A null photo list leaves the current items in place; an empty
								// one clears the grid (the last photo was deleted).
								if (teacherAlbumBean.getPhotos() != null) {
									mTePhotoInfos.clear();
									mTePhotoInfos.addAll(teacherAlbumBean.getPhotos());
								}
								// When this branch runs, the map is reset to a plain fetch (id 0,
								// empty key) and the album is requested once more, so later
								// resumes do not resend a deleted photo's fields.
								if(String.valueOf(update.get("photoKey"))!=""){
									update.put("photoId", 0);
									update.put("photoKey", "");
									initUpdatePhotoTask();
									asynTask.execute(update);
								}
								mTePhotosAdapter.notifyDataSetChanged();
								// A code other than 1 shows the server error code, but any photo
								// list parsed above has already been applied to the grid.
								if (teacherAlbumBean.getCode() != 1) {
									Utils.toast(YzApplication.getApplication(),"连接服务器出错，错误码("+ teacherAlbumBean.getCode()+ ")");
								}
								dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
								dismissDialog();
								showToast(YzApplication.getApplication(), "个人相册获取数据失败");
							}
						}
					}
				});
	}
	/*
	 * 资源删除
	 */
	private void initDeleteTask() {
		// Builds the resource delete task; the request carries the photo's file_key, and the
		// callback dismisses the progress dialog, adding a toast on a blank or unparsable
		// response. The fetch task sent right after it refreshes the grid.
		asynTask = new NetAsynTask("delete_file_ident","https://www.app-server.example:8902/AppSvr/ResDelete/",new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						showDialog();
					}
					@Override
					public void afterTask(String result) {
						if (StringUtils.isBlank(result)) {
							dismissDialog();
							showToast(YzApplication.getApplication(), "获取数据失败");
						} else {
								try {
									JSONObject obj = new JSONObject(result);
									int code = obj.getInt("code");							
									if (code == 1) {
                                            					
                                    }
									dismissDialog();						
								} catch (Exception e) {
									e.printStackTrace();
									dismissDialog();
									showToast(YzApplication.getApplication(), "获取数据失败");
								}
						}
					}
				});
	}
	
	
	/**
	 * 相册适配器
	 */
	class PhotosGvAdapter extends BaseAdapter {
		/**
		 * One holder reference shared by all getView calls; it is reassigned on every call, so it
		 * always points at the row being bound.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mTePhotoInfos != null ? mTePhotoInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mTePhotoInfos != null ? mTePhotoInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final TePhotoInfo photoInfoBean = mTePhotoInfos.get(position);
			String photoURL = photoInfoBean.getPhotoURL();
			// Rows are inflated only when there is no recycled view; otherwise the holder stored
			// in the view's tag saves repeating the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(TeacherAlbumActivity.this, R.layout.item_album_image,null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_album_photo);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The thumbnail URL comes from StringUtils.thumbUrl applied to the photo URL and is
			// loaded with the shared options, showing ic_stub while loading and ic_error on
			// failure.
			imageLoader.displayImage(StringUtils.thumbUrl(photoURL), holder.imageView,options);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;
		}
	}
}
