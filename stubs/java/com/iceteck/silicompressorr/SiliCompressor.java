/*
 * Stand-in for SiliCompressor (com.iceteck.silicompressorr, not served by any registry; a device:
 * it re-encodes video through the device's hardware codecs). "Compressing" a video writes a copy
 * of it, unchanged, into the destination folder and returns the copy's path, as the real one
 * returns its output's.
 */
package com.iceteck.silicompressorr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class SiliCompressor {

	private static final String TAG = "SiliCompressor";

	private final Context context;

	private SiliCompressor(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static SiliCompressor with(Context context) {
		return new SiliCompressor(context);
	}

	/**
	 * 压缩视频，结果放进 destinationDir。
	 *
	 * @param videoFilePath 文件路径，或 file:// / content:// 地址
	 * @return 结果文件的路径；失败时为 null
	 * @throws URISyntaxException 地址写法不对
	 */
	public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
		if (videoFilePath == null || destinationDir == null) {
			return null;
		}
		File dir = new File(destinationDir);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			Log.e(TAG, "cannot create " + dir);
			return null;
		}
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		File out = new File(dir, "VIDEO_" + stamp + ".mp4");
		InputStream in = null;
		try {
			in = open(videoFilePath);
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "compress failed: " + videoFilePath, e);
			out.delete();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private InputStream open(String source) throws URISyntaxException, IOException {
		if (source.startsWith("content:")) {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(source));
			if (in == null) {
				throw new IOException("no content at " + source);
			}
			return in;
		}
		if (source.startsWith("file:")) {
			return new FileInputStream(new File(new URI(source)));
		}
		return new FileInputStream(source);
	}
}
