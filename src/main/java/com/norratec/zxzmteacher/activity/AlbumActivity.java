/*
 * Lets the user toggle device photos on a grid and merges the choice back into the shared
 * Bimp.tempSelectBitmap list when they tap done. The limit is YzConstant.imageNum, and it counts
 * the photos already picked. The selected list starts with the paths already in Bimp.
 * SelectPictureAdapter reads the same list to mark checked cells, so every change to it is
 * followed by notifyDataSetChanged and updateCount. The back button closes the page and leaves
 * Bimp unchanged; only the done button runs saveSelection before finishing.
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
import com.norratec.zxzmteacher.entity.ImageItem;
import com.norratec.zxzmteacher.utils.FileUtils;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.utils.image.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 旧版作业编辑页（写要点、改要点）的相册：从手机图片里选，和 Bimp.tempSelectBitmap 里已有的
 * 一共最多 YzConstant.imageNum 张。点“完成”后把选择写回 Bimp.tempSelectBitmap（新加的图片压缩一份到
 * YzConstant.SD_G_PATH 作为 newImagePath，并带网格用的小图），编辑页在 onRestart 里刷新
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton;
	private Button titleRightButton;
	private TextView titleText;
	private GridView pictureGrid;

	/**
	 * All gallery paths in the order FileUtils returns them. Grid positions index into this list,
	 * and saveSelection uses it to tell gallery images from other items such as camera shots.
	 */
	private List<String> images = new ArrayList<String>();
	/** 已选图片的原路径，开始时是 Bimp 里已有的 */
	private List<String> selected = new ArrayList<String>();
	private SelectPictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// Seeding from Bimp first makes earlier picks show as checked and count toward the limit.
		// For example, with 2 already picked and imageNum at 9, only 7 more can be added.
		for (ImageItem item : Bimp.tempSelectBitmap) {
			selected.add(item.getImagePath());
		}
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		titleRightButton = (Button) findViewById(R.id.titleRightButton);
		pictureGrid = (GridView) findViewById(R.id.select_picture_grid);
		titleText.setText("相册");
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
				String path = images.get(position);
				// Tapping a checked cell unchecks it. An unchecked cell is added only while the
				// count is below the limit; a refused tap returns before the refresh, so nothing
				// changes.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= YzConstant.imageNum) {
					showToast(AlbumActivity.this, "最多上传" + YzConstant.imageNum + "张图片");
					return;
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				updateCount();
			}
		});
		// The first count already includes the items carried over from Bimp.
		updateCount();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.titleRightButton:
			saveSelection();
			finish();
			break;
		default:
			break;
		}
	}

	private void updateCount() {
		titleRightButton.setText("完成(" + selected.size() + "/" + YzConstant.imageNum + ")");
	}

	/** 去掉取消选择的（拍的照片不在相册列表里，保留），加上新选的 */
	private void saveSelection() {
		// The loop walks backwards so that Bimp.remove(i) does not shift indexes that are still to
		// be visited.
		for (int i = Bimp.tempSelectBitmap.size() - 1; i >= 0; i--) {
			String path = Bimp.tempSelectBitmap.get(i).getImagePath();
			if (images.contains(path) && !selected.contains(path)) {
				Bimp.remove(i);
			}
		}
		// Snapshot of the paths left after removal, used to skip items already present so they are
		// not compressed and added twice.
		List<String> present = new ArrayList<String>();
		for (ImageItem item : Bimp.tempSelectBitmap) {
			present.add(item.getImagePath());
		}
		for (String path : selected) {
			// The size check is against Bimp, not against selected, so kept camera shots also
			// count. Once Bimp is full, the remaining new picks are skipped without a message.
			if (present.contains(path) || Bimp.tempSelectBitmap.size() >= YzConstant.imageNum) {
				continue;
			}
			String name = new File(path).getName();
			ImageItem item = new ImageItem();
			item.setImageName(name);
			item.setImagePath(path);
			// Each new item gets a compressed copy for upload and a reduced bitmap from
			// Bimp.revitionImageSize. The original path stays as imagePath so a later visit can
			// match it against the gallery list.
			item.setNewImagePath(compress(path));
			item.setBitmap(Bimp.revitionImageSize(path, 200));
			Bimp.tempSelectBitmap.add(item);
		}
	}

	/** 压缩一份到 YzConstant.SD_G_PATH 用于上传，原图不动 */
	private String compress(String path) {
		// The name combines the current time with Bimp's size at this moment. The size grows by
		// one after each add in saveSelection, so copies made in the same millisecond still get
		// different names.
		return ImageThumbnail.saveCopy(path, YzConstant.SD_G_PATH + "work_img_" + System.currentTimeMillis() + "_"
				+ Bimp.tempSelectBitmap.size() + ".jpg");
	}
}
