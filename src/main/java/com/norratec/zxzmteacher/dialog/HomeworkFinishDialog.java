/*
 * Places a dialog at the bottom of the screen at full width, as tall as its content, using the
 * theme the caller passes in.
 */
package com.norratec.zxzmteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.norratec.zxzmteacher.R;

/**
 * 作业写完后从底部弹出：“完成”（homework_finish_bt）或“继续布置作业”（homework_continue_bt）。
 * 按钮的点击由调用方在 show() 之后设置。
 */
public class HomeworkFinishDialog extends Dialog {

	public HomeworkFinishDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Dialog runs onCreate during the first show(), so the buttons in this layout can only be
		// found after show(); that is why callers wire them then.
		setContentView(R.layout.dialog_homework_finish);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width; the height follows the layout's content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
