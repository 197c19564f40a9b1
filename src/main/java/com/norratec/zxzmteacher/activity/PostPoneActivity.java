/*
 * Lets the user pick a number of weeks with minus and plus controls and asks the server to push
 * the passed-in course back by that many weeks. onCreate runs initView, initData and initEvent in
 * that order, because the later two use the views found by the first. The course comes from the
 * launching intent and supplies the schedule id. Together with mCount, that id goes into a request
 * map that a newly built NetAsynTask sends. The callback closes the screen on success, or shows a
 * conflict or server message and stays open.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * 课程顺延Activity
 */
public class PostPoneActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts at 0 and the minus handler never takes it below 0. postPoneCourse only sends a
	 * request when it is above 0.
	 */
	private int mCount;// 顺延的周数
	private TextView mTitleText;
	private Button mBackButton;
	private TextView mTvCourseName;
	private TextView mCourseName;
	private TextView mTvOrgName;
	private TextView mTvStudentName;
	private TextView mTvClassRoom;
	private TextView mTvStartTime;
	private ImageView mIvCourseMinus;
	private TextView mTvCourseCount;
	private ImageView mIvCourseAdd;
	private TextView mTvWeek;
	private TextView mTvCourseDate;
	private TextView mTvPostPone;
	private Course mCourse;

	private NetAsynTask postPoneCourseAsynTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}

	/**
	 * Must run after initView: every view referenced here is a field that initView fills, so
	 * running it earlier would dereference null.
	 */
	private void initEvent() {
		mIvCourseMinus.setOnClickListener(this);
		mIvCourseAdd.setOnClickListener(this);
		mTvPostPone.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}

	/**
	 * Requires the intent to carry a Course under "changecourse". With no extras at all, bundle is
	 * null and getSerializable throws.
	 */
	private void initData() {
		mTitleText.setText("课程顺延");
		Bundle bundle = getIntent().getExtras();
		mCourse = (Course) bundle.getSerializable("changecourse");
		mTvCourseName.setText(mCourse.getCourseName());
		mTvOrgName.setText(mCourse.getOrgName());
		mTvStudentName.setText(mCourse.getStudentName());
		mTvClassRoom.setText(mCourse.getRoom());
		// A timeBegin of 0 or less falls back to getStartTime, formatted with DateUtil.df15
		// instead of the weekday pattern.
		if (mCourse.getTimeBegin() > 0) {
			mTvStartTime.setText(DateUtil.formatTimeToDateString(
					mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));
		} else {
			mTvStartTime.setText(DateUtil.formatTimeToDateString(
					mCourse.getStartTime(), DateUtil.df15));
		}
	}

	private void initView() {
		setContentView(R.layout.acitivity_postpone);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setVisibility(View.VISIBLE);
		mCourseName = (TextView) findViewById(R.id.CourseName);
		mTvCourseName = (TextView) findViewById(R.id.tv_CourseName);
		mTvOrgName = (TextView) findViewById(R.id.tv_OrgName);
		mTvStudentName = (TextView) findViewById(R.id.tv_StudentName);
		mTvClassRoom = (TextView) findViewById(R.id.tv_ClassRoom);
		mTvStartTime = (TextView) findViewById(R.id.tv_StartTime);
		mIvCourseMinus = (ImageView) findViewById(R.id.iv_CourseMinus);
		mTvCourseCount = (TextView) findViewById(R.id.tv_CourseCount);
		mIvCourseAdd = (ImageView) findViewById(R.id.iv_CourseAdd);
		mTvWeek = (TextView) findViewById(R.id.tv_Week);
		mTvCourseDate = (TextView) findViewById(R.id.tv_CourseDate);
		mTvPostPone = (TextView) findViewById(R.id.tv_PostPone);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		// Pressing minus at 0 keeps the count at 0 but still rewrites the text.
		case R.id.iv_CourseMinus:// 减号
			if (mCount > 0) {
				mCount--;
			}
			mTvCourseCount.setText(String.valueOf(mCount));
			break;

		case R.id.iv_CourseAdd:// 加号
			mCount++;
			mTvCourseCount.setText(String.valueOf(mCount));
			break;

		case R.id.tv_PostPone:// 顺延
			postPoneCourse();
			break;

		case R.id.backButton:// 返回
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 顺延课程
	 */
	public void postPoneCourse() {
		// Both values are sent as strings through "" + concatenation; for example, 3 weeks is sent
		// as "3".
		if (mCount > 0) {
			Map<String, Object> postPoneCourseMap = new HashMap<String, Object>();
			postPoneCourseMap.put("scheduleUuid", "" + mCourse.getScheduleId());
			postPoneCourseMap.put("weeks", "" + mCount);
			// A new task object is built for every request rather than reusing the previous one.
			initPostPoneCourseTask();
			postPoneCourseAsynTask.execute(postPoneCourseMap);
		} else {
			Toast toast = Toast.makeText(this, "请选择顺延的周数", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}
	}

	private void initPostPoneCourseTask() {
		postPoneCourseAsynTask = new NetAsynTask("Postpone_Course",
				"https://www.school-app.example/app/sche/batchAutoPostpone",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						// A malformed body or a missing message, success or code key is caught
						// here. The screen then stays open and a failure toast is shown.
						try {
							// Uses getString, getBoolean and getInt, which throw when a key is
							// absent. That is why the catch below covers missing fields as well as
							// bad JSON.
							JSONObject jsonObject = new JSONObject(result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject.getBoolean("success");
							int code = jsonObject.getInt("code");
							// Only success calls finish. Any failure leaves the screen open, so
							// the user can change the week count and press again.
							if (success) {
								Toast toast = Toast.makeText(PostPoneActivity.this, message,
										Toast.LENGTH_SHORT);
								VdsAgent.showToast(toast);
								finish();
							} else {
								getToast(code, message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast toast = Toast.makeText(PostPoneActivity.this, "顺延失败",
									Toast.LENGTH_SHORT);
							VdsAgent.showToast(toast);
						}
					}
				});
	}

	/**
	 * Codes 601, 602 and 603 get fixed texts for teacher, student and classroom time conflicts.
	 * Any other code shows the server's message unchanged.
	 */
	private void getToast(int code, String message) {
		// 顺延或调课时间冲突信息
		if (code == 601) {
			Toast toast = Toast.makeText(this, "设置老师时间冲突", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		} else if (code == 602) {
			Toast toast = Toast.makeText(this, "设置学生时间冲突", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		} else if (code == 603) {
			Toast toast = Toast.makeText(this, "设置教室时间冲突", Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		} else {
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			VdsAgent.showToast(toast);
		}
	}
}
