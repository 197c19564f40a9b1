/*
 * Stand-in for GrowingIO's analytics SDK (not served by any registry). The app calls it
 * where GrowingIO's instrumentation replaced a show() call or hooked an event. Here the
 * show calls do what they replaced; the event hooks record nothing, as no analytics
 * server exists.
 */
package com.growingio.android.sdk.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {

	public static void showDialog(Dialog dialog) {
		dialog.show();
	}

	public static void showAlertDialogBuilder(AlertDialog.Builder builder) {
		builder.show();
	}

	public static void showToast(Toast toast) {
		toast.show();
	}

	public static void showAsDropDown(PopupWindow window, View anchor) {
		window.showAsDropDown(anchor);
	}

	public static void showAsDropDown(PopupWindow window, View anchor, int xoff, int yoff) {
		window.showAsDropDown(anchor, xoff, yoff);
	}

	public static void showAtLocation(PopupWindow window, View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public static void onClick(Object listener, View view) {
	}

	public static void onClick(Object listener, DialogInterface dialog, int which) {
	}

	public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
	}

	public static void onCheckedChanged(Object listener, RadioGroup group, int checkedId) {
	}

	public static void onRatingChanged(Object listener, RatingBar ratingBar, float rating, boolean fromUser) {
	}

	public static void onStopTrackingTouch(Object listener, SeekBar seekBar) {
	}

	public static void onReceiveLocation(Object listener, Object location) {
	}

	public static void onFragmentResume(Object fragment) {
	}

	public static void onFragmentPause(Object fragment) {
	}

	public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
	}

	public static void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
	}
}
