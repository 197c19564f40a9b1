/*
 * Keeps one shared, ordered list of selected image paths, capped by a static limit, and looks up
 * each path's mini thumbnail in the media store. getInstance gives every caller the same object.
 * getSourcePathList returns the live list, so a screen that removes entries changes the selection
 * for everyone. Thumbnail lookups go through queryThumbPath once per path, and the answer, empty
 * or not, is cached in thumbPaths.
 */
package com.norratec.zxzmteacher.cyqlibrary;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发文章页已选图片（相册选的和拍的照片）的路径列表，最多 maxCount 张；并查图片在媒体库的缩略图
 */
public class ImageManager {

	private static ImageManager instance;
	/**
	 * Static, so it applies to every use of the singleton; lowering it does not drop paths already
	 * in the list.
	 */
	private static int maxCount = 9;

	private final ArrayList<String> sourcePathList = new ArrayList<String>();
	/** 原图路径 → 缩略图路径（没有时为空串） */
	private final Map<String, String> thumbPaths = new HashMap<String, String>();

	private ImageManager() {
	}

	/**
	 * synchronized so that two threads calling at once cannot each create their own instance.
	 */
	public static synchronized ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	public static int getMaxCount() {
		return maxCount;
	}

	public static void setMaxCount(int count) {
		maxCount = count;
	}

	/** 已选图片的路径，发文章页的网格直接显示这个列表 */
	public List<String> getSourcePathList() {
		return sourcePathList;
	}

	/** 加一张图片；已在列表里或已满 maxCount 张时不加 */
	public void addImagePath(String path) {
		// A null path, a duplicate (by equals) or a full list is ignored without notice; with
		// maxCount 9 and 9 paths already stored, a tenth path is dropped.
		if (path != null && !sourcePathList.contains(path) && sourcePathList.size() < maxCount) {
			sourcePathList.add(path);
		}
	}

	/** 媒体库里这张图片的小缩略图路径，没有时返回空串（如刚拍的照片） */
	public String getThumbPath(String path) {
		if (path == null) {
			return "";
		}
		String thumb = thumbPaths.get(path);
		// A cached empty string is not null, so a path whose lookup failed is not queried again.
		if (thumb == null) {
			thumb = queryThumbPath(path);
			thumbPaths.put(path, thumb);
		}
		return thumb;
	}

	private String queryThumbPath(String path) {
		ContentResolver resolver = YzApplication.getApplication().getContentResolver();
		Cursor image = null;
		Cursor thumb = null;
		try {
			// Finds the image row whose file path column equals path; only its _ID is needed for
			// the thumbnail query below.
			image = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
					new String[] { path }, null);
			if (image == null || !image.moveToFirst()) {
				return "";
			}
			thumb = MediaStore.Images.Thumbnails.queryMiniThumbnail(resolver, image.getLong(0),
					MediaStore.Images.Thumbnails.MINI_KIND, new String[] { MediaStore.Images.Thumbnails.DATA });
			if (thumb != null && thumb.moveToFirst()) {
				String data = thumb.getString(0);
				return data == null ? "" : data;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Also runs for each return inside try, so both cursors are closed whichever way the
			// method leaves.
			if (image != null) {
				image.close();
			}
			if (thumb != null) {
				thumb.close();
			}
		}
		return "";
	}
}
