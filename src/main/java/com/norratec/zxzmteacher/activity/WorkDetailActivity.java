/*
 * Shows one homework record handed over by the launching screen. onCreate reads an ActivityVo from
 * the intent extras, findViews fills the title, date, baby name and content fields from it, and
 * setListener makes the visible back button close the screen.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ActivityVo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.widget.RoundImageView;

public class WorkDetailActivity extends BaseActivity{
	
	private Button backButton;
	private TextView work_publish_date,work_baby,work_connect;
	private TextView titleText;
	private RoundImageView work_detail_icon;
	private ActivityVo vo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_detail);
		Intent intent = getIntent();
		// The launching intent must carry extras with an ActivityVo under the key "vo". It is read
		// before findViews because findViews dereferences vo right away.
		vo = (ActivityVo) intent.getExtras().get("vo");
		findViews();
		setListener();
	}

	private void findViews() {
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		work_publish_date = (TextView) findViewById(R.id.work_publish_date);
		work_baby = (TextView) findViewById(R.id.work_baby);
		work_connect = (TextView) findViewById(R.id.work_connect);
		// The title shows the same formatted date as the publish-date field, followed by a fixed
		// suffix.
		titleText.setText(DateUtil.stringFormat(vo.getDate())+"  作业");
		backButton.setVisibility(View.VISIBLE);
		work_publish_date.setText(DateUtil.stringFormat(vo.getDate()));
		work_baby.setText(vo.getBaby_name());
		work_connect.setText(vo.getConnect());
	}
	
	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				// The click is passed to VdsAgent before the screen closes.
				VdsAgent.onClick(this, v);
				finish();
			}
		});
	}

}
