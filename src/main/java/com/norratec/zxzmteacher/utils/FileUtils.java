/*
 * File helpers for four jobs: taking a file name from a URL, measuring AMR-NB recording length by
 * counting frames, resolving picker Uris to filesystem paths through DocumentsContract and
 * MediaStore, and listing device images from the media store. getPath and getImagePaths both end
 * in content-resolver queries of the DATA column, and getPath hands its single-row lookups to
 * getDataColumn. Failures become return values rather than exceptions: 0 for durations, null for
 * paths, and an empty or partial list for images.
 */
package com.norratec.zxzmteacher.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 文件工具：网络文件名、amr 录音时长、内容 Uri 对应的本地路径
 */
public class FileUtils {

	/** amr 文件头 */
	private static final String AMR_HEADER = "#!AMR\n";
	/** AMR-NB 各帧类型（帧头第 3~6 位）的数据长度（字节，不含帧头），每帧 20 毫秒 */
	private static final int[] AMR_FRAME_SIZES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	/** 地址最后一个 / 之后的文件名（去掉 ? 后的参数），如 http://x/books/a.xml 得 a.xml */
	public String getFileName(String url) {
		if (url == null) {
			return "";
		}
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * amr 录音的时长（毫秒），按帧数计算；文件不存在或不是 amr 时返回 0
	 */
	public static long getAmrDuration(File file) {
		if (file == null || !file.isFile()) {
			return 0;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] header = new byte[AMR_HEADER.length()];
			// A short read or any other first six bytes rejects the file; ISO-8859-1 maps each
			// byte to one char, so the comparison is byte for byte.
			if (in.read(header) != header.length || !AMR_HEADER.equals(new String(header, "ISO-8859-1"))) {
				return 0;
			}
			long frames = 0;
			int toc;
			// Each frame is a one-byte header followed by a payload whose length depends on that
			// header; the loop reads the header and then skips the payload.
			while ((toc = in.read()) != -1) {
				// Bits 3 to 6 of the header pick the table entry, and masking with 0x0F keeps the
				// index inside the 16 entries; e.g. header 0x3C gives (0x3C >> 3) & 0x0F = 7.
				int size = AMR_FRAME_SIZES[(toc >> 3) & 0x0F];
				long skipped = 0;
				// skip may move fewer bytes than asked, so it is repeated until the payload is
				// passed or the stream ends.
				while (skipped < size) {
					long n = in.skip(size - skipped);
					if (n <= 0) {
						break;
					}
					skipped += n;
				}
				// A truncated last frame is not counted.
				if (skipped < size) {
					break;
				}
				frames++;
			}
			// Each frame lasts 20 ms, so 500 complete frames give 10000 ms.
			return frames * 20;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 选择文件（如从相册选视频）返回的 Uri 对应的本地路径：file Uri、文档 Uri（外部存储、下载、
	 * 媒体库）和媒体库 content Uri；取不到时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Document Uris exist only from KitKat on; on older versions this branch is skipped and
		// only the content-scheme check below applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// "primary:DCIM/a.mp4"
				String[] split = docId.split(":");
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					// Only the primary volume is mapped, by joining the external storage directory
					// and the relative part, so primary:DCIM/a.mp4 becomes that directory plus
					// /DCIM/a.mp4; any other volume gives null.
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				// An id of the form raw: followed by a path carries the path itself, so the
				// four-character prefix is stripped.
				if (docId.startsWith("raw:")) {
					return docId.substring(4);
				}
				try {
					// Otherwise the id must be numeric: it is appended to the public downloads Uri
					// and the path is looked up there, while a non-numeric id gives null.
					Uri contentUri = ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority)) {
				// "video:123"
				String[] split = docId.split(":");
				Uri contentUri;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				// The media type before the colon picks the collection, and the number after it
				// picks the row by _ID; an id without a colon passes an empty string as the
				// argument.
				return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
						new String[] { split.length > 1 ? split[1] : "" });
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			// Any other content Uri is queried directly; a provider without a DATA column, or one
			// whose query throws, gives null.
			return getDataColumn(context, uri, null, null);
		}
		return null;
	}

	/**
	 * 手机里的图片（媒体库中的外部存储图片）的本地路径，新拍的在前；文件已不存在的不列出
	 */
	public static ArrayList<String> getImagePaths(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.MediaColumns.DATA }, null, null,
					MediaStore.MediaColumns.DATE_ADDED + " DESC");
			if (cursor != null) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// The index is checked in the loop condition, so a cursor without the DATA column
				// gives an empty list instead of failing in getString.
				while (index >= 0 && cursor.moveToNext()) {
					String path = cursor.getString(index);
					// Blank paths and rows whose file no longer exists on disk are skipped.
					if (StringUtils.isNotBlank(path) && new File(path).isFile()) {
						paths.add(path);
					}
				}
			}
		} catch (RuntimeException e) {
			// 没有读取存储的权限等
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return paths;
	}

	/** 查询媒体库记录的 _data（文件路径）列 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			// Only the first row is read; an empty result falls through to null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				return index >= 0 ? cursor.getString(index) : null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
