/*
 * Lets the user enter a child's name, sex, birthday, school and personal document, pick a head
 * photo, and send the record to the server. The click listener checks the three required fields
 * and builds a map. NetAsyncTask turns the map into a one-element JSON list of Child, posts it,
 * and closes the screen only when the reply's "success" key is true. For the photo, initPath fixes
 * facePath once at creation; both gallery crop and camera write to that file, and onActivityResult
 * decodes it back into the round icon. The birthday and gender fields don't take typing: onTouch
 * opens a date picker or a two-item list instead.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Child;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetTool;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyAddBabyActivity extends BaseActivity implements View.OnTouchListener {
	private TextView titleText;
	private Button backButton;
	private Button add_baby_success;
	private RelativeLayout add_baby_head_Relative;
	private EditText add_baby_name_edit;
	private EditText add_baby_gender_edit;
	private EditText add_baby_brithday_edit;
	private EditText add_baby_school_edit;
	private EditText add_baby_personal_edit;
	private RoundImageView add_baby_head_icon;
	private NetAsynTask asynTask;
	/**
	 * Extension added to the timestamp to form faceName.
	 */
	private String IMAGE_TYPE = ".jpg";
	/*
	 * 拍照生成的临时文件的名称和文件路径
	 */
	private String facePath;
	/**
	 * Bare file name inside YzConstant.SD_G_PATH; savePhotoToSDCard reuses it, so the resized
	 * camera image overwrites the file the camera wrote.
	 */
	private String faceName;
	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_WITH_DATA = 3023;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_PIC_WITH_DATA = 3025;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_add_baby);
		// Reset so initPath builds a fresh timestamped path for this instance; initPath must run
		// before any photo intent reads facePath.
		facePath = null;
		initPath();
		findViews();
		setListener();
	}

	/**
	 * 初始化头像文件名和路径
	 */
	private void initPath() {
		// Guard so the path is computed at most once per instance.
		if (null == facePath) {
			String outFilePath = YzConstant.SD_G_PATH;
			File dir = new File(outFilePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Millisecond timestamp plus ".jpg", so each screen opening gets its own file name.
			faceName = System.currentTimeMillis() + IMAGE_TYPE;
			// 文件路径
			facePath = outFilePath + faceName;
		}
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleText.setText("添加孩子");
		backButton.setVisibility(View.VISIBLE);
		add_baby_success = (Button) findViewById(R.id.add_baby_success);
		add_baby_head_Relative = (RelativeLayout) findViewById(R.id.add_baby_head_Relative);
		add_baby_name_edit = (EditText) findViewById(R.id.add_baby_name_edit);
		add_baby_gender_edit = (EditText) findViewById(R.id.add_baby_gender_edit);
		add_baby_brithday_edit = (EditText) findViewById(R.id.add_baby_brithday_edit);
		add_baby_school_edit = (EditText) findViewById(R.id.add_baby_school_edit);
		add_baby_personal_edit = (EditText) findViewById(R.id.add_baby_personal_edit);
		add_baby_head_icon = (RoundImageView) findViewById(R.id.add_baby_head_icon);
	}
	private void setListener() {
		AddBabyClickListener addBaby = new AddBabyClickListener();
		add_baby_head_Relative.setOnClickListener(addBaby);
		add_baby_success.setOnClickListener(addBaby);
		backButton.setOnClickListener(addBaby);
		// These touch handlers replace keyboard entry with dialogs for birthday and sex.
		add_baby_brithday_edit.setOnTouchListener(this);
		add_baby_gender_edit.setOnTouchListener(this);
	}
	class AddBabyClickListener implements View.OnClickListener{
		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			switch (v.getId()) {
			case R.id.backButton:
				// The shared child list is emptied before leaving, as it also is on submit.
				YzConstant.babyList.clear();
				MyAddBabyActivity.this.finish();
				break;
			case R.id.add_baby_head_Relative:
				// Item index 0 is the gallery and index 1 the camera, matching the switch below.
				String[] items = new String[] { "在手机中选择", "拍摄" };
				Dialog dialog = new AlertDialog.Builder(MyAddBabyActivity.this)
						.setTitle("请选择").setItems(items,
								new DialogInterface.OnClickListener() {

									@Override
									@Instrumented
									public void onClick(DialogInterface dialog,
											int which) {
										VdsAgent.onClick(this, dialog, which);
										switch (which) {
										case 0:
											// The crop intent writes its result to facePath, which
											// onActivityResult then decodes.
											doPickPhotoFromGallery(facePath);
											break;
										case 1:
											getImageFromCamera();
											break;
										default:
											break;
										}
									}

								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									@Instrumented
									public void onClick(DialogInterface dialog,
											int which) {
										VdsAgent.onClick(this, dialog, which);
									}
								}).create();
				VdsAgent.showDialog(dialog);
				break;
			case R.id.add_baby_success:
				YzConstant.babyList.clear();
				String name = add_baby_name_edit.getText().toString().trim();
				String sex = add_baby_gender_edit.getText().toString().trim();
				String brithday = add_baby_brithday_edit.getText().toString().trim();
				String school = add_baby_school_edit.getText().toString().trim();
				String personalDocument = add_baby_personal_edit.getText().toString().trim();
				Map<String, String> map = new HashMap<String, String>();
				// Fields are checked in order, and the first empty one shows its toast and breaks
				// out of the switch without sending; with both name and sex empty only the name
				// message appears.
				if (name != null && !"".equals(name)) {
					map.put("babyName", name);
				}else {
					Utils.toast(MyAddBabyActivity.this, "宝贝名字不能为空");
					break;
				}
				if (sex != null && !"".equals(sex)) {
					map.put("babySex", sex);
				}else {
					Utils.toast(MyAddBabyActivity.this, "宝贝性别不能为空");
					break;
				}
				if (brithday != null && !"".equals(brithday)) {
					map.put("babyBirthday", brithday);
				}else {
					Utils.toast(MyAddBabyActivity.this, "宝贝生日不能为空");
					break;
				}
				// School and document are optional and are sent even when empty.
				map.put("babySchool", school);
				map.put("personalDocument", personalDocument);
				// Parent id comes from the "userInfo" preferences, or "" when no uuid was stored.
				map.put("parentUUid", getSharedPreferences("userInfo", MODE_PRIVATE).getString("userUuid", ""));
				NetAsyncTask task = new NetAsyncTask();
				// The post runs off the UI thread, and its body string comes back to
				// onPostExecute.
				task.execute(map);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * doInBackground returns the response body, or "" when the status isn't 200 or any exception
	 * is thrown.
	 */
	class NetAsyncTask extends AsyncTask<Map<String, String>, Void, String> {
		@Override
		protected String doInBackground(Map<String, String>... maps) {
			String result = "";
			// Only the first map passed to execute is used.
			Map<String, String> map = maps[0];
			HttpPost httpPost = new HttpPost(HttpUrl.of("https://www.app-server.example:8902/AppSvr/AddChild/"));
			boolean abortRequest = false;
			try {
				HttpParams httpParams = new BasicHttpParams();

				// The server receives a JSON array holding a single child built from the map's
				// keys.
				List<Child> children = new ArrayList<Child>();
				HttpClient httpClient = NetTool.getHttpClient();
				Child child = new Child();
				child.setName(map.get("babyName"));
				child.setSex(map.get("babySex"));
				child.setBirthday(map.get("babyBirthday"));
				child.setSchool(map.get("babySchool"));
				child.setPersonalDocument(map.get("personalDocument"));
				child.setParentUUid(map.get("parentUUid"));
				children.add(child);
				httpPost.setEntity(new StringEntity(JSON.toJSONString(children), YzConstant.CHARSET));
				httpPost.setParams(httpParams);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// Any status other than 200 leaves result as "", which onPostExecute reports as a
				// failure.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {

					HttpEntity httpEntity = httpResponse.getEntity();
					result = EntityUtils.toString(httpEntity,
							YzConstant.CHARSET);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (abortRequest) {
					httpPost.abort();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty or non-JSON result makes the JSONObject constructor throw; the catch
			// then shows a failure toast.
			try {
				JSONObject json = new JSONObject(result);
				// Keys other than "success" are ignored; a reply with no "success" key leaves the
				// screen open with no toast.
				Iterator keys = json.keys();
				while (keys.hasNext()) {
					String key1 = keys.next() + "";
					if ("success".equals(key1)) {
						String string = json.getString(key1);
						// A value that isn't a boolean or a "true"/"false" string throws here and
						// ends in the failure toast.
						boolean flag = json.getBoolean(key1);
						if (flag) {
							MyAddBabyActivity.this.finish();
						}else {
							Utils.toast(MyAddBabyActivity.this, "添加宝贝失败！");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Utils.toast(MyAddBabyActivity.this, "添加宝贝失败！");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}
	}

	/**
	 * 从相册中取图片
	 * 
	 * @param output
	 *            保存将要截取的图片的绝对路径
	 */
	private void doPickPhotoFromGallery(String output) {
		// The picker is asked to crop to a 1:1 square of 400 by 400 and to write it to output
		// rather than return the bitmap in the intent, so the result is read from the file.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// 下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PHOTO_PIC_WITH_DATA);
	}

	/**
	 * 调用相机拍照，照片保存到facePath
	 */
	private void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		// The camera is only started when external storage is mounted, because the photo is
		// written there.
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					facePath)));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} else {
			Utils.toast(this, "请确认已经插入SD卡");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored and the icon keeps its current image.
		if (resultCode == RESULT_OK) {
			if (requestCode == PHOTO_PIC_WITH_DATA) {// 从相册裁剪得到的头像
				Bitmap face = BitmapFactory.decodeFile(facePath);
				add_baby_head_icon.setImageBitmap(face);
			} else if (requestCode == CAMERA_WITH_DATA) {// 拍照得到的头像
				Bitmap cameraBitmap = BitmapFactory.decodeFile(facePath);
				// If the camera wrote no readable file, nothing is shown or saved.
				if (cameraBitmap == null) {
					return;
				}
				// Scaled to exactly 600 by 600 whatever its shape: a 3000 by 4000 photo gets
				// factors 0.2 and 0.15.
				Bitmap newBitmap = zoomBitmap(cameraBitmap, 600, 600);
				// 释放原始图片占用的内存，防止out of memory异常发生
				cameraBitmap.recycle();
				add_baby_head_icon.setImageBitmap(newBitmap);
				// Written back as PNG under the same .jpg name, replacing the full-size camera
				// file.
				savePhotoToSDCard(newBitmap, YzConstant.SD_G_PATH, faceName);
			}
		}
	}

	/**
	 * 获取原本圖片的地址
	 */
	public String getUriImagePath(Uri uri) {
		// Queries the media store's DATA column for the uri and returns the value from the first
		// row.
		String imagePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		// 查询媒体库中该uri对应的记录
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		// 图片路径所在的列
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		// 最後根據索引值獲取圖片路徑
		imagePath = cursor.getString(column_index);
		return imagePath;
	}

	// 缩放图片
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		// Width and height are scaled independently, so the result is always w by h and the aspect
		// ratio can change; createBitmap's filter flag smooths the resampling.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}

	/*
	 * 保存图片到SD卡
	 * 
	 * @param photoBitmap
	 * 
	 * @param path
	 * 
	 * @param photoName
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path,
			String photoName) {
		// Nothing is written when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File photoFile = new File(path, photoName);
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// PNG is lossless, so the quality value 100 has no effect on the output.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// A failed write removes the partial file so no broken image stays on disk.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Only the press opens a dialog; returning true consumes every event, so the field
		// receives nothing except the forwarded press.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.getId() == R.id.add_baby_brithday_edit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = View.inflate(this, R.layout.add_baby_brithday_dialog,
						null);
				final DatePicker datePicker = (DatePicker) view
						.findViewById(R.id.date_picker);
				builder.setView(view);

				// The picker starts on the current day.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(System.currentTimeMillis());
				datePicker.init(cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), null);
				// The input type is cleared while the press is forwarded, so the field takes focus
				// without bringing up the soft keyboard, and is then restored with the cursor at
				// the end.
				int inType = add_baby_brithday_edit.getInputType();
				add_baby_brithday_edit
						.setInputType(InputType.TYPE_NULL); 
				add_baby_brithday_edit.onTouchEvent(event); 
				add_baby_brithday_edit.setInputType(inType); 
				add_baby_brithday_edit.setSelection(add_baby_brithday_edit
						.getText().length()); 
				builder.setPositiveButton("确  定",
						new DialogInterface.OnClickListener() {
							// 确定当前被选中的年月信息，赋值
							@Override
							@Instrumented
							public void onClick(
									DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								StringBuffer sb = new StringBuffer();
								// Month is zero-based, so it is incremented and zero-padded: month
								// index 0 and day 5 give "01" and "05".
								sb.append(String.format("%d-%02d-%02d",
										datePicker.getYear(),
										datePicker.getMonth() + 1,
										datePicker.getDayOfMonth()));
								add_baby_brithday_edit.setText(sb);
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取  消", null);

				Dialog dialog = builder.create();
				VdsAgent.showDialog(dialog);
				
			}else if (v.getId() == R.id.add_baby_gender_edit) {
				// The list item index chosen in the dialog indexes this array, so item 0 writes
				// the first entry.
				final String sex[]={"男","女"}; 
				int inType = add_baby_gender_edit.getInputType();
				add_baby_gender_edit
						.setInputType(InputType.TYPE_NULL);
				add_baby_gender_edit.onTouchEvent(event);
				add_baby_gender_edit.setInputType(inType); 
				add_baby_gender_edit.setSelection(add_baby_gender_edit
						.getText().length()); 
				AlertDialog.Builder builder = new AlertDialog.Builder(MyAddBabyActivity.this);
				builder.setTitle("请选择");
				builder.setItems(sex, new DialogInterface.OnClickListener() {
					
					@Override
					@Instrumented
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						add_baby_gender_edit.setText(sex[which]);
					}
				});
				builder.setNegativeButton("取  消", null);
				Dialog dialog = builder.create();
				VdsAgent.showDialog(dialog);
			}
		}
		return true;
	}

}
