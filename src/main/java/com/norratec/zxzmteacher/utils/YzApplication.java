/*
 * Application subclass that, at process start, publishes itself through a static getter, passes
 * itself to AuthPreferences, installs CrashHandler, sets up the image loader with default
 * settings, and copies a trust-store file from assets to disk once. getApplication() returns null
 * until onCreate has run, so static helpers that depend on it must not run earlier.
 */
package com.norratec.zxzmteacher.utils;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用入口：保存全局 Application（也交给 AuthPreferences），安装崩溃处理，初始化图片加载器，放置 https 信任证书
 */
public class YzApplication extends Application {

	private static YzApplication application;

	public static YzApplication getApplication() {
		return application;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so any of the following initializers that call getApplication() already
		// see it set.
		application = this;
		AuthPreferences.setContext(this);
		CrashHandler.getsInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		copyTrustStore();
	}

	/**
	 * NetTool 从 YzConstant.USER_HTTPS_BKS 读取服务器信任证书：首次启动时从 assets 复制过去
	 */
	private void copyTrustStore() {
		File file = new File(YzConstant.USER_HTTPS_BKS + "kaka-server-bks.bks");
		// An existing file is never refreshed, so a changed asset does not replace a copy made
		// earlier.
		if (file.exists()) {
			return;
		}
		// Creates the target directory tree if it does not exist, so the FileOutputStream below
		// can create the file.
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getAssets().open("kaka-server-bks.bks");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(out);
			// A failed copy deletes the partial file, so the next launch tries again instead of
			// skipping on exists().
			file.delete();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
