/*
 * Lets the teacher tick pictures from the device's image list, up to the room left in the album,
 * then uploads them one at a time in a chain of callbacks. uploadNext compresses the current
 * picture and requests an upload token. The token drives a storage upload, and addToAlbum
 * registers the returned key, then advances uploadIndex and calls uploadNext again. uploadIndex
 * and selected are the state this loop shares. uploadFailed trims the uploaded prefix so that a
 * retry starts at the first picture that did not finish. When the index passes the end, the screen
 * returns RESULT_OK and closes.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.adapter.SelectPictureAdapter;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人相册上传图片：从手机图片里多选（相册共 30 张，已有 "photo_size" 张），逐张压缩、
 * 取上传凭证（ResUpToken）、上传到七牛，再把得到的 key 加进老师相册（TeacherAlbum，photoId 为 0）。
 * 全部完成后以 RESULT_OK 关闭，个人相册页在 onResume 里重新获取相册
 */
public class SelectPictureActivity extends BaseActivity implements View.OnClickListener {

	/** 个人相册最多的图片数 */
	private static final int MAX_ALBUM = 30;

	private Button backButton;
	private Button titleRightButton;
	private TextView titleText;
	private GridView pictureGrid;

	private List<String> images = new ArrayList<String>();
	/**
	 * The adapter receives this same list object to mark ticked pictures, so every change here
	 * must be followed by notifyDataSetChanged for the ticks to redraw.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private SelectPictureAdapter adapter;
	/** 还能上传的张数 */
	private int maxCount;
	private String userUuid;
	/** 正在上传第几张 */
	private int uploadIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_picture);
		userUuid = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userUuid", "");
		// The remaining room is clamped at zero. For example, photo_size 25 gives maxCount 5,
		// while photo_size 34 gives 0, and then every tap on an unticked picture shows the limit
		// toast.
		maxCount = Math.max(0, MAX_ALBUM - getIntent().getIntExtra("photo_size", 0));

		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		pictureGrid = (GridView) findViewById(R.id.select_picture_grid);
		titleText.setText("上传照片");
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		images = FileUtils.getImagePaths(this);
		adapter = new SelectPictureAdapter(this, images, selected);
		pictureGrid.setAdapter(adapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// The limit is checked only when adding, so unticking always works, even at the
				// cap.
				String path = images.get(position);
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= maxCount) {
					showToast(SelectPictureActivity.this, "最多上传30张图片，还能上传" + maxCount + "张");
					// Returning here skips the redraw, since the selection did not change.
					return;
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				updateCount();
			}
		});
		updateCount();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finishActivity();
			break;
		case R.id.titleRightButton:
			if (selected.isEmpty()) {
				showToast(this, "请选择要上传的图片");
			} else {
				// The button stays disabled for the whole run so that a second tap cannot start a
				// parallel loop over the same index. Only uploadFailed enables it again; on
				// success the screen closes.
				titleRightButton.setEnabled(false);
				uploadIndex = 0;
				showDialog();
				uploadNext();
			}
			break;
		default:
			break;
		}
	}

	private void updateCount() {
		titleRightButton.setText("上传(" + selected.size() + "/" + maxCount + ")");
	}

	/** 上传下一张；全部完成后关闭 */
	private void uploadNext() {
		// The chain ends here after addToAlbum has moved the index past the last selected picture.
		if (uploadIndex >= selected.size()) {
			dismissDialog();
			showToast(this, "上传成功");
			setResult(RESULT_OK);
			finishActivity();
			return;
		}
		// Each step uploads a new compressed copy, and the copy's size is what the token request
		// sends as size_limit.
		final String path = compress(selected.get(uploadIndex));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("file_key", "");
		map.put("size_limit", Utils.getFileSize(this, new File(path)) + "");
		new NetAsynTask("modify_teacher_head", "https://www.app-server.example:8902/AppSvr/ResUpToken/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						// A token is taken only from a reply whose code is 1. A blank reply, any
						// other code or a parse error leaves it null and ends the run through
						// uploadFailed.
						String token = null;
						try {
							if (StringUtils.isNotBlank(result)) {
								JSONObject json = new JSONObject(result);
								if (json.getInt("code") == 1) {
									token = json.getString("token");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (token == null) {
							uploadFailed("服务器出错！");
							return;
						}
						// No key is passed to the upload, so the stored key is read back from the
						// response instead of being chosen here.
						new UploadManager().put(path, null, token, new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								String fileKey = null;
								try {
									// fileKey stays null when the upload was not OK, the response
									// is missing, or it has no key, and each of these ends the run
									// as a failure.
									if (info.isOK() && response != null) {
										fileKey = response.getString("key");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (fileKey == null) {
									uploadFailed("图片上传失败");
								} else {
									addToAlbum(fileKey);
								}
							}
						}, null);
					}
				}).execute(map);
	}

	/** 把上传好的图片 key 加进老师相册 */
	private void addToAlbum(String fileKey) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("clientType", "2");
		map.put("userUuid", userUuid);
		map.put("photoId", 0);
		map.put("photoKey", fileKey);
		new NetAsynTask("TeacherAlbum", "https://www.app-server.example:8902/AppSvr/TeacherAlbum/",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						int code = 0;
						try {
							if (StringUtils.isNotBlank(result)) {
								code = new JSONObject(result).getInt("code");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Only code 1 moves the loop forward. The index is raised before the next
						// call so that uploadNext picks the next selected path.
						if (code == 1) {
							uploadIndex++;
							uploadNext();
						} else {
							// code stays 0 when the reply was blank or could not be parsed, and
							// then no error number is shown.
							uploadFailed("添加到相册失败" + (code == 0 ? "" : "，错误码(" + code + ")"));
						}
					}
				}).execute(map);
	}

	/** 已上传的留在相册里，从已选和可传张数里去掉；停在本页，可再点上传重试剩下的 */
	private void uploadFailed(String msg) {
		dismissDialog();
		showToast(this, msg);
		// Pictures before uploadIndex are already in the album, so they leave both the selection
		// and the remaining room. For example, with 5 selected, maxCount 8 and a failure at index
		// 2, selected keeps 3 pictures and maxCount becomes 6. The index then resets because the
		// list now starts at the failed picture.
		maxCount -= uploadIndex;
		selected.subList(0, uploadIndex).clear();
		uploadIndex = 0;
		titleRightButton.setEnabled(true);
		adapter.notifyDataSetChanged();
		updateCount();
	}

	/** 压缩一份到 YzConstant.TEMP_PATH 再上传，原图不动 */
	private String compress(String path) {
		// The millisecond timestamp gives each copy its own name, since the uploads run one after
		// another.
		return ImageThumbnail.saveCopy(path, YzConstant.TEMP_PATH + "album_" + System.currentTimeMillis() + ".jpg");
	}
}
