/*
 * Static, app-wide state for picking images: a list of chosen ImageItem objects and a count of how
 * many of them a grid has shown. Any screen can read or change these fields directly. A helper
 * decodes a local image downsampled by a power of two.
 */
package com.norratec.zxzmteacher.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norratec.zxzmteacher.entity.ImageItem;

import java.util.ArrayList;

/**
 * 旧版作业编辑页（写要点、改要点）共用的已选图片：拍照和相册（AlbumActivity）都加到
 * tempSelectBitmap，大图浏览（GalleryActivity）从里面删除
 */
public class Bimp {

	/** 已选图片，最多 YzConstant.imageNum 张 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * 编辑页网格已刷新到的张数：编辑页一张张加到等于 tempSelectBitmap.size()，
	 * 所以删图时要跟着减，不能大于 size
	 */
	public static int max = 0;

	/** 删除第 index 张，max 不超过剩下的张数 */
	public static void remove(int index) {
		tempSelectBitmap.remove(index);
		// Keeps max no larger than the new size. An empty list or a bad index throws
		// IndexOutOfBoundsException before this line.
		if (max > tempSelectBitmap.size()) {
			max = tempSelectBitmap.size();
		}
	}

	/** 按网格缩略图大小（边长不超过 size）读入本地图片，读不到返回 null */
	public static Bitmap revitionImageSize(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while both halved sides still reach size. For a 1600x1200 image and
		// size 300 it goes 1→2→4 and stops before 8 (200x150), so the decoded bitmap is 400x300.
		// An unreadable file leaves outWidth at -1, so sample stays 1 and the decode returns null.
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
