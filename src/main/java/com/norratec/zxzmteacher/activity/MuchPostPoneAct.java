/*
 * Shows one scheduled course and postpones it, either for a single student or for a group of
 * students, depending on the "course_ident" extra ("one" or "much") sent by the launching Intent.
 * In "one" mode it first fetches the lesson-hours detail for that student, then on tap sends a
 * single-postpone request. In "much" mode the user picks a week count with the minus/add buttons
 * and the schedule is postponed by that many weeks. All three requests share one NetAsynTask field
 * and one ProgressDialog, which is shown before each request and dismissed when its result
 * arrives.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseTime;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MuchPostPoneAct extends Activity implements View.OnClickListener {
	
	
	private TextView mTitleText;
	private Button mBackButton;
	private TextView mCourseName;
	private TextView mTvCourseName;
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
	
	/**
	 * Weeks to postpone in "much" mode, starting at 0; the minus button never takes it below 0,
	 * and postPoneCourse refuses to send it unless it is above 0.
	 */
	private int mCount;
	/**
	 * Each request method builds a new task into this field just before calling execute, so the
	 * field always holds the most recently started request.
	 */
	private NetAsynTask postPoneCourseAsynTask;
	private ProgressDialog dialog;
	private Course mCourse;
	
	/**
	 * Mode flag read from the Intent in initData; onClick and initData branch on "one" and "much",
	 * and any other value leaves both without action.
	 */
	private String  course_ident = "";
	private StudentData stuInfo;
	/**
	 * Filled from the detail response in "one" mode; of its fields only courseHours is put on
	 * screen, by the handler.
	 */
	private CourseTime courseInfo = new CourseTime();
	private List<StudentData> stuInfoList;
    private TextView tv_StudentName_0;
    private TextView tv_courseNumber;
    private LinearLayout lv_courseNumber;
    private View view_courseNumber;
    private RelativeLayout rl_courseChange;
	/**
	 * The order of calls matters: initData writes into views that initView looks up, and in "one"
	 * mode it starts a request whose beforeTask shows the dialog that initDialog creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initDialog();
		initData();
		initEvent();
		
	}
	
	/**
	 * Receives the empty message sent after a successful detail response, shows the course hours,
	 * then closes the progress dialog that beforeTask opened.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			tv_courseNumber.setText(courseInfo.getCourseHours());
			if(dialog != null &&dialog.isShowing()){
				dialog.dismiss();
			}
			
		};
	};
	
	
	private void initEvent() {
		mIvCourseMinus.setOnClickListener(this);
		mIvCourseAdd.setOnClickListener(this);
		mTvPostPone.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
	}
	private void initDialog() {
		if (null == dialog) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}
	/**
	 * Fills the header from the serialized Course, then sets up the screen for the chosen mode.
	 */
	private void initData() {
		mTitleText.setText("课程顺延");
		
		Intent intent = getIntent();
		mCourse = (Course)intent.getSerializableExtra("changecourse");
		course_ident = intent.getStringExtra("course_ident");
		mTvCourseName.setText(mCourse.getCourseName());
		mTvOrgName.setText(mCourse.getOrgName());
		mTvClassRoom.setText(mCourse.getRoom());
		// A positive timeBegin is formatted with date, weekday and time; otherwise startTime is
		// formatted with DateUtil.df15.
		if(mCourse.getTimeBegin()>0){
			mTvStartTime.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));
		}else{
			mTvStartTime.setText(DateUtil.formatTimeToDateString(mCourse.getStartTime(), DateUtil.df15));
		}
		
		// "one" reads a single StudentData under the "stuInfo" key, while "much" reads a List
		// under the same key and shows only its size, for example 3 students as "3人".
		if(course_ident.equals("one")){
			//对单个课程进行操作
			stuInfo =  (StudentData) intent.getSerializableExtra("stuInfo");
			tv_StudentName_0.setText("学生名字");
			mTvStudentName.setText(stuInfo.getName());
			rl_courseChange.setVisibility(View.GONE);
			lv_courseNumber.setVisibility(View.VISIBLE);
			view_courseNumber.setVisibility(View.VISIBLE);
			mTvWeek.setText("周");
			//获取课程次数信息
			getCourseInfo();
			
		}else if(course_ident.equals("much")){
			//对多节课程同时操作
			stuInfoList =  (List<StudentData>) intent.getSerializableExtra("stuInfo");//拿到list集合
			tv_StudentName_0.setText("学生人数");
			mTvStudentName.setText(stuInfoList.size()+"人");
			lv_courseNumber.setVisibility(View.GONE);
			view_courseNumber.setVisibility(View.GONE);
			rl_courseChange.setVisibility(View.VISIBLE);
			mTvWeek.setText("个周期");
		}
		
	}
	
	
	/**
	 * Asks the detail endpoint for this schedule and student; the reply fills courseInfo and
	 * reaches the screen through the handler.
	 */
	private void getCourseInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("scheduleUuid", mCourse.getScheduleUuid());
		map.put("studentUuid", stuInfo.getStudentUuid());
		//发送请求
		initCourseInfoTask();
		postPoneCourseAsynTask.execute(map);
		
	}

	private void initView(){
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
		
		tv_StudentName_0 = (TextView) findViewById(R.id.tv_StudentName_0);
		tv_courseNumber = (TextView) findViewById(R.id.tv_courseNumber);
		lv_courseNumber = (LinearLayout) findViewById(R.id.lv_courseNumber);
		view_courseNumber = findViewById(R.id.view_courseNumber);
		rl_courseChange =(RelativeLayout) findViewById(R.id.rl_courseChange);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Clamped at zero: a count of 1 becomes 0, and a count of 0 stays 0.
		case R.id.iv_CourseMinus:
			if(mCount > 0){
				mCount--;
			}
			mTvCourseCount.setText(String.valueOf(mCount));
			break;
		case R.id.iv_CourseAdd:
			mCount++;
			mTvCourseCount.setText(String.valueOf(mCount));
			break;
		// The same button starts a different request in each mode; neither request runs while
		// another is pending, because the dialog cannot be dismissed by a touch outside it.
		case R.id.tv_PostPone:
			if(course_ident.equals("much")){
				postPoneCourse();
			}else if(course_ident.equals("one")){
				onePostPoneCourse();
				
			}
			break;
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}
	
	//初始化 课次信息请求
	private void initCourseInfoTask(){
		// On a blank result or a parse error the dialog is dismissed here; on success it stays
		// open until the handler message dismisses it.
		postPoneCourseAsynTask = new NetAsynTask("muchCourse_info","https://www.school-app.example/app/schedule/scheduleDetail",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				if(dialog != null){
					dialog.show();
				}
			}
			
			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					if(dialog != null && dialog.isShowing()){
						
						dialog.dismiss();
					}
				}else {
					try {
						JSONObject json = new JSONObject(result);
						// Missing keys make getBoolean and getString throw JSONException, which
						// the catch handles by closing the dialog without a toast.
						boolean success = json.getBoolean("success");
						String message = json.getString("message");
						if(success){
							JSONObject dataJSON =json.getJSONObject("data"); 
							
							String courseHours=dataJSON.getString("courseHours");
							String courseName=dataJSON.getString("courseName");
							String orgName=dataJSON.getString("orgName");
							String roomName=dataJSON.getString("roomName");
							String startTime=dataJSON.getString("startTime");
							
							
							courseInfo.setCourseHours(courseHours);
							courseInfo.setCourseName(courseName);
							courseInfo.setOrgName(orgName);
							courseInfo.setRoomName(roomName);
							courseInfo.setStart(startTime);
							handler.sendEmptyMessage(0);
							
						}else{
							Utils.toast(MuchPostPoneAct.this, message);
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}
			}
		});
		
	}
	
	/**
	 * Sends the schedule id and the week count, for example mCount 2 gives {"scheduleUuid": id,
	 * "weeks": 2}; with a count of 0 it shows a toast asking the user to choose weeks.
	 */
	public void postPoneCourse() {
		if(mCount > 0){
			Map<String, Object> postPoneCourseMap = new HashMap<String, Object>();
			postPoneCourseMap.put("scheduleUuid",mCourse.getScheduleUuid());
			postPoneCourseMap.put("weeks", mCount);
			initPostPoneCourseTask();
			postPoneCourseAsynTask.execute(postPoneCourseMap);
		}else{
			Toast.makeText(MuchPostPoneAct.this, "请选择顺延的周数", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * On success it shows the server message and closes the screen; on failure it maps the code
	 * through getToast. The finally block dismisses the dialog on every non-blank path.
	 */
	private void initPostPoneCourseTask(){
		postPoneCourseAsynTask = new NetAsynTask("muchPostpone_Course","https://www.school-app.example/app/schedule/autoPostpone",new NetAsynTask.NetTaskCallback() {
			@Override
			public void beforeTask() {
				if(dialog != null){
					dialog.show();
				}
			}

			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					if(dialog != null && dialog.isShowing()){
						
						dialog.dismiss();
					}
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						boolean success = jsonObject.getBoolean("success");
						// The code is read before success is checked, so a reply with no "code"
						// key goes to the catch and shows the generic failure toast even if
						// success is true.
						int code = jsonObject.getInt("code");
						if(success){
							Toast.makeText(MuchPostPoneAct.this, message, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							getToast(code, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MuchPostPoneAct.this, "顺延失败", Toast.LENGTH_SHORT).show();
					} finally{
						if(dialog != null && dialog.isShowing()){
							
							dialog.dismiss();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends the same scheduleUuid and studentUuid pair as getCourseInfo, but to the
	 * single-postpone endpoint.
	 */
	private void onePostPoneCourse() {
		 Map<String, Object> map = new HashMap<String, Object>();
		 map.put("scheduleUuid", mCourse.getScheduleUuid());
		 map.put("studentUuid", stuInfo.getStudentUuid());
		 initOnePostTask();
		 postPoneCourseAsynTask.execute(map);
	}
	
	private void initOnePostTask(){
		// The result handling matches the "much" postpone task: a toast and finish on success,
		// code-mapped toasts on failure, and dismissal of the dialog in finally.
		postPoneCourseAsynTask = new NetAsynTask("muchCourse_info","https://www.school-app.example/app/schedule/singlePostpone",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				if(dialog != null){
					dialog.show();
				}
			}
			
			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					if(dialog != null && dialog.isShowing()){
						
						dialog.dismiss();
					}
				}else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						boolean success = jsonObject.getBoolean("success");
						int code = jsonObject.getInt("code");
						if(success){
							Toast.makeText(MuchPostPoneAct.this, message, Toast.LENGTH_SHORT).show();
							finish();
						}else{
							getToast(code, message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MuchPostPoneAct.this, "顺延失败", Toast.LENGTH_SHORT).show();
					}finally {
						if(dialog != null && dialog.isShowing()){
							
							dialog.dismiss();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Codes 601, 602 and 603 show fixed messages for a teacher, student or classroom time
	 * conflict; any other code shows the server's own message.
	 */
	private void getToast(int code, String message) {
		if (code == 601) {
			Toast.makeText(MuchPostPoneAct.this, "设置老师时间冲突", Toast.LENGTH_SHORT).show();
		} else if (code == 602) {
			Toast.makeText(MuchPostPoneAct.this, "设置学生时间冲突", Toast.LENGTH_SHORT).show();
		} else if (code == 603) {
			Toast.makeText(MuchPostPoneAct.this, "设置教室时间冲突", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MuchPostPoneAct.this, message, Toast.LENGTH_SHORT).show();
		}
		
	}
}
