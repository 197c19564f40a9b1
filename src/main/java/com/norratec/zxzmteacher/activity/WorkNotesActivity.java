/*
 * Sets up the homework-notes screen. init binds the title and the back button, then chooses
 * between the list panel and the hint panel depending on whether notes holds any entries.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Notes;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业笔记
 */
public class WorkNotesActivity extends BaseActivity {

	private ListView notes_list;

	private Button backButton;

	private Button notes_add;

	private TextView titleText;

	private LinearLayout notes_linear_list, notes_linear_tishi;

	/**
	 * Starts as an empty list, and nothing in this class adds to it, so init takes the hint-panel
	 * branch.
	 */
	private List<Notes> notes = new ArrayList<Notes>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_notes);

		init();
	}

	private void init() {
		backButton = (Button) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		notes_linear_list = (LinearLayout) findViewById(R.id.notes_linear_list);
		notes_linear_tishi = (LinearLayout) findViewById(R.id.notes_linear_tishi);

		backButton.setVisibility(View.VISIBLE);
		titleText.setText("作业笔记");

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finish();
			}
		});
		// With no notes the list panel is hidden and the hint panel shown. The add button is
		// looked up and wired only in this branch, so notes_add stays null otherwise.
		if (notes == null || notes.size() == 0) {
			notes_linear_list.setVisibility(View.GONE);
			notes_linear_tishi.setVisibility(View.VISIBLE);
			notes_add = (Button) findViewById(R.id.notes_add_btn);
			notes_add.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					Intent intent = new Intent();
					startActivity(intent);
				}
			});
		} else {
			// With notes present the hint panel is hidden, and notes_list is looked up only here.
			notes_linear_list.setVisibility(View.VISIBLE);
			notes_linear_tishi.setVisibility(View.GONE);
			notes_list = (ListView) findViewById(R.id.notes_list);
			notes_list.setAdapter(null);
		}

	}

}
