/*
 * Stand-in for the graffiti editor cn.hzw.graffiti (not served by any registry; an editor screen
 * where the user draws over a picture with a finger). Started with the picture and a save path,
 * it saves the picture as the user left it, with no strokes drawn: a copy of mImagePath at
 * mSavePath (the same file when both paths are one), and returns RESULT_OK with the saved path
 * under KEY_IMAGE_PATH; RESULT_ERROR when the picture cannot be read or saved.
 */
package cn.hzw.graffiti;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GraffitiActivity extends Activity {

	/** 启动参数 GraffitiParams 的 extra 名 */
	public static final String KEY_PARAMS = "key_graffiti_params";
	/** 结果中保存路径的 extra 名 */
	public static final String KEY_IMAGE_PATH = "key_image_path";
	/** 结果码：图片读不出或存不下 */
	public static final int RESULT_ERROR = -111;

	private static final String TAG = "GraffitiActivity";

	/** 打开涂鸦界面，结果回到 activity 的 onActivityResult(requestCode, ...) */
	public static void startActivityForResult(Activity activity, GraffitiParams params, int requestCode) {
		Intent intent = new Intent(activity, GraffitiActivity.class);
		intent.putExtra(KEY_PARAMS, params);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GraffitiParams params = (GraffitiParams) getIntent().getSerializableExtra(KEY_PARAMS);
		if (params == null || params.mImagePath == null || params.mSavePath == null) {
			setResult(RESULT_ERROR);
			finish();
			return;
		}
		try {
			save(new File(params.mImagePath), new File(params.mSavePath));
			Intent data = new Intent();
			data.putExtra(KEY_IMAGE_PATH, params.mSavePath);
			setResult(RESULT_OK, data);
		} catch (IOException e) {
			Log.e(TAG, "save failed: " + params.mSavePath, e);
			setResult(RESULT_ERROR);
		}
		finish();
	}

	private static void save(File image, File target) throws IOException {
		if (!image.isFile()) {
			throw new IOException("no picture at " + image);
		}
		if (image.getCanonicalFile().equals(target.getCanonicalFile())) {
			return; // 在原图上再涂：保存到原处
		}
		File dir = target.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		InputStream in = new FileInputStream(image);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
