/*
 * Runs the screen where a teacher reschedules one pending lesson: it shows the lesson passed in
 * the intent, lets the user pick a new start time, optionally a substitute teacher, and a free
 * classroom, and then submits the change. Teacher and classroom choices come from two network
 * requests whose callbacks fill teacherList or classRoomList and post message 0 or 1 to the
 * handler. The handler then opens a shared drop-down list, and the item chosen writes back
 * teacherUuid or mClassRoomId. The classroom lookup needs newStartTime, so the time must be
 * confirmed first. The confirm button sends the schedule id, teacher, classroom, new start and
 * remark, and finishes the activity on success.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.NetAsynTask.NetTaskCallback;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName      PendingChangeCourse
 * @Description:   待调整页点调课界面初始化页面
 *
 */
public class PendingChangeCourse extends Activity implements OnClickListener {
	private TextView titleText;
	private Button mBackButton;
	private TextView tv_CourseName, tv_OrgName, tv_StudentName, tv_ClassRoom,
			tv_StartTime;
	private ImageView mIvCourseDetail;
	private RelativeLayout mRlCourseDetail;
	private TextView mTvTeacher;
	private RelativeLayout mRlTeacher;
	private ImageView mIvTeacherCheck;
	private TextView mTvCourseTime;
	private TextView mTvCourseClassroom;
	private RelativeLayout mRlCourseClassroom;
	private EditText mEtRemarks;
	private TextView mTvConfirm, mTv_teacherName;
	private PopupWindow mPw, mPopupWindowList;
	private Course mCourse;
	/**
	 * Original lesson start in seconds, as DateUtil.formatTimeToDateString expects here; compare
	 * newStartTime, which is in milliseconds and divided by 1000 before formatting.
	 */
	private long mTimeBegin;
	/**
	 * Whether the substitute-teacher checkbox is ticked; only while true does tapping the teacher
	 * row fetch the teacher list.
	 */
	private boolean isTeacherCheck;
	private NetAsynTask changeSingleAsynTask;
	/**
	 * Created once with the activity, so the time picker always opens at the moment the screen was
	 * created, not at the lesson time or the last choice.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private NetAsynTask coursesAsynTask;// 获取教室列表
	/**
	 * Id of the chosen classroom; stays 0 until the user picks one from the classroom list, and is
	 * sent as that value if never picked.
	 */
	private int mClassRoomId;
	private NetAsynTask teacherCourseAsynTask;
	private SharedPreferences sp;
	/**
	 * Teacher the change is assigned to; starts as the logged-in user's id and is replaced only by
	 * a pick from the teacher list.
	 */
	private String teacherUuid;
	private ImageView course_ident_Iv;
	private LinearLayout course_dutam_ll;
	private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();
	private List<Course> classRoomList = new ArrayList<Course>();
	private DatePicker date_picker;
	private TimePicker time_picker;
	private LinearLayout date_selectLL;
	private Button time_cancelBt;
	private Button time_confirmBt;
	/**
	 * Minute step the time picker snaps to; the listener in initEvent rounds any other minute onto
	 * a multiple of it.
	 */
	private static final int TIME_PICKER_INTERVAL = 5;
	private int mYear;
	private int mMonth;
	private String mDateTime;
	private int mDay;
	private int mHour;
	private int mMinute;
	/**
	 * New start in epoch milliseconds from the confirmed picker values; 0 means no time has been
	 * confirmed yet, which getClassRoom checks.
	 */
	private long newStartTime;
	/**
	 * New end, kept the same duration as the original lesson by adding the original end minus
	 * start to newStartTime.
	 */
	private long newEndTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry so the remarks field does not grab focus when
		// the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initView must run first: initData and initEvent both use the views it looks up.
		initView();
		initData();
		initEvent();
	}

	private void initEvent() {
		mTvConfirm.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mRlCourseDetail.setOnClickListener(this);
		mRlCourseClassroom.setOnClickListener(this);
		mTvCourseTime.setOnClickListener(this);
		mRlCourseClassroom.setOnClickListener(this);
		mIvTeacherCheck.setOnClickListener(this);
		mRlTeacher.setOnClickListener(this);
		time_confirmBt.setOnClickListener(this);
		time_cancelBt.setOnClickListener(this);
		time_picker.setOnTimeChangedListener(new OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Ignore the change made below by this listener itself
				if (!mIgnoreEvent) {
					// Snap the minute to a multiple of TIME_PICKER_INTERVAL
					if (minute % TIME_PICKER_INTERVAL != 0) {
						int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
						// Moving up by one minute jumps to the next multiple, anything else drops
						// to the lower one. Example with step 5: 6 has floor 5 and equals floor+1,
						// so it becomes 10; 4 has floor 0, is not 1, so it becomes 0.
						minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
						// Example: 56 becomes 55 + 5 = 60, which is shown as minute 0 of the next
						// hour.
						if (minute == 60) {
							minute = 0;
							hourOfDay++;
						}
						// Setting hour and minute fires this listener again; the flag makes those
						// nested calls return without snapping a second time.
						mIgnoreEvent = true;
						view.setCurrentHour(hourOfDay);
						view.setCurrentMinute(minute);
						mIgnoreEvent = false;
					}
				}
			}
		});
	}

	private void initData() {
		titleText.setText("调课");
		Bundle extras = getIntent().getExtras();
		// Throws if the intent carries no extras or the course is missing, since the result is
		// used without a null check.
		mCourse = (Course) extras.getSerializable("changecourse");
		// Sign 2 courses supply their start already in seconds via getTimeBegin; the others give
		// milliseconds, which are divided by 1000 so both paths yield seconds.
		if (mCourse.getSign() == 2) {
			mTimeBegin = mCourse.getTimeBegin();
		}else{
			mTimeBegin = mCourse.getStartTime() / 1000;
		}
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		teacherUuid = sp.getString("userUuid", "");// 调课默认老师id是自己的id.
		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(mCourse.getStudentName());
		tv_ClassRoom.setText(mCourse.getRoom());
		tv_StartTime.setText(DateUtil.formatTimeToDateString(mTimeBegin, "yyyy-MM-dd EEE HH:mm"));
	}

	private void initView() {
		setContentView(R.layout.activity_pendingchangecourse);
		mBackButton = (Button) findViewById(R.id.backButton);
		mBackButton.setVisibility(View.VISIBLE);

		titleText = (TextView) findViewById(R.id.titleText);
		mIvCourseDetail = (ImageView) findViewById(R.id.iv_CourseDetail);
		mRlCourseDetail = (RelativeLayout) findViewById(R.id.rl_CourseDetail);
		mTvTeacher = (TextView) findViewById(R.id.tv_Teacher);
		mRlTeacher = (RelativeLayout) findViewById(R.id.rl_Teacher);
		mIvTeacherCheck = (ImageView) findViewById(R.id.iv_TeacherCheck);
		mTvCourseTime = (TextView) findViewById(R.id.tv_CourseTime);
		mTvCourseClassroom = (TextView) findViewById(R.id.tv_CourseClassroom);
		mRlCourseClassroom = (RelativeLayout) findViewById(R.id.rl_CourseClassroom);
		mEtRemarks = (EditText) findViewById(R.id.et_Remarks);
		mTvConfirm = (TextView) findViewById(R.id.tv_Confirm);
		mTv_teacherName = (TextView) findViewById(R.id.tv_TeacherName);
		tv_CourseName = (TextView) findViewById(R.id.tv_CourseName);
		tv_OrgName = (TextView) findViewById(R.id.tv_OrgName);
		tv_StudentName = (TextView) findViewById(R.id.tv_StudentName);
		tv_ClassRoom = (TextView) findViewById(R.id.tv_ClassRoom);
		tv_StartTime = (TextView) findViewById(R.id.tv_StartTime);
		course_ident_Iv = (ImageView) findViewById(R.id.course_ident_Iv);
		course_dutam_ll = (LinearLayout) findViewById(R.id.course_dutam_ll);
		date_picker = (DatePicker) findViewById(R.id.date_picker);
		time_picker = (TimePicker) findViewById(R.id.time_picker);
		time_cancelBt = (Button) findViewById(R.id.time_cancelBt);
		time_confirmBt = (Button) findViewById(R.id.time_confirmBt);
		date_selectLL = (LinearLayout) findViewById(R.id.date_selectLL);

		time_picker.setIs24HourView(true);// set 24hour mode
	}

	public void dropDetailMenu(View v) {
		View view_Popup = View.inflate(this, R.layout.popup_coursedetail, null);
		initPopup(view_Popup);
		// Popup is 342dp wide and shown 35dp above the anchor's bottom edge so it overlaps the row
		// it drops from.
		int wid = Utils.dip2px(342);
		mPw = new PopupWindow(view_Popup, wid, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPw.setFocusable(true);
		// A non-null background lets the focusable, outside-touchable popup close when the user
		// taps outside it.
		mPw.setBackgroundDrawable(new BitmapDrawable());
		mPw.setOutsideTouchable(true);
		int dip2px = Utils.dip2px(35);
		mPw.showAsDropDown(v, 0, -dip2px);
	}

	/**
	 * Fills the detail popup with the same course fields initData puts on the main screen, and
	 * wires its dismiss row to close mPw.
	 */
	private void initPopup(View view_Popup) {
		TextView tv_CourseName = (TextView) view_Popup
				.findViewById(R.id.tv_CourseName);
		TextView tv_OrgName = (TextView) view_Popup
				.findViewById(R.id.tv_OrgName);
		TextView tv_StudentName = (TextView) view_Popup
				.findViewById(R.id.tv_StudentName);
		TextView tv_ClassRoom = (TextView) view_Popup
				.findViewById(R.id.tv_ClassRoom);
		TextView tv_StartTime = (TextView) view_Popup
				.findViewById(R.id.tv_StartTime);
		RelativeLayout rl_DetailCourseDismiss = (RelativeLayout) view_Popup
				.findViewById(R.id.rl_DetailCourseDismiss);

		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(mCourse.getStudentName());
		tv_ClassRoom.setText(mCourse.getRoom());
		tv_StartTime.setText(DateUtil.formatTimeToDateString(mTimeBegin, "yyyy-MM-dd EEE HH:mm"));

		rl_DetailCourseDismiss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPw.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.rl_CourseDetail:
			// Toggles the inline detail block and flips the arrow icon to match; any state other
			// than GONE or VISIBLE is left alone.
			if (course_dutam_ll.getVisibility() == View.GONE) {
				course_dutam_ll.setVisibility(View.VISIBLE);
				course_ident_Iv.setImageResource(R.drawable.arrowup_course);
			} else if (course_dutam_ll.getVisibility() == View.VISIBLE) {
				course_dutam_ll.setVisibility(View.GONE);
				course_ident_Iv.setImageResource(R.drawable.arrowdown_course);
			}
			break;
		case R.id.iv_TeacherCheck:
			// Branches read the state before the flip on the next line: unticked becomes ticked
			// and shown normally, while ticked becomes unticked, resets teacherUuid to the user's
			// own id and clears the teacher label.
			if (!isTeacherCheck) {
				mIvTeacherCheck.setImageResource(R.drawable.checkbox_normal);
				mTv_teacherName.setTextColor(getResources().getColor(
						R.color.course_textcolor_normal));
			} else {
				teacherUuid = sp.getString("userUuid", "");
				mIvTeacherCheck.setImageResource(R.drawable.checkbox_gray);
				mTvTeacher.setText("未选择");
				mTv_teacherName.setTextColor(getResources().getColor(
						R.color.course_textcolor_gray));
			}
			isTeacherCheck = !isTeacherCheck;
			break;
		case R.id.rl_Teacher:
			if (isTeacherCheck) {
				getTeacherCourse();
			} else {
				Toast.makeText(PendingChangeCourse.this, "请选中右边方框",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.tv_CourseTime:
			// Opens the inline date and time picker preset to mCalendar; the choice is only
			// applied when the confirm button is pressed.
			mYear = mCalendar.get(Calendar.YEAR);
			mMonth = mCalendar.get(Calendar.MONTH);
			mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
			mMinute = mCalendar.get(Calendar.MINUTE);
			date_picker.init(mYear, mMonth, mDay, null);
			time_picker.setCurrentHour(mHour);
			time_picker.setCurrentMinute(mMinute);
			date_selectLL.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_CourseClassroom:
			getClassRoom();
			break;
		case R.id.time_confirmBt:
			mYear = date_picker.getYear();
			// DatePicker months count from 0, so one is added before formatting; for example month
			// index 2 becomes "03" in the string.
			mMonth = date_picker.getMonth() + 1;
			mDay = date_picker.getDayOfMonth();
			mHour = time_picker.getCurrentHour();
			mMinute = time_picker.getCurrentMinute();
			// Builds a "yyyy-MM-dd HH:mm" text with zero-padded fields, which DateUtil.df4 parses
			// back into a timestamp.
			mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " " + String.format("%02d:%02d", mHour, mMinute);
			try {
				newStartTime = DateUtil.df4.parse(mDateTime).getTime();
				// Example: a lesson from 10:00 to 11:30 is 5,400,000 ms long, so the new end is
				// 5,400,000 ms after the new start.
				newEndTime = newStartTime + (mCourse.getEndTime() - mCourse.getStartTime());
			} catch (Exception e) {
				// If parsing throws, both new times keep their previous values and the label below
				// shows that older start.
				e.printStackTrace();
			}

			// newStartTime is in milliseconds, so it is divided by 1000 to match the seconds
			// formatTimeToDateString is given elsewhere.
			String newDateTime = DateUtil.formatTimeToDateString(newStartTime/1000, "yyyy-MM-dd EEE HH:mm");
			mTvCourseTime.setText(newDateTime);
			date_selectLL.setVisibility(View.GONE);
			break;
		case R.id.time_cancelBt:
			date_selectLL.setVisibility(View.GONE);
			break;
		case R.id.tv_Confirm:
			// Sends whatever is currently selected; a missing classroom or time goes out as 0.
			getChangeSingle();
			break;
		default:
			break;
		}

	}

	/*
	 * 获取老师
	 */
	public void getTeacherCourse() {
		// Asks for teachers who can take this course at this organisation; the result is handled
		// in the callback built by initTeacherCourseTask.
		Map<String, Object> teacherCourseMap = new HashMap<String, Object>();
		teacherCourseMap.put("org_id", mCourse.getOrgId());
		teacherCourseMap.put("course_id", mCourse.getCourseId());
		// A new task object is built for every request rather than reusing the one held in the
		// field.
		initTeacherCourseTask();
		teacherCourseAsynTask.execute(teacherCourseMap);
	}

	private void initTeacherCourseTask() {
		teacherCourseAsynTask = new NetAsynTask("Teacher_Course",
				"https://www.tutoring.example/app/teacher/getByCid",
				new NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String res) {
						try {
							// An empty response means no substitute teachers and shows a toast
							// instead of the list.
							if (!TextUtils.isEmpty(res)) {
								JSONArray data = new JSONArray(res);
								// The list is cleared before refilling so positions in the
								// drop-down match entries here one for one.
								teacherList.clear();
								for (int i = 0; i < data.length(); i++) {
									JSONObject jsonObject = data
											.getJSONObject(i);
									String teacherUuid = jsonObject
											.getString("teacherUuid");
									String teacherName = jsonObject
											.getString("teacherName");
									TeacherInfo teacherInfo = new TeacherInfo();
									teacherInfo.setUserUuid(teacherUuid);
									teacherInfo.setName(teacherName);
									teacherList.add(teacherInfo);
								}
								// Message 0 tells the handler to show the teacher names in a
								// drop-down under the teacher row.
								handler.sendEmptyMessage(0);
							} else {
								Utils.toast(PendingChangeCourse.this,
										"没有代课老师");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	/*
	 * 获取教室
	 */
	public void getClassRoom() {
		// A free classroom can only be looked up for a time range, so nothing is requested until a
		// start time has been confirmed.
		if(newStartTime == 0){
			Toast.makeText(PendingChangeCourse.this, "请选择上课时间", Toast.LENGTH_SHORT).show();
		}else{
			Map<String, Object> classRoomMap = new HashMap<String, Object>();
			classRoomMap.put("org_id", mCourse.getOrgId());
			// Both bounds go out in milliseconds, the same units held in newStartTime and
			// newEndTime.
			classRoomMap.put("time_begin", newStartTime);
			classRoomMap.put("time_end", newEndTime);
			classRoomMap.put("hour", "1");
			initClassRoomTask();
			coursesAsynTask.execute(classRoomMap);
		}

	}

	private void initClassRoomTask() {
		coursesAsynTask = new NetAsynTask("Course_ClassRoom",
				"https://www.tutoring.example/app/room/noScheduleRooms",
				new NetTaskCallback() {
					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String res) {
						try {
							// A response that is not a JSON array throws here and is only logged,
							// so no classroom list appears.
							JSONArray data = new JSONArray(res);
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
							// Message 1 tells the handler to show the classroom names under the
							// classroom row.
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/*
	 * 调课
	 */
	public void getChangeSingle() {
		Map<String, Object> changeSingleMap = new HashMap<String, Object>();
		// Ids and times are sent as strings by prefixing an empty string.
		changeSingleMap.put("scheduleUuid", "" + mCourse.getScheduleId());
		changeSingleMap.put("userUuid", teacherUuid);
		changeSingleMap.put("classroomid", "" + mClassRoomId);
		changeSingleMap.put("newstarttime", "" + newStartTime);
		changeSingleMap.put("remark_tea", mEtRemarks.getText().toString());
		initChangeSingleTask();
		changeSingleAsynTask.execute(changeSingleMap);
	}

	private void initChangeSingleTask() {
		
		changeSingleAsynTask = new NetAsynTask("Course_ChangeSingle",
				"https://www.tutoring.example/app/oneToOne/changeSche",
				new NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String res) {
						try {
							JSONObject jsonObject = new JSONObject(res);
							String message = jsonObject.getString("message");
							int code = jsonObject.getInt("code");
							boolean success = jsonObject.getBoolean("success");
							// On success the server message is shown and the screen closes;
							// otherwise the code is mapped to a conflict message by getToast.
							if (success) {
								Toast.makeText(PendingChangeCourse.this, message, Toast.LENGTH_LONG).show();
								PendingChangeCourse.this.finish();

							} else {
								getToast(code, message);
							}

						} catch (Exception e) {
							// An unreadable response leaves the outcome unknown, so the user is
							// told to refresh and check.
							e.printStackTrace();
							Toast.makeText(PendingChangeCourse.this, "调课结果未知，请刷新后确认", Toast.LENGTH_LONG).show();
						}
					}

				});
	}

	/**
	 * Runs on the thread that created the activity, so the drop-downs are built on the UI thread
	 * from the lists the network callbacks filled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<String> dataList = new ArrayList<String>();
			switch (msg.what) {
			case 0:
				for (int i = 0; i < teacherList.size(); i++) {
					dataList.add(teacherList.get(i).getName());
				}
				// The index 0 passed here makes item clicks write teacherUuid from teacherList.
				dropMenu(mRlTeacher, mTvTeacher, dataList, 0);
				break;
			case 1:
				for (int i = 0; i < classRoomList.size(); i++) {
					dataList.add(classRoomList.get(i).getClassRoomName());
				}
				// The index 1 passed here makes item clicks write mClassRoomId from classRoomList.
				dropMenu(mRlCourseClassroom, mTvCourseClassroom, dataList, 1);
				
				break;
			default:
				break;
			}
		};
	};
	/**
	  * 当点击选择时间时，选择器时间不能弹回，即5分钟调整5分钟
	  */
	 private boolean mIgnoreEvent = false;

	/*
	 * 列表
	 */
	public void dropMenu(View v, final TextView textView,
			final List<String> listData, final int index) {
		// Shows listData in a popup under v; the index chooses which field a tapped row updates.
		View view_Popup = View.inflate(this, R.layout.popup_list, null);
		ListView lv_Popup = (ListView) view_Popup.findViewById(R.id.lv_Popup);
		initListView(lv_Popup, textView, listData, index);
		mPopupWindowList = new PopupWindow(view_Popup,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindowList.setFocusable(true);
		mPopupWindowList.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindowList.setOutsideTouchable(true);
		mPopupWindowList.showAsDropDown(v);
	}

	private void initListView(ListView lv_Popup, final TextView textView,
			final List<String> listData, final int index) {
		lv_Popup.setDividerHeight(0);
		lv_Popup.setVerticalScrollBarEnabled(false);
		lv_Popup.setAdapter(new PopupAdapter(listData));
		lv_Popup.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes both listData and the matching source list, which holds
				// because the handler builds listData from that list in the same order.
				switch (index) {
				case 0:
					teacherUuid = teacherList.get(position).getUserUuid();
					break;
				case 1:
					mClassRoomId = classRoomList.get(position).getClassRoomId();
					break;
				
				default:
					break;
				}
				// Shows the chosen name on the row that opened the list, then closes the popup.
				textView.setText(listData.get(position));
				mPopupWindowList.dismiss();
			}

		});
	}

	/**
	 * Displays plain strings; getItem and getItemId are not used, since clicks are resolved by
	 * position alone.
	 */
	class PopupAdapter extends BaseAdapter {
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
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their holder in the view tag, so the text view is looked up only
			// when a row is first inflated.
			NumberHolder mHolder = null;
			if (convertView == null) {
				convertView = View.inflate(PendingChangeCourse.this,
						R.layout.item_popup, null);
				mHolder = new NumberHolder();
				mHolder.tv_PopupItem = (TextView) convertView
						.findViewById(R.id.tv_PopupItem);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberHolder) convertView.getTag();
			}
			mHolder.tv_PopupItem.setText(listData.get(position));
			return convertView;
		}
	}

	class NumberHolder {
		public TextView tv_PopupItem;
	}

	private void getToast(int code, String message) {
		// Codes 601, 602 and 603 are conflicts with the teacher's, the student's and the
		// classroom's time; any other code shows the server's message.
		if (code == 601) {
			Toast.makeText(PendingChangeCourse.this, "设置老师时间冲突", Toast.LENGTH_SHORT).show();
		} else if (code == 602) {
			Toast.makeText(PendingChangeCourse.this, "设置学生时间冲突", Toast.LENGTH_SHORT).show();
		} else if (code == 603) {
			Toast.makeText(PendingChangeCourse.this, "设置教室时间冲突", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(PendingChangeCourse.this, message, Toast.LENGTH_SHORT).show();
		}
	}

}
