/*
 * Shows a two-tab screen for one student's courses, swapping one fragment container between a
 * current-course view and a previous-course view. onCreate reads the StudentDetails passed under
 * "stuInfo", binds views, wires clicks and gets the fragment manager, then picks the starting tab
 * from the "coursestatus" extra. The first selection and every later tab tap go through
 * OnCheckedChanged, which restyles the tab pair and replaces the fragment, handing it the student
 * and its uuid.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.ChildrenInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.fragment.ClassEndFragment;
import com.norratec.zxzmteacher.fragment.ClassFragment;

public class TimetableActivity extends FragmentActivity  implements View.OnClickListener{
	private ImageButton mIbBack;
	private TextView mTvTitle;
	private LinearLayout content_rg;
	private TextView rb_class,rb_expense,tv_courseStatus;
	private ColorStateList classTextColors, expenseTextColors;
	private FragmentManager fm;
	/**
	 * Both fragments are added under this one tag, so a lookup by tag finds whichever tab is
	 * showing.
	 */
	private static final String TAG_REGISTER = "register";
	private StudentDetails stuInfo = null;
	private String uuid;
	private ChildrenInfo child;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because a window feature cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timetable);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();//得到传过来的bundle
		stuInfo = 
			(StudentDetails) bundle.getSerializable("stuInfo");
		uuid = stuInfo.getUuid();
		// Order matters: OnCheckedChanged below needs the views from initView and the manager from
		// initFragment.
		initView();
		initClickedListener();   //点击事件
		initFragment();
		//通过传递数据判定是 本次课程或者上次课程（默认本次课程）
		int status = bundle.getInt("coursestatus");
		if(status == 0){//本次课程
			OnCheckedChanged(R.id.rb_class);
			tv_courseStatus.setText(R.string.notOn_course);
		}else{//上次课程
			OnCheckedChanged(R.id.rb_expense);
			tv_courseStatus.setText(R.string.previous_course);
		}
	}

	private void initClickedListener() {
		mIbBack.setOnClickListener(this);
		rb_class.setOnClickListener(this);
		rb_expense.setOnClickListener(this);
	}
	private void initFragment() {
		fm = getSupportFragmentManager();

	}
	private void initView() {
		mTvTitle = (TextView) findViewById(R.id.title_bar_tv_title);
		mTvTitle.setText("");
		mIbBack = (ImageButton) findViewById(R.id.iv_bar_ib_back);
		content_rg = (LinearLayout) findViewById(R.id.content_rg);
		rb_class = (TextView) findViewById(R.id.rb_class);//本次课程
		rb_expense = (TextView) findViewById(R.id.rb_expense);//上次课程
		// The original colors are saved before any tab turns white, so a deselected tab gets its
		// layout colors back.
		classTextColors = rb_class.getTextColors();
		expenseTextColors = rb_expense.getTextColors();
		tv_courseStatus = (TextView) findViewById(R.id.tv_courseStatus);
	}
	/**
	 * Selects a tab by view id and builds a fresh fragment each time, so tapping the shown tab
	 * reloads it; other ids do nothing.
	 */
	public void OnCheckedChanged(int checkedId) {
		Bundle bundle = new Bundle();
		// Both fragments read the student under "child" and its uuid under "uuid".
		bundle.putSerializable("child", stuInfo);
		bundle.putString("uuid", uuid);
		switch (checkedId) {
		case R.id.rb_class://本次课程监控
			content_rg.setBackgroundResource(R.drawable.class_button_right);
			rb_class.setTextColor(android.graphics.Color.WHITE);
			rb_expense.setTextColor(expenseTextColors);
			FragmentTransaction ct = fm.beginTransaction();
			ClassFragment classFragment = new ClassFragment(TimetableActivity.this);
			ct.replace(R.id.record_container, classFragment, TAG_REGISTER);
			// Arguments are attached before commit, while the fragment is not yet added.
			classFragment.setArguments(bundle);
			ct.commit();
			break;
		case R.id.rb_expense://上次课程监控
			content_rg.setBackgroundResource(R.drawable.class_button_left);
			rb_expense.setTextColor(android.graphics.Color.WHITE);
			rb_class.setTextColor(classTextColors);
			FragmentTransaction et = fm.beginTransaction();
			ClassEndFragment classEndFragment = new ClassEndFragment(TimetableActivity.this);
			et.replace(R.id.record_container, classEndFragment, TAG_REGISTER);
			classEndFragment.setArguments(bundle);
			et.commit();
			break;
		}// end switch
	}// end OnCheckedChanged

	/**
	 * 控件事件监听
	 * @param v
	 */
	@Instrumented
	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.iv_bar_ib_back:
			finish();
			break;
		case R.id.rb_class:
			OnCheckedChanged(R.id.rb_class);
			break;
		case R.id.rb_expense:
			OnCheckedChanged(R.id.rb_expense);
			break;
		}
	}
}
