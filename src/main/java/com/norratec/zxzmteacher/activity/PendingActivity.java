/*
 * Shows a scheduled course passed in the intent and lets the teacher mark it pending with an
 * optional remark. onCreate runs initView, initData and initEvent in that order: views are found,
 * filled from the Course extra, then given click handlers. Tapping the pending label sends the
 * schedule id and remark through a newly built NetAsynTask. On success the server's message is
 * shown and the screen closes; any other reply shows a fixed failure message.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PendingActivity extends Activity implements View.OnClickListener{
	//action bar
	private TextView mTitleText;
	private Button mBackButton;
	
	private TextView mTvCourseName;//课程名称
	private TextView mTvOrgName;//机构名称
	private TextView mTvStudentName;//学员名称
	private TextView mTvClassRoom;//教室
	private TextView mTvStartTime;//开始时间
	private EditText et_Remarks;//备注文字
	private TextView mTvPending;//待处理
	private Course mCourse;//待处理课程
	private NetAsynTask pendingCourseAsynTask;
	private SharedPreferences sp;
	private String userUuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// The order matters because initData writes into views and initEvent attaches to buttons
		// that initView finds.
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		setContentView(R.layout.activity_pending);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mBackButton = (Button) findViewById(R.id.backButton);
		mTvCourseName = (TextView) findViewById(R.id.tv_CourseName);
		mTvOrgName= (TextView) findViewById(R.id.tv_OrgName);
		mTvStudentName= (TextView) findViewById(R.id.tv_StudentName);
		mTvClassRoom= (TextView) findViewById(R.id.tv_ClassRoom);
		mTvStartTime= (TextView) findViewById(R.id.tv_StartTime);
		mTvPending= (TextView) findViewById(R.id.tv_CoursePending);
		et_Remarks = (EditText) findViewById(R.id.et_Remarks);
		
	}
	
	private void initEvent() {
		// The back button is made visible here before its click handler is set.
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mTvPending.setOnClickListener(this);
	}

	private void initData() {
		mTitleText.setText("课程待处理");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		
		// The launching intent must carry extras with a Course under "changecourse"; every field
		// shown below is read from it.
		mCourse = (Course) getIntent().getExtras().getSerializable("changecourse");
		mTvCourseName.setText(mCourse.getCourseName());
		mTvOrgName.setText(mCourse.getOrgName());
		mTvStudentName.setText(mCourse.getStudentName());
		mTvClassRoom.setText(mCourse.getRoom());
		// Shows the start time as date, weekday and hour:minute in the given pattern.
		mTvStartTime.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_CoursePending:
			pendingCourse();
			break;
		case R.id.backButton:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 待处理
	 */
	public void pendingCourse(){
		
		String remark = "";
		// An empty remark field is sent as an empty string.
		if(!TextUtils.isEmpty(et_Remarks.getText().toString())){
			remark = et_Remarks.getText().toString();
		}
		Map<String, Object> pendingCourseMap = new HashMap<String, Object>();
		// The schedule id is sent as its string form under the key scheduleUuid.
		pendingCourseMap.put("scheduleUuid", mCourse.getScheduleId()+"");
		pendingCourseMap.put("remark_tea", remark);
		
		// A new task is built for every submission rather than reusing the previous one.
		initPendingCourseTask();
		pendingCourseAsynTask.execute(pendingCourseMap);
	}

	/**
	 *待处理任务 
	 */
	private void initPendingCourseTask() {
		pendingCourseAsynTask = new NetAsynTask("Pending_Course", "https://app.example/app/sche/pending",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String message = jsonObject.getString("message");
							boolean success = jsonObject.getBoolean("success");
							// Only a true success flag closes the screen; a false flag keeps the
							// teacher on the form with the failure message.
							if(success){
								Toast.makeText(PendingActivity.this, message, Toast.LENGTH_SHORT).show();
								PendingActivity.this.finish();
							}else{
								Toast.makeText(PendingActivity.this, "待处理失败", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Malformed JSON, or a reply missing "message" or "success", is
							// logged, and the same failure message is shown.
							e.printStackTrace();
							Toast.makeText(PendingActivity.this, "待处理失败", Toast.LENGTH_SHORT).show();
						}

					}
				});
	}
}
