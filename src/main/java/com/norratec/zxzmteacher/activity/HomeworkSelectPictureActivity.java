/*
 * Lets the user pick up to nine pictures from the phone's images, or take a photo, and hands the
 * picked list back to the caller. The selected list starts from saved instance state or from the
 * caller's previous selection. Only toggle and a camera result change it, and it is saved across
 * recreation. Grid cell 0 is the camera and cell n shows images entry n−1, so both the adapter and
 * the click handler shift by one. The title button and a camera photo return the whole list with
 * RESULT_OK; the back button returns RESULT_CANCELED.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业点评选图片：列出手机里的图片（第一格拍照），可多选，连同之前已选的最多 9 张。
 * 传入 "intent_last_selected_picture"（已选路径，含已上传的网络地址），带 "intent_camare" 时直接拍照；
 * 以 RESULT_OK 返回 "intent_selected_picture"：完整的已选列表（ArrayList&lt;String&gt;，本地图片为文件路径）
 */
public class HomeworkSelectPictureActivity extends BaseActivity implements View.OnClickListener {

	private static final String INTENT_LAST_SELECTED_PICTURE = "intent_last_selected_picture";
	private static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";
	private static final String INTENT_CAMARE = "intent_camare";
	/** 一次作业最多的图片数 */
	private static final int MAX_PICTURE = 9;
	private static final int REQUEST_CAMERA = 1;

	private Button backButton;
	private Button titleRightButton;
	private TextView titleText;
	private GridView pictureGrid;

	/** 手机里的图片 */
	private List<String> images = new ArrayList<String>();
	/** 已选图片，按选择顺序 */
	private ArrayList<String> selected = new ArrayList<String>();
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_select_picture);
		// Restored state wins over the intent extra, so a recreated page keeps the picks made on
		// it instead of falling back to what the caller passed in.
		if (savedInstanceState != null && savedInstanceState.getStringArrayList(INTENT_SELECTED_PICTURE) != null) {
			selected = savedInstanceState.getStringArrayList(INTENT_SELECTED_PICTURE);
		} else {
			ArrayList<String> last = getIntent().getStringArrayListExtra(INTENT_LAST_SELECTED_PICTURE);
			if (last != null) {
				// Passed-in entries that are not among the phone's images, such as uploaded
				// addresses, never show as checked. They still stay in the list, count toward the
				// limit and are returned unchanged.
				selected.addAll(last);
			}
		}
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		pictureGrid = (GridView) findViewById(R.id.select_picture_grid);
		titleText.setText("选择图片");
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		images = FileUtils.getImagePaths(this);
		adapter = new PictureAdapter();
		pictureGrid.setAdapter(adapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				if (position == 0) {
					openCamera();
				} else {
					// Shifts past the camera cell, so position 3 toggles images.get(2).
					toggle(images.get(position - 1));
				}
			}
		});
		updateCount();

		// Runs only on a fresh start, so recreating the page while the camera is open does not
		// launch the camera a second time.
		if (savedInstanceState == null && getIntent().hasExtra(INTENT_CAMARE)) {
			openCamera();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(INTENT_SELECTED_PICTURE, selected);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.titleRightButton:
			returnSelected();
			break;
		default:
			break;
		}
	}

	private void openCamera() {
		// Blocks the camera when the list is full, because a returned photo is added without
		// another size check.
		if (selected.size() >= MAX_PICTURE) {
			Utils.toast(this, "最多选择" + MAX_PICTURE + "张图片");
			return;
		}
		startActivityForResult(new Intent(this, CameraPicture.class), REQUEST_CAMERA);
	}

	private void toggle(String path) {
		// Deselecting is always allowed; adding when nine are already picked only shows the limit
		// toast and leaves the grid as it was. contains and remove match by string equality, so
		// this method never adds the same path twice.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= MAX_PICTURE) {
			Utils.toast(this, "最多选择" + MAX_PICTURE + "张图片");
			return;
		} else {
			selected.add(path);
		}
		adapter.notifyDataSetChanged();
		updateCount();
	}

	private void updateCount() {
		// Shows, for example, "完成(3/9)" when three pictures are picked.
		titleRightButton.setText("完成(" + selected.size() + "/" + MAX_PICTURE + ")");
	}

	private void returnSelected() {
		Intent data = new Intent();
		// Returns the full list, including earlier entries from the caller, not just the picks
		// made on this page.
		data.putExtra(INTENT_SELECTED_PICTURE, selected);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		// A cancelled camera, or a result with no path, falls through to the branch below.
		if (resultCode == RESULT_OK && data != null && data.getStringExtra(CameraPicture.IMAGE_PATH) != null) {
			// 拍好的照片直接加进已选并返回
			selected.add(data.getStringExtra(CameraPicture.IMAGE_PATH));
			returnSelected();
		} else if (getIntent().hasExtra(INTENT_CAMARE)) {
			// 只为拍照打开的，取消拍照就一起关闭
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/** 第一格是拍照，之后是手机里的图片 */
	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The extra cell is for the camera, so the grid still shows the camera when the phone
			// has no images.
			return images.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : images.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(HomeworkSelectPictureActivity.this, R.layout.item_select_picture, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.select_picture_item_img);
				holder.check = (ImageView) convertView.findViewById(R.id.select_picture_item_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				// Cancels any image load still pending for this recycled view, so a late picture
				// does not replace the camera icon.
				imageLoader.cancelDisplayTask(holder.image);
				holder.image.setScaleType(ImageView.ScaleType.CENTER);
				holder.image.setImageResource(android.R.drawable.ic_menu_camera);
				holder.check.setVisibility(View.GONE);
			} else {
				String path = images.get(position - 1);
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.displayImage("file://" + path, holder.image);
				// The check mark follows the selected list, which is why toggle refreshes the
				// whole adapter.
				holder.check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			ImageView check;
		}
	}
}
