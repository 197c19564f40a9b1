/*
 * Stand-in for the small-video recorder com.mabeijianxi.smallvideorecord2 (not served by any
 * registry; a device: it records from the camera and encodes with FFmpeg). The recording screen:
 * started by goSmallVideoRecorder, it "records" a clip of the configured minimum length at once
 * (an MP4 file with no frames whose header gives size and duration, and a blank JPEG screenshot,
 * both in a new folder of their own), hands the paths to the activity named by the caller, as the
 * real recorder does when the user finishes a clip, and closes.
 */
package com.mabeijianxi.smallvideorecord2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;

public class MediaRecorderActivity extends Activity {

	/** 录好的视频文件路径（交给目标 Activity 的 extra） */
	public static final String VIDEO_URI = "video_uri";
	/** 视频截图（JPEG）路径 */
	public static final String VIDEO_SCREENSHOT = "video_screenshot";
	/** 本次录制的输出目录（视频和截图都在其中） */
	public static final String OUTPUT_DIRECTORY = "output_directory";

	private static final String KEY_CONFIG = "media_recorder_config";
	private static final String KEY_OVER_ACTIVITY = "over_activity_name";
	private static final String TAG = "MediaRecorderActivity";

	/**
	 * 打开录制界面。
	 *
	 * @param overActivityName 录完后打开的 Activity 的类名
	 */
	public static void goSmallVideoRecorder(Activity activity, String overActivityName,
			MediaRecorderConfig config) {
		Intent intent = new Intent(activity, MediaRecorderActivity.class);
		intent.putExtra(KEY_OVER_ACTIVITY, overActivityName);
		intent.putExtra(KEY_CONFIG, config);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaRecorderConfig config = (MediaRecorderConfig) getIntent().getSerializableExtra(KEY_CONFIG);
		if (config == null) {
			config = new MediaRecorderConfig.Buidler().build();
		}
		String overActivityName = getIntent().getStringExtra(KEY_OVER_ACTIVITY);
		try {
			record(config, overActivityName);
		} catch (IOException e) {
			Log.e(TAG, "录制失败", e);
		}
		finish();
	}

	private void record(MediaRecorderConfig config, String overActivityName) throws IOException {
		int width = config.getSmallVideoWidth() > 0 ? config.getSmallVideoWidth() : MediaRecorderBase.SMALL_VIDEO_WIDTH;
		int height = config.getSmallVideoHeight() > 0 ? config.getSmallVideoHeight() : MediaRecorderBase.SMALL_VIDEO_HEIGHT;
		MediaRecorderBase.SMALL_VIDEO_WIDTH = width;
		MediaRecorderBase.SMALL_VIDEO_HEIGHT = height;
		// 录到允许的最短时长就停
		int duration = Math.max(config.getRecordTimeMin(), 1);
		if (config.getRecordTimeMax() > 0) {
			duration = Math.min(duration, config.getRecordTimeMax());
		}

		String name = String.valueOf(System.currentTimeMillis());
		File root = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
		if (root == null) {
			root = getFilesDir();
		}
		File dir = new File(root, "smallvideo" + File.separator + name);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		File video = new File(dir, name + ".mp4");
		File screenshot = new File(dir, name + ".jpg");
		writeMp4(video, duration);
		writeScreenshot(screenshot, width, height);

		if (overActivityName == null || overActivityName.length() == 0) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(this, overActivityName);
		intent.putExtra(VIDEO_URI, video.getAbsolutePath());
		intent.putExtra(VIDEO_SCREENSHOT, screenshot.getAbsolutePath());
		intent.putExtra(OUTPUT_DIRECTORY, dir.getAbsolutePath());
		startActivity(intent);
	}

	/** 截图：视频尺寸的黑色画面 */
	private static void writeScreenshot(File file, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}

	/**
	 * 视频文件：ISO MP4 的 ftyp 盒和只含 mvhd 的 moov 盒（时间单位毫秒），
	 * 再加一个空的 mdat 盒；播放器能从中读出时长。
	 */
	private static void writeMp4(File file, int durationMs) throws IOException {
		ByteBuffer ftyp = ByteBuffer.allocate(24);
		ftyp.putInt(24).put(ascii("ftyp")).put(ascii("isom")).putInt(0x200)
				.put(ascii("isom")).put(ascii("mp41"));

		ByteBuffer moov = ByteBuffer.allocate(8 + 108);
		moov.putInt(8 + 108).put(ascii("moov"));
		long now = System.currentTimeMillis() / 1000 + 2082844800L; // 自 1904 年起的秒数
		moov.putInt(108).put(ascii("mvhd"));
		moov.putInt(0); // version 0, flags
		moov.putInt((int) now).putInt((int) now);
		moov.putInt(1000).putInt(durationMs); // timescale, duration
		moov.putInt(0x00010000); // rate 1.0
		moov.putShort((short) 0x0100); // volume 1.0
		moov.put(new byte[10]); // reserved
		int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
		for (int m : matrix) {
			moov.putInt(m);
		}
		moov.put(new byte[24]); // pre_defined
		moov.putInt(1); // next_track_ID

		ByteBuffer mdat = ByteBuffer.allocate(8);
		mdat.putInt(8).put(ascii("mdat"));

		OutputStream out = new FileOutputStream(file);
		try {
			out.write(ftyp.array());
			out.write(moov.array());
			out.write(mdat.array());
		} finally {
			out.close();
		}
	}

	private static byte[] ascii(String s) {
		byte[] b = new byte[s.length()];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) s.charAt(i);
		}
		return b;
	}
}
