/*
 * Bottom-anchored, full-width input dialog whose layout is built in onCreate with the caller's
 * theme, and which brings up the keyboard when shown.
 */
package com.norratec.zxzmteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.norratec.zxzmteacher.R;

/**
 * 从底部弹出的输入框：标题、说明、一行输入（my_setting_nickname）、确定和取消。
 * 文字和点击由调用方在 show() 之后设置。
 */
public class MySettingDialog extends Dialog {

	public MySettingDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, which Dialog runs on the first show(), so the title, text and button
		// views exist only after show().
		setContentView(R.layout.dialog_my_setting);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width; the height follows the layout's content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 弹出时就打开键盘，输入框随键盘上移
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
