/*
 * Gives every page a toast helper, one lazily created loading dialog that is reused between calls,
 * a finish that closes the dialog first, and a network check. showDialog and dismissDialog can be
 * called in any order or repeatedly, because each one checks the dialog's state first.
 */
package com.norratec.zxzmteacher.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 所有页面的基类：提示、加载框、网络检查
 */
public class BaseActivity extends Activity {

	/**
	 * The image loader is a shared singleton, so every page uses the same loader and caches.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ProgressDialog progressDialog;

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 显示加载框 */
	public void showDialog() {
		// The dialog is created on first use and then reused, so repeated calls never stack
		// dialogs.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
			progressDialog.setCancelable(false);
		}
		// Showing a dialog on a finishing activity can fail with a window error, so nothing is
		// shown then.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	/** 关闭加载框 */
	public void dismissDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void finishActivity() {
		// Closing the dialog before finish keeps it from outliving its window.
		dismissDialog();
		finish();
	}

	/** 是否有可用网络 */
	public boolean isOpenNetwork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service or no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 没有网络时提示 */
	public void checkNetWork() {
		// Only shows the message; the actual check is isOpenNetwork.
		showToast(this, "网络不可用，请检查网络设置");
	}
}
