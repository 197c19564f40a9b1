/*
 * Starts the system camera with an output file chosen here, then reports the saved path or a
 * cancel to its caller and finishes. photoPath is set in onCreate, kept through recreation with
 * onSaveInstanceState, and read in onActivityResult; those three steps share it under STATE_PATH.
 */
package com.norratec.zxzmteacher.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.ImageThumbnail;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;

/**
 * 拍照：打开系统相机，照片存到 YzConstant.CAMERA_PHOTO_PATH，压缩后把路径放在 "imagePath"
 * 里以 RESULT_OK 返回（点评页 requestCode 20 读取）；取消或失败时返回 RESULT_CANCELED
 */
public class CameraPicture extends BaseActivity {

	/** 返回的照片路径 */
	public static final String IMAGE_PATH = "imagePath";
	private static final int REQUEST_CAMERA = 1;
	private static final String STATE_PATH = "camera_path";

	/** 相机写入的文件 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_picture);
		if (savedInstanceState != null) {
			// 拍照期间本页被系统回收后重建：相机还会把结果交回来
			photoPath = savedInstanceState.getString(STATE_PATH);
			// Returning here keeps the camera from being started a second time and keeps photoPath
			// from being overwritten.
			return;
		}
		File dir = new File(YzConstant.CAMERA_PHOTO_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A millisecond timestamp gives each shot its own file, named IMG_ plus the time in
		// milliseconds, with .jpg, under CAMERA_PHOTO_PATH.
		photoPath = YzConstant.CAMERA_PHOTO_PATH + "IMG_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the image to this file, which is why the result is
		// judged by the file and not by the data intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			Utils.toast(this, "没有找到可用的相机");
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STATE_PATH, photoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CAMERA) {
			return;
		}
		File photo = photoPath == null ? null : new File(photoPath);
		// Success needs RESULT_OK and a non-empty file. A null path after recreation, or an empty
		// file, counts as a cancel.
		if (resultCode == RESULT_OK && photo != null && photo.length() > 0) {
			// ImageThumbnail.save runs on the file before its path is returned; the returned path
			// is the same photoPath.
			ImageThumbnail.save(photoPath);
			Intent result = new Intent();
			result.putExtra(IMAGE_PATH, photoPath);
			setResult(RESULT_OK, result);
		} else {
			// 取消拍照时相机可能留下空文件
			if (photo != null && photo.exists() && photo.length() == 0) {
				photo.delete();
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
