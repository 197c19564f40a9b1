/*
 * Holds one image's name, two file paths and an in-memory bitmap, with plain accessors and no
 * checks.
 */
package com.norratec.zxzmteacher.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 拍照或选择的一张图片。bitmap 不参与序列化。
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Marked transient, so after Java deserialization this is null even if it was set before the
	 * object was written.
	 */
	private transient Bitmap bitmap;
	private String imageName;
	private String imagePath;
	/**
	 * A second path kept apart from imagePath; nothing here fills one from the other.
	 */
	private String newImagePath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getNewImagePath() {
		return newImagePath;
	}

	public void setNewImagePath(String newImagePath) {
		this.newImagePath = newImagePath;
	}
}
