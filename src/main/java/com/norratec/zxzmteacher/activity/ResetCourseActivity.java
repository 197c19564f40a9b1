/*
 * Shows the details of one Course passed in the intent and lets the user send a request to restore
 * it. initView must run before initData and initEvent because both use the views it looks up.
 * Tapping tv_Reset builds a string map from the course and executes a new NetAsynTask. Its
 * afterTask either toasts the server message and closes the screen, or shows a toast chosen by the
 * reply's code.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetCourseActivity extends Activity implements
		View.OnClickListener {

	private NetAsynTask resetCourseAsynTask;

	private TextView mTitleText, mTv_reset;
	private Button mBackButton;

	private TextView mTvCourseName;
	private TextView mTvOrgName;
	private TextView mTvStudentName;
	private TextView mTvCourseClassRoom;
	private TextView mTvStartTime;

	/**
	 * Read from the intent extras under "changecourse" in initData; resetCourse reads it later, so
	 * the extra must be present.
	 */
	private Course mCourse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		mBackButton.setOnClickListener(this);
		mTv_reset.setOnClickListener(this);
	}

	private void initData() {
		mTitleText.setText("课程还原");
		mCourse = (Course) getIntent().getExtras().getSerializable(
				"changecourse");
		mTvCourseName.setText(mCourse.getCourseName());
		mTvOrgName.setText(mCourse.getOrgName());
		mTvStudentName.setText(mCourse.getStudentName());
		mTvCourseClassRoom.setText(mCourse.getRoom());
		// getStartTime() is divided by 1000 before formatting with a year-month-day hour:minute
		// pattern.
		mTvStartTime.setText(DateUtil.formatTimeToDateString(
				mCourse.getStartTime() / 1000, "yyyy年MM月dd号 HH:mm"));

	}

	private void initView() {
		setContentView(R.layout.activity_reset);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setVisibility(View.VISIBLE);

		mTvCourseName = (TextView) findViewById(R.id.tv_CourseName);
		mTvOrgName = (TextView) findViewById(R.id.tv_OrgName);
		mTvStudentName = (TextView) findViewById(R.id.tv_StudentName);
		mTvCourseClassRoom = (TextView) findViewById(R.id.tv_CourseClassRoom);
		mTvStartTime = (TextView) findViewById(R.id.tv_StartTime);
		mTv_reset = (TextView) findViewById(R.id.tv_Reset);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_Reset:
			resetCourse();
			break;
		case R.id.backButton:
			this.finish();
			break;
		}

	}

	public void resetCourse() {
		Map<String, Object> resetCourseMap = new HashMap<String, Object>();
		Log.d("ResetCourseActivity", mCourse.getOrgId()
				+ ">>>" + mCourse.getScheduleUuid());
		// Numbers are turned into strings by appending "", and remark_tea is always sent empty.
		resetCourseMap.put("org_id", mCourse.getOrgId() + "");
		resetCourseMap.put("scheduleUuid", mCourse.getScheduleId() + "");
		resetCourseMap.put("remark_tea", "");
		resetCourseMap.put("cost", mCourse.getCost() + "");
		// A new task is built on each tap, so a second tap sends a second request.
		initResetCourseTask();
		resetCourseAsynTask.execute(resetCourseMap);
	}

	/**
	 * 初始化请求任务
	 */
	private void initResetCourseTask() {
		resetCourseAsynTask = new NetAsynTask("resetcourse",
				"https://api.server.example/app/schedule/recoverUnHandle", new NetAsynTask.NetTaskCallback() {

					// beforeTask is empty, so no progress dialog appears while the request runs.
					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						try {
							// All three keys are read before success is checked, so a reply that
							// is not a JSON object with all of them throws and is only printed,
							// with no message shown to the user.
							JSONObject jsonObject = new JSONObject(result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject.getBoolean("success");
							int code = jsonObject.getInt("code");

							if (success) {
								VdsAgent.showToast(Toast.makeText(ResetCourseActivity.this,
										message, Toast.LENGTH_SHORT));
								ResetCourseActivity.this.finish();
							} else {
								getToast(code, message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Codes 601, 602 and 603 get fixed texts; any other code, for example 500, shows the server's
	 * own message.
	 */
	private void getToast(int code, String message) {
		// 老师、学生、教室时间冲突
		if (code == 601) {
			VdsAgent.showToast(Toast.makeText(this, "设置老师时间冲突", Toast.LENGTH_SHORT));
		} else if (code == 602) {
			VdsAgent.showToast(Toast.makeText(this, "设置学生时间冲突", Toast.LENGTH_SHORT));
		} else if (code == 603) {
			VdsAgent.showToast(Toast.makeText(this, "设置教室时间冲突", Toast.LENGTH_SHORT));
		} else {
			VdsAgent.showToast(Toast.makeText(this, message, Toast.LENGTH_SHORT));
		}
	}
}
