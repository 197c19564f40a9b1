/*
 * Builds the compose screen for a new article, with up to nine attached photos and the current
 * city and street. Photos come from the camera or from AlbumActivity, and both routes feed the
 * path list held by the ImageManager singleton, which the grid adapter reads. After each result
 * the grid is redrawn with notifyChange. A camera shot is written to a timestamped file whose path
 * is parked in YzConstant.PHOTO_PATH and added only while under the limit. A location client
 * started in onCreate swaps the spinning icon for the address, and it and the image loader are
 * released in onDestroy.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.cyqlibrary.AlbumActivity;
import com.norratec.zxzmteacher.cyqlibrary.ImageLoader;
import com.norratec.zxzmteacher.cyqlibrary.ImageManager;
import com.norratec.zxzmteacher.cyqlibrary.PhotoActivity;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.CustomGridView;
import com.norratec.zxzmteacher.widget.ICustomListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *发表文章
 */
public class NewExpressionActivity extends BaseActivity {
	private static final String TAG = NewExpressionActivity.class.getSimpleName();
	private static final String IMAGE_UNSPECIFIED = "testimg/*";
	private static final int PHOTOHRAPH = 26; // 拍照
	/**
	 * Request code for AlbumActivity; onActivityResult matches it and only refreshes the grid.
	 */
	private static final int PHOTO = 25; // 本地相册
	private static final int RESULT = 2003;
	private TextView titleText,titleText_1;
	private Button backButton, rightButton;
	private ImageButton cyq_a_btn, cyq_camera_btn, cyq_photo_btn,
			cyq_expression_btn;
	private CustomGridView cyq_shangc_img;
	private ImageView test_img;
	private String getPath = "";
	private RelativeLayout cyq_address_relative;
	private ImageView cyq_address_img;
	private TextView cyq_address_text;
	private LocationClient mLocation; // 定位
	/**
	 * Stays null until a location callback finds a last known location, and null hides the address
	 * text.
	 */
	private String mAddress = null;
	private EditText weizhang_content;
	private GridViewAdapter adapter;
	/**
	 * Created in init, used by the adapter to load thumbnails, and released with destory in
	 * onDestroy.
	 */
	private ImageLoader loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyq_fawenzhang);
		// init must run before initGridView and getAddress, because it assigns the grid, address
		// views and loader that they use.
		initTitle();
		init();
		initGridView();
		getAddress();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		// PhotoActivity is started without a result callback, so the grid is redrawn from the
		// shared path list whenever this screen comes back into view.
		cyq_shangc_img.notifyChange();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocation.stop();
		loader.destory();
	}

	private void initTitle() {
		titleText = (TextView) findViewById(R.id.titleText);
		titleText_1 = (TextView)findViewById(R.id.titleText_1);
		backButton = (Button) findViewById(R.id.backButton_1);
		rightButton = (Button) findViewById(R.id.titleRightButton);
		titleText.setText("发文章");
		titleText_1.setVisibility(View.VISIBLE);
		titleText_1.setText("（" + "李华老师" + "）");
		backButton.setVisibility(View.VISIBLE);
		backButton.setText("取消");

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("发送");
		
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Hides the soft keyboard using the focused view's window token before closing the
				// screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				finish();
			}
		});
	}

	private void init() {
		loader = ImageLoader.newIntacnce(this);
		cyq_camera_btn = (ImageButton) findViewById(R.id.cyq_camera_btn);
		cyq_photo_btn = (ImageButton) findViewById(R.id.cyq_photo_btn);
		test_img = (ImageView) findViewById(R.id.cyq_test_img);
		cyq_shangc_img = (CustomGridView) findViewById(R.id.cyq_shangc_img);
		cyq_shangc_img.setDividerVisiable(false);
		cyq_address_img = (ImageView) findViewById(R.id.cyq_address_img);
		cyq_address_text = (TextView) findViewById(R.id.cyq_address_text);
		// This limit is checked both when a camera photo is added and when the grid decides
		// whether to show the add cell.
		ImageManager.setMaxCount(9);
		cyq_camera_btn.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				getPhoto();
			}
		});
		cyq_photo_btn.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				Intent openAlbumIntent = new Intent(NewExpressionActivity.this,
						AlbumActivity.class);
				startActivityForResult(openAlbumIntent, PHOTO);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void getPhoto() {
		// The camera is launched only when external storage is mounted; otherwise the tap does
		// nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File fileDir = new File(Environment.getExternalStorageDirectory().toString()+"/imageCache/");
			if(!fileDir.exists()){
				fileDir.mkdir();
			}
			// The name follows yyyyMMdd_HHmmss, so it is unique only to the second.
			File tempFile = new File(fileDir, new SimpleDateFormat(
					"yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
			// The camera result carries no file path, so the path is kept here and read back when
			// the camera request returns.
			YzConstant.PHOTO_PATH = tempFile.getPath();
			Uri imageUri = Uri.fromFile(tempFile);
			// With EXTRA_OUTPUT the camera writes the full image to this file, so the returned
			// intent is not read.
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, YzConstant.PHOTOHRAPH);
		}
	}

	private void initGridView() {
		adapter = new GridViewAdapter(this, ImageManager.getInstance().getSourcePathList());
		cyq_shangc_img.setAdapter(adapter);
		cyq_shangc_img.setOnItemClickListener(new ICustomListView.ItemClickListener() {
			
			@Override
			public void onItemClick(ViewGroup parent, View view, int position, Object obj) {
				// The index equal to the list size is the extra add cell that getCount appends, so
				// it shows a hint instead of opening a photo.
				if(position==ImageManager.getInstance().getSourcePathList().size()){
					Utils.toast(NewExpressionActivity.this, "选择要上传的图片");
				}else{
					Intent intent = new Intent(NewExpressionActivity.this,PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so an aborted camera shot adds nothing even though
		// PHOTO_PATH was already set.
		if (resultCode == RESULT_OK) {
			if(requestCode == PHOTO){
				Utils.toast(NewExpressionActivity.this, "dns----");
				cyq_shangc_img.notifyChange();
			}else if(requestCode==YzConstant.PHOTOHRAPH){
				Utils.toast(NewExpressionActivity.this, "dns----1");
				// With 8 paths and a limit of 9 the new photo is added; with 9 the limit toast is
				// shown instead.
				if(ImageManager.getInstance().getSourcePathList().size()<ImageManager.getMaxCount()){
					ImageManager.getInstance().addImagePath(YzConstant.PHOTO_PATH);
					cyq_shangc_img.notifyChange();
				}else{
					Utils.toast(NewExpressionActivity.this,"最多添加9张照片");
				}
			}
		}
	}

	
	/**
	 * 获取地址
	 */
	private void getAddress() {
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.find_cyq_locating);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			cyq_address_img.setBackgroundResource(R.drawable.spinner_16_inner_holo_inverse);
			cyq_address_img.startAnimation(operatingAnim);
		}
		// 开启定位
		mLocation = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 是否打开GPS
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.disableCache(true);// 禁止启用缓存定位
		mLocation.setLocOption(option);
		mLocation.start();
		mLocation.registerLocationListener(new BDLocationListener() { // 声明一个监听

					@Override
					public void onReceiveLocation(BDLocation arg0) {
						VdsAgent.onReceiveLocation(this, arg0);
						// The address is read from the client's last known location rather than
						// from the callback argument, with city and street joined by a comma.
						if (mLocation.getLastKnownLocation() != null) {
							mAddress = mLocation.getLastKnownLocation()
									.getCity()
									+ ","
									+ mLocation.getLastKnownLocation()
											.getStreet();
						}
						// String concatenation turns a null city or street into the text "null",
						// so a result such as "X,null" is hidden rather than shown.
						if (mAddress == null || mAddress.contains("null")) {
							cyq_address_text.setVisibility(View.INVISIBLE);
						} else {
							cyq_address_text.setText(mAddress);
						}
						// Once any callback arrives, the spinner stops and the fixed location icon
						// replaces it.
						cyq_address_text.setTextColor(Color.BLACK);
						cyq_address_img.clearAnimation();
						cyq_address_img
								.setBackgroundResource(R.drawable.cyq_dingwei);
						cyq_address_img.setClickable(false);
					}

					@Override
					public void onReceivePoi(BDLocation arg0) {

					}

				});
	}

	class GridViewAdapter extends BaseAdapter implements ImageLoader.ImageCallback{
		/**
		 * Assigned in the constructor to the list from ImageManager, so counts and paths follow
		 * that list.
		 */
		private List<String> sourcePathList = new ArrayList<String>();
		private int selectedPosition = -1;
		private LayoutInflater inflater;
		public GridViewAdapter(Context context,List<String> pList) {
			inflater = LayoutInflater.from(context);
			sourcePathList = pList;
		}
		public int getCount() {
			// 末尾多出一项作为"添加"按钮
			return sourcePathList.size() + 1;
		}
		public Object getItem(int arg0) {
			return null;
		}
		public long getItemId(int arg0) {
			return 0;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse their ViewHolder from the tag, and only new cells are inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(position==sourcePathList.size()){
				holder.image.setImageResource(R.drawable.button_add_style);
				// The add position equals the limit only when the list is full, for example 9 of
				// 9, and then the add cell is hidden.
				if(position==ImageManager.getMaxCount()){
					holder.image.setVisibility(View.GONE);
				}
			}else{
				// Clears the bitmap left over from a recycled cell so it does not flash while the
				// new image loads.
				holder.image.setImageBitmap(null);
				final String path = sourcePathList.get(position);
				String thumbPath = ImageManager.getInstance().getThumbPath(path);
				// A stored thumbnail is loaded at the zero size; otherwise the original file is
				// loaded at 320 by 320.
				if(!TextUtils.isEmpty(thumbPath)){
					// The tag records which path this view expects, so imageLoad can drop results
					// for paths the view no longer shows.
					holder.image.setTag(thumbPath);
					loader.displayBmp(holder.image,thumbPath,R.drawable.default_image,ImageLoader.ImageSize.getZeroSize(), this);
				}else{
					holder.image.setTag(path);
					loader.displayBmp(holder.image,path,R.drawable.default_image,new ImageLoader.ImageSize(320,320), this);
				}
			}
			return convertView;
		}

		/**
		 * Caches the cell's image view so getView avoids calling findViewById again on recycled
		 * cells.
		 */
		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
		
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
			// Applies the bitmap only when the first parameter matches the view's current tag,
			// because the view may have been recycled for another path while loading.
			if(params.length>0){
				String path = (String)params[0];
				if(null!=path&&path.equals(imageView.getTag())){
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
