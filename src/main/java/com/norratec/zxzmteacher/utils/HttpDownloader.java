/*
 * Downloads a URL to a local file over HttpURLConnection. The body is written to a sibling .tmp
 * file, which is renamed into place only after it has been read in full. downfile and
 * getFileFromServer both lead into download: downfile skips the work when the target already
 * exists and maps the outcome to a status code, and getFileFromServer picks an app-private
 * directory and file name and reports progress on a ProgressDialog. Every request URL passes
 * through HttpUrl.of first, so a server.base override redirects downloads too.
 */
package com.norratec.zxzmteacher.utils;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到本地（教材文件、新版本安装包）。须在子线程调用。
 */
public class HttpDownloader {

	/** downfile 的结果：下载失败 */
	private static final int DOWN_ERROR = -1;
	/** downfile 的结果：下载成功 */
	private static final int DOWN_OK = 0;
	/** downfile 的结果：文件已存在，没有下载 */
	private static final int DOWN_EXISTS = 1;

	/**
	 * 15 seconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * 把 urlStr 下载成 path 目录下的 fileName（path 以“/”结尾，如 YzConstant.USER_CUSTOM_PATH）。
	 * 返回 DOWN_OK、DOWN_EXISTS 或 DOWN_ERROR。
	 */
	public int downfile(String urlStr, String path, String fileName) {
		File file = new File(path + fileName);
		// Only existence is checked, not size or content, so an existing file with this name is
		// never replaced here.
		if (file.exists()) {
			return DOWN_EXISTS;
		}
		try {
			return download(urlStr, file, null) ? DOWN_OK : DOWN_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			return DOWN_ERROR;
		}
	}

	/**
	 * 下载新版本安装包到应用自己的目录，进度（KB）显示在 pd 上。服务器没有给出文件时返回 null。
	 */
	public File getFileFromServer(Context context, String url, ProgressDialog pd) throws IOException {
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// cache directory is used instead.
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		if (name.length() == 0) {
			name = "update.apk";
		}
		File file = new File(dir, name);
		return download(url, file, pd) ? file : null;
	}

	/**
	 * 下载到 file（先写临时文件，完整后改名，中断的下载不会留下半个文件）。
	 * HTTP 状态不是 200 时返回 false；pd 不为 null 时显示进度（KB）。
	 */
	static boolean download(String url, File file, ProgressDialog pd) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpUrl.of(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setInstanceFollowRedirects(true);
		InputStream in = null;
		OutputStream out = null;
		File tmp = new File(file.getPath() + ".tmp");
		try {
			// Any status other than 200 returns false, and the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			int length = conn.getContentLength();
			if (pd != null && length > 0) {
				// The dialog counts in KB, so a 5242880-byte file sets max to 5120; an unknown
				// length (-1) leaves max unchanged.
				pd.setMax(length / 1024);
			}
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			long total = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress((int) (total / 1024));
				}
			}
			// Closed before the rename so all bytes are flushed; setting out to null stops the
			// finally block from closing it a second time.
			out.close();
			out = null;
			// renameTo can fail when the target already exists, so any old copy is deleted first.
			if (file.exists()) {
				file.delete();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot rename " + tmp + " to " + file);
			}
			return true;
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			// After a successful rename tmp no longer exists, so this only removes partial data
			// left by an error or an early return.
			if (tmp.exists()) {
				tmp.delete();
			}
			conn.disconnect();
		}
	}
}
