/*
 * Edits ImageManager's selection list in place as the user taps grid cells, after first taking a
 * copy so that a cancel can roll the edits back. The adapter is given the list from
 * getSourcePathList, the same accessor the click handler edits, so each toggle followed by
 * notifyDataSetChanged redraws the check marks, and updateCount refreshes the title. Done keeps
 * the edits and returns RESULT_OK; both the back button and system back restore the copy and
 * return RESULT_CANCELED.
 */
package com.norratec.zxzmteacher.cyqlibrary;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 发文章页的相册：从手机图片里选，选择直接记在 ImageManager 的列表里（连同拍的照片最多
 * ImageManager.getMaxCount() 张），点“完成”以 RESULT_OK 返回
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button titleRightButton;
	private TextView titleText;
	private GridView pictureGrid;

	private List<String> images = new ArrayList<String>();
	/** 打开时已选的，点“返回”时恢复 */
	private List<String> original;
	private SelectPictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyq_album);
		// The copy is taken before any edit, so a cancel restores exactly what was selected when
		// the page opened.
		original = new ArrayList<String>(ImageManager.getInstance().getSourcePathList());
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		pictureGrid = (GridView) findViewById(R.id.select_picture_grid);
		titleText.setText("相册");
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);

		// The click handler reads images by position, so it must be the same list the adapter
		// shows.
		images = FileUtils.getImagePaths(this);
		adapter = new SelectPictureAdapter(this, images, ImageManager.getInstance().getSourcePathList());
		pictureGrid.setAdapter(adapter);
		pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				String path = images.get(position);
				List<String> selected = ImageManager.getInstance().getSourcePathList();
				// Tapping a selected image always deselects it, even when the limit has been
				// reached.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= ImageManager.getMaxCount()) {
					showToast(AlbumActivity.this, "最多添加" + ImageManager.getMaxCount() + "张照片");
					// Nothing changed, so the grid and count are left as they are.
					return;
				} else {
					ImageManager.getInstance().addImagePath(path);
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
			List<String> selected = ImageManager.getInstance().getSourcePathList();
			selected.clear();
			// Rolls back every add and remove made on this page before it closes.
			selected.addAll(original);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.titleRightButton:
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		List<String> selected = ImageManager.getInstance().getSourcePathList();
		selected.clear();
		// The list is restored before super.onBackPressed, which finishes the page.
		selected.addAll(original);
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void updateCount() {
		titleRightButton.setText("完成(" + ImageManager.getInstance().getSourcePathList().size() + "/"
				+ ImageManager.getMaxCount() + ")");
	}
}
