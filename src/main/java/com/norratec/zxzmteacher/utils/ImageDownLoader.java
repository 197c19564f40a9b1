/*
 * Runs one image download on a new background thread through HttpDownloader.download and posts the
 * outcome to the main thread through a Handler bound to the main Looper. Each call starts its own
 * thread and shares nothing with other calls; the listener may be null.
 */
package com.norratec.zxzmteacher.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * 在子线程下载一张图片到 savePath（已有的文件被替换），结果在主线程回调
 */
public class ImageDownLoader {

	public interface DownLoaderListener {
		/** res 为 0 时下载成功，msg 为保存路径；否则 res 为 -1，msg 为出错原因 */
		void onResult(int res, String msg);
	}

	public void downloadImage(final String url, final String savePath, final DownLoaderListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				int res = -1;
				String msg;
				try {
					if (StringUtils.isBlank(url)) {
						msg = "no url";
					} else if (HttpDownloader.download(url, new File(savePath), null)) {
						res = 0;
						msg = savePath;
					} else {
						msg = "server refused " + url;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// String.valueOf turns a null exception message into the text "null", so msg
					// is never null.
					msg = String.valueOf(e.getMessage());
				}
				final int result = res;
				final String message = msg;
				// Posting keeps the listener code on the UI thread even though the download ran
				// elsewhere.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onResult(result, message);
						}
					}
				});
			}
		}.start();
	}
}
