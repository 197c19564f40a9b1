/*
 * Opens a homework entry screen from the chat_work layout: onCreate sets the inflated view as
 * content, makes sure the sound directory exists, then looks up the buttons, text fields, four
 * rating bars, note editor and record icon. No text, listeners or data are set in this class, so
 * the views show only their layout state.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.io.File;

public class VideoHomeworkAct extends BaseActivity {
	private Button backButton, send_workBt;
	private TextView course_name, work_edit_stuname, class_time, class_address;
	private RatingBar work_ratingbar_1, work_ratingbar_2, work_ratingbar_3,
			work_ratingbar_4;
	private EditText main_point_tv_content;
	private ImageView open_startRecord_image;
	private View pointView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept in pointView as well as set as content.
		pointView = View.inflate(this, R.layout.chat_work, null);
		setContentView(pointView);
		getFile();
		findViews();
	}

	private void getFile() {
		// mkdirs also creates missing parent folders; nothing happens when the path already
		// exists.
		File f = new File(YzConstant.USER_SOUND_PATH);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * Only binds the views to fields.
	 */
	private void findViews() {
		backButton = (Button) findViewById(R.id.backButton);
		course_name = (TextView) findViewById(R.id.course_name);
		work_edit_stuname = (TextView) findViewById(R.id.work_edit_stuname);
		class_time = (TextView) findViewById(R.id.class_time);
		class_address = (TextView) findViewById(R.id.class_address);
		work_ratingbar_1 = (RatingBar) findViewById(R.id.work_ratingbar_1);
		work_ratingbar_2 = (RatingBar) findViewById(R.id.work_ratingbar_2);
		work_ratingbar_3 = (RatingBar) findViewById(R.id.work_ratingbar_3);
		work_ratingbar_4 = (RatingBar) findViewById(R.id.work_ratingbar_4);
		main_point_tv_content = (EditText) findViewById(R.id.main_point_tv_content);
		open_startRecord_image = (ImageView) findViewById(R.id.open_startRecord_image);
		send_workBt = (Button) findViewById(R.id.send_workBt);
	}
}
