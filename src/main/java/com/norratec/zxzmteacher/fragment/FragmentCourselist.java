/*
 * Shows one week of a teacher's timetable as buttons placed by pixel offsets, one per course, and
 * sends taps and long presses on them to the edit, postpone, leave, delete, attendance and review
 * screens. Each page instance is tied to a week offset from the current week. initData and
 * onResume turn that offset into a Monday-to-Sunday date range and request that week's courses;
 * the reply callback rebuilds the course list and redraws every button. All network work goes
 * through the single asynTask field, which each init*Task method replaces, so each call site
 * builds its task and executes it at once. Organization permissions, server time and attendance
 * windows, loaded at start, gate the actions in the long-press panels.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.AddCourseActivity;
import com.norratec.zxzmteacher.activity.AddCourseManyAct;
import com.norratec.zxzmteacher.activity.ChangeCourseActivity;
import com.norratec.zxzmteacher.activity.CheckWorkAct;
import com.norratec.zxzmteacher.activity.DeleteCourseActivity;
import com.norratec.zxzmteacher.activity.EditCourseActivity;
import com.norratec.zxzmteacher.activity.EditManyCourseAct;
import com.norratec.zxzmteacher.activity.KeBiaoActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MuchPostPoneAct;
import com.norratec.zxzmteacher.activity.NewHomeworkEditAct;
import com.norratec.zxzmteacher.activity.NewHomeworkEditMuchAct;
import com.norratec.zxzmteacher.activity.PendingActivity;
import com.norratec.zxzmteacher.activity.PendingChangeCourse;
import com.norratec.zxzmteacher.activity.PendingListActivity;
import com.norratec.zxzmteacher.activity.PostPoneActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.OrgInfoBean;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.entity.StudentMuchInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;
import com.norratec.zxzmteacher.widget.RoundImageView;
import com.norratec.zxzmteacher.widget.SyncScrollView;
import com.norratec.zxzmteacher.widget.ViewPagerInitListener;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教师端 课程表
 * 
 */
public class FragmentCourselist extends Fragment implements
		MainActivity.courseContent {

	/**
	 * Milliseconds in one day (24*60*60*1000 = 86,400,000). Int day offsets are multiplied by this
	 * long, so the product is computed in long arithmetic; for example -2 * ONE moves a timestamp
	 * back two days.
	 */
	private final long ONE = 24 * 60 * 60 * 1000;

	private View view;


	private SharedPreferences sp;
	/**
	 * The course last long-pressed. Every button in the single and multi edit panels reads it, so
	 * those panels rely on a long press having set it first.
	 */
	private Course clickCourse;

	//整个屏幕宽度
	private int disWidth = 0;
	
	/** 数据绑定 */
	private LinearLayout ll_classWeek;

	private Button backButton;
	private TextView tv_backweek;
	private TextView titleText;
	private Button titleRightButton;

	private Button bt_one_edit; // 修改
	private Button bt_one_shy; // 顺延
	private Button bt_one_qingj; // 请假
	private Button bt_one_del; // 删除
	private Button bt_one_kaoq; // 考勤
	private Button bt_one_cancel; // 取消
	private Button bt_many_edit; // 批量修改
	private Button bt_many_shy; // 批量顺延
	private Button bt_many_kaoq; // 批量考勤
	private Button bt_many_cancel; // 批量取消
	private GridView head;
	private ImageView titleBg;
	private RelativeLayout rl_courseEdit; // 单节课程表编辑
	private RelativeLayout rl_courseEdit1; // 多节课程表编辑
	/** 课程布局 */
	private RelativeLayout courseContent;
	/** 时间线 */
	private GridView gv_timeLine;

	private ImageView iv_line1, iv_line2, iv_line3, iv_line4, iv_line5,
			iv_line6, iv_line7, iv_line8, iv_line9, iv_line10, iv_line11,
			iv_line12, iv_line13, iv_line14;
	private RelativeLayout rl_help;
	private LinearLayout linear_help,linear_pending;
	private ImageView iv_editCourse;
	private SyncScrollView scollviewOfCourse;
	private FrameLayout frameContent;
	private Button add_courseManyBt, add_courseOneBt;


	/** 星期 */
	private int weekDay, year, mon;

	private int week, mMonth;
	/** 当前年周，周偏移 **/
	private int yearWeek, currentYearWeek, addWeek;
	private String weekName[];
	/**
	 * days is the same array object that getChangeWeek returns. Index 0 is the empty cell above
	 * the time column and indices 1..7 hold Monday..Sunday as MM-dd; weeks holds the matching
	 * header labels.
	 */
	private String days[], months[], weeks[], monthDays[];
	/** 时间段 */
	private String timePeriods[] = new String[2];
	private WeekAdapter weekAdapter;
	/**
	 * Courses of the week on screen, rebuilt by each week reply; entries with status 16 are left
	 * out.
	 */
	private List<Course> courses = new ArrayList<Course>();
	private Map<String, Course> coursesMap = new HashMap<String, Course>();
	/**
	 * Calendar 公元今年今天的时间
	 */
	private final Calendar c = Calendar.getInstance();
	/** 当前时间戳 */
	private long currentTimeMillis;
	/** 一天时间 */
	private long oneDay;
	/** 是否发送课堂点评 */
	private boolean isSendWork = false;
	
	private boolean flag = true;

	/** 一周日期（MM-dd） */
	private String[] changeWeek = new String[8];
	/**
	 * Read from the "userInfo" preferences in initData and sent as userUuid in every request body.
	 */
	private String userUuid;

	/**
	 * Students of the last long-pressed multi-student course. In MuchStudentAdapter and the
	 * student list click handler, row 0 stands for all of them and row i for entry i-1.
	 */
	private List<StudentData> stuData = new ArrayList<StudentData>();
	/**
	 * The stop count loaded from preferences. The help overlay shows on the current-week page
	 * while this is at most 2.
	 */
	private int showHelp = 0;

	/**
	 * The back row on non-current pages calls this listener without a null check, so it must be
	 * set before that row can be tapped.
	 */
	private ViewPagerInitListener mViewPagerInitListener;
	public void setInitViewPager(ViewPagerInitListener listener) {
		mViewPagerInitListener = listener;
	}
	/** 考勤可提前的时间 */
	private int tea_before = 0;
	/** 考勤可延后的时间 */
	private int tea_after = 0;
	/**
	 * 当前时间
	 */
	private int nowTime = 0;
	/**
	 * Attendance choice made in the dialog: 0 attend, 1 absent, 2 leave, -1 before any dialog
	 * opens. The success dialog reads it to pick its image.
	 */
	int checkState = -1;
	/**
	 * Holder for the current network task. Every init*Task method overwrites it, so each caller
	 * executes it right after building it, before any other init*Task call.
	 */
	private NetAsynTask asynTask;
	Dialog checkDialog;
	Dialog checkDialogSuccess;
	/**
	 * Attendance request body. clientType and userUuid are set once in initData, courseIDs on a
	 * single-course long press, and checkwork_type in the attendance dialog.
	 */
	private Map<String, Object> checkMap = new HashMap<String, Object>();
	/**
	 * Extra values for the single course on long press: scheduleUuid and studentUuid. The dialog's
	 * attend, absent and leave rows store checkwork_type as 2, 4 and 1.
	 */
	private Map<String, Object> notMap = new HashMap<String, Object>();
	/**
	 * One-element array reused across long presses. checkMap holds a reference to this same array,
	 * so each long press rewrites what the map entry points at.
	 */
	private int[] courseIDs = new int[1];
	/**
	 * Bound to the looper of the thread that creates the fragment. Only message 3 is handled; it
	 * is sent after a successful attendance post.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				showCheckDialogSuccess(checkState);
				// Requests the week again, so the button colours reflect the new attendance
				// status.
				showCourseLayout(getTimePeriods(weekDay));
				//处理线程不能在主线程上影响到主线程的处理
				new Thread(new Runnable() {
					
						@Override
						public void run() {
							//让线程睡一会【等待3秒后自动消失】
							SystemClock.sleep(3000);
							// If the user has already closed the dialog by tapping the image or
							// outside it, this check skips the delayed dismissal.
							if(checkDialogSuccess.isShowing()){
								checkDialogSuccess.dismiss();
							}
						}; }).start();
				break;
			default:
				break;
			}
		}

	};
	private LinearLayout ll_back;
	private List<OrgInfoBean> orgInfoList = new ArrayList<OrgInfoBean>();
	private RelativeLayout rl_frog;
	private PopupWindow pw;
	private RelativeLayout much_studentRl;
	private ListView much_studentLv;
	private String subStudentName;
	private RelativeLayout rl_two;
	private RelativeLayout rl_one;
	private TextView tv_one_courseName;
	private TextView tv_one_personName;
	private View view_line;
	private TextView tv_two_courseName;
	private TextView tv_two_personName;
	
	//默认在主页 当前的
	private int fragmentPosition;
	
	
	/**
	 * Leaves fragmentPosition at 0, which is the current week.
	 */
	public FragmentCourselist(){
		
	}
	/**
	 * params is the week offset. getTimePeriods and showCourseLayout multiply it by 7 days, so
	 * each unit shifts the shown range by one week.
	 */
	public FragmentCourselist(int params){
		fragmentPosition = params; 
	}
	
	/**
	 * Screen width is read first because createCourse divides it into eight columns. findViews
	 * must run before setListener, which attaches to the found views. showTime draws whatever is
	 * already in courses, which is empty when the fragment is first created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 //屏幕宽度
        WindowManager wm = (WindowManager) getContext()  
        	        .getSystemService(Context.WINDOW_SERVICE);  
        	// Width in pixels. With 1080 px and a spacing of 6 px, each of the eight columns is
        	// (1080 - 48) / 8 = 129 px wide.
        	disWidth = wm.getDefaultDisplay().getWidth();  
        	System.out.println("屏幕宽度："+disWidth);
		
		 view = inflater.inflate(R.layout.mycourselayout, container,
				false);
		findViews();
		setListener();
		showTime();
		
		return view;
	}

	/**
	 * initData runs before super here. It needs the views from onCreateView and the activity for
	 * preferences and dialogs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initData(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Order matters. The date fields are computed first, then preferences and the header adapter;
	 * the server-time task is built and started, and showCourseLayout then builds and starts the
	 * week task. Organization permissions are requested last.
	 */
	private void initData(Bundle savedInstanceState) {
		showTime();
	// 初始化时间
		// Calendar 公元今年今天的时间
		// 日历上的月份 按今天的时间来获取 获取当前时间是第多少周
		 mMonth = c.get(Calendar.MONTH) + 1;
		 week = c.get(Calendar.WEEK_OF_MONTH);
		int day = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK 1 is Sunday. Lowering week-of-month counts Sunday with the week that began
		// on the previous Monday.
		if (day == 1) {
			week = week - 1;
		}
		// 获得当前是星期几
		String mWay = String.valueOf(Calendar.getInstance().get(
				Calendar.DAY_OF_WEEK));
		// DAY_OF_WEEK runs 1..7 from Sunday to Saturday, so subtracting 1 gives Monday 1 through
		// Saturday 6 and Sunday 0. Sunday 0 is remapped to 7 just below.
		weekDay = Integer.parseInt(mWay) - 1;
		    year = c.get(Calendar.YEAR);
			c.setTime(new Date());
		    yearWeek = c.get(Calendar.WEEK_OF_YEAR);
		    
		// Sunday becomes day 7 of a Monday-first week. yearWeek drops by one so Sunday belongs to
		// the week that started on the preceding Monday.
		if (weekDay == 0) {
			weekDay = 7;
			yearWeek = yearWeek - 1;
		}
		// 获取当前的时间戳
		currentTimeMillis = System.currentTimeMillis();
		// The same 86,400,000 ms as ONE; getWeekforDate steps through the week with it.
		oneDay = 86400000;
		changeWeek[0] = "";
		// 当前周的初始文字
		weeks = new String[] { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
		// Labels for the two weeks before and the two after the current one. For example, yearWeek
		// 20 gives 第18周, 第19周, 本周, 第21周, 第22周.
		months = new String[] { "第" + (yearWeek - 2) + "周", "第" + (yearWeek - 1)+ "周", "本周",
				"第" + (yearWeek + 1) + "周", "第" + (yearWeek + 2) + "周" };

		// Created only once and shared by the week request and the student-list request.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请稍等...");
			dialog.setCanceledOnTouchOutside(false);
		}
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userUuid = sp.getString("userUuid", "");
		showHelp = sp.getInt("showHelp", 0);
		tea_before = sp.getInt("tea_before", 0);
		tea_after = sp.getInt("tea_after", 0);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSendWork", false);
		editor.commit();
		// Forces a new adapter on each initData. The adapter reads weeks and days when it draws,
		// and days is filled later by showCourseLayout.
		weekAdapter = null;
		if (weekAdapter == null) {
			weekAdapter = new WeekAdapter();
			head.setAdapter(weekAdapter);
		} else {
			weekAdapter.notifyDataSetChanged();
		}
		// Server-time request. Until the reply sets nowTime it stays 0, which is earlier than any
		// start time larger than tea_before, so attendance reports "too early" in that window.
		Map<String, Object> nowTimeMap = new HashMap<String, Object>();
		nowTimeMap.put("clientType", "2");
		nowTimeMap.put("userUuid", userUuid);
		// Built and executed back to back, because showCourseLayout below replaces asynTask with
		// the week task.
		initNowTimeTask();
		asynTask.execute(nowTimeMap);
		checkMap.put("clientType", "2");
		checkMap.put("userUuid", userUuid);
		
		//如果是非本周 隐藏按钮
		if(fragmentPosition!=0){
			titleRightButton.setVisibility(View.GONE);
			//显示返回按钮
			backButton.setVisibility(View.VISIBLE);
			backButton.setBackgroundResource(R.drawable.or_arrow);
			tv_backweek.setVisibility(View.VISIBLE);
			ll_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 返回
					mViewPagerInitListener.initViewPager(true);
					
				}
			});
		}

		if (showHelp <= 2 && fragmentPosition == 0) {
			rl_help.setVisibility(View.VISIBLE);
		}
		// 页面显示初始化
		showCourseLayout(getTimePeriods(weekDay));
		// Runs after the week task was started; it replaces asynTask again with the organization
		// task and executes it.
		findOrgInfo();
	}
	/**
	 * Blank reply: toast. code 1: nowTime is stored. Any other code: toast that shows the code.
	 * Parse errors are only printed, and nowTime keeps its previous value.
	 */
	private void initNowTimeTask(){
		asynTask = new NetAsynTask("find_students","https://www.course-server.example:8902/AppSvr/GetTimeNow/",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				
			}
			
			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					Utils.toast(YzApplication.getApplication(),"获取服务器当前时间出错！");
				}else{
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if(code==1){
							nowTime = jsonObject.getInt("nowTime");
						}else{
							Utils.toast(getActivity(),"未获取到服务器当前时间！"+code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 获取所在周周一到周日的日期
	 */
	public String[] getTimePeriods(int weekDay) {
		// Refreshes currentTimeMillis. showCourseLayout reads it right after this call, because
		// callers evaluate getTimePeriods as its argument first.
		currentTimeMillis = System.currentTimeMillis();// 得到当前的时间
		// Monday = now + (1 - weekDay + 7*offset) days, Sunday = now + (7 - weekDay + 7*offset)
		// days. For a Wednesday (weekDay 3) at offset 0 that is now - 2 days and now + 4 days;
		// offset 1 moves both forward by 7. The same shared array is returned and overwritten on
		// each call.
		timePeriods[0] = getDate(currentTimeMillis
				+ (1 - weekDay + fragmentPosition * 7) * ONE);
		timePeriods[1] = getDate(currentTimeMillis
				+ (7 - weekDay + fragmentPosition * 7) * ONE);
		return timePeriods;
	}

	/**
	 * 通过毫秒时间戳得到周期一天从星期一到星期日的日期，时间跨度是一周
	 */
	public String getWeekforDate(long time, int position) {
		// Positions 0..6 add that many days. Any other position leaves newTime at 0, which formats
		// as the epoch day in the local time zone.
		long newTime = 0;
		switch (position) {
		case 0:
			newTime = time;
			break;
		case 1:
			newTime = time + oneDay;
			break;
		case 2:
			newTime = time + 2 * oneDay;
			break;
		case 3:
			newTime = time + 3 * oneDay;
			break;
		case 4:
			newTime = time + 4 * oneDay;
			break;
		case 5:
			newTime = time + 5 * oneDay;
			break;
		case 6:
			newTime = time + 6 * oneDay;
			break;
		}
		String date = getDate(newTime);
		return subYear(date);
	}

	/**
	 * 获取一周七天的日期（MM-dd）
	 */
	public String[] getAllWeek(long millsTime) {
		// Expects millsTime to fall on the Monday of the wanted week, as showCourseLayout passes
		// it.
		return getChangeWeek(millsTime);
	}

	private String[] getChangeWeek(long time) {
		// Fills slots 1..7 with the seven consecutive days and leaves slot 0 as initData set it.
		// The same changeWeek array is returned on every call.
		for (int i = 0; i < changeWeek.length - 1; i++) {
			String weekforDate = getWeekforDate(time, i);
			changeWeek[i + 1] = weekforDate;
		}
		return changeWeek;
	}

	/** 一周课程请求参数 */
	private HashMap<String, Object> netWorkMap;
	/**
	 * Request body for one week. date_begin and date_end are the Monday and Sunday strings from
	 * getTimePeriods, and studentUuid is sent empty.
	 */
	private void initDataSou(String[] timePeriods) {
		netWorkMap = new HashMap<String, Object>();
		netWorkMap.put("clientType", "2");
		netWorkMap.put("userUuid", userUuid);
		netWorkMap.put("studentUuid", "");
		netWorkMap.put("date_begin", timePeriods[0]);
		netWorkMap.put("date_end", timePeriods[1]);
		getNetOneWeekData();
		asynTask.execute(netWorkMap);
	}

	private String subYear(String st) {

		// For a "yyyy-MM-dd" string, characters 5..9 are "MM-dd". Input shorter than 10 characters
		// throws StringIndexOutOfBoundsException.
		return st.substring(5, 10);
	}

	/**
	 * Progress dialog shared by the week and student-list tasks. initData creates it only if it is
	 * still null.
	 */
	private ProgressDialog dialog;

	/**
	 * 获取当前周数据
	 */
	private void getNetOneWeekData() {
		asynTask = new NetAsynTask("oneweek_class_ident", "https://www.course-server.example:8902/AppSvr/WeekCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
						if (dialog != null) {
							dialog.show();
						}
					}

					@Override
					public void afterTask(String result) {
						// A blank reply only closes the dialog. The previous courses and buttons
						// stay on screen.
						if (StringUtils.isBlank(result)) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						} else {
							try {
								JSONObject dataJson = new JSONObject(result);
								int code = dataJson.getInt("code");
								// With any code other than 1, the previous course list and buttons
								// are kept.
								if (code == 1) {
									JSONArray dataArray = dataJson.getJSONArray("courses");
									// The list is cleared before parsing. A missing key or wrong
									// type throws JSONException partway through the loop; it is
									// caught below, leaving courses partly rebuilt and the view
									// not redrawn.
									courses.clear();
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject workData = dataArray.getJSONObject(i);
										int courseId = workData.getInt("courseId");
										String courseName = workData.getString("courseName");
										String orgName = workData.getString("orgName");
										String studentUuid = workData.getString("studentUuid");
										String studentName = workData.getString("studentName");
										String studentIconURL = workData.getString("studentIconURL");
										String teacherName = workData.getString("teacherName");
										String teacherPhotoURL = workData.getString("teacherPhotoURL");
										String orgPhotoURL = workData.getString("orgPhotoURL");
										String subject = workData.getString("subject");
										String room = workData.getString("room");
										String remark = workData.getString("remark");
										int homeworkId = workData.getInt("homeworkId");
										int orgId = workData.getInt("orgId");
										int method = workData.getInt("method");
										int timeBegin = workData.getInt("timeBegin");
										int timeEnd = workData.getInt("timeEnd");
										int status = workData.getInt("status");
										int sign = workData.getInt("sign");
										int timeNext = workData.getInt("timeNext");
										int timePrev = workData.getInt("timePrev");
										int timeSigned = workData.getInt("timeSigned");
										int students = workData.getInt("students");
										int scheduleId = workData.getInt("scheduleId");
										boolean attendance = workData.getBoolean("attendance");
										String scheduleUuid = workData.getString("scheduleUuid");
										String serialNumber = workData.getString("serialNumber");
										// timeBegin is in seconds, as the comparison with
										// currentTimeMillis/1000 below shows. Characters 8..9 of
										// "yyyy-MM-dd" are the day of month; for example "-07" at
										// the end becomes 7 through Integer.valueOf.
										String beginDate = DateUtil.formatTimeToDateString(timeBegin, "yyyy-MM-dd");
										Integer beginSubInt = Integer.valueOf(beginDate.substring(8, 10));
										// Matches that day of month against days[1..7]. The result
										// is 2..8 for Monday..Sunday, or 0 when no day matches.
										int courseDate = getCourseDate(beginSubInt);
										long currentTime = System.currentTimeMillis() / 1000;
										boolean isLive = workData.getBoolean("isLive");
										Course course = new Course();
										// A course that starts in exactly the current second gets
										// neither marker. createCourse then gives it no status
										// background, and, unless method is 2, no click listener.
										if (timeBegin < currentTime) {
											course.setToDay("过去");
										} else if (timeBegin > currentTime) {
											course.setToDay("未来");
										}
										// Hour-to-slot mapping through getJsTime: hour 07 gives
										// slot 1 and hour 22 gives slot 16; hours outside that
										// range give 0.
										int jsTime = formatTime(timeBegin);
										int newTimeNext = formatTime(timeNext);
										int newTimePre = formatTime(timePrev);
										// Non-current pages take the column from the weekday of
										// the start date. Monday is getWeek 1, so courseWeek 2 and
										// weeklyDay 1. The current page uses getCourseDate, which
										// also yields 2..8, so both paths put Monday in the second
										// column.
										if (fragmentPosition != 0) {
											course.setTag("tag");
											int newWeek = getWeek(beginDate);
											course.setCourseWeek(newWeek + 1);
											course.setWeeklyDay(newWeek);
										} else {
											course.setCourseWeek(courseDate);
											course.setWeeklyDay(courseDate - 1);
										}
										course.setCourseJs(jsTime);
										course.setCourseId(courseId);
										course.setCourseName(courseName);
										course.setStudentUuid(studentUuid);
										course.setStudentName(studentName);
										course.setStudentIconURL(studentIconURL);
										course.setHomeworkId(homeworkId);
										course.setOrgId(orgId);
										course.setOrgName(orgName);
										course.setTimeBegin(timeBegin);
										course.setTimeEnd(timeEnd);
										course.setStatus(status);
										course.setSign(sign);
										course.setMethod(method);
										// Stores timeNext and timePrev as slot indices and keeps
										// the raw timestamps in the newTime fields.
										course.setTimeNext(newTimeNext);
										course.setTimePrev(newTimePre);
										course.setNewTimePrev(timePrev);
										course.setNewTimeNext(timeNext);
										course.setTeacherName(teacherName);
										course.setTeacherPhotoURL(teacherPhotoURL);
										course.setOrgPhotoURL(orgPhotoURL);
										course.setRoom(room);
										course.setRemark(remark);
										course.setSubject(subject);
										course.setTimeSigned(timeSigned);
										course.setStudents(students);
										course.setScheduleUuid(scheduleUuid);
										course.setSerialNumber(serialNumber);
										course.setScheduleId(scheduleId);
										course.setAttendance(attendance);
										course.setLive(isLive);
										// Status 16 courses are parsed but never added, so they
										// get no button.
										if (status != 16) {
											courses.add(course);
										}
									}
									// Old buttons are removed before showTime adds one button per
									// course, so a reload does not stack duplicates on top of each
									// other.
									coursesMap.clear();
									courseContent.removeAllViewsInLayout();
									showTime();
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Closes the progress dialog even after a parse error.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}
					}
				});
	}

	/**
	 * Writes the loaded showHelp plus one. The field itself is not increased, so several stops
	 * within one lifetime all write the same value.
	 */
	@Override
	public void onStop() {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("showHelp", showHelp + 1);
		editor.commit();
		super.onStop();
	}

	/**
	 * 恢复标题栏按钮
	 */
	private void clickBack() {
		backButton.setVisibility(View.INVISIBLE);
		tv_backweek.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Relies on currentTimeMillis having just been refreshed by the getTimePeriods call that
	 * produced its argument. Fills days, sets the title, records the offset in addWeek, redraws
	 * the header and then starts the week request.
	 */
	private void showCourseLayout(String[] timePeriods) {

		// 获取当前日期集合，并把数据显示的日期和文字改成当前日期
		days = getAllWeek(currentTimeMillis
				+ (1 - weekDay + fragmentPosition * 7) * ONE);

		
		titleText.setTextSize(16);
		titleText.setTextColor(getResources().getColor(R.color.bg_grey));
		Calendar weekCal = Calendar.getInstance();
		// weekCal is set to the Monday of the shown week, so WEEK_OF_YEAR in the title belongs to
		// that page.
		weekCal.setTimeInMillis(currentTimeMillis + (1 - weekDay + fragmentPosition * 7) * ONE);
		if(fragmentPosition==0){
			// Month comes from Tuesday's MM-dd, and Integer.valueOf drops its leading zero. The
			// week number shown is the week of year of that page's Monday.
			titleText.setText(Integer.valueOf(days[2].substring(0, 2)) + "月\n(第"
					+ weekCal.get(Calendar.WEEK_OF_YEAR) + "周)(本周)");
		}else{
			
			titleText.setText(Integer.valueOf(days[2].substring(0, 2)) + "月\n(第"
					+ weekCal.get(Calendar.WEEK_OF_YEAR) + "周)");
		}
		// EditCourseActivity receives this as "addweek" when the edit icon is tapped.
		addWeek = fragmentPosition;
		// 刷新周标题并请求本周课程
		weekAdapter.notifyDataSetChanged();
		initDataSou(timePeriods);
	}
	/**
	 * 当前课程显示
	 */
	private void ShowCourse() {
		// Each course fills rows 2*slot-1 and 2*slot. For example, a 09:xx start (slot 3) covers
		// rows 5 and 6.
		if(courses!=null){
			for (Course c:courses) {
				
				setCourseContent(c.getCourseWeek(), (c.getCourseJs() * 2) - 1,
						(c.getCourseJs() * 2), c, 0);
			}
		}
	}

	/** 创建课程控件 */
	private Button createCourse(int week, int firstCourseNum, int lastCourseNum,
			Course c, int positino) {
		int spacing = (int) getResources().getDimension(R.dimen.spacing);
		int itemWidth = (int) getResources().getDimension(
				R.dimen.course_week_item_width);
	
		//计算课程宽度
		int courseWidth1 = (disWidth-(spacing*8))/8;
		
		int otherCourseWid = (int) getResources().getDimension(R.dimen.otherCourseWid); 
		int weekOneWidth = (int) getResources().getDimension(
				R.dimen.course_week_one_width);

		int numItemHeight = (int) getResources().getDimension(
				R.dimen.course_num_item_height);
		int numFullHeight = (int) getResources().getDimension(
				R.dimen.course_num_item_fullHeight);
		int numHalfHeight = (int) getResources().getDimension(
				R.dimen.course_num_item_halfHeight);
		
		int numHeight = (int) getResources().getDimension(
				R.dimen.course_num_item_heigh);
		
		// 每节课的间隔距离
		int columSpace = (int) getResources().getDimension(R.dimen.columSpace);
		// 开始分钟数每分钟增加的偏移
		int addSpace = (int) getResources().getDimension(R.dimen.addSpace);

		int numJs = c.getCourseJs();
		
		// 课程表头部高度
		int week_item_height = (int) getResources().getDimension(
				R.dimen.course_week_height);
		int courseWidth = (int) getResources().getDimension(
				R.dimen.course_width_);
		int addSpacing = (int) getResources().getDimension(
				R.dimen.addspacing);

		float courseSecHei = getResources().getDimension(
				R.dimen.course_height);
		// 左右间隔距离，根据每列宽度和列间距来计算
		int leftMargin = (week - 1) * (courseWidth1 + spacing);
		
		int timeBeginMinute = c.getTimeBegin();
		int timeEndMinute = c.getTimeEnd();
		//开始分钟数
		int formatTimeBeginMinute = formatTimeMinute(timeBeginMinute);
		//课程时长
		int difTime = (timeEndMinute - timeBeginMinute)/60;
		//课程高度
		int courseHeight = (int) (difTime*courseSecHei);
		int ediPiture;
		// Only exactly 30 or 60 minutes select those drawable sizes. Every other length, including
		// 45 and 90, uses the 45 variant.
		if(difTime==30){
			//以30分钟为例
			ediPiture = 30;
		}else if(difTime==60){
			//一个小时
			ediPiture = 60;
		}else{
			//其他时长
			ediPiture = 45;
		}
		// 根据节数和 上下间隔高度 计算top数值
		int topMargin = (firstCourseNum - 1) * (numHeight  + spacing) + week_item_height + (numJs-1)*columSpace + formatTimeBeginMinute*addSpace;
		// 课程长度的高度
		int courseLength = ((lastCourseNum - firstCourseNum + 1) * (courseHeight  + spacing)) - spacing;

		int mute = (int) getResources().getDimension(
				R.dimen.mute);

		// 把课程的文字放到空间中间
		final Button course = new Button(getActivity());

		final int courseWeek = c.getCourseWeek();
		RelativeLayout.LayoutParams marginParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		course.setGravity(Gravity.CENTER);
		
		
		String tagToCourse = c.getTag();
		if("tag".equals(tagToCourse)){
			//如果是非本周
			if(courseWeek == 1){
				// Buttons in column 1 are not shifted right; they get a 60 px right margin instead
				// of a left offset.
				marginParams.setMargins(0, topMargin -mute, 60, 0);
				course.setPadding(0, 10, 20, 10);
			}else{
				marginParams.setMargins(leftMargin, topMargin -mute, 0, 0);
				course.setPadding(0, 10, 0, 0);
			}
		}else{
			//如果是本周
			if(courseWeek == 1){
				marginParams.setMargins(0, topMargin -mute, 60, 0);
				course.setPadding(0, 10, 20, 0);
			}else{
				marginParams.setMargins(leftMargin, topMargin -mute, 0, 0);
				course.setPadding(0, 10, 0, 10);
			}
		}
		// 直播课显示图标
		if (c.isLive()) {
			Drawable topDra = getResources().getDrawable(
					R.drawable.live_course);
			topDra.setBounds(0, 0, topDra.getMinimumWidth(),
					topDra.getMinimumHeight());
			course.setCompoundDrawables(null, topDra, null, null);
		}
		course.setLayoutParams(marginParams);// 设置两侧的距离
		int sign = c.getSign(); // 发起端
		
		int status = c.getStatus();
		int courseJs = c.getCourseJs();
		//作业Id
		int homeworkId = c.getHomeworkId();
		int courseId = c.getCourseId();
		// Per-course preference "et"+courseId, defaulting to 3. Only the value 1 switches past
		// courses without homework to the length-sized red/green/yellow drawables.
		int edit = sp.getInt("et"+courseId, 3);
		//学员name
		String studentName = c.getStudentName();
		if(studentName.length()>2){
			subStudentName = studentName.substring(0, 2);
		}
		//开始上课时间
		int timeBegin = c.getTimeBegin();
		//上课结束时间
		int timeEnd = c.getTimeEnd();
		//获得时分
		String fomatTimeBegin = DateUtil.formatTimeToDateString(timeBegin, "HH:mm");
		String formatTimeEnd = DateUtil.formatTimeToDateString(timeEnd, "HH:mm");
		//获取当前上课小时
		String hourOfClass = fomatTimeBegin.substring(0, 2);
        Date date = new Date();
        //获取当前系统时间
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String time=sdf.format(date);
        String timeSub = time.substring(0, 2);

        final Course cc = c;
        final String toDay = c.getToDay();
		if("过去".equals(toDay)){
			//过去的课程且已有作业
			if(homeworkId>0){
				if(courseWeek == 1){
					course.setBackgroundColor(getResources().getColor(R.color.bg_color));
				}else{
					//课程状态评论了
					if(status==7){
						course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_gay));
					}else if(status == 8){
						//课程评论被退回的
						course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_red));
					}else if(status == 1){
						//课程评论通过的
						course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_green));
					}
				}
				
			}else{
				// Edit flag 1: status 8 uses red, sign 2 with a status other than 1 uses green,
				// and everything else uses yellow. Each comes in the 30, 60 or 45 size chosen
				// above.
				if(edit ==1){
					if(courseWeek == 1){
						course.setBackgroundColor(getResources().getColor(R.color.bg_color));
					}else{
						if(status==8){
							if(ediPiture == 30){
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.red30));
							}else if(ediPiture == 60){
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.red60));
							}else{
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.red45));
							}
						}
						else if(sign==2 && status!=1){
							//发起端是机构 必上课
							if(ediPiture == 30){
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.green30));
							}else if(ediPiture == 60){
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.green60));
							}else{
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.green45));
							}
						}else{
							if(ediPiture == 30){
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow30));
							}else if(ediPiture == 60){
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow60));
							}else{
								course.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow45));
							}
						}
						
					}
				}else{
					if(courseWeek == 1){
						course.setBackgroundColor(getResources().getColor(R.color.bg_color));
					}else{
						
						//课程评论
						if(status==7){
							course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_gay));
						}
						//课程评论退回
						else if(status==8){
							course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_red));
						}
						//课程评论通过
						else if(status==1){
							course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_green));
						}
						//课堂点评待确认
						else if(status==2){
							course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_blue));
						}
					}
				}
			}
		}else if("未来".equals(toDay)){
			//未来
			if(sign==2){
				//必上课
				course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_org));
			}else{
				//非必上课
				course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_blue));
			}
		}
		
		// Pages other than the current week use the fixed otherCourseWid instead of the computed
		// column width.
		if("tag".equals(tagToCourse)){
			//如果是非本周
			course.setWidth(otherCourseWid); 
		}else{
			course.setWidth(courseWidth1);
		}
		course.setHeight(courseLength);
		final int method = c.getMethod();
		String courseName = c.getCourseName();
		// Multi-student courses (method 2) show the course name; others show the student name. The
		// start time goes on the second line, for example "name\n09:15".
		if(method==2){
			course.setText(courseName + "\n" + fomatTimeBegin);
		}else{
			course.setText(studentName + "\n" + fomatTimeBegin);
			
		}
		course.setTextSize(10);
		course.setTextColor(Color.WHITE);
		
		// method 1 sets up the single-course panel immediately. method 2 fetches the student list,
		// and the multi panel appears only when that reply succeeds. Other method values only
		// record clickCourse. Returning true consumes the press, so no click fires after it.
		course.setOnLongClickListener(new View.OnLongClickListener() {
			
			//可以拿到课程的信息
			@Override
			public boolean onLongClick(View v) {
					clickCourse = cc;
				     if(method==1){
				    	 //修改单节
					courseIDs[0] = clickCourse.getScheduleId();
					checkMap.put("courseIDs", courseIDs);
					notMap.put("scheduleUuid", clickCourse.getScheduleUuid());
					notMap.put("studentUuid", clickCourse.getStudentUuid());
					rl_courseEdit.setVisibility(View.VISIBLE);
			}else if(method==2){
				//修改多节
				
				Map<String, Object> stuMap = new HashMap<String, Object>();
				stuMap.put("scheduleUuid",clickCourse.getScheduleUuid());
				// Built and executed together because asynTask is shared with every other request.
				initCourseStudents();
				asynTask.execute(stuMap);
		}
				
				return true;
			}
		});
		
		// Past and future single courses open the review screen; the "未上" marker goes only to
		// future ones. Multi-student courses go to their own screen whatever their date.
		if("过去".equals(toDay)&&method!=2){
			course.setOnClickListener(new View.OnClickListener() {
				//详情
				@Override
				public void onClick(View v) {
					boundForNewPage(cc ,"");
				}
			});
		}else if("未来".equals(toDay)&&method!=2){
			
			course.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = sp.edit();
					editor.commit();
					boundForNewPage(cc, "未上");
				}
			});
		}else if(method==2){
			course.setOnClickListener(new View.OnClickListener() {
				
				@Override        
				public void onClick(View v) { 
					String stuUUid = cc.getStudentUuid();
					// A multi-student course with a blank studentUuid shows an alert instead of
					// opening the screen.
					if(StringUtils.isNotBlank(stuUUid)){
						
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isSendWork", false);
						editor.commit();
						Intent intent = new Intent(getActivity(),NewHomeworkEditMuchAct.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("courseInfo", cc);
						if("未来".equals(toDay)){
							bundle.putString("course", "未上");
						}else{
							bundle.putString("course", "");
						}
						intent.putExtras(bundle);
						startActivityForResult(intent, 0);
						
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("提示")
								.setMessage("该课程没有学生不能课堂点评哦~")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
											}
										});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
					
				}
			});
		}

		return course;
	}

	/**
	 * Clears the isSendWork flag, then opens NewHomeworkEditAct with the course and the marker
	 * string, using request code 0. When that screen closes, onResume requests the week again.
	 */
	public void boundForNewPage(Course cc,String value) {

		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSendWork", false);
		editor.commit();
		Intent intent = new Intent(getActivity(),NewHomeworkEditAct.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("courseInfo", cc);
		bundle.putString("course", value);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
		

	@Override
	public void onResume() {
		// This call and the three overrides at the end of the class report the fragment's
		// lifecycle state to VdsAgent.
		VdsAgent.onFragmentResume(this);
		
		super.onResume();
		sp.getBoolean("isSendWork", false);
		// Runs on every resume, so returning from the edit, postpone or attendance screens redraws
		// the week. On the first start it runs after initData, so the week is requested from both
		// places.
		showCourseLayout(getTimePeriods(weekDay));
	}

	/**
	 * Needs view to be inflated first. It also sets the starting title bar: right button visible
	 * with the nowmonth drawable, view_line hidden, and the help and pending rows shown.
	 */
	private void findViews() {
		backButton = (Button) view.findViewById(R.id.backButton);
		tv_backweek = (TextView) view.findViewById(R.id.tv_backweek);
		titleText = (TextView) view.findViewById(R.id.titleText);
		titleRightButton = (Button) view.findViewById(R.id.titleRightButton_1);

		ll_classWeek = (LinearLayout) view.findViewById(R.id.ll_classWeek);
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
	    rl_frog = (RelativeLayout) view.findViewById(R.id.rl_frog);
		 view_line = view.findViewById(R.id.view_line);
	    view_line.setVisibility(View.INVISIBLE);
		backButton.setTextColor(Color.parseColor("#ff0043"));
		
		titleRightButton.setText("");
		titleRightButton.setBackgroundResource(R.drawable.nowmonth);
		titleRightButton.setVisibility(View.VISIBLE);
		head = (GridView) view.findViewById(R.id.gridWeek);

		// 课程表
		courseContent = (RelativeLayout) view
				.findViewById(R.id.relativeCourseContent);
		titleBg = (ImageView) view.findViewById(R.id.titleBg);
		titleBg.setBackgroundColor(getResources().getColor(R.color.whitedeep));
		iv_editCourse = (ImageView) view.findViewById(R.id.iv_editCourse_1);
		// 时间线显示
		iv_line1 = (ImageView) view.findViewById(R.id.iv_line1);
		iv_line2 = (ImageView) view.findViewById(R.id.iv_line2);
		iv_line3 = (ImageView) view.findViewById(R.id.iv_line3);
		iv_line4 = (ImageView) view.findViewById(R.id.iv_line4);
		iv_line5 = (ImageView) view.findViewById(R.id.iv_line5);
		iv_line6 = (ImageView) view.findViewById(R.id.iv_line6);
		iv_line7 = (ImageView) view.findViewById(R.id.iv_line7);
		iv_line8 = (ImageView) view.findViewById(R.id.iv_line8);
		iv_line9 = (ImageView) view.findViewById(R.id.iv_line9);
		iv_line10 = (ImageView) view.findViewById(R.id.iv_line10);
		iv_line11 = (ImageView) view.findViewById(R.id.iv_line11);
		iv_line12 = (ImageView) view.findViewById(R.id.iv_line12);
		iv_line13 = (ImageView) view.findViewById(R.id.iv_line13);
		iv_line14 = (ImageView) view.findViewById(R.id.iv_line14);
		// 中间侧滑
		scollviewOfCourse = (SyncScrollView) view
				.findViewById(R.id.scollviewOfCourse);
		frameContent = (FrameLayout) view.findViewById(R.id.frameContent);
		add_courseManyBt = (Button) view.findViewById(R.id.add_courseManyBt);
		add_courseOneBt = (Button) view.findViewById(R.id.add_courseOneBt);
		linear_pending = (LinearLayout)view.findViewById(R.id.linear_pending);
		
		linear_help = (LinearLayout) view.findViewById(R.id.linear_help);
		rl_help = (RelativeLayout) view.findViewById(R.id.rl_help);
		rl_courseEdit = (RelativeLayout) view.findViewById(R.id.rl_courseEdit);
		rl_courseEdit1 = (RelativeLayout) view.findViewById(R.id.rl_courseEdit1);
		//学生某一节课展示
		much_studentRl = (RelativeLayout) view.findViewById(R.id.much_studentRl);
		bt_one_edit = (Button) view.findViewById(R.id.bt_one_edit);
		bt_one_shy = (Button) view.findViewById(R.id.bt_one_shy);
		bt_one_qingj = (Button) view.findViewById(R.id.bt_one_qingj);
		bt_one_del = (Button) view.findViewById(R.id.bt_one_del);
		bt_one_kaoq = (Button) view.findViewById(R.id.bt_one_kaoq);
		bt_one_cancel = (Button) view.findViewById(R.id.bt_one_cancel);
		bt_many_edit = (Button) view.findViewById(R.id.bt_many_edit);
		bt_many_shy = (Button) view.findViewById(R.id.bt_many_shy);
		
		bt_many_kaoq = (Button) view.findViewById(R.id.bt_many_kaoq);
		bt_many_cancel = (Button) view.findViewById(R.id.bt_many_cancel);
		
		much_studentLv = (ListView) view.findViewById(R.id.much_studentLv);
	
		linear_help.setVisibility(View.VISIBLE);
		linear_pending.setVisibility(View.VISIBLE);
		
	}

	/**
	 * One CourselistListener handles every button by view id. A long press on empty timetable
	 * space shows the rl_frog add-course layer, and tapping that layer hides it.
	 */
	private void setListener() {
		CourselistListener listener = new CourselistListener();
		backButton.setOnClickListener(listener);
		titleRightButton.setOnClickListener(listener);
		iv_editCourse.setOnClickListener(listener);
		// 长按空白处显示添加课程
		frameContent.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(rl_frog.getVisibility() == View.GONE){
					rl_frog.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});
		rl_frog.setOnClickListener(listener);
		add_courseOneBt.setOnClickListener(listener);
		add_courseManyBt.setOnClickListener(listener);
		linear_pending.setOnClickListener(listener);
		linear_help.setOnClickListener(listener);
		rl_help.setOnClickListener(listener);
		bt_one_edit.setOnClickListener(listener);
		bt_one_shy.setOnClickListener(listener);
		bt_one_qingj.setOnClickListener(listener);
		bt_one_del.setOnClickListener(listener);
		bt_one_kaoq.setOnClickListener(listener);
		bt_one_cancel.setOnClickListener(listener);
		bt_many_edit.setOnClickListener(listener);
		bt_many_shy.setOnClickListener(listener);
		bt_many_kaoq.setOnClickListener(listener);
		bt_many_cancel.setOnClickListener(listener);
		much_studentRl.setOnClickListener(listener);
		// 第0项为全部学生，其余为单个学生
		much_studentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				MuchStudentAdapter.ViewHolder holder = (MuchStudentAdapter.ViewHolder) itemView.getTag();
				// Row 0 sends the whole student list with course_ident "much". Other rows send
				// stuData[position-1] with "one". The panel is hidden after either choice.
				if(position==0){
					holder.much_stu_name.setTextColor(Color.parseColor("#ff9600"));
					Intent intent = new Intent(getActivity(), MuchPostPoneAct.class);
					intent.putExtra("stuInfo", (Serializable) stuData);
					intent.putExtra("changecourse", clickCourse);
					intent.putExtra("course_ident", "much");
					startActivity(intent);
				}else{
					holder.much_stu_name.setTextColor(Color.parseColor("#ff9600"));
					StudentData stu = stuData.get(position-1);
					Intent intent = new Intent(getActivity(), MuchPostPoneAct.class);
					intent.putExtra("stuInfo", stu);
					intent.putExtra("changecourse", clickCourse);
					intent.putExtra("course_ident", "one");
					startActivity(intent);
				}
				much_studentRl.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The permission-gated cases look through orgInfoList for entries whose id equals
	 * clickCourse's orgId. If the list is empty, for example before the organization reply
	 * arrives, or nothing matches, nothing happens and the panel stays open. Each matching entry
	 * runs the action once more.
	 */
	class CourselistListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.much_studentRl:
				much_studentRl.setVisibility(View.GONE);
				break;
			case R.id.add_courseOneBt:
				//单节添加
				Intent intent_addOne = new Intent(getActivity(), AddCourseActivity.class);
				startActivity(intent_addOne);
				rl_frog.setVisibility(View.GONE);
				break;
			case R.id.add_courseManyBt:
				//多节添加
				Intent intent_addMuch = new Intent(getActivity(), AddCourseManyAct.class);
				startActivity(intent_addMuch);
				rl_frog.setVisibility(View.GONE);
				break;
			case R.id.rl_frog:
				if(rl_frog.getVisibility() == View.VISIBLE){
					rl_frog.setVisibility(View.GONE);
				}
				
				break;
			case R.id.iv_editCourse_1:
				// 跳转到修改一周课程页面
				intent.setClass(getActivity(), EditCourseActivity.class);
				intent.putExtra("addweek", addWeek);
				startActivity(intent);
				break;
			
			case R.id.linear_help:
				rl_help.setVisibility(View.VISIBLE);
				break;
			case R.id.linear_pending:
				Intent intent_pend = new Intent(getActivity(), PendingListActivity.class);
				startActivity(intent_pend);
				break;
			case R.id.titleRightButton_1:
				intent.setClass(getActivity(), KeBiaoActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_one_edit:// 修改
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){
								
								int sign = clickCourse.getSign();
								// Courses with sign 2 open PendingChangeCourse; all others open
								// ChangeCourseActivity.
								if(sign==2){
									startActivityClass(PendingChangeCourse.class);
								}else{
									startActivityClass(ChangeCourseActivity.class);
								}
								rl_courseEdit.setVisibility(View.GONE);
							}else{
								rl_courseEdit.setVisibility(View.GONE);
								Utils.toast(getActivity(), "请开通编辑课程权限");
							}
						}
					}
				}
				
				break;
			case R.id.bt_one_shy:// 顺延
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){
								startActivityClass(PostPoneActivity.class);
								rl_courseEdit.setVisibility(View.GONE);
							}else{
								rl_courseEdit.setVisibility(View.GONE);
								Utils.toast(getActivity(), "请开通编辑课程权限");
							}
						}
					}
				}
				
				break;
			case R.id.bt_one_qingj:// 请假
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){
								startActivityClass(PendingActivity.class);
								rl_courseEdit.setVisibility(View.GONE);
							}else{
								Utils.toast(getActivity(), "请开通编辑课程权限");
								rl_courseEdit.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			case R.id.bt_one_del:// 删除
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){
								startActivityClass(DeleteCourseActivity.class);
								rl_courseEdit.setVisibility(View.GONE);
							}else{
								rl_courseEdit.setVisibility(View.GONE);
								Utils.toast(getActivity(), "请开通编辑课程权限");
							}
						}
					}
				}
				break;
			case R.id.bt_one_kaoq:// 考勤
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							// Single-course attendance checks the organization's attendance
							// permission, not the edit permission.
							if(orgInfoList.get(z).isAttendance()){
								
								int status = clickCourse.getStatus();
								// Status 1 or 8 shows "already taken". Status 7, 2 or 4 goes
								// through the time window. Any other status does nothing and
								// leaves the panel open.
								if(status != 1 && status != 8){
									if(status == 7 || status == 2 || status == 4){
										// Example with tea_before 1800 and tea_after 600 around
										// start T: before T-1800 is too early; strictly between
										// T-1800 and T+600 opens the dialog; after T+600 is too
										// late. A nowTime exactly at either bound matches no
										// branch, so the panel simply closes.
										if(nowTime < (clickCourse.getTimeBegin()-tea_before)){
											Utils.createDialog(getActivity(), "考勤提示",
													"未到考勤时间不能进行考勤（上课时间前半小时可以考勤）");
										}else if(nowTime > (clickCourse.getTimeBegin()-tea_before) && nowTime < (clickCourse.getTimeBegin()+tea_after)){
											
											// A new dialog is built on each tap, starting with
											// "attend" (state 0) selected.
											checkDialog = new Dialog(getActivity(), R.style.zhaopeixun_dialog);
											LayoutInflater inflater = LayoutInflater.from(getActivity());
											View view = inflater.inflate(R.layout.checkwork_dialog, null);
											final RoundImageView check_dialog_stuHeadIv = (RoundImageView) view.findViewById(R.id.check_dialog_stuHeadIv);
											Button check_dialog_closeBt = (Button) view.findViewById(R.id.check_dialog_closeBt);
											Button check_dialog_confirmBt = (Button) view.findViewById(R.id.check_dialog_confirmBt);
											TextView check_dialog_stuNameTv = (TextView) view.findViewById(R.id.check_dialog_stuNameTv);
											final LinearLayout check_dialog_attendLL = (LinearLayout) view.findViewById(R.id.check_dialog_attendLL);
											final LinearLayout check_dialog_absentLL = (LinearLayout) view.findViewById(R.id.check_dialog_absentLL);
											final LinearLayout check_dialog_leaveLL = (LinearLayout) view.findViewById(R.id.check_dialog_leaveLL);
											
											//默认为出勤状态
											check_dialog_attendLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
											checkState = 0;
											checkMap.put("checkwork_type", checkState);
											
											String stuHead = clickCourse.getStudentIconURL();
											if(StringUtils.isNotBlank(stuHead)){
												Picasso.with(getActivity()).load(stuHead).placeholder(R.drawable.head_failed)
												.error(R.drawable.head_failed).into(check_dialog_stuHeadIv);
											}
											
											check_dialog_stuNameTv.setText("" + clickCourse.getStudentName());
											check_dialog_attendLL.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													check_dialog_attendLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
													check_dialog_absentLL.setBackgroundColor(Color.parseColor("#ffffff"));
													check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#ffffff"));
													
													checkState = 0;
													checkMap.put("checkwork_type", checkState);
													notMap.put("checkwork_type", 2);
												}
											});
											
											check_dialog_absentLL.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													check_dialog_attendLL.setBackgroundColor(Color.parseColor("#ffffff"));
													check_dialog_absentLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
													check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#ffffff"));
													checkState = 1;
													checkMap.put("checkwork_type", checkState);
													notMap.put("checkwork_type", 4);
												}
											});
											check_dialog_leaveLL.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													check_dialog_attendLL.setBackgroundColor(Color.parseColor("#ffffff"));
													check_dialog_absentLL.setBackgroundColor(Color.parseColor("#ffffff"));
													check_dialog_leaveLL.setBackgroundColor(Color.parseColor("#dfdfdf"));
													checkState = 2;
													checkMap.put("checkwork_type", checkState);
													notMap.put("checkwork_type", 1);
												}
											});
											check_dialog_confirmBt.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// Builds the attendance task and posts checkMap.
													// That task's beforeTask closes this dialog.
													initCheckworkTask();
													asynTask.execute(checkMap);
												}
											});
											check_dialog_closeBt.setOnClickListener(new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													checkDialog.dismiss();
												}
											});
											
											checkDialog.setContentView(view);
											Window winDialog = checkDialog.getWindow();
											LayoutParams lp = winDialog.getAttributes();
											winDialog.setGravity(Gravity.CENTER);
											lp.width = LayoutParams.FILL_PARENT;
											lp.height = LayoutParams.FILL_PARENT;
											winDialog.setAttributes(lp);
											checkDialog.setCanceledOnTouchOutside(true);
											checkDialog.show();
										}else if(nowTime > (clickCourse.getTimeBegin()+tea_after)){
											// 新的弹框提示 考勤时间已过，不能进行考勤
											Utils.createDialog(getActivity(), "考勤提示",
													"考勤时间已过，不能进行考勤");
										}
										rl_courseEdit.setVisibility(View.GONE);
									}
								}else{
									// 新的弹框提示 本节课已考勤
									Utils.createDialog(getActivity(), "考勤提示",
											"本节课已考勤");
								}
								
							}else{
								rl_courseEdit.setVisibility(View.GONE);
								Utils.toast(getActivity(), "请开通考勤权限");
							}
						}
					}
				}
				
				break;

			case R.id.bt_one_cancel:// 取消
				rl_courseEdit.setVisibility(View.GONE);
				break;
			case R.id.bt_many_edit: // 多节课程表修改
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){
								Intent intent_much = new Intent(getActivity(),EditManyCourseAct.class);
								intent_much.putExtra("courseInfo", clickCourse);
								startActivity(intent_much);
								rl_courseEdit1.setVisibility(View.GONE);
							}else{
								Utils.toast(getActivity(), "请开通编辑课程权限");
								rl_courseEdit1.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			case R.id.bt_many_shy: // 多节课程表顺延
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){
								// Needs stuData filled by the long-press student request; an empty
								// list gives a toast and leaves the panel open.
								if(stuData.size()>0){
									MuchStudentAdapter adapter = new MuchStudentAdapter(stuData);
									much_studentLv.setAdapter(adapter);
									rl_courseEdit1.setVisibility(View.GONE);
									much_studentRl.setVisibility(View.VISIBLE);
									
								}else{
									Utils.toast(getActivity(), "没有学生！");
								}
							}else{
								Utils.toast(getActivity(), "请开通编辑课程权限");
								rl_courseEdit1.setVisibility(View.GONE);
							}
						}
					}
				}
				break;
			case R.id.bt_many_kaoq: // 多节课程表考勤
				if(orgInfoList.size()>0){
					for (int z = 0; z < orgInfoList.size(); z++) {
						if(orgInfoList.get(z).getId()==clickCourse.getOrgId()){
							if(orgInfoList.get(z).isOperatable()){

								// Uses the same boundaries as single attendance, with strict
								// comparisons. Inside the window it opens CheckWorkAct for the
								// schedule instead of a dialog.
								if(nowTime < (clickCourse.getTimeBegin()-tea_before)){
									Utils.toast(getActivity(), getResources().getString(R.string.attendance_prompt2));
								}else if(nowTime > (clickCourse.getTimeBegin()-tea_before) && nowTime < (clickCourse.getTimeBegin()+tea_after)){
									
									//开始考勤
									Intent intent_kq = new Intent(getActivity(),CheckWorkAct.class);
									intent_kq.putExtra("userUuid", userUuid);
									intent_kq.putExtra("scheduleUuid", clickCourse.getScheduleUuid());
									startActivity(intent_kq);
								}else if(nowTime > (clickCourse.getTimeBegin()+tea_after)){
									Utils.toast(getActivity(), getResources().getString(R.string.attendance_prompt3));
								}
								rl_courseEdit1.setVisibility(View.GONE);
							}else{
								Utils.toast(getActivity(), "请开通编辑课程权限");
								rl_courseEdit1.setVisibility(View.GONE);
							}
						}
					}
				}
				
				break;
			
			case R.id.bt_many_cancel: // 多节课程表取消
				rl_courseEdit1.setVisibility(View.GONE);
				break;
			case R.id.rl_help: // 帮助
				// Closing the help overlay also saves showHelp plus one, just as onStop does.
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("showHelp", showHelp + 1);
				editor.commit();
				rl_help.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}}
		
	

	/**
	 * Blank reply gives a connection-error toast. code 1 posts message 3 to handler. Other codes
	 * toast the code itself. Parse errors are only printed.
	 */
	private void initCheckworkTask(){
		asynTask = new NetAsynTask("attendance_ident","https://www.course-server.example:8902/AppSvr/Attendance/",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				if(checkDialog.isShowing()){
					checkDialog.dismiss();
				}
			}
			
			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					Utils.toast(getActivity(), "服务器连接错误");
				}else{
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if(code==1){
							handler.sendEmptyMessage(3);
						}else{
							Utils.toast(getActivity(), code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Full-screen dialog whose image follows the state: 0 attend, 1 absent, 2 leave; any other
	 * state shows no image. Tapping the image closes it, and handler closes it after 3 s.
	 */
	private void showCheckDialogSuccess(int checkState){
		checkDialogSuccess = new Dialog(getActivity(), R.style.zhaopeixun_dialog);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.checkwork_dialog_success, null);
		ImageView check_dialog_successIv = (ImageView) view.findViewById(R.id.check_dialog_successIv);
		
		if(checkState==0){
			check_dialog_successIv.setImageResource(R.drawable.check_attendance_success);
		}else if(checkState==1){
			check_dialog_successIv.setImageResource(R.drawable.check_absenteeism_success);
		}else if(checkState==2){
			check_dialog_successIv.setImageResource(R.drawable.check_leave_success);
		}
		check_dialog_successIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkDialogSuccess.dismiss();
			}
		});
		
		checkDialogSuccess.setContentView(view);
		Window winDialog = checkDialogSuccess.getWindow();
		LayoutParams lp = winDialog.getAttributes();
		winDialog.setGravity(Gravity.CENTER);
		lp.width = LayoutParams.FILL_PARENT;
		lp.height = LayoutParams.FILL_PARENT;
		winDialog.setAttributes(lp);
		checkDialogSuccess.setCanceledOnTouchOutside(true);
		checkDialogSuccess.show();
	}
	private void initCheckworkNotfiyTask(){
		// Replaces asynTask like the other builders, but both callbacks are empty, so the reply is
		// ignored.
		asynTask = new NetAsynTask("attendance_notfiy_ident","https://www.course-server.example/weChat/attendancePush",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				
			}
			
			@Override
			public void afterTask(String result) {
				
			}
		});
	}
	
	/**
	 * Sends clickCourse under the "changecourse" key that every single-course screen opened from
	 * the panel receives.
	 */
	public void startActivityClass(Class<?> cls){
		Intent intent = new Intent(getActivity(), cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("changecourse", clickCourse);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	private void findOrgInfo(){
		Map<String, Object> orgMap = new HashMap<String, Object>();
		orgMap.put("clientType", "2");
		orgMap.put("userUuid", userUuid);
		
		initOrgTask();
		asynTask.execute(orgMap);
	}
	
	private void initOrgTask(){
		// Parses the "organizations" string as a JSON array and appends one OrgInfoBean per entry.
		// The list is never cleared here, so repeated calls add duplicates. A non-1 code shows a
		// toast and a blank reply is ignored.
		asynTask = new NetAsynTask("My_Organizations","https://www.course-server.example:8902/AppSvr/MyOrganizations/",new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				
			}
			
			@Override
			public void afterTask(String result) {
				if(!StringUtils.isBlank(result)){
					try {
						JSONObject data = new JSONObject(result);
						int code = data.getInt("code");
						if(code==1){
							String orgString = data.getString("organizations");
							JSONArray orgArray = new JSONArray(orgString);
							for (int i = 0; i < orgArray.length(); i++) {
								JSONObject org = orgArray.getJSONObject(i);
								int id = org.getInt("id");
								boolean operatable = org.getBoolean("operatable");
								boolean attendance = org.getBoolean("attendance");
								OrgInfoBean orgInfoBean = new OrgInfoBean();
								orgInfoBean.setId(id);
								orgInfoBean.setOperatable(operatable);
								orgInfoBean.setAttendance(attendance);
								orgInfoList.add(orgInfoBean);
							}
						}else{
							Utils.toast(YzApplication.getApplication(),code);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	private void initCourseStudents(){
		// Parses the reply with Gson into StudentMuchInfo. On success it replaces stuData with the
		// returned list and shows the multi-course panel; otherwise it shows a toast. Exceptions
		// only print their message, and the progress dialog closes in finally.
		asynTask = new NetAsynTask("muchcourse_stu_ident", "https://www.course-server.example/app/schedule/getStudentList", new NetAsynTask.NetTaskCallback() {
			
			@Override
			public void beforeTask() {
				if (dialog != null) {
					dialog.show(); 
				}
			}
			
			@Override
			public void afterTask(String result) {
				if(StringUtils.isBlank(result)){
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}else{
					try {
						Gson gson = new Gson();
						StudentMuchInfo studentInfo = gson.fromJson(result, StudentMuchInfo.class);
						// The old list is cleared before the success check. A failed reply
						// therefore leaves no students, and the multi postpone button then reports
						// "no students".
						if(stuData.size()>0){
							stuData.clear();
						}
						if(studentInfo.isSuccess()){
							stuData = studentInfo.getData();
							rl_courseEdit1.setVisibility(View.VISIBLE);
						}else{
							Utils.toast(getActivity(), "该课程没有学生无法操作！");
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
					} finally { 
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}
			}
		});
	}
	/**
	 * Implements MainActivity.courseContent. The button's RelativeLayout margins from createCourse
	 * fix its place inside courseContent.
	 */
	@Override
	public void setCourseContent(int week, int firstCourseNum,
			int lastCourseNum, Course c, int position) {

		Button course = createCourse(week, firstCourseNum, lastCourseNum, c,
				position);
		
		courseContent.addView(course);
		
	}

	/**
	 * Uses the default time zone and locale, with a new formatter on each call, so the result is
	 * "yyyy-MM-dd" for local time.
	 */
	public String getDate(long millsTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millsTime);
		return formatter.format(calendar.getTime());
	}

	/**
	 * 显示课程
	 */
	public void showTime() {
		// Adds buttons without clearing first. Callers that redraw must remove the old views
		// beforehand, as the week reply does.
		ShowCourse();
	}
	/**
	 * Eight header cells, one per entry in weeks. Cell 0 sits above the time column.
	 */
	private class WeekAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return weeks.length;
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
		public View getView(
				 int position,
				final View convertView,
				  ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getActivity(), R.layout.weekstyle, null);
				holder.week = (TextView) view.findViewById(R.id.weekly);
				holder.day = (TextView) view.findViewById(R.id.day);
				holder.bluehengtiao = (ImageView) view
						.findViewById(R.id.bluehengtiao);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.week.setText(weeks[position]);
			holder.day.setText(days[position]); 
			
			String currentDay = DateUtil.formatTimeToDateString(
					currentTimeMillis / 1000, "MM-dd");
			// Highlights a cell only when it is today's weekday and its date equals today's MM-dd.
			// Other week pages, which hold different dates, never highlight a cell.
			if (position == weekDay
					&& (days[position].equals(currentDay))) {
				holder.bluehengtiao.setVisibility(View.VISIBLE);
			} else {
				holder.bluehengtiao.setVisibility(View.INVISIBLE);
			}
			
			if(position == weekDay
					&& (days[position].equals(currentDay))){
				//设置文字颜色
				holder.week
				.setTextColor(position == weekDay ? getResources()
						.getColor(R.color.orange) : getResources().getColor(
						R.color.graydeep));
				holder.day
				.setTextColor(position == weekDay ? getResources()
						.getColor(R.color.orange) : getResources().getColor(
						R.color.graydeep));
			}else{
				holder.bluehengtiao.setVisibility(View.INVISIBLE);
				holder.week.setTextColor(getResources().getColor(R.color.graydeep));
				holder.day.setTextColor(getResources().getColor(R.color.graydeep));
			}
			
			holder.week
			.setText(weeks[position]);
			
			return view;
		}
	}

	public static class ViewHolder {
		TextView week, day;
		ImageView bluehengtiao;
	}

	/**
	 * 根据日期字符串获取星期（周一为1，周日为7）
	 */
	private int getWeek(String pTime) {
		int week = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			week = 7;
			break;
		case 2:
			week = 1;
			break;
		case 3:
			week = 2;
			break;
		case 4:
			week = 3;
			break;
		case 5:
			week = 4;
			break;
		case 6:
			week = 5;
			break;
		case 7:
			week = 6;
			break;
		}
		return week;
	}
	
	public int formatTime(int time){
		// Takes the hour of a seconds timestamp and converts it to a slot with getJsTime; for
		// example 14:30 gives "14" and slot 8.
		String jsSub = DateUtil.formatTimeToDateString(time, "HH:mm").substring(0, 2);
		return getJsTime(jsSub);
	}
	public int formatTimeMinute(int time){
		// Characters 3..4 of "HH:mm" are the minutes, 0..59.
		String subTime = DateUtil.formatTimeToDateString(time, "HH:mm").substring(3, 5);
		return Integer.parseInt(subTime);
	}
	public int subDate(String str){
		// Characters 3..4 of "MM-dd" are the day of month; "07" becomes 7.
		String beginSub = str.substring(3, 5);
		return Integer.valueOf(beginSub);
	}
	public int getCourseDate(int beginDate){
		// Matches by day of month only. Seven consecutive dates never repeat a day number, so at
		// most one branch matches. Needs days to be filled by showCourseLayout before the week
		// reply arrives; a date outside the week returns 0.
		int newMonDate = subDate(days[1]);
		int newTusDate = subDate(days[2]);
		int newWenDate = subDate(days[3]);
		int newThurDate = subDate(days[4]);
		int newFriDate = subDate(days[5]);
		int newSatDate = subDate(days[6]);
		int newSunDate = subDate(days[7]);
		
		int courseDate=0;
		if (newMonDate == beginDate) {
			courseDate = 2;
		}else if(newTusDate == beginDate){
			courseDate = 3;
		}else if(newWenDate == beginDate){
			courseDate = 4;
		}
		else if(newThurDate == beginDate){
			courseDate = 5;
		}
		else if(newFriDate == beginDate){
			courseDate = 6;
		}
		else if(newSatDate == beginDate){
			courseDate = 7;
		}
		else if(newSunDate == beginDate){
			courseDate = 8;
		}
		return courseDate;
	}
	public int getJsTime(String startTime) {
		int jsTime = 0;
		// With a two-character argument, "07".endsWith(s) is true only when s equals "07". Hours
		// 07..22 map to slots 1..16, and any other hour gives 0.
		if("07".endsWith(startTime)){
			jsTime = 1;
		}
		else if ("08".endsWith(startTime)) {
			jsTime = 2;
		}

		else if ("09".endsWith(startTime)) {
			jsTime =  3;
		}
		else if ("10".endsWith(startTime)) {
			jsTime = 4;
		}
		else if ("11".endsWith(startTime)) {
			jsTime = 5;
		}
		else if ("12".endsWith(startTime)) {
			jsTime =  6;
		
		}else if ("13".endsWith(startTime)) {
			jsTime =  7;
		}
		else if ("14".endsWith(startTime)) {
			jsTime = 8;
		}
		else if ("15".endsWith(startTime)) {
			jsTime = 9;
		}
		else if ("16".endsWith(startTime)) {
			jsTime =  10;
		}
		else if ("17".endsWith(startTime)) {
			jsTime =  11;
		}
		else if ("18".endsWith(startTime)) {
			jsTime =  12;
		
		}
		else if ("19".endsWith(startTime)) {
			jsTime =  13;
		}
		else if ("20".endsWith(startTime)) {
			jsTime = 14;
		}
		else if ("21".endsWith(startTime)) {
			jsTime = 15;
		}
		else if ("22".endsWith(startTime)) {
			jsTime =  16;
		}
		return jsTime;
	}


	/** 设置可见 */
	public void setImageViewVisible(int currentTimeInt) {
		// Values 1..14 colour the matching timeline line; any other value changes nothing. Lines
		// coloured earlier are never reset.
		if(currentTimeInt == 1){
			iv_line1.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 2){
			iv_line2.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 3){
			iv_line3.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 4){
			iv_line4.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 5){
			iv_line5.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 6){
			iv_line6.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 7){
			iv_line7.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 8){
			iv_line8.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 9){
			iv_line9.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 10){
			iv_line10.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 11){
			iv_line11.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 12){
			iv_line12.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 13){
			iv_line13.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}else if(currentTimeInt == 14){
			iv_line14.setBackgroundColor(getResources().getColor(R.color.bg_blue));
		}
		
		}
	
	
	
	/**
	 * Inflates the two-row popup and keeps its row views in fields. The popup is focusable and
	 * closes on outside touch, and dismissing it also hides the rl_frog layer.
	 */
	public void showNumberList(View v){
		View contentView = View.inflate(getActivity(), 
				R.layout.listview_item, null);
		
		rl_one = (RelativeLayout) contentView.findViewById(R.id.rl_one);
		rl_two = (RelativeLayout) contentView.findViewById(R.id.rl_two);
		tv_one_courseName = (TextView) contentView.findViewById(R.id.tv_one_courseName);
		tv_one_personName = (TextView) contentView.findViewById(R.id.tv_one_personName);
		tv_two_courseName = (TextView) contentView.findViewById(R.id.tv_two_courseName);
		tv_two_personName = (TextView) contentView.findViewById(R.id.tv_two_personName);
		
		int popWid = (int) getResources().getDimension(R.dimen.popWid);
		int popHight = (int) getResources().getDimension(R.dimen.popHight);
		
		pw = new PopupWindow(contentView, popWid, popHight);
		
		pw.setFocusable(true);
		pw.setOutsideTouchable(true);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rl_frog.setVisibility(View.GONE);
			}
		});
		  //这个是为了点击"返回Back"也能使其消失，并且并不会影响你的背景
		pw.setBackgroundDrawable(new BitmapDrawable());     
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
		
	} 
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}
	@Override
	public void onPause() {
		super.onPause();
		
		VdsAgent.onFragmentPause(this);
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
	
	/**
	 * Lists the students of a multi-student course, with a fixed "all students" row first.
	 */
	class MuchStudentAdapter extends BaseAdapter{

		private List<StudentData> stuData;
		
		private LayoutInflater inflater;
		
		public MuchStudentAdapter(List<StudentData> stuData){
			this.stuData = stuData;
			inflater = LayoutInflater.from(getActivity());
		}
		
		@Override
		public int getCount() {
			// One extra row for "all students"; for example 3 students give 4 rows.
			return stuData.size()+1;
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
			ViewHolder holder = null;
			
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.much_student_name_item, null);
				holder.much_stu_name = (TextView) convertView.findViewById(R.id.much_stu_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			if(position==0){
				holder.much_stu_name.setText("全部学生");
			}else{
				// position-1 skips the leading "all students" row.
				StudentData student = stuData.get(position-1);
				holder.much_stu_name.setText(""+student.getName());
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView much_stu_name;
		}
	}
}
