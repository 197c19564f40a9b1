/*
 * Lets a teacher move a scheduled course, possibly with a series of lessons, to a new start time
 * and classroom, and optionally to another teacher. It then previews the change and submits it to
 * the server. The course and its students arrive as Intent extras, and date/time pickers, a
 * three-way scope choice and a remark field fill shared fields such as newStartTime, newEndTime,
 * hour, mClassRoomId and teacherUuid. Each server call builds a parameter map, creates a new
 * NetAsynTask and executes it; its callback parses the JSON reply into teacherList, classRoomList
 * or courseTimeList and posts message 0, 1 or 2 to the handler, which opens a drop-down list or
 * shows the preview panel. The expected order is start time, classroom, confirm (preview), then
 * commit: the classroom lookup refuses to run without a start time, and preview and commit refuse
 * to run without a classroom id.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseTime;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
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

public class ChangeCourseMuchAct extends Activity implements View.OnClickListener {

	private TextView mTitleText;

	private Button mBackButton;

	private RelativeLayout mRlCourseDetail;

	private PopupWindow mPw;

	/**
	 * Cleared when the detail popup opened by dropDetailMenu is dismissed.
	 */
	private boolean isDetailOpen;

	private Course mCourse;

	private TextView mTvTeacher;

	private RelativeLayout mRlTeacher;

	private ImageView mIvTeacherCheck;

	private ImageView mIvTimeMinus;

	private TextView mTvTimeCount;

	private ImageView mIvTimeAdd;

	/**
	 * True while the teacher checkbox is ticked; opening the teacher list requires it, and
	 * unticking it resets teacherUuid to the signed-in user.
	 */
	private boolean isTeacherCheck;

	private ImageView mIv_changeAll;

	private ImageView mIv_changeSingle;

	private ImageView mIv_changeToday;

	private TextView mTvCourseTime;

	private TextView tv_EndTime;

	private PopupWindow mListPopup;

	/**
	 * Scope mode picked with the three radio images: 1 for iv_ChangeAll, 2 for iv_ChangeSingle (a
	 * lesson count), 3 for iv_ChangeToday (an end date), and 0 until one is tapped. The count
	 * buttons act only in mode 2 and the end-date field only in mode 3.
	 */
	private int whichSelect;

	private TextView mTvCourseClassroom;

	private RelativeLayout mRlCourseClassroom;

	private TextView mTvConfirm;

	/**
	 * New start in epoch milliseconds, set by time_confirmBt; 0 means no start was picked, which
	 * getClassRoom rejects.
	 */
	private long newStartTime;

	/**
	 * End date in milliseconds set by time_confirmBt1, or 0 when none applies; choosing mode 1 or
	 * 2 clears it.
	 */
	private long newEndTime;

	private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();

	private NetAsynTask changeSingleAsynTask;

	private SharedPreferences sp;

	/**
	 * Teacher sent with every change request; it starts as the signed-in user's "userUuid"
	 * preference and is replaced by a pick from the teacher list.
	 */
	private String teacherUuid;

	private NetAsynTask teacherCourseAsynTask;

	private TextView mTv_teacherTitle;

	private List<Course> classRoomList = new ArrayList<Course>();

	private String mTeacherName;

	private String mClassRoomName;

	private NetAsynTask coursesAsynTask;

	/**
	 * Id of the classroom picked from the free-room list; 0 means none was picked, and
	 * getCourseTime and getChangeSingle send nothing while it is 0.
	 */
	private int mClassRoomId;

	private EditText mEditText;

	private TextView mTvChangeAllTitle;

	private TextView mTvChangeCountPre;

	private TextView mTvChangeCountLast;

	private TextView mTvChangeTodayTitle;

	private MyListView mMlListCourseTime;

	private List<StudentData> studentData;

	private NetAsynTask changeMultiAsynTask;

	private ImageView mIvEditCourse;

	private ImageView mIvListCancel;

	private TextView mTvListCommit;

	private RelativeLayout mRlCourseTime;

	private NetAsynTask courseTimeTask;

	/**
	 * Offset in milliseconds between the new start and the course's original start, computed in
	 * getCourseTime.
	 */
	private long mTimeTo;

	private LinearLayout course_dutam_ll;

	private TextView tv_CourseName;

	private TextView tv_OrgName;

	private TextView tv_StudentName;

	private TextView tv_ClassRoom;

	private TextView tv_StartTime;

	private ImageView course_ident_Iv;

	private TextView tv_courseName_1;

	private TextView tv_studentName_1;

	private LinearLayout date_selectLL;

	private Button time_confirmBt1;

	private Button time_cancelBt;

	private Button time_confirmBt;

	private TimePicker time_picker;

	private DatePicker date_picker;

	private String mDateTime;

	private int mYear;

	private int mMonth;

	private int mDay;

	private int mHour;

	private int mMinute;

	/**
	 * New start plus the original lesson's length, in milliseconds; getClassRoom sends it as
	 * time_end when no end date was chosen.
	 */
	private long endTime;

	/**
	 * Value sent as the "hour" parameter: "0" before any mode is picked, "-1" in modes 1 and 3,
	 * and the lesson count as text in mode 2.
	 */
	private String hour = "0";

	private ImageView mIvCourseDetail;

	private ProgressDialog dialog;

	/**
	 * Created once with the activity, so both pickers open at the moment the screen was created,
	 * not at the moment of the tap.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * Minute step that the time picker listener snaps to.
	 */
	private static final int TIME_PICKER_INTERVAL = 5;

	/**
	 * Lesson count shown in mTvTimeCount for mode 2; the minus button keeps it at 1 or more.
	 */
	private int mCount = 1;

	private final long ONE = 1 * 1000L;

	/**
	 * Preview rows. TimeAdapter wraps this same list object, so refreshes must clear and refill it
	 * in place; assigning a new list would leave the adapter showing the old one.
	 */
	private List<CourseTime> courseTimeList = new ArrayList<CourseTime>();

	/**
	 * Receives what-codes from the network callbacks: 0 opens the teacher drop-down, 1 opens the
	 * classroom drop-down and 2 shows the preview panel. Cases 0 and 1 build the name list in the
	 * same order as teacherList or classRoomList, so a clicked position maps back to the matching
	 * entry.
	 */
	private Handler handler = new Handler() {

		// Created on the first preview and reused afterwards with notifyDataSetChanged, because it
		// wraps courseTimeList itself.
		private TimeAdapter mTimeAdapter;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<String> dataList = new ArrayList<String>();
			switch (msg.what) {
			case 0:
				for (int i = 0; i < teacherList.size(); i++) {
					dataList.add(teacherList.get(i).getName());
				}
				dropMenu(mRlTeacher, mTvTeacher, dataList, 0);
				break;
			case 1:
				for (int i = 0; i < classRoomList.size(); i++) {
					dataList.add(classRoomList.get(i).getClassRoomName());
				}
				dropMenu(mRlCourseClassroom, mTvCourseClassroom, dataList, 1);
				break;
			case 2:
				tv_courseName_1.setText(mCourse.getCourseName());
				// The preview header repeats the course name and the head count from the Intent's
				// student list.
				tv_studentName_1.setText(studentData.size() + "人");
				mRlCourseTime.setVisibility(View.VISIBLE);
				if (mTimeAdapter != null) {
					mTimeAdapter.notifyDataSetChanged();
				} else {
					mTimeAdapter = new TimeAdapter(courseTimeList);
					mMlListCourseTime.setAdapter(mTimeAdapter);
				}
				// The progress dialog opened in the preview's beforeTask is dismissed here after
				// the preview list is shown, or in afterTask when the preview does not succeed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set while the time listener rewrites the picker, so the change events those setters fire are
	 * not rounded a second time.
	 */
	private boolean mIgnoreEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData and initEvent use the views it finds;
		// findDialog creates the progress dialog that the preview task shows.
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though the remarks field is
		// on it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		findDialog();
		initData();
		initEvent();
	}

	private void findDialog() {
		// Creates the shared progress dialog only once; a later call keeps the existing one.
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等。。。");
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * 查找视图
	 */
	private void initView() {
		setContentView(R.layout.act_changecourse_much);
		mTitleText = (TextView) findViewById(R.id.titleText);
		mBackButton = (Button) findViewById(R.id.backButton); // 返回
		mRlCourseDetail = (RelativeLayout) findViewById(R.id.rl_CourseDetail);
		mTvTeacher = (TextView) findViewById(R.id.tv_Teacher);
		mRlTeacher = (RelativeLayout) findViewById(R.id.rl_Teacher);
		mIvTeacherCheck = (ImageView) findViewById(R.id.iv_TeacherCheck);
		mIvTimeMinus = (ImageView) findViewById(R.id.iv_TimeMinus);
		mTvTimeCount = (TextView) findViewById(R.id.tv_TimeCount);
		mIvTimeAdd = (ImageView) findViewById(R.id.iv_TimeAdd);
		mIv_changeAll = (ImageView) findViewById(R.id.iv_ChangeAll);
		mIv_changeSingle = (ImageView) findViewById(R.id.iv_ChangeSingle);
		mIv_changeToday = (ImageView) findViewById(R.id.iv_ChangeToday);
		mTvCourseTime = (TextView) findViewById(R.id.tv_CourseTime);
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
		date_selectLL = (LinearLayout) findViewById(R.id.date_selectLL);
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		time_picker = (TimePicker) findViewById(R.id.time_picker);
		time_cancelBt = (Button) findViewById(R.id.time_cancelBt);
		time_confirmBt = (Button) findViewById(R.id.time_confirmBt);
		time_confirmBt1 = (Button) findViewById(R.id.time_confirmBt1);
		// Shows hours 0–23, matching the HH pattern used when the picked time is formatted.
		time_picker.setIs24HourView(true);

	}

	/**
	 * 注册事件
	 */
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

		// 分钟按5分钟间隔取整
		time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (!mIgnoreEvent) {
					// Rounds a minute that is off the 5-minute grid. One step past a multiple of
					// five moves up to the next multiple, and anything else drops to the multiple
					// below. For example 1 becomes 5, 4 becomes 0 (also when reached by stepping
					// down from 5), and 57 becomes 55.
					if (minute % TIME_PICKER_INTERVAL != 0) {
						int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
						minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
						// 56 rounds up to 60, which rolls over to minute 0 of the next hour.
						if (minute == 60) {
							minute = 0;
							hourOfDay += 1;
						}
						// The setters below fire onTimeChanged again; the flag makes those nested
						// calls skip the rounding.
						mIgnoreEvent = true;
						view.setCurrentHour(hourOfDay);
						view.setCurrentMinute(minute);
						mIgnoreEvent = false;
					}
				}

			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mTitleText.setText("调课");
		Intent intent = getIntent();
		// The course must be passed as "changecourse"; nothing here checks it for null, and every
		// later step reads its ids and times.
		mCourse = (Course) intent.getSerializableExtra("changecourse");
		// The student list's size is the head count shown with the 人 suffix.
		studentData = (List<StudentData>) intent.getSerializableExtra("stuData");
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The default teacher is the signed-in user from the "userInfo" preferences, or an empty
		// string if none is stored.
		teacherUuid = sp.getString("userUuid", "");
		mTeacherName = mCourse.getTeacherName();
		mClassRoomName = mCourse.getRoom();

		// 填入详情
		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(studentData.size() + "人");
		tv_ClassRoom.setText(mCourse.getRoom());
		tv_StartTime
				.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));
		// Details start collapsed; rl_CourseDetail toggles them together with the arrow icon.
		course_dutam_ll.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// One handler serves every view registered in initEvent, dispatching on the view id.
		switch (view.getId()) {
		// 展开或收起详情
		case R.id.rl_CourseDetail:
			if (course_dutam_ll.getVisibility() == View.GONE) {
				course_dutam_ll.setVisibility(View.VISIBLE);
				course_ident_Iv.setImageResource(R.drawable.arrowup_course);
			} else if (course_dutam_ll.getVisibility() == View.VISIBLE) {
				course_dutam_ll.setVisibility(View.GONE);
				course_ident_Iv.setImageResource(R.drawable.arrowdown_course);
			}
			break;
		// 全部
		case R.id.iv_ChangeAll:
			// Mode 1 greys out the count and end-date controls, resets the count to 1, clears the
			// end date and sends hour "-1".
			whichSelect = 1;
			mIv_changeAll.setImageResource(R.drawable.selectbutton_normal);
			mIv_changeSingle.setImageResource(R.drawable.selectbutton_gray);
			mIv_changeToday.setImageResource(R.drawable.selectbutton_gray);
			mTvChangeAllTitle.setTextColor(getResources().getColor(R.color.title_text_min_color));
			mTvChangeCountPre
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvTimeCount.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvChangeCountLast
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvChangeTodayTitle.setTextColor(getResources()
					.getColor(R.color.course_textcolor_gray));
			tv_EndTime.setBackgroundResource(R.drawable.circle_box);
			mTvTimeCount.setBackgroundResource(R.drawable.circle_box);
			mIvTimeMinus.setImageResource(R.drawable.course_minus);
			mIvTimeAdd.setImageResource(R.drawable.course_add);
			tv_EndTime.setText("请选择结束日期");
			mCount = 1;
			mTvTimeCount.setText("1");
			newEndTime = 0;
			hour = "-1";

			break;
		case R.id.iv_TimeMinus:
			// Only mode 2 changes the count; it never goes below 1, and hour follows it.
			if (whichSelect == 2) {
				if (mCount > 1) {
					mCount--;
					if (mCount == 1) {
						mIvTimeMinus.setImageResource(R.drawable.course_minus);
					}
				}
				mTvTimeCount.setText(String.valueOf(mCount));
				hour = String.valueOf(mCount);
			}
			break;
		case R.id.iv_TimeAdd:
			if (whichSelect == 2) {
				// The count has no upper bound.
				mCount++;
				if (mCount > 1) {
					mIvTimeMinus.setImageResource(R.drawable.course_minus_normal);
				}
				mTvTimeCount.setText(String.valueOf(mCount));
				hour = String.valueOf(mCount);
			}
			break;
		// 本次
		case R.id.iv_ChangeSingle:
			// Mode 2 enables the count controls, clears the end date and takes hour from the text
			// currently shown in the count, which is "1" after leaving mode 1 or 3.
			whichSelect = 2;
			mIv_changeSingle.setImageResource(R.drawable.selectbutton_normal);
			mIv_changeAll.setImageResource(R.drawable.selectbutton_gray);
			mIv_changeToday.setImageResource(R.drawable.selectbutton_gray);
			mTvChangeAllTitle
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvChangeCountPre.setTextColor(getResources().getColor(R.color.title_text_min_color));
			mTvTimeCount.setTextColor(getResources().getColor(R.color.course_textcolor_normal));
			mTvChangeCountLast.setTextColor(getResources().getColor(R.color.title_text_min_color));
			mTvChangeTodayTitle
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvTimeCount.setBackgroundResource(R.drawable.circle_box_normal);
			mIvTimeAdd.setImageResource(R.drawable.course_add_normal);
			tv_EndTime.setBackgroundResource(R.drawable.circle_box);
			newEndTime = 0;
			tv_EndTime.setText("请选择结束日期");
			hour = mTvTimeCount.getText().toString();
			break;
		// 选择结束日期
		case R.id.tv_EndTime:
			// The end-date picker opens only in mode 3; it shows time_confirmBt1, so the picked
			// value goes to newEndTime.
			if (whichSelect == 3) {
				mYear = mCalendar.get(Calendar.YEAR);
				mMonth = mCalendar.get(Calendar.MONTH);
				mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
				mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				mMinute = mCalendar.get(Calendar.MINUTE);
				// 初始化time_picker的时间
				date_picker.init(mYear, mMonth, mDay, null);
				time_picker.setCurrentHour(mHour);
				time_picker.setCurrentMinute(mMinute);
				time_confirmBt1.setVisibility(View.VISIBLE);
				time_confirmBt.setVisibility(View.GONE);
				date_selectLL.setVisibility(View.VISIBLE);
			}
			break;
		// 今天
		case R.id.iv_ChangeToday:
			// Mode 3 enables the end-date field, resets the count to 1 and sends hour "-1"; the
			// end date itself is then picked by tapping tv_EndTime.
			whichSelect = 3;
			mIv_changeToday.setImageResource(R.drawable.selectbutton_normal);
			mIv_changeSingle.setImageResource(R.drawable.selectbutton_gray);
			mIv_changeAll.setImageResource(R.drawable.selectbutton_gray);
			mTvChangeAllTitle
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvChangeCountPre
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvTimeCount.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvChangeCountLast
					.setTextColor(getResources().getColor(R.color.course_textcolor_gray));
			mTvChangeTodayTitle.setTextColor(getResources().getColor(R.color.title_text_min_color));
			mTvTimeCount.setBackgroundResource(R.drawable.circle_box);
			tv_EndTime.setBackgroundResource(R.drawable.circle_box_normal);
			mIvTimeMinus.setImageResource(R.drawable.course_minus);
			mIvTimeAdd.setImageResource(R.drawable.course_add);
			mCount = 1;
			mTvTimeCount.setText("1");
			hour = "-1";
			break;
		// 点击选择老师
		case R.id.rl_Teacher:
			// The teacher list is fetched only while the checkbox is ticked; otherwise a toast
			// asks the user to tick it.
			if (isTeacherCheck) {
				getTeacherCourse();
			} else {
				Toast.makeText(this, "请选中右边方框", Toast.LENGTH_SHORT).show();
			}
			break;
		// 点击切换老师
		case R.id.iv_TeacherCheck:
			// Toggles the checkbox. Unticking restores teacherUuid to the signed-in user and
			// resets the label to 未选择, but leaves mTeacherName unchanged.
			if (!isTeacherCheck) {
				mIvTeacherCheck.setImageResource(R.drawable.checkbox_normal);
				mTv_teacherTitle.setTextColor(getResources().getColor(
						R.color.course_textcolor_normal));
			} else {
				teacherUuid = sp.getString("userUuid", "");
				mIvTeacherCheck.setImageResource(R.drawable.checkbox_gray);
				mTv_teacherTitle.setTextColor(getResources()
						.getColor(R.color.course_textcolor_gray));
				mTvTeacher.setText("未选择");
			}
			isTeacherCheck = !isTeacherCheck;
			break;
		case R.id.tv_CourseTime:
			// The start picker shares the date_selectLL panel with the end picker; showing
			// time_confirmBt instead of time_confirmBt1 routes the result to newStartTime.
			mYear = mCalendar.get(Calendar.YEAR);
			mMonth = mCalendar.get(Calendar.MONTH);
			mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = mCalendar.get(Calendar.MINUTE);
			// 初始化time_picker的时间
			date_picker.init(mYear, mMonth, mDay, null);
			time_picker.setCurrentHour(mHour);
			time_picker.setCurrentMinute(mMinute);
			time_confirmBt.setVisibility(View.VISIBLE);
			time_confirmBt1.setVisibility(View.GONE);
			date_selectLL.setVisibility(View.VISIBLE);
			break;
		// 点击选择教室
		case R.id.rl_CourseClassroom:
			getClassRoom();
			break;
		case R.id.tv_Confirm:
			// Confirm asks the server for a preview of the affected lessons; the real change is
			// sent from tv_ListCommit.
			getCourseTime();

			break;

		case R.id.iv_ListCancel:
			// Hides the preview without sending anything.
			mRlCourseTime.setVisibility(View.GONE);
			break;
		case R.id.tv_ListCommit:
			getChangeSingle();
			break;
		case R.id.backButton:
			finish();
			break;
		case R.id.time_confirmBt:

			mYear = date_picker.getYear();

			// DatePicker months are zero-based, so 1 is added before formatting. For example,
			// month index 0, day 7 and 9:05 give "-01-07 09:05" after the year.
			mMonth = date_picker.getMonth() + 1;

			mDay = date_picker.getDayOfMonth();

			mHour = time_picker.getCurrentHour();

			mMinute = time_picker.getCurrentMinute();

			mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " "
					+ String.format("%02d:%02d", mHour, mMinute);

			try {
				// Keeps the original lesson length: a course whose begin and end are 5400 s apart,
				// moved to 14:00, gets endTime at 15:30, both in milliseconds. If parsing fails,
				// both fields keep their previous values.
				newStartTime = DateUtil.df4.parse(mDateTime).getTime();
				endTime = newStartTime + (mCourse.getTimeEnd() - mCourse.getTimeBegin()) * 1000L;
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Converts back to seconds for DateUtil and shows the chosen start with its weekday.
			String newDateTime = DateUtil.formatTimeToDateString(newStartTime / 1000L,
					"yyyy-MM-dd EEE HH:mm");
			mTvCourseTime.setText(newDateTime);
			date_selectLL.setVisibility(View.GONE);

			break;

		case R.id.time_confirmBt1:

			mYear = date_picker.getYear();

			mMonth = date_picker.getMonth() + 1;

			mDay = date_picker.getDayOfMonth();

			mHour = time_picker.getCurrentHour();

			mMinute = time_picker.getCurrentMinute();

			mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " "
					+ String.format("%02d:%02d", mHour, mMinute);

			try {
				// Uses the same pattern as the start picker but sets only newEndTime; the lesson
				// length is not applied to an end date.
				newEndTime = DateUtil.df4.parse(mDateTime).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String newDateTime1 = DateUtil.formatTimeToDateString(newEndTime / 1000L,
					"yyyy-MM-dd EEE HH:mm");
			tv_EndTime.setText(newDateTime1);
			date_selectLL.setVisibility(View.GONE);

			break;

		case R.id.time_cancelBt:

			// Cancel closes the shared panel and leaves both times unchanged.
			date_selectLL.setVisibility(View.GONE);

			break;

		}

	}

	// 调课信息
	public void dropDetailMenu(View view) {
		// Popup 342dp wide with wrap-content height, lifted 35dp so it overlaps its anchor.
		View view_Popup = View.inflate(this, R.layout.popup_coursedetail, null);
		// initPopup wires its close area to mPw before mPw is assigned below; this works because
		// the listener reads the field only when tapped, after the assignment.
		initPopup(view_Popup);
		int wid = Utils.dip2px(342);
		mPw = new PopupWindow(view_Popup, wid, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPw.setFocusable(true);
		// A non-null background is set together with outside-touchable so that a tap outside the
		// popup dismisses it.
		mPw.setBackgroundDrawable(new BitmapDrawable());
		mPw.setOutsideTouchable(true);
		int dip2px = Utils.dip2px(35);
		mPw.showAsDropDown(view, 0, -dip2px);
		mPw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isDetailOpen = false;
			}
		});
	}

	/**
	 * 初始化详情弹窗
	 * 
	 * @param view_Popup
	 */
	private void initPopup(View view_Popup) {
		// These locals have the same names as activity fields but belong only to the inflated
		// popup.
		TextView tv_CourseName = (TextView) view_Popup.findViewById(R.id.tv_CourseName);
		TextView tv_OrgName = (TextView) view_Popup.findViewById(R.id.tv_OrgName);
		TextView tv_StudentName = (TextView) view_Popup.findViewById(R.id.tv_StudentName);
		TextView tv_ClassRoom = (TextView) view_Popup.findViewById(R.id.tv_ClassRoom);
		TextView tv_StartTime = (TextView) view_Popup.findViewById(R.id.tv_StartTime);

		RelativeLayout rl_DetailCourseDismiss = (RelativeLayout) view_Popup
				.findViewById(R.id.rl_DetailCourseDismiss);

		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		// Unlike the inline detail, which shows a head count, the popup shows getStudentName.
		tv_StudentName.setText(mCourse.getStudentName());
		tv_ClassRoom.setText(mCourse.getRoom());
		tv_StartTime
				.setText(DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), "yyyy-MM-dd EEE HH:mm"));

		rl_DetailCourseDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPw.dismiss();
			}
		});
	}

	// 弹出更多信息
	public void dropMenu(View view, TextView textView, final List<String> listData, final int index) {
		View view_Popup = View.inflate(this, R.layout.popup_list, null);
		ListView lv_Popup = (ListView) view_Popup.findViewById(R.id.lv_Popup);
		initListView(lv_Popup, textView, listData, index);
		// index decides what a pick updates: 0 for the teacher, 1 for the classroom.
		mListPopup = new PopupWindow(view_Popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mListPopup.setFocusable(true);
		mListPopup.setBackgroundDrawable(new BitmapDrawable());
		mListPopup.setOutsideTouchable(true);
		mListPopup.showAsDropDown(view);
	}

	/**
	 * 初始化 listview
	 * 
	 * @param lv_Popup
	 * @param textView
	 * @param listData
	 * @param index
	 */
	private void initListView(ListView lv_Popup, final TextView textView,
			final List<String> listData, final int index) {
		lv_Popup.setDividerHeight(0);
		lv_Popup.setVerticalScrollBarEnabled(false);
		lv_Popup.setAdapter(new PopupAdapter(listData));
		lv_Popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes teacherList or classRoomList directly, relying on the handler
				// having built listData from that list in the same order.
				switch (index) {
				// 老师选择
				case 0:
					TeacherInfo teacherInfo = teacherList.get(position);
					teacherUuid = teacherInfo.getUserUuid();
					mTeacherName = teacherInfo.getName();
					break;
				// 教室选择
				case 1:
					Course course = classRoomList.get(position);
					mClassRoomId = course.getClassRoomId();
					mClassRoomName = course.getClassRoomName();
					break;
				default:
					break;
				}
				// The chosen name is copied into the text view whose row opened the menu.
				textView.setText(listData.get(position));
				mListPopup.dismiss();
			}
		});
	}

	// 发送请求获得本机构老师的信息，传入机构id
	public void getTeacherCourse() {
		Map<String, Object> teacherCourseMap = new HashMap<String, Object>();
		teacherCourseMap.put("org_id", mCourse.getOrgId()); // 机构id带下划线
		teacherCourseMap.put("course_id", mCourse.getCourseId());
		initTeacherCourseTask();
		// A new task object is built for every request before execute.
		teacherCourseAsynTask.execute(teacherCourseMap);
	}

	/**
	 * 改课老师信息
	 */
	private void initTeacherCourseTask() {
		teacherCourseAsynTask = new NetAsynTask("Teacher_Course",
				"https://www.school-api.example/app/teacher/getByCid", new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String orgResult) {
						try {
							// An empty reply shows 没有代课老师 and opens no list. A reply that is not a
							// JSON array, or an entry missing either key, is only logged, and no
							// list opens.
							if (!TextUtils.isEmpty(orgResult)) {
								JSONArray data = new JSONArray(orgResult);
								// The list is cleared only after the reply parses as an array, so
								// an unparsable reply keeps the previous teachers.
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

							} else {
								Utils.toast(ChangeCourseMuchAct.this, "没有代课老师");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 发送请求获取空闲教室列表
	public void getClassRoom() {
		// A start time is required first. The free-room query covers newStartTime up to the chosen
		// end date if there is one, otherwise up to endTime.
		if (newStartTime == 0) {
			Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> classRoomMap = new HashMap<String, Object>();
			classRoomMap.put("org_id", mCourse.getOrgId());
			classRoomMap.put("time_begin", newStartTime);
			if (newEndTime == 0) {
				classRoomMap.put("time_end", endTime);
			} else {
				classRoomMap.put("time_end", newEndTime);
			}

			// hour "0" means no scope mode has been picked yet; the room query then asks about a
			// single lesson with "1".
			if ("0".equals(hour)) {
				classRoomMap.put("hour", "1");
			} else {
				classRoomMap.put("hour", hour);
			}
			initClassRoomTask();
			coursesAsynTask.execute(classRoomMap);
		}
	}

	private void initClassRoomTask() {
		coursesAsynTask = new NetAsynTask("Course_ClassRoom",
				"https://www.school-api.example/app/room/noScheduleRooms",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String orgResult) {
						try {
							// There is no empty check here: an empty or non-array reply throws and
							// is only logged, so no list appears and classRoomList keeps its old
							// entries.
							JSONArray data = new JSONArray(orgResult);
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

	// 调课改课
	public void getChangeSingle() {
		// Sends the change the user just previewed, using the same parameters as getCourseTime
		// plus the remark text, and requires a picked classroom.
		if (mClassRoomId == 0) {
			Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, Object> changeMultileMap = new HashMap<String, Object>();
			// scheduleUuid identifies the lesson being moved. date_end is 0 unless an end date was
			// picked in mode 3, and hour carries the mode as described on its field.
			changeMultileMap.put("scheduleUuid", mCourse.getScheduleUuid());
			changeMultileMap.put("userUuid", teacherUuid);
			changeMultileMap.put("classroomid", mClassRoomId);
			changeMultileMap.put("time_begin", newStartTime);
			changeMultileMap.put("hour", hour);
			changeMultileMap.put("date_end", newEndTime);
			changeMultileMap.put("remark_tea", mEditText.getText().toString());
			initChangeSingleTask();
			changeSingleAsynTask.execute(changeMultileMap);
		}
	}

	private void initChangeSingleTask() {
		changeSingleAsynTask = new NetAsynTask("muchCourse_ChangeMulti",
				"https://www.school-api.example/app/schedule/changeSche", new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String orgResult) {
						try {
							JSONObject jsonObject = new JSONObject(orgResult);
							String message = jsonObject.getString("message");
							boolean success = jsonObject.getBoolean("success");
							int code = jsonObject.getInt("code");
							// On success the screen closes, and on failure the code is mapped to a
							// message by getToast. A malformed reply shows 调课设置失败.
							if (success) {
								Toast.makeText(ChangeCourseMuchAct.this, "调课设置成功", Toast.LENGTH_LONG).show();
								finish();
							} else {

								getToast(code, message);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ChangeCourseMuchAct.this, "调课设置失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	// 调用多课接口
	public void getChangeMulti() {
		// Batch variant keyed by the course's serialNumber instead of its scheduleUuid; it also
		// sends the original start, converted from seconds to milliseconds, next to the new one.
		Map<String, Object> changeMultileMap = new HashMap<String, Object>();
		changeMultileMap.put("serialNumber", mCourse.getSerialNumber());
		changeMultileMap.put("userUuid", teacherUuid);
		changeMultileMap.put("starttime", mCourse.getTimeBegin() * 1000L);
		changeMultileMap.put("date_end", newEndTime);
		changeMultileMap.put("newstarttime", newStartTime);
		changeMultileMap.put("hour", hour);
		changeMultileMap.put("classroomid", mClassRoomId);
		changeMultileMap.put("remark_tea", mEditText.getText().toString());
		initChangeMultiTask();
		changeMultiAsynTask.execute(changeMultileMap);
	}

	private void initChangeMultiTask() {
		changeMultiAsynTask = new NetAsynTask("Course_ChangeMulti",
				"https://www.school-api.example/app/sche/batchChange",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String orgResult) {
						try {
							// Handles the reply as initChangeSingleTask does, except that a
							// malformed reply is only logged and shows no toast.
							JSONObject jsonObject = new JSONObject(orgResult);
							String message = jsonObject.getString("message");
							boolean success = jsonObject.getBoolean("success");
							int code = jsonObject.getInt("code");
							if (success) {
								Toast.makeText(ChangeCourseMuchAct.this, "调课设置成功", Toast.LENGTH_LONG).show();
								finish();
							} else {

								getToast(code, message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getToast(int code, String message) {
		// Codes 601, 602 and 603 get fixed messages for a teacher, student or classroom time
		// clash; any other code shows the server's own message.
		if (code == 601) {
			Toast.makeText(ChangeCourseMuchAct.this, "设置老师时间冲突", Toast.LENGTH_SHORT).show();
		} else if (code == 602) {
			Toast.makeText(ChangeCourseMuchAct.this, "设置学生时间冲突", Toast.LENGTH_SHORT).show();
		} else if (code == 603) {
			Toast.makeText(ChangeCourseMuchAct.this, "设置教室时间冲突", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ChangeCourseMuchAct.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void getCourseTime() {
		if (mClassRoomId == 0) {
			Toast.makeText(this, "请补全信息", Toast.LENGTH_SHORT).show();
		} else {
			// For example, moving an 08:00 start to 10:00 gives 7,200,000 ms.
			mTimeTo = newStartTime - mCourse.getTimeBegin() * 1000L;
			Map<String, Object> changeMultileMap = new HashMap<String, Object>();
			// Takes the same parameters as the final change request, without the remark.
			changeMultileMap.put("scheduleUuid", mCourse.getScheduleUuid());
			changeMultileMap.put("userUuid", teacherUuid);
			changeMultileMap.put("classroomid", mClassRoomId);
			changeMultileMap.put("time_begin", newStartTime);
			changeMultileMap.put("hour", hour);
			changeMultileMap.put("date_end", newEndTime);
			initCourseTimeTask();
			courseTimeTask.execute(changeMultileMap);
		}
	}

	private void initCourseTimeTask() {
		courseTimeTask = new NetAsynTask("muchCourse_PreTime",
				"https://www.school-api.example/app/schedule/priViewChangeSche",
				new NetAsynTask.NetTaskCallback() {
					@Override
					public void beforeTask() {
						// The dialog opened here is closed by the handler after a successful
						// preview, or below when the preview fails.
						if (dialog != null) {
							dialog.show();
						}
					}

					@Override
					public void afterTask(String orgResult) {
						try {
							JSONObject jsonObject = new JSONObject(orgResult);
							String message = jsonObject.getString("message");
							boolean success = jsonObject.getBoolean("success");
							// The list is cleared before the success check, so a failed reply also
							// leaves it empty.
							courseTimeList.clear();
							if (success) {
								JSONObject data = jsonObject.getJSONObject("data");
								JSONArray dataArray = data.getJSONArray("results");
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject dataTime = dataArray.getJSONObject(i);
									String teacherName = dataTime.getString("teacherName");
									String date = dataTime.getString("date");
									String roomName = dataTime.getString("roomName");
									String time = dataTime.getString("time");
									boolean state = dataTime.getBoolean("state");
									String oldTeacherName = dataTime.getString("oldTeacherName");
									String oldDate = dataTime.getString("oldDate");
									String oldTime = dataTime.getString("oldTime");
									String oldRoomName = dataTime.getString("oldRoomName");
									long startTime = dataTime.getLong("startTime");
									CourseTime courseTime = new CourseTime();
									courseTime.setTeacherName(teacherName);
									courseTime.setDate(date);
									courseTime.setRoomName(roomName);
									courseTime.setTime(time);
									courseTime.setState(state);
									courseTime.setOldTeacherName(oldTeacherName);
									courseTime.setOldDate(oldDate);
									courseTime.setOldRoomName(oldRoomName);
									courseTime.setOldTime(oldTime);
									courseTime.setStartTime(startTime);
									courseTimeList.add(courseTime);
								}
								// The handler fills the preview header, shows the panel and
								// dismisses the dialog.
								handler.sendEmptyMessage(2);
							} else {
								Toast.makeText(ChangeCourseMuchAct.this, message, Toast.LENGTH_SHORT)
										.show();
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						} catch (Exception e) {
							// A parsing error is only logged, but the dialog is still closed so
							// the screen is not left blocked.
							e.printStackTrace();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}
				});
	}

	// 显示时间的方式
	private String getFormatTime(long startTime, long endTime) {
		// Takes millisecond values and divides them by 1000 for DateUtil, giving "MM/dd", the week
		// name, then the start and end clock times. A lesson from 9:00 to 10:30 ends with
		// "09:00-10:30"; the end shows only its clock time, never its date.
		String week = DateUtil.getWeekNameCN(startTime / 1000, "yyyy年MM月dd日 HH:mm");
		String dateString = DateUtil.formatTimeToDateString(startTime / 1000, "MM/dd") + " " + week
				+ " " + DateUtil.formatTimeToDateString(startTime / 1000, "HH:mm") + "-"
				+ DateUtil.formatTimeToDateString(endTime / 1000, "HH:mm");
		return dateString;
	}

	/**
	 * 自定义adapter
	 */
	class PopupAdapter extends BaseAdapter {

		/**
		 * Plain-string adapter for the drop-down; it uses the list it is given rather than a copy.
		 */
		private List<String> listData;

		public PopupAdapter(List<String> listData) {
			this.listData = listData;
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler in initListView works from position and does not call getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NumberHolder mHolder;
			// Rows are recycled: a new row is inflated only when no convertView is given, and the
			// holder kept in its tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = View.inflate(ChangeCourseMuchAct.this, R.layout.item_popup, null);
				mHolder = new NumberHolder();
				mHolder.tv_PopupItem = (TextView) convertView.findViewById(R.id.tv_PopupItem);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberHolder) convertView.getTag();
			}

			mHolder.tv_PopupItem.setText(listData.get(position));

			return convertView;
		}
	}

	/**
	 * listview里的Holder
	 */
	class NumberHolder {
		public TextView tv_PopupItem;
	}

	/**
	 * Adapter for the preview rows; each row sets the lesson's old date, time, room and teacher
	 * against the new ones and marks the row 成功 or 失败 from its state.
	 */
	class TimeAdapter extends BaseAdapter {

		private List<CourseTime> mTimeList;

		public TimeAdapter(List<CourseTime> timeList) {
			mTimeList = timeList;
		}

		@Override
		public int getCount() {
			return mTimeList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ChangeCourseMuchAct.this, R.layout.listtime_item, null);
				holder.tv_ListTime = (TextView) convertView.findViewById(R.id.tv_ListTime);
				holder.tv_ListTime1 = (TextView) convertView.findViewById(R.id.tv_ListTime1);
				holder.tv_ListNewTime = (TextView) convertView.findViewById(R.id.tv_ListNewTime);
				holder.tv_ListNewTime1 = (TextView) convertView.findViewById(R.id.tv_ListNewTime1);

				holder.mTvListTeacherName = (TextView) convertView
						.findViewById(R.id.tv_ListTeacherName);
				holder.mTvNewListTeacherName = (TextView) convertView
						.findViewById(R.id.tv_NewListTeacherName);
				holder.mTvListClassRoom = (TextView) convertView.findViewById(R.id.tv_ListClassRoom);
				holder.mTvNewListClassRoom = (TextView) convertView
						.findViewById(R.id.tv_NewListClassRoom);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CourseTime courseTime = mTimeList.get(position);

			holder.tv_ListTime.setText(courseTime.getOldDate());
			holder.tv_ListTime1.setText(courseTime.getOldTime());
			holder.tv_ListNewTime.setText(courseTime.getDate());
			holder.tv_ListNewTime1.setText(courseTime.getTime());
			// tv_state's text and colour are set on every bind, in both branches, because recycled
			// rows keep whatever the previous item set.
			if (courseTime.isState()) {
				holder.tv_state.setTextColor(Color.parseColor("#1AAD19"));
				holder.tv_state.setText("成功");
			} else {
				holder.tv_state.setTextColor(Color.parseColor("#D0021B"));
				holder.tv_state.setText("失败");
			}
			holder.tv_state.setVisibility(View.VISIBLE);
			holder.mTvListClassRoom.setText(courseTime.getOldRoomName());
			holder.mTvNewListClassRoom.setText(courseTime.getRoomName());
			holder.mTvListTeacherName.setText(courseTime.getOldTeacherName());
			holder.mTvNewListTeacherName.setText(courseTime.getTeacherName());

			return convertView;
		}

		/**
		 * Caches the nine text views of a listtime_item row.
		 */
		class ViewHolder {
			public TextView tv_ListTime;
			public TextView tv_ListTime1;
			public TextView tv_ListNewTime;
			public TextView tv_ListNewTime1;
			TextView mTvListTeacherName;
			TextView mTvNewListTeacherName;
			TextView mTvListClassRoom;
			TextView mTvNewListClassRoom;
			TextView tv_state;
		}

	}

}
