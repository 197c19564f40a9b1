/*
 * Shows one scheduled course passed in through the launching intent and lets the teacher delete
 * either that single lesson or its whole series. Two tappable labels act as mutually exclusive
 * check options, tracked by the thisUnselected and allUnselected flags and drawn with a normal or
 * gray check icon. The delete label reads those flags and starts the matching network task. When
 * the server's JSON reply reports success, the activity shows its message and closes; otherwise it
 * stays open with a failure toast.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

public class DeleteCourseActivity extends Activity implements View.OnClickListener{
	private NetAsynTask deleteCourseAsynTask;
	private NetAsynTask deleteAllCourseAsynTask;
	private TextView tv_CourseName;
	private TextView tv_OrgName;
	private TextView tv_StudentName;
	private TextView tv_CourseClassRoom;
	private TextView tv_StartTime;
	private TextView tv_DeleteThis;
	private TextView tv_DeleteAll;
	private TextView tv_Delete;
	private Course mCourse;
	private Drawable mDrawableNormal;
	private Drawable mDrawableGray;
	/**
	 * True means the option is not chosen. At most one of the two flags is false at any time,
	 * because choosing one option resets the other to true.
	 */
	private boolean thisUnselected = true;
	private boolean allUnselected = true;
	private SharedPreferences sp;
	private String teacherUuid;
	private TextView titleText;
	private Button backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initEvent();
	}
	private void initEvent() {
		tv_DeleteThis.setOnClickListener(this);
		tv_DeleteAll.setOnClickListener(this);
		backButton.setOnClickListener(this);
		tv_Delete.setOnClickListener(this);
	}
	private void initData() {
		// The launching intent must carry extras holding a Course under "changecourse". Without
		// them this line or the setText calls below throw.
		mCourse = (Course) getIntent().getExtras().getSerializable("changecourse");
		titleText.setText("课程删除");
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		teacherUuid = sp.getString("userUuid", "");
		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(mCourse.getStudentName());
		tv_CourseClassRoom.setText(mCourse.getRoom());
		tv_StartTime.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(),"yyyy-MM-dd EEE HH:mm"));
	}
	private void initView() {
		setContentView(R.layout.activity_deletecourse);
		titleText = (TextView) findViewById(R.id.titleText);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		tv_CourseName = (TextView) findViewById(R.id.tv_CourseName);
		tv_OrgName = (TextView) findViewById(R.id.tv_OrgName);
		tv_StudentName = (TextView) findViewById(R.id.tv_StudentName);
		tv_CourseClassRoom = (TextView) findViewById(R.id.tv_CourseClassRoom);
		tv_StartTime = (TextView) findViewById(R.id.tv_StartTime);
		tv_DeleteThis = (TextView) findViewById(R.id.tv_DeleteThis);
		tv_DeleteAll = (TextView) findViewById(R.id.tv_DeleteAll);
		tv_Delete = (TextView) findViewById(R.id.tv_Delete);
		
		mDrawableNormal = getResources().getDrawable(R.drawable.checkbox_normal);
		// setCompoundDrawables draws a drawable using its current bounds, so bounds are set once
		// here. Without them the check icons would be drawn at zero size.
		mDrawableNormal.setBounds(0, 0, mDrawableNormal.getMinimumWidth(), mDrawableNormal.getMinimumHeight());
		mDrawableGray = getResources().getDrawable(R.drawable.checkbox_gray);
		mDrawableGray.setBounds(0, 0, mDrawableGray.getMinimumWidth(), mDrawableGray.getMinimumHeight());
	}
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.tv_DeleteThis:
			// Choosing this option shows its icon as normal, grays the series option and clears
			// its flag. Example: both flags start true; a tap here leaves thisUnselected false and
			// allUnselected true. A second tap only grays this icon and sets the flag back to
			// true.
			if(thisUnselected){
				tv_DeleteThis.setCompoundDrawables(mDrawableNormal, null, null, null);
				tv_DeleteAll.setCompoundDrawables(mDrawableGray, null, null, null);
				allUnselected = true;
			}else{
				tv_DeleteThis.setCompoundDrawables(mDrawableGray, null, null, null);
			}
			thisUnselected = !thisUnselected;
			break;
		case R.id.tv_DeleteAll:
			// Mirror of the single-lesson case: choosing the series grays and clears the
			// single-lesson option.
			if(allUnselected){
				tv_DeleteThis.setCompoundDrawables(mDrawableGray, null, null, null);
				tv_DeleteAll.setCompoundDrawables(mDrawableNormal, null, null, null);
				thisUnselected = true;
			}else{
				tv_DeleteAll.setCompoundDrawables(mDrawableGray, null, null, null);
			}
			allUnselected = !allUnselected;
			break;
		case R.id.tv_Delete:
			// The single lesson takes precedence when its flag is false. If neither option is
			// chosen, the tap does nothing.
			if(!thisUnselected){
				deleteThisCourse();
			}else if(!allUnselected){
				deleteAllCourse();
			}
			
			break;
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}
	public void deleteThisCourse(){
		// The log text names the student, course, teacher and start time. The server receives it
		// as "logmsg".
		String logMsg = "删除一对一单节课【" + "学生:" + mCourse.getStudentName()+ ",课程：" + mCourse.getCourseName() + ",老师:" + mCourse.getTeacherName() + ",上课时间:" + DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), DateUtil.df11) + "】";
		Map<String, Object> deleteThisCourseMap = new HashMap<String, Object>();
		// The ids are sent as strings built by concatenating with "". The series request below
		// instead puts the getter values in directly.
		deleteThisCourseMap.put("org_id", ""+mCourse.getOrgId());
		deleteThisCourseMap.put("scheduleUuid",""+mCourse.getScheduleId());
		deleteThisCourseMap.put("logmsg",logMsg);
		// A new task is built on every tap before it is executed, so repeated deletes never reuse
		// an earlier task object.
		initDeleteThisCourseTask();
		deleteCourseAsynTask.execute(deleteThisCourseMap);
	}
	private void initDeleteThisCourseTask() {
		deleteCourseAsynTask = new NetAsynTask("Delete_Course", "https://www.school-api.example/app/sche/oneToOne/singleDel", new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				
			}
			
			@Override
			public void afterTask(String result) {
				// A reply without "message" or "success", or one that is not JSON at all, throws.
				// It then ends up in the catch block with the same failure toast as success=false.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					boolean success = jsonObject.getBoolean("success");
					// Only on success does the activity finish, so after a failure the teacher can
					// retry from the same screen.
					if(success){
						VdsAgent.showToast(Toast.makeText(DeleteCourseActivity.this, message, Toast.LENGTH_SHORT));
						finish();
					}else{
						VdsAgent.showToast(Toast.makeText(DeleteCourseActivity.this, "删除失败", Toast.LENGTH_SHORT));
					}
				} catch (Exception e) {
					e.printStackTrace();
					VdsAgent.showToast(Toast.makeText(DeleteCourseActivity.this, "删除失败", Toast.LENGTH_SHORT));
				}
			}
		});
	}
	public void deleteAllCourse(){
		String logMsg = "删除一对一单节课【" + "学生:" + mCourse.getStudentName()+ ",课程：" + mCourse.getCourseName() + ",老师:" + mCourse.getTeacherName() + ",上课时间:" + DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), DateUtil.df11) + "】";
		Map<String, Object> deleteAllCourseMap = new HashMap<String, Object>();
		// The series is identified by organisation, student and serial number rather than by a
		// single schedule id.
		deleteAllCourseMap.put("org_id", mCourse.getOrgId());
		deleteAllCourseMap.put("studentUuid",mCourse.getStudentUuid());
		deleteAllCourseMap.put("serialNumber",mCourse.getSerialNumber());
		deleteAllCourseMap.put("logmsg",logMsg);
		// As with the single delete, a fresh task is created for each request.
		initDeleteAllCourseTask();
		deleteAllCourseAsynTask.execute(deleteAllCourseMap);
	}
	private void initDeleteAllCourseTask() {
		deleteAllCourseAsynTask = new NetAsynTask("Delete_AllCourse", "https://www.school-api.example/app/sche/oneToOne/delSerial", new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				
			}
			
			@Override
			public void afterTask(String result) {
				// Reply handling matches the single-lesson callback: on success it toasts the
				// server message and finishes. A false flag or a parse error shows the fixed
				// failure toast and keeps the screen open.
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					boolean success = jsonObject.getBoolean("success");
					if(success){
						VdsAgent.showToast(Toast.makeText(DeleteCourseActivity.this, message, Toast.LENGTH_SHORT));
						finish();
					}else{
						VdsAgent.showToast(Toast.makeText(DeleteCourseActivity.this, "删除失败", Toast.LENGTH_SHORT));
					}
				} catch (Exception e) {
					e.printStackTrace();
					VdsAgent.showToast(Toast.makeText(DeleteCourseActivity.this, "删除失败", Toast.LENGTH_SHORT));
				}
			}
		});
	}
	
}
