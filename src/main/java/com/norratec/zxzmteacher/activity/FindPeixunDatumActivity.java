/*
 * Fills a training detail screen from the static YzConstant.activityVo rather than from Intent
 * extras. The name, subject, rating and introduction are copied into their views, the name also
 * becomes the title, and the back button closes the screen.
 */
package com.norratec.zxzmteacher.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.RoundImageView;

/**
 * 发现-培训-详情页
 */
public class FindPeixunDatumActivity extends BaseActivity {
	private TextView titleText, peixun_detail_name, peixun_detail_kemu,
			peixun_detail_introduce;
	private Button backButton;
	private ImageView peixun_detail_img_1, peixun_detail_img_2;// 实景图1,2
	private RoundImageView peixun_detail_icon;// 头像
	
	private RatingBar peixun_detail_grade;// 评分
	private RelativeLayout peixun_detail_beijing;// 背景

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peixun_detail);
		findViews();
		setListener();
	}

	/**
	 * YzConstant.activityVo must be set before this activity starts, since its getters are called
	 * without a null check.
	 */
	private void findViews() {
		
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		peixun_detail_beijing = (RelativeLayout) findViewById(R.id.peixun_detail_beijing);
		peixun_detail_icon = (RoundImageView) findViewById(R.id.peixun_detail_icon);// 头像

		peixun_detail_name = (TextView) findViewById(R.id.peixun_detail_name);// 机构名称
		peixun_detail_kemu = (TextView) findViewById(R.id.peixun_detail_kemu);// 培训科目
		peixun_detail_grade = (RatingBar) findViewById(R.id.peixun_detail_grade);// 评分
		peixun_detail_img_1 = (ImageView) findViewById(R.id.peixun_detail_img_1);// 实景第一张
		peixun_detail_img_2 = (ImageView) findViewById(R.id.peixun_detail_img_2);// 实景第二张
		peixun_detail_introduce = (TextView) findViewById(R.id.peixun_detail_introduce);// 机构培训简介内容

		peixun_detail_name.setText(YzConstant.activityVo.getName());
		peixun_detail_kemu.setText(YzConstant.activityVo.getXuexikemu());
		peixun_detail_grade.setRating(YzConstant.activityVo.getGrade());	
		// Six leading spaces indent the first line of the introduction.
		peixun_detail_introduce.setText("      "
				+ YzConstant.activityVo.getIntroduce());

		
		
		// The title repeats the name shown in the body.
		titleText.setText(YzConstant.activityVo.getName());
		backButton.setVisibility(View.VISIBLE);

	}

	private void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				// Calls finish() directly, whereas the other screens' back buttons call
				// finishActivity().
				finish();

			}
		});

	}
}
