/*
 * Lets a teacher reschedule the course passed in the launching intent. The teacher picks a new
 * start time, an optional substitute teacher, a classroom and one of three reschedule modes, then
 * previews and submits the change. Every click goes through one onClick switch, which updates
 * shared fields such as newStartTime, newEndTime, hour, teacherUuid and mClassRoomId. NetAsynTask
 * callbacks fill teacherList, classRoomList or courseTimeList and post a message to the handler,
 * which opens the matching dropdown or the preview panel. The code needs this order: pick a start
 * time, then a classroom (the classroom query needs newStartTime), then confirm to fetch the
 * preview, then commit from the preview, which sends a single or a batch change depending on hour.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseTime;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetAsynTask.NetTaskCallback;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so initEvent can register this activity on every clickable view, and
 * one switch on the view id handles them all.
 */
public class ChangeCourseActivity extends Activity implements OnClickListener{
	private TextView mTitleText;
	private Button mBackButton;
	private RelativeLayout mRlCourseDetail,mRlTeacher,mRlCourseTime,mRlCourseClassroom;
	private TextView mTvTeacher,mTvCourseTime,mTvCourseClassroom;
	private EditText mEditText;
	private ImageView mIvTeacherCheck,mIvTimeMinus,mIvTimeAdd,mIvListCancel;
	private ImageView mIv_changeAll,mIv_changeSingle,mIv_changeToday;
	private TextView tv_CourseName,tv_OrgName,tv_StudentName,tv_ClassRoom,tv_StartTime,tv_EndTime;
	private ImageView course_ident_Iv;
	private LinearLayout course_dutam_ll,date_selectLL;
	private TextView tv_courseName_1,tv_studentName_1;
	/**
	 * Reschedule mode. It is 1 after iv_ChangeAll, 2 after iv_ChangeSingle (only then does the
	 * count stepper work) and 3 after iv_ChangeToday (only then does the end-date picker open). It
	 * stays 0 until one of them is tapped.
	 */
	private int whichSelect;
	private TextView mTvTimeCount,mTv_teacherTitle;
	private TextView mTvChangeAllTitle,mTvChangeCountPre,mTvChangeCountLast,mTvChangeTodayTitle,mTvConfirm;
	private TextView mTvListCommit;
	private PopupWindow mPw;
	private boolean isDetailOpen;
	/**
	 * Read once when the activity is created, so both pickers always open at that moment rather
	 * than at the last value chosen.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * mMonth holds the 0-based month while feeding the DatePicker and the 1-based month after a
	 * confirm. mCount is the repeat count shown in mTvTimeCount and never drops below 1.
	 */
	private int mYear,mMonth,mDay,mHour,mMinute,mCount = 1;
	private DatePicker date_picker;
	private TimePicker time_picker;
	private Button time_cancelBt,time_confirmBt,time_confirmBt1;
	private PopupWindow mListPopup;
	/**
	 * 0 means no classroom has been picked from the dropdown yet; getChangeSingle and
	 * getCourseTime refuse to continue while it is 0.
	 */
	private int mClassRoomId;
	/**
	 * teacherUuid starts as the logged-in user's id from SharedPreferences and is replaced only by
	 * a pick from the teacher dropdown.
	 */
	private String mClassRoomName,mDateTime,teacherUuid,mTeacherName;
	private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();
	private List<Course> classRoomList = new ArrayList<Course>();
	private NetAsynTask teacherCourseAsynTask,coursesAsynTask,changeMultiAsynTask,changeSingleAsynTask,courseTimeTask;
	/**
	 * All in milliseconds. newStartTime is the picked start, endTime is that start plus the
	 * original lesson length, newEndTime is the picked end date or 0 when none is set, and mTimeTo
	 * is the shift from the old start to the new one.
	 */
	private long newStartTime,endTime,newEndTime,mTimeTo;
	private Course mCourse;
	private SharedPreferences sp;
	/**
	 * Gate for the teacher dropdown: tapping rl_Teacher fetches teachers only while this is true,
	 * and iv_TeacherCheck toggles it.
	 */
	private boolean isTeacherCheck;
	/**
	 * Count sent to the server as a string. It is "0" at start and in modes 1 and 3, and the
	 * stepper count in mode 2. tv_ListCommit picks the single or batch request from it.
	 */
	private String hour = "0";
	/**
	 * Factor between the seconds used by Course times and DateUtil formatting and the milliseconds
	 * returned by Date.getTime.
	 */
	private final long ONE = 1000; 
	/**
	 * Same list instance that TimeAdapter wraps, so the preview callback clears and refills it in
	 * place and the handler only needs notifyDataSetChanged.
	 */
	private List<CourseTime> courseTimeList = new ArrayList<CourseTime>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry even though the remarks EditText could take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Views must be looked up first, because initData and initEvent write to and register
		// listeners on them.
		initView();
		initData();
		initEvent();
	}
	private void initView() {
		setContentView(R.layout.activity_changecourse);
		//标题
		mTitleText = (TextView) findViewById(R.id.titleText);
		mBackButton = (Button) findViewById(R.id.backButton);
		mRlCourseDetail = (RelativeLayout) findViewById(R.id.rl_CourseDetail);
		mTvTeacher = (TextView) findViewById(R.id.tv_Teacher);//代课老师
		mRlTeacher = (RelativeLayout) findViewById(R.id.rl_Teacher);
		mIvTeacherCheck = (ImageView) findViewById(R.id.iv_TeacherCheck);//老师指定checkbox
		mIvTimeMinus = (ImageView) findViewById(R.id.iv_TimeMinus);//多次减
		mTvTimeCount = (TextView) findViewById(R.id.tv_TimeCount);//多次数
		mIvTimeAdd = (ImageView) findViewById(R.id.iv_TimeAdd);//多次加
		mIv_changeAll = (ImageView) findViewById(R.id.iv_ChangeAll);//所有课
		mIv_changeSingle = (ImageView) findViewById(R.id.iv_ChangeSingle);//单次课
		mIv_changeToday = (ImageView) findViewById(R.id.iv_ChangeToday);
		mTvCourseTime = (TextView) findViewById(R.id.tv_CourseTime);//上课时间
		tv_EndTime = (TextView) findViewById(R.id.tv_EndTime);
		mTvCourseClassroom = (TextView) findViewById(R.id.tv_CourseClassroom);
		mRlCourseClassroom = (RelativeLayout) findViewById(R.id.rl_CourseClassroom);
		mTvConfirm = (TextView) findViewById(R.id.tv_Confirm);
		mTv_teacherTitle = (TextView) findViewById(R.id.tv_TeacherTitle);
		
		mEditText = (EditText) findViewById(R.id.et_Remarks);
		mTvChangeAllTitle = (TextView) findViewById(R.id.tv_ChangeAllTitle);
		mTvChangeCountPre = (TextView) findViewById(R.id.tv_ChangeCountPre);
		mTvChangeCountLast = (TextView) findViewById(R.id.tv_ChangeCountLast);
		mTvChangeTodayTitle = (TextView) findViewById(R.id.tv_ChangeTodayTitle);
		mMlListCourseTime = (MyListView) findViewById(R.id.ml_ListCourseTime);
		mIvListCancel = (ImageView) findViewById(R.id.iv_ListCancel);
		mTvListCommit = (TextView) findViewById(R.id.tv_ListCommit);
		mRlCourseTime = (RelativeLayout) findViewById(R.id.rl_CourseTime);
		
		course_dutam_ll = (LinearLayout) findViewById(R.id.course_dutam_ll);
		tv_CourseName = (TextView) findViewById(R.id.tv_CourseName);
		tv_OrgName = (TextView) findViewById(R.id.tv_OrgName);
		tv_StudentName = (TextView) findViewById(R.id.tv_StudentName);
		tv_ClassRoom = (TextView) findViewById(R.id.tv_ClassRoom);
		tv_StartTime = (TextView) findViewById(R.id.tv_StartTime);
		course_ident_Iv = (ImageView) findViewById(R.id.course_ident_Iv);
		tv_courseName_1 = (TextView) findViewById(R.id.tv_courseName_1);
		tv_studentName_1 = (TextView) findViewById(R.id.tv_studentName_1);
		
		date_selectLL = (LinearLayout) findViewById(R.id.date_selectLL);//选择日期时间
		date_picker = (DatePicker)findViewById(R.id.date_picker);
		time_picker = (TimePicker)findViewById(R.id.time_picker);
		time_cancelBt = (Button)findViewById(R.id.time_cancelBt);
		time_confirmBt = (Button)findViewById(R.id.time_confirmBt);
		time_confirmBt1 = (Button)findViewById(R.id.time_confirmBt1);
		//24小时制
		time_picker.setIs24HourView(true);
	}
	/**
	 * Minute step the TimePicker listener snaps to.
	 */
	private static final int TIME_PICKER_INTERVAL=5;
	/**
	 * Set while the listener writes snapped values back to the picker, so the change events this
	 * raises are not snapped again.
	 */
	private boolean mIgnoreEvent=false;
	/**
	 * Created on the thread that constructs the activity, so network callbacks can hand UI work to
	 * it. Message 0 opens the teacher dropdown, 1 opens the classroom dropdown and 2 shows the
	 * preview panel.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Rebuilt on every message in the same order as the source list, so a clicked position
			// in the dropdown indexes teacherList or classRoomList directly.
			ArrayList<String> dataList = new ArrayList<String>();
			switch (msg.what) {
			case 0:
				for (int i = 0; i < teacherList.size(); i++) {
					dataList.add(teacherList.get(i).getName());
				}
				dropMenu(mRlTeacher,mTvTeacher,dataList,0);// 老师
				break;
			case 1:
				for (int i = 0; i < classRoomList.size(); i++) {
					dataList.add(classRoomList.get(i).getClassRoomName());
				}
				dropMenu(mRlCourseClassroom,mTvCourseClassroom,dataList,1);// 教室
				break;
			case 2:
				// The course and student labels in the preview header come from the unchanged
				// course.
				tv_courseName_1.setText(mCourse.getCourseName());
				tv_studentName_1.setText(mCourse.getStudentName());
				mRlCourseTime.setVisibility(View.VISIBLE);
				// The adapter is built on the first preview and reused after that, because
				// courseTimeList is the same list it already holds.
				if(mTimeAdapter!=null){
					mTimeAdapter.notifyDataSetChanged();
				}else{
				mTimeAdapter = new TimeAdapter(courseTimeList);
				mMlListCourseTime.setAdapter(mTimeAdapter);
				}
				break;
			default:
				break;
			}
		}
	};
	private TimeAdapter mTimeAdapter;
	private MyListView mMlListCourseTime;
	private void initEvent() {
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mRlCourseDetail.setOnClickListener(this);
		mIvTeacherCheck.setOnClickListener(this);
		mRlTeacher.setOnClickListener(this);
		mIv_changeAll.setOnClickListener(this);
		mIv_changeSingle.setOnClickListener(this);
		mIv_changeToday.setOnClickListener(this);
		tv_EndTime.setOnClickListener(this);
		mTvCourseTime.setOnClickListener(this);
		mIvTimeMinus.setOnClickListener(this);
		mIvTimeAdd.setOnClickListener(this);
		mRlCourseClassroom.setOnClickListener(this);
		mTvConfirm.setOnClickListener(this);
		mTvListCommit.setOnClickListener(this);
		mIvListCancel.setOnClickListener(this);
		mRlCourseTime.setOnClickListener(this);
		time_cancelBt.setOnClickListener(this);
		time_confirmBt.setOnClickListener(this);
		time_confirmBt1.setOnClickListener(this);
		// Snaps any minute that is not a multiple of TIME_PICKER_INTERVAL. A value one above a
		// multiple is taken as a step upward and rounds up; anything else rounds down.
		time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if(!mIgnoreEvent){
					if(minute%TIME_PICKER_INTERVAL != 0){
						// Example: minute 16 gives floor 15, and 16 equals 15 + 1, so it becomes
						// 20. Minute 18 gives floor 15 and stays 15.
						int minuteFloor = minute - minute%TIME_PICKER_INTERVAL;
						minute = minuteFloor + (minute == minuteFloor+1 ? TIME_PICKER_INTERVAL : 0);
						// Rounding 56 up gives 60, which is carried into the hour as minute 0.
						if (minute == 60) {
							hourOfDay ++;
							minute =0;
						}
						// Without this guard the two setter calls would fire onTimeChanged again
						// and re-enter this logic.
						mIgnoreEvent = true;
						view.setCurrentHour(hourOfDay);
						view.setCurrentMinute(minute);
						mIgnoreEvent=false;
					}
				}
				
			}
		});
		
	}
	
	private void initData() {
		mTitleText.setText("调课");
		// The launching intent must carry the Course under "changecourse"; every later step reads
		// its ids, times and names.
		mCourse = (Course) getIntent().getExtras().getSerializable("changecourse");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		teacherUuid = sp.getString("userUuid", "");
		
		// The teacher and classroom names start at the course's current values, so the preview
		// rows show "unchanged" until the user picks replacements.
		mTeacherName = mCourse.getTeacherName();//使用老师的姓名-mTeacherName
		mClassRoomName = mCourse.getRoom();//使用教室的名称
		
		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(mCourse.getStudentName());
		tv_ClassRoom.setText(mCourse.getRoom());
		tv_StartTime.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));
		
		// The detail section starts collapsed; rl_CourseDetail toggles it.
		course_dutam_ll.setVisibility(View.GONE);
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the GrowingIO agent before the normal dispatch.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		// Mode 1 greys out both the count stepper and the end date, then resets them, so a change
		// made in mode 2 or 3 does not leak into this mode.
		case R.id.iv_ChangeAll:
			whichSelect = 1;
			mIv_changeAll.setImageResource(R.drawable.selectbutton_normal);
			mIv_changeSingle.setImageResource(R.drawable.selectbutton_gray);
			mIv_changeToday.setImageResource(R.drawable.selectbutton_gray);
			mTvChangeAllTitle.setTextColor(getResources().getColor(
					R.color.title_text_min_color));
			mTvChangeCountPre.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvTimeCount.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvChangeCountLast.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvChangeTodayTitle.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			tv_EndTime.setBackgroundResource(R.drawable.circle_box);
			mTvTimeCount.setBackgroundResource(R.drawable.circle_box);
			mIvTimeMinus.setImageResource(R.drawable.course_minus);
			mIvTimeAdd.setImageResource(R.drawable.course_add);
			tv_EndTime.setText("请选择结束日期");
			mCount = 1;
			mTvTimeCount.setText("1");
			
			// With newEndTime back at 0, getClassRoom falls back to endTime; with hour "0" it
			// sends a count of 1.
			newEndTime = 0;
			hour = "0";
			break;
		case R.id.iv_TimeMinus:
			// The stepper is ignored unless mode 2 is active.
			if(whichSelect==2){
				// The count stops at 1, and the minus icon turns grey again when it reaches 1.
				if (mCount > 1) {
					mCount--;
					if (mCount == 1) {
						mIvTimeMinus.setImageResource(R.drawable.course_minus);
					}
				}
				mTvTimeCount.setText(String.valueOf(mCount));
				// hour tracks the count, so 3 taps of plus from 1 give hour "4".
				hour = String.valueOf(mCount);
			}
			break;
		case R.id.iv_TimeAdd:
			if(whichSelect==2){
				mCount++;
				if (mCount > 1) {
					mIvTimeMinus.setImageResource(R.drawable.course_minus_normal);
				}
				mTvTimeCount.setText(String.valueOf(mCount));
				hour = String.valueOf(mCount);
			}
			break;
		// Mode 2 takes hour from the displayed count. Modes 1 and 3 reset that count to 1, so
		// coming back here gives hour "1".
		case R.id.iv_ChangeSingle:
			whichSelect = 2;
			mIv_changeSingle.setImageResource(R.drawable.selectbutton_normal);
			mIv_changeAll.setImageResource(R.drawable.selectbutton_gray);
			mIv_changeToday.setImageResource(R.drawable.selectbutton_gray);
			mTvChangeAllTitle.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvChangeCountPre.setTextColor(getResources().getColor(
					R.color.title_text_min_color));
			mTvTimeCount.setTextColor(getResources().getColor(
					R.color.course_textcolor_normal));
			mTvChangeCountLast.setTextColor(getResources().getColor(
					R.color.title_text_min_color));
			mTvChangeTodayTitle.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvTimeCount.setBackgroundResource(R.drawable.circle_box_normal);
			mIvTimeAdd.setImageResource(R.drawable.course_add_normal);
			tv_EndTime.setBackgroundResource(R.drawable.circle_box);
			// Clears any end date picked in mode 3, because mode 2 expresses its range as a count
			// instead.
			newEndTime = 0;
			tv_EndTime.setText("请选择结束日期");
			hour = mTvTimeCount.getText().toString();
			break;
		case R.id.tv_EndTime:
			// The end-date picker opens only in mode 3. It shares the start-time panel, and the
			// visible confirm button decides which field receives the value.
			if(whichSelect ==3){
				mYear = mCalendar.get(Calendar.YEAR);
				mMonth = mCalendar.get(Calendar.MONTH);
				mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
				mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				mMinute = mCalendar.get(Calendar.MINUTE);
				
				date_picker.init(mYear, mMonth, mDay, null);
				time_picker.setCurrentHour(mHour);
				time_picker.setCurrentMinute(mMinute);

				time_confirmBt1.setVisibility(View.VISIBLE);
				time_confirmBt.setVisibility(View.GONE);

				date_selectLL.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_ChangeToday:
			// Mode 3 enables the end-date field and resets the count and hour as mode 1 does. An
			// end date picked earlier is kept.
			whichSelect = 3;
			mIv_changeToday.setImageResource(R.drawable.selectbutton_normal);
			mIv_changeSingle.setImageResource(R.drawable.selectbutton_gray);
			mIv_changeAll.setImageResource(R.drawable.selectbutton_gray);
			mTvChangeAllTitle.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvChangeCountPre.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvTimeCount.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvChangeCountLast.setTextColor(getResources().getColor(
					R.color.course_textcolor_gray));
			mTvChangeTodayTitle.setTextColor(getResources().getColor(
					R.color.title_text_min_color));
			mTvTimeCount.setBackgroundResource(R.drawable.circle_box);
			tv_EndTime.setBackgroundResource(R.drawable.circle_box_normal);
			mIvTimeMinus.setImageResource(R.drawable.course_minus);
			mIvTimeAdd.setImageResource(R.drawable.course_add);
			mCount = 1;
			mTvTimeCount.setText("1");
			hour = "0";
			break;
		case R.id.rl_Teacher:
			// Teachers are fetched only while the check image is on; otherwise a toast asks the
			// user to tick the box.
			if (isTeacherCheck) {
				getTeacherCourse();
			}else {
				Toast toast = Toast.makeText(this, "请选中右边方框", Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast))
					toast.show();
				else
					VdsAgent.showToast(toast);
			}
			break;
		case R.id.iv_TeacherCheck:
			// The branch is chosen from the state before the flip at the end. Turning the check
			// off restores the logged-in user's id and the course teacher's name.
			if (!isTeacherCheck) {
				mIvTeacherCheck.setImageResource(R.drawable.checkbox_normal);
				mTv_teacherTitle.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
			}else {
				teacherUuid = sp.getString("userUuid", "");
				mTeacherName = mCourse.getTeacherName();
				mIvTeacherCheck.setImageResource(R.drawable.checkbox_gray);
				mTv_teacherTitle.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
				mTvTeacher.setText("未选择");
			}
			isTeacherCheck = !isTeacherCheck;
			break;
		case R.id.tv_CourseTime:
			// Opens the shared panel for the start time and shows time_confirmBt, so the confirmed
			// value goes to newStartTime.
			mYear = mCalendar.get(Calendar.YEAR);
			mMonth = mCalendar.get(Calendar.MONTH);
			mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = mCalendar.get(Calendar.MINUTE);
			
			date_picker.init(mYear, mMonth, mDay, null);
			time_picker.setCurrentHour(mHour);
			time_picker.setCurrentMinute(mMinute);

			time_confirmBt.setVisibility(View.VISIBLE);
			time_confirmBt1.setVisibility(View.GONE);
			date_selectLL.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_CourseClassroom:
			getClassRoom();
			break;
		case R.id.iv_ListCancel:
			mRlCourseTime.setVisibility(View.GONE);
			break;
		case R.id.tv_ListCommit:
			// Only hour "1" takes the single path. "0" (modes 1 and 3) and counts of 2 or more go
			// to the batch request.
			if ("1".endsWith(hour)) {
				getChangeSingle();
			}else {
				getChangeMulti();
			}
			break;
		case R.id.tv_Confirm:
			// Confirm does not submit anything; it asks for the preview list, and the submit
			// happens later from tv_ListCommit.
			getCourseTime();
			break;
		case R.id.rl_CourseDetail:
			if (course_dutam_ll.getVisibility()==View.GONE) {
				course_dutam_ll.setVisibility(View.VISIBLE);
				course_ident_Iv.setImageResource(R.drawable.arrowup_course);
			}else if (course_dutam_ll.getVisibility()==View.VISIBLE) {
				course_dutam_ll.setVisibility(View.GONE);
				course_ident_Iv.setImageResource(R.drawable.arrowdown_course);
			}
			break;
		case R.id.time_confirmBt:
			mYear = date_picker.getYear();
			// DatePicker months are 0-based, so one is added before building the text to parse.
			mMonth = date_picker.getMonth()+1;
			mDay = date_picker.getDayOfMonth();
			mHour = time_picker.getCurrentHour();
			mMinute = time_picker.getCurrentMinute();

			// Builds year-month-day and hour:minute text with zero padding, for example hour 9 and
			// minute 5 become "09:05".
			mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " " + String.format("%02d:%02d", mHour,mMinute);
			try {
				// If parsing fails, newStartTime and endTime keep their previous values and only
				// the stack trace is printed.
				newStartTime = DateUtil.df4.parse(mDateTime).getTime();
				// Keeps the original lesson length. A course stored as 5400 seconds long gives
				// endTime = newStartTime + 5,400,000 ms.
				endTime = newStartTime + (mCourse.getTimeEnd()-mCourse.getTimeBegin())*ONE;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// newStartTime is in ms while formatTimeToDateString takes seconds, as the course's
			// own times do.
			String newDateTime = DateUtil.formatTimeToDateString(newStartTime/ONE, "yyyy-MM-dd EEE HH:mm");
			mTvCourseTime.setText(newDateTime);

			date_selectLL.setVisibility(View.GONE);
			break;
		case R.id.time_cancelBt:
				date_selectLL.setVisibility(View.GONE);
			break;
		// Same conversion as the start confirm, but the result goes to newEndTime and the end-date
		// label.
		case R.id.time_confirmBt1:
			mYear = date_picker.getYear();
			mMonth = date_picker.getMonth()+1;
			mDay = date_picker.getDayOfMonth();
			mHour = time_picker.getCurrentHour();
			mMinute = time_picker.getCurrentMinute();

			mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " " + String.format("%02d:%02d", mHour,mMinute);
			try {
				newEndTime = DateUtil.df4.parse(mDateTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String newDateTime1 = DateUtil.formatTimeToDateString(newEndTime/ONE, "yyyy-MM-dd EEE HH:mm");
			tv_EndTime.setText(newDateTime1);
			date_selectLL.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 详情布局dropdownlist
	 */
	public void dropDetailMenu(View v) {
		// Builds a fresh popup with the course details on each call. It replaces mPw, which the
		// dismiss row and the dismiss listener use.
		View view_Popup = View.inflate(this, R.layout.popup_coursedetail, null);// 课程详情
		initPopup(view_Popup);// 初始化课程详情
		// Fixed width of 342 dp, converted to pixels.
		int wid = Utils.dip2px(342);
		mPw = new PopupWindow(view_Popup, wid, LayoutParams.WRAP_CONTENT);

		mPw.setFocusable(true);
		// A background drawable is set so that, together with setOutsideTouchable, touches outside
		// the popup dismiss it.
		mPw.setBackgroundDrawable(new BitmapDrawable());
		mPw.setOutsideTouchable(true);

		// The -35 dp y offset makes the popup overlap the bottom of the anchor view instead of
		// sitting below it.
		int dip2px = Utils.dip2px(35);
		if (!(mPw instanceof PopupWindow))
			mPw.showAsDropDown(v, 0, -dip2px);
		else
			VdsAgent.showAsDropDown(mPw, v, 0, -dip2px);

		mPw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the open flag whether the popup closed from an outside touch or from its
				// dismiss row.
				isDetailOpen = false;
			}
		});
	}

	/**
	 * Fills the inflated detail layout from mCourse with the same fields and start-time format
	 * used in initData.
	 */
	private void initPopup(View view_Popup) {
		TextView tv_CourseName = (TextView) view_Popup.findViewById(R.id.tv_CourseName);// 课程
		TextView tv_OrgName = (TextView) view_Popup.findViewById(R.id.tv_OrgName);// 机构
		TextView tv_StudentName = (TextView) view_Popup.findViewById(R.id.tv_StudentName);// 学生
		TextView tv_ClassRoom = (TextView) view_Popup.findViewById(R.id.tv_ClassRoom);//教室
		TextView tv_StartTime = (TextView) view_Popup.findViewById(R.id.tv_StartTime);//上课时间
		RelativeLayout rl_DetailCourseDismiss = (RelativeLayout) view_Popup.findViewById(R.id.rl_DetailCourseDismiss);// 关闭详情布局
		
		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(mCourse.getStudentName());
		tv_ClassRoom.setText(mCourse.getRoom());
		tv_StartTime.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));

		rl_DetailCourseDismiss.setOnClickListener(new OnClickListener() {// 隐藏popup
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Closes the popup that holds this row, through the shared mPw reference.
				mPw.dismiss();
			}
		});
	}
	
	/**
	 * 代课老师或者换教室dropdownlist
	 */
	public void dropMenu(View v, TextView tv, List<String> listData, int index) {
		// Inflates a new list popup each time and keeps it in mListPopup, so a list click can
		// dismiss it.
		View view_Popup = View.inflate(this, R.layout.popup_list, null);
		ListView lv_Popup = (ListView) view_Popup.findViewById(R.id.lv_Popup);
		initListView(lv_Popup, tv,listData,index);
		mListPopup = new PopupWindow(view_Popup,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mListPopup.setFocusable(true);
		mListPopup.setBackgroundDrawable(new BitmapDrawable());
		mListPopup.setOutsideTouchable(true);

		if (!(mListPopup instanceof PopupWindow))
			mListPopup.showAsDropDown(v);
		else
			VdsAgent.showAsDropDown(mListPopup, v);
	}
	/**
	 * index says what a click updates: 0 sets the substitute teacher's id and name, 1 sets the
	 * classroom id and name. In both cases the clicked text is copied into mTextView.
	 */
	private void initListView(ListView lv_Popup, final TextView mTextView,final List<String> listData,final int index) {
		lv_Popup.setDividerHeight(0);
		lv_Popup.setVerticalScrollBarEnabled(false);
		lv_Popup.setAdapter(new PopupAdapter(listData));
		
		lv_Popup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				VdsAgent.onItemClick(this, parent, itemView, position, id);
				switch (index) {
				case 0://老师
					// Position maps straight into teacherList because the handler built listData
					// from it in the same order.
					TeacherInfo teacherInfo = teacherList.get(position);
					teacherUuid = teacherInfo.getUserUuid();
					mTeacherName = teacherInfo.getName();
					break;
				case 1://换教室
					Course course = classRoomList.get(position);
					// A non-zero id here is what unlocks getCourseTime and getChangeSingle.
					mClassRoomId = course.getClassRoomId();//保存需要具体数据的值，例老师，教室id
					mClassRoomName = course.getClassRoomName();
					break;
				default:
					break;
				}
				mTextView.setText(listData.get(position));
				mListPopup.dismiss();
			}
		});
	}
	
	/**
	 * Shows plain strings in item_popup rows and reuses rows through a NumberHolder tag.
	 */
	class PopupAdapter extends BaseAdapter{
		private List<String> listData;
		public PopupAdapter(List<String> listData) {
			this.listData = listData;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberHolder mHolder;
			if (convertView == null) {
				convertView = View.inflate(ChangeCourseActivity.this, R.layout.item_popup, null);
				mHolder = new NumberHolder();
				mHolder.tv_PopupItem = (TextView) convertView.findViewById(R.id.tv_PopupItem);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberHolder) convertView.getTag();
			}
			mHolder.tv_PopupItem.setText(listData.get(position));
			return convertView;
		}
		@Override
		public int getCount() {
			return listData.size();
		}
		/**
		 * Returns null and 0 because the click handler works from the position alone.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
	}
	class NumberHolder {
		public TextView tv_PopupItem;
	}
	
	
	 /**
	  * Asks for the teachers of this course at this organisation. A fresh task is built before
	  * every execute.
	  */
	 public void getTeacherCourse(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("org_id", mCourse.getOrgId());
		params.put("course_id", mCourse.getCourseId());
		initTeacherCourseTask();
		teacherCourseAsynTask.execute(params);
	}

	private void initTeacherCourseTask() {
		teacherCourseAsynTask = new NetAsynTask("Teacher_Course","https://www.school.example/app/teacher/getByCid", new NetTaskCallback() {

			@Override
			public void beforeTask() {
			}
			@Override
			public void afterTask(String result) {
				try {
					if (!TextUtils.isEmpty(result)) {
						JSONArray data = new JSONArray(result);
						// The list is cleared first, so a second fetch replaces the old entries
						// instead of appending to them.
						teacherList.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							String teacherUuid = jsonObject.getString("teacherUuid");
							String teacherName = jsonObject.getString("teacherName");
							
							TeacherInfo teacherInfo = new TeacherInfo();
							teacherInfo.setUserUuid(teacherUuid);
							teacherInfo.setName(teacherName);
							teacherList.add(teacherInfo);
						}
						handler.sendEmptyMessage(0);
					}else {
						Utils.toast(ChangeCourseActivity.this, "没有代课老师");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	 
	 public void getClassRoom(){
		// Requires a picked start time, since the server is queried for rooms that are free in
		// that window.
		if (newStartTime == 0) {
			Toast toast = Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast))
				toast.show();
			else
				VdsAgent.showToast(toast);
		}else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("org_id", mCourse.getOrgId());
			params.put("time_begin", newStartTime);//上课时间
			// The chosen end date (mode 3) takes priority; otherwise the window ends at start plus
			// the original lesson length.
			if (newEndTime == 0) {
				params.put("time_end", endTime);//上课结束时间
			}else {
				params.put("time_end", newEndTime);
			}
			// hour "0" (modes 1 and 3) is sent as one lesson.
			if ("0".equals(hour)) {
				params.put("hour", "1");//上课多少节课
			}else {
				params.put("hour", hour);
			}
			initClassRoomTask();
			coursesAsynTask.execute(params);
		}
	}

	private void initClassRoomTask() {
		coursesAsynTask = new NetAsynTask("Course_ClassRoom","https://www.school.example/app/room/noScheduleRooms", new NetTaskCallback() {

			@Override
			public void beforeTask() {
			}
			@Override
			public void afterTask(String result) {
				try {
					// No emptiness check here: an empty or malformed result throws inside the try
					// and is only logged, and no dropdown appears.
					JSONArray data = new JSONArray(result);
					classRoomList.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						int id = jsonObject.getInt("id");
						String name = jsonObject.getString("name");
						int status = jsonObject.getInt("status");

						Course classRoomCourse = new Course();
						classRoomCourse.setClassRoomId(id);
						classRoomCourse.setClassRoomName(name);
						classRoomCourse.setStatus(status);
						classRoomList.add(classRoomCourse);
					}
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//单次调课
	public void getChangeSingle(){
		// Requires a classroom. The teacher id always has a value, either the logged-in user or
		// the substitute.
		if (mClassRoomId == 0) {
			Toast toast = Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast))
				toast.show();
			else
				VdsAgent.showToast(toast);
		}else {
			Map<String, Object> params = new HashMap<String, Object>();
			// Every value in the single-change request is sent as a string, and the start time is
			// in ms.
			params.put("scheduleUuid", mCourse.getScheduleId()+"");//排课ID
			params.put("userUuid", teacherUuid);//老师
			params.put("classroomid", mClassRoomId+"");//教室
			params.put("newstarttime", newStartTime+"");//上课时间
			params.put("remark_tea", mEditText.getText().toString());
			initChangeSingleTask();
			changeSingleAsynTask.execute(params);
		}
	}
	private void initChangeSingleTask() {
		changeSingleAsynTask = new NetAsynTask("Course_ChangeSingle","https://www.school.example/app/oneToOne/changeSche", new NetTaskCallback() {

			@Override
			public void beforeTask() {
			}
			@Override
			public void afterTask(String result) {
				try {
					// A missing key or a non-JSON result falls into the catch and shows the
					// generic failure toast.
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					boolean success = jsonObject.getBoolean("success");
					int code = jsonObject.getInt("code");
					
					if (success) {
						Toast toast = Toast.makeText(ChangeCourseActivity.this, "调课设置成功", Toast.LENGTH_LONG);
						if (!(toast instanceof Toast))
							toast.show();
						else
							VdsAgent.showToast(toast);
						// On success the activity closes after the toast.
						finish();
					}else {
						getToast(code,message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(ChangeCourseActivity.this, "调课设置失败");
				}
			}
		});
	}
	
	//批量调课
	public void getChangeMulti(){
		// Sends the whole series by serial number. It is reached from the preview panel, which
		// getCourseTime only opens once a classroom is chosen.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("serialNumber", mCourse.getSerialNumber());//课程序列号
		params.put("userUuid",teacherUuid);//老师
		// The course's original start is converted from seconds to ms to match newStartTime.
		params.put("starttime", mCourse.getTimeBegin()*ONE);//上课时间
		// 0 when no end date was picked, for example in mode 2 or mode 1.
		params.put("date_end", newEndTime);//上课结束时间
		params.put("newstarttime", newStartTime);//新的上课时间
		params.put("hour", hour);//上课次数
		params.put("classroomid", mClassRoomId);//教室
		params.put("remark_tea", mEditText.getText().toString());//备注
		initChangeMultiTask();
		changeMultiAsynTask.execute(params);
	}
	private void initChangeMultiTask() {
		changeMultiAsynTask = new NetAsynTask("Course_ChangeMulti","https://www.school.example/app/sche/batchChange", new NetTaskCallback() {

			@Override
			public void beforeTask() {
			}
			@Override
			public void afterTask(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String message = jsonObject.getString("message");
					boolean success = jsonObject.getBoolean("success");
					int code = jsonObject.getInt("code");
					
					if (success) {
						Toast toast = Toast.makeText(ChangeCourseActivity.this, "调课设置成功", Toast.LENGTH_LONG);
						if (!(toast instanceof Toast))
							toast.show();
						else
							VdsAgent.showToast(toast);
						finish();
					}else {
						getToast(code,message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toast(ChangeCourseActivity.this, "调课设置失败");
				}
			}
		});
	}
	/**
	 * Codes 601, 602 and 603 each get a fixed conflict message. Any other code shows the server's
	 * own message.
	 */
	private void getToast(int code, String message) {
		if (code == 601) {
			Toast toast = Toast.makeText(ChangeCourseActivity.this, "设置老师时间冲突", Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast))
				toast.show();
			else
				VdsAgent.showToast(toast);
		}else if (code == 602) {
			Toast toast = Toast.makeText(ChangeCourseActivity.this, "设置学生时间冲突", Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast))
				toast.show();
			else
				VdsAgent.showToast(toast);
		}else if (code == 603) {
			Toast toast = Toast.makeText(ChangeCourseActivity.this, "设置教室时间冲突", Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast))
				toast.show();
			else
				VdsAgent.showToast(toast);
		}else {
			Toast toast = Toast.makeText(ChangeCourseActivity.this, message, Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast))
				toast.show();
			else
				VdsAgent.showToast(toast);
		}
	}
	
		/**
		 * Requires a classroom, then records the time shift and asks the server which lessons of
		 * the series would move.
		 */
		public void getCourseTime(){
			if (mClassRoomId == 0) {
				Toast toast = Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT);
				if (!(toast instanceof Toast))
					toast.show();
				else
					VdsAgent.showToast(toast);
			}else {
				// Example: original start 3600 s (3,600,000 ms) and new start 7,200,000 ms give
				// mTimeTo = 3,600,000, one hour later.
				mTimeTo = newStartTime-mCourse.getTimeBegin()*ONE;
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("serialNumber", mCourse.getSerialNumber());//课程序列号
				params.put("starttime", mCourse.getTimeBegin()*ONE);//上课时间
				params.put("date_end", newEndTime);//上课结束时间
				params.put("hour", hour);//上课次数
				initCourseTimeTask();
				courseTimeTask.execute(params);
			}
		}
		private void initCourseTimeTask() {
			courseTimeTask = new NetAsynTask("Course_PreTime","https://www.school.example/app/sche/batchPreview", new NetTaskCallback() {

				@Override
				public void beforeTask() {
				}
				@Override
				public void afterTask(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String message = jsonObject.getString("message");
						boolean success = jsonObject.getBoolean("success");
						
						// Cleared before the success check, so a failed response leaves the list
						// empty, and only a toast is shown.
						courseTimeList.clear();
						
						if (success) {
							JSONArray data = jsonObject.getJSONArray("data");
							
							for (int i = 0; i < data.length(); i++) {
								JSONObject dataTime = data.getJSONObject(i);
								
								// These values are in ms, because the shift is added to them
								// directly and getFormatTime divides by ONE.
								long startTime = dataTime.getLong("startTime");
								long endTime = dataTime.getLong("endTime");
								boolean flag = dataTime.getBoolean("flag");
								
								// Each lesson keeps its length and moves by the same offset, so
								// with a 1-hour mTimeTo a 09:00-10:30 lesson becomes 10:00-11:30.
								long listNewStartTime = startTime + mTimeTo;
								long listNewEndTime = endTime + mTimeTo;
								
								String preCourseTime = getFormatTime(startTime, endTime);
								String newCourseTime = getFormatTime(listNewStartTime,listNewEndTime);
								
								CourseTime courseTime = new CourseTime();
								courseTime.setPreCourseTime(preCourseTime);
								courseTime.setNewCourseTime(newCourseTime);
								courseTime.setFlag(flag);
								
								courseTimeList.add(courseTime);
							}
							// Shows the preview panel only after the whole response has parsed.
							handler.sendEmptyMessage(2);
						}else {
							Toast toast = Toast.makeText(ChangeCourseActivity.this, message, Toast.LENGTH_SHORT);
							if (!(toast instanceof Toast))
								toast.show();
							else
								VdsAgent.showToast(toast);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		}
		/**
		 * Builds "MM/dd", the week label from DateUtil.getWeekNameCN, and "HH:mm-HH:mm" into one
		 * line; all inputs are ms and are passed to DateUtil in seconds.
		 */
		private String getFormatTime(long startTime,long endTime){
			String week = DateUtil.getWeekNameCN(startTime/ONE, "yyyy年MM月dd日 HH:mm");
			
			return DateUtil.formatTimeToDateString(startTime/ONE, "MM/dd")+" "+week+" "+DateUtil.formatTimeToDateString(startTime/ONE, "HH:mm")+"-"+DateUtil.formatTimeToDateString(endTime/ONE, "HH:mm");
		}
		/**
		 * Renders each previewed lesson as old versus new time, teacher and classroom. The new
		 * teacher and classroom come from the activity's current choices, not from the list
		 * entries.
		 */
		class TimeAdapter extends  BaseAdapter{
			private List<CourseTime> mTimeList;
			public TimeAdapter(List<CourseTime> timeList) {
				mTimeList = timeList;
			}
			@Override
			public int getCount() {
				return  mTimeList.size();
			}

			@Override
			public Object getItem(int position) {
				return mTimeList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				ViewHolder mViewHolder;
				if (view == null) {
					mViewHolder = new ViewHolder();
					view = View.inflate(ChangeCourseActivity.this, R.layout.listtime_item, null);
					
					mViewHolder.tv_ListTime = (TextView) view.findViewById(R.id.tv_ListTime);
					mViewHolder.tv_ListNewTime = (TextView) view.findViewById(R.id.tv_ListNewTime);
					mViewHolder.mTvListTeacherName = (TextView)view.findViewById(R.id.tv_ListTeacherName);
					mViewHolder.mTvNewListTeacherName = (TextView)view.findViewById(R.id.tv_NewListTeacherName);
					mViewHolder.mTvListClassRoom = (TextView) view.findViewById(R.id.tv_ListClassRoom);
					mViewHolder.mTvNewListClassRoom = (TextView) view.findViewById(R.id.tv_NewListClassRoom);
					view.setTag(mViewHolder);
				}else {
					mViewHolder = (ViewHolder) view.getTag();
				}
				CourseTime courseTime = mTimeList.get(position);
				mViewHolder.tv_ListTime.setText(courseTime.getPreCourseTime());
				// An entry whose flag is false shows a fixed "already rescheduled, skipped this
				// time" text instead of its new time.
				mViewHolder.tv_ListNewTime.setText(courseTime.isFlag() ? courseTime.getNewCourseTime() : "已调课本次忽略");
				
				// The old column always shows the course teacher. The new column shows
				// mTeacherName, which equals the course teacher until a substitute is chosen.
				if (mTeacherName.equals(mCourse.getTeacherName())) {
					mViewHolder.mTvListTeacherName.setText(mCourse.getTeacherName());
					mViewHolder.mTvNewListTeacherName.setText(mCourse.getTeacherName());
				}else {
					mViewHolder.mTvListTeacherName.setText(mCourse.getTeacherName());
					mViewHolder.mTvNewListTeacherName.setText(mTeacherName);
				}
				mViewHolder.mTvListClassRoom.setText(mCourse.getRoom());
				// Shows the picked classroom name, or the course's current room if none has been
				// picked.
				mViewHolder.mTvNewListClassRoom.setText(mClassRoomName);
			
				return view;
			}
			/**
			 * Caches the six row views so recycled rows skip findViewById.
			 */
			class ViewHolder{
				public TextView tv_ListTime,tv_ListNewTime;
				TextView mTvListTeacherName,mTvNewListTeacherName,mTvListClassRoom,mTvNewListClassRoom;
			}
		}
}
