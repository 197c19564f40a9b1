/*
 * Lets a teacher book a one-to-one lesson in a fixed order: organization, a student filtered by
 * typed name or pinyin, one of that student's purchased course records, a start date and time, a
 * repeat frequency and a classroom, and then submit. Each tap handler refuses with a toast until
 * the earlier choices are set, because every request needs the organization id, student uuid,
 * course or start time gathered before it. NetAsynTask callbacks parse JSON into the shared lists
 * orgList, studentList, courseList and classRoomList, and most of them then post a message to the
 * handler, which opens the matching dropdown or enables the student filter. A tap in a dropdown
 * writes the choice back into the activity's fields, and comitCourse reads those fields. On a
 * successful submit the activity finishes.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.norratec.zxzmteacher.entity.OrgInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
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

public class AddCourseActivity extends Activity implements View.OnClickListener {
    /**
     * Suggestion list under the student field; its adapter shows stuTempList, the students whose
     * name or pinyin contains the typed text.
     */
    private MyListView add_stuLv;
    /**
     * Every student of the chosen organization as parsed from the server. stuTempList is the
     * filtered subset that StuNameAdapter holds, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<StudentDetails> studentList = new ArrayList<StudentDetails>();
    private List<StudentDetails> stuTempList = new ArrayList<StudentDetails>();
    private StuNameAdapter stuAdapter;

    /**
     * Uuid of the chosen student; null or empty means none is chosen, and that blocks the course,
     * time and classroom steps.
     */
    private String studentUuid;
    private String mStudentName;
    private String mCourseName;
    private String mTeacherName;

    private EditText stuName_Et;
    private EditText et_RowLesson;
    private EditText et_Remarks;
    // 所属机构
    private List<OrgInfo> orgList = new ArrayList<OrgInfo>();
    private String orgName;
    /**
     * -1 means no usable organization is chosen. Only an organization whose operatable flag is
     * true can set a real id here.
     */
    private int orgId = -1;
    private String userUuid;
    // 课程
    private List<Course> courseList = new ArrayList<Course>();
    /**
     * The chosen course record. Confirm requires it to be non-null because comitCourse reads its
     * price, and the time confirm button needs it to compute endTime from its class length.
     */
    private Course messageCourse;
    private List<Course> classRoomList = new ArrayList<Course>();
    private LinearLayout ll_classWeek;
    //储值id
    private int shoppingCourseRecordId;
    // handler
    private Handler handler;
    private NetAsynTask asynTask;
    private NetAsynTask orgAsynTask;
    private NetAsynTask studentAsynTask;
    /**
     * Shared by the course list, course info, classroom and submit requests; each init method
     * assigns a new task here just before execute is called on it.
     */
    private NetAsynTask coursesAsynTask;
    private ProgressDialog dialog;
    /**
     * Fractional price of the chosen course, copied from Course.getCostf when a course is picked
     * and sent as the cost parameter.
     */
    private double cost;

    private TextView titleText;// 界面标题
    private Button backButton;// 返回键
    private TextView tv_OrgName;
    private TextView tv_CourseName;
    private TextView tv_ClassTime;
    private TextView tv_EveryWeek;
    private TextView tv_DoubleWeek;
    private TextView tv_EveryDay;
    private TextView tv_Classroom;
    private TextView tv_CourseMessage;
    private TextView tv_Confirm;
    private RelativeLayout rl_OrgName;
    private RelativeLayout rl_StudentName;
    private RelativeLayout rl_CourseName;
    private RelativeLayout rl_Classroom;
    private ImageView iv_editCourse;
    // 日期选择
    private DatePicker date_picker;
    private TimePicker time_picker;
    private LinearLayout date_selectLL;
    private Button time_confirmBt;
    private Button time_cancelBt;
    /**
     * Repeat frequency sent as whichweek: 1 every week, 2 every day, 3 every other week. 0 means
     * none, and that blocks submitting.
     */
    private int whichWeek;
    private boolean isSelectEveryWeek;
    private boolean isSelectDoubleWeek;
    private boolean isSelectEveryDay;
    private String mWeekName;
    /**
     * Selected and unselected icons for the three frequency toggles; initData gives them bounds so
     * setCompoundDrawables can draw them.
     */
    private Drawable mDrawableNormal;
    private Drawable mDrawableGray;
    // 时间选择器的分钟间隔
    private static final int TIME_PICKER_INTERVAL = 5;
    /**
     * 0 means no classroom is chosen or an occupied one was picked. Submit does not check it, so
     * it can be sent as 0.
     */
    private int classRoomId;
    /**
     * Mirrors the operatable flag of the organization last picked in the organization dropdown.
     */
    private boolean operatable;

    private Calendar mCalendar = Calendar.getInstance();
    /**
     * mMonth holds the zero-based Calendar month while the pickers are pre-filled, and the
     * one-based month after the time confirm button is pressed.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private String mDateTime;
    private int mCourseId;
    /**
     * Lesson start and end in milliseconds since the epoch. startTime 0 means no time is chosen
     * yet, which blocks the classroom step and submit.
     */
    private long startTime;
    private long endTime;
    private String classRoom;
    private SharedPreferences sp;
    private PopupWindow mPopupWindow;
    /**
     * Milliseconds in one minute; the course's class length is multiplied by this, so that length
     * is treated as minutes.
     */
    private final long ONE = 60 * 1000L;
    // 防止时间选择器矫正分钟时重复触发
    private boolean mIgnoreEvent = false;

    /**
     * Views must be bound before initData writes the title and before initEvent attaches
     * listeners. refresh calls this again with a null bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 默认隐藏软键盘
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // 初始化布局
        initView();
        // 加载数据
        initData();
        // 为控件添加监听事件
        initEvent();
    }

    private void initView() {
        // Binds every view field. refresh runs this again, which rebinds the fields to a newly
        // inflated layout.
        setContentView(R.layout.activity_addcourse);

        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);
        tv_OrgName = (TextView) findViewById(R.id.tv_OrgName);
        rl_OrgName = (RelativeLayout) findViewById(R.id.rl_OrgName);
        stuName_Et = (EditText) findViewById(R.id.stuName_Et);
        rl_StudentName = (RelativeLayout) findViewById(R.id.rl_StudentName);
        rl_CourseName = (RelativeLayout) findViewById(R.id.rl_CourseName);
        tv_CourseName = (TextView) findViewById(R.id.tv_CourseName);
        tv_ClassTime = (TextView) findViewById(R.id.tv_ClassTime);
        tv_EveryWeek = (TextView) findViewById(R.id.tv_EveryWeek);
        tv_DoubleWeek = (TextView) findViewById(R.id.tv_DoubleWeek);
        tv_EveryDay = (TextView) findViewById(R.id.tv_EveryDay);
        tv_Classroom = (TextView) findViewById(R.id.tv_Classroom);
        tv_CourseMessage = (TextView) findViewById(R.id.tv_CourseMessage);
        et_RowLesson = (EditText) findViewById(R.id.et_RowLesson);
        rl_Classroom = (RelativeLayout) findViewById(R.id.rl_Classroom);
        tv_Confirm = (TextView) findViewById(R.id.tv_Confirm);
        et_Remarks = (EditText) findViewById(R.id.et_Remarks);
        // 日期选择
        date_selectLL = (LinearLayout) findViewById(R.id.date_selectLL);
        date_picker = (DatePicker) findViewById(R.id.date_picker);
        time_picker = (TimePicker) findViewById(R.id.time_picker);
        time_confirmBt = (Button) findViewById(R.id.time_confirmBt);
        time_cancelBt = (Button) findViewById(R.id.time_cancelBt);
        add_stuLv = (MyListView) findViewById(R.id.add_stuLv);

        // The student field stays read-only until the student list arrives; handler message 4
        // makes it editable and attaches the filter watcher.
        stuName_Et.setFocusable(false);
        stuName_Et.setFocusableInTouchMode(false);
        stuName_Et.setHint("请选择机构");
        time_picker.setIs24HourView(true);

        // The null check keeps a single ProgressDialog across refresh, which runs initView again.
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("请稍等..");
            dialog.setCanceledOnTouchOutside(false);
        }
        // The adapter keeps a reference to stuTempList itself, so the text watcher only has to
        // refill that list and call notifyDataSetChanged.
        stuAdapter = new StuNameAdapter(stuTempList);
        add_stuLv.setAdapter(stuAdapter);
    }

    private void initEvent() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rl_OrgName.setOnClickListener(this);
        rl_CourseName.setOnClickListener(this);
        tv_ClassTime.setOnClickListener(this);
        tv_EveryWeek.setOnClickListener(this);
        tv_DoubleWeek.setOnClickListener(this);
        tv_EveryDay.setOnClickListener(this);
        rl_Classroom.setOnClickListener(this);
        tv_Confirm.setOnClickListener(this);
        time_confirmBt.setOnClickListener(this);
        time_cancelBt.setOnClickListener(this);
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Snaps the minute to a multiple of TIME_PICKER_INTERVAL. A minute one past a
                // multiple counts as a step upward and goes to the next multiple; any other minute
                // goes down. So moving from 10 to 11 gives 15, and moving from 15 to 14 gives 10.
                if (!mIgnoreEvent && (minute % TIME_PICKER_INTERVAL != 0)) {
                    int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                    minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                    // Rounding up from 56 reaches 60, so the minute wraps to 0 and the hour goes
                    // up by one.
                    if (minute == 60) {
                        minute = 0;
                        hourOfDay += 1;
                    }
                    // setCurrentHour and setCurrentMinute fire this listener again. The flag makes
                    // those nested calls skip the rounding, and it is cleared once both values are
                    // set.
                    mIgnoreEvent = true;
                    view.setCurrentHour(hourOfDay);
                    view.setCurrentMinute(minute);
                    mIgnoreEvent = false;
                }
            }
        });

        add_stuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index stuTempList, the filtered list the adapter shows, not the full
                // studentList.
                studentUuid = stuTempList.get(position).getUuid();
                mStudentName = stuTempList.get(position).getName();
                stuName_Et.setText(mStudentName);
                // Hiding comes after setText because setText runs the text watcher, and the
                // watcher makes the list visible for any non-empty text.
                add_stuLv.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        titleText.setText("新增排课");
        // setCompoundDrawables draws a drawable at its own bounds, so each icon gets bounds from
        // its minimum size here; without them the icons would have zero size.
        mDrawableNormal = getResources().getDrawable(R.drawable.selectbutton_normal);
        mDrawableNormal.setBounds(0, 0, mDrawableNormal.getMinimumWidth(), mDrawableNormal.getMinimumHeight());
        mDrawableGray = getResources().getDrawable(R.drawable.selectbutton_gray);
        mDrawableGray.setBounds(0, 0, mDrawableGray.getMinimumWidth(), mDrawableGray.getMinimumHeight());
        //获取保存的老师uuid
        sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Teacher uuid and name are read from the userInfo preferences; each defaults to an empty
        // string when absent, and an empty uuid blocks submit.
        userUuid = sp.getString("userUuid", "");
        mTeacherName = sp.getString("teacher_name", "");

// 请求网络获取所属机构信息
        getNetOrg();
    }

    @Override
    public void onClick(View v) {
        // Only the organization case fills this list. The course and classroom dropdowns build
        // their own lists in the handler.
        List<String> datas = new ArrayList<String>();
        switch (v.getId()) {
            case R.id.rl_OrgName://所属机构
                // Names are added in orgList order, so the position tapped in the dropdown indexes
                // orgList directly. An empty orgList gives an empty dropdown.
                for (int i = 0; i < orgList.size(); i++) {
                    datas.add(orgList.get(i).getName());
                }
                dropMenu(rl_OrgName, tv_OrgName, datas, 0);
                break;

            case R.id.rl_CourseName://请求网络获取课程信息
                if (orgId == -1) {
                    Toast.makeText(this, "请选择机构名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(studentUuid)) {
                    Toast.makeText(this, "请选择学生名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only starts the request; the course dropdown opens from handler message 0 once
                // the reply has been parsed.
                getCourses(orgId, studentUuid);
                break;

            case R.id.tv_ClassTime://上课日期
                if (orgId == -1) {
                    Toast.makeText(this, "请选择机构名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(studentUuid)) {
                    Toast.makeText(this, "请选择学生名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mCourseName)) {
                    Toast.makeText(this, "请选择课程名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Pre-fills both pickers with the current moment. mMonth here is the zero-based
                // month that DatePicker.init expects.
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                mMinute = mCalendar.get(Calendar.MINUTE);
                int startMinute = 0;
                // Rounds the current minute up to the next multiple of 5, except 56 to 59, which
                // stay at 55 so the hour does not change: 0 stays 0, 7 gives 10, 58 gives 55.
                switch (mMinute) {
                    case 0:
                        startMinute = 0;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        startMinute = 5;
                        break;
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        startMinute = 10;
                        break;
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        startMinute = 15;
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        startMinute = 20;
                        break;
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        startMinute = 25;
                        break;
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                        startMinute = 30;
                        break;
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        startMinute = 35;
                        break;
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                        startMinute = 40;
                        break;
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                        startMinute = 45;
                        break;
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                        startMinute = 50;
                        break;
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 59:
                        startMinute = 55;
                }
                // No date listener is passed; the chosen date is read back only when the confirm
                // button is pressed.
                date_picker.init(mYear, mMonth, mDay, null);
                time_picker.setCurrentHour(mHour);
                // startMinute is always a multiple of 5, so the time listener leaves this minute
                // as it is.
                time_picker.setCurrentMinute(startMinute);
                date_selectLL.setVisibility(View.VISIBLE);
                break;

            // Each frequency toggle sets whichWeek (1 every week, 3 double week, 2 every day),
            // greys the other two icons and clears their flags. Turning one off resets whichWeek
            // to 0, so nothing is submitted as chosen.
            case R.id.tv_EveryWeek://每周
                if (!isSelectEveryWeek) {
                    whichWeek = 1;
                    mWeekName = "每周";
                    isSelectDoubleWeek = false;
                    isSelectEveryDay = false;
                    tv_EveryWeek.setCompoundDrawables(mDrawableNormal, null, null, null);
                    tv_DoubleWeek.setCompoundDrawables(mDrawableGray, null, null, null);
                    tv_EveryDay.setCompoundDrawables(mDrawableGray, null, null, null);
                } else {
                    tv_EveryWeek.setCompoundDrawables(mDrawableGray, null, null, null);
                    whichWeek = 0;
                }
                isSelectEveryWeek = !isSelectEveryWeek;
                break;

            case R.id.tv_DoubleWeek://每双周
                if (!isSelectDoubleWeek) {
                    whichWeek = 3;
                    mWeekName = "双周";
                    isSelectEveryWeek = false;
                    isSelectEveryDay = false;
                    tv_DoubleWeek.setCompoundDrawables(mDrawableNormal, null, null, null);
                    tv_EveryWeek.setCompoundDrawables(mDrawableGray, null, null, null);
                    tv_EveryDay.setCompoundDrawables(mDrawableGray, null, null, null);
                } else {
                    tv_DoubleWeek.setCompoundDrawables(mDrawableGray, null, null, null);
                    whichWeek = 0;
                }
                isSelectDoubleWeek = !isSelectDoubleWeek;
                break;

            case R.id.tv_EveryDay://每天
                if (!isSelectEveryDay) {
                    whichWeek = 2;
                    mWeekName = "每天";
                    isSelectEveryWeek = false;
                    isSelectDoubleWeek = false;
                    tv_EveryDay.setCompoundDrawables(mDrawableNormal, null, null, null);
                    tv_DoubleWeek.setCompoundDrawables(mDrawableGray, null, null, null);
                    tv_EveryWeek.setCompoundDrawables(mDrawableGray, null, null, null);
                } else {
                    tv_EveryDay.setCompoundDrawables(mDrawableGray, null, null, null);
                    whichWeek = 0;
                }
                isSelectEveryDay = !isSelectEveryDay;
                break;

            case R.id.rl_Classroom://请求网络获取教室信息
                if (orgId == -1) {
                    Toast.makeText(this, "请选择机构名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(studentUuid)) {
                    Toast.makeText(this, "请选择学生名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(mCourseName)) {
                    Toast.makeText(this, "请选择课程名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                // startTime is set only by the time confirm button, and the classroom search needs
                // both ends of the slot.
                if (startTime == 0) {
                    Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                getClassRoom();
                break;

            case R.id.tv_Confirm://确定
                // comitCourse reads messageCourse to build its log text before its own checks run,
                // so a missing course has to be caught here first.
                if (messageCourse != null) {
                    comitCourse();
                } else {
                    Utils.toast(AddCourseActivity.this, "请补全排课信息");
                }
                break;

            case R.id.time_confirmBt:
                mYear = date_picker.getYear();
                // DatePicker months are zero-based, so one is added for the text date: month index
                // 2 becomes 03.
                mMonth = date_picker.getMonth() + 1;
                mDay = date_picker.getDayOfMonth();
                mHour = time_picker.getCurrentHour();
                mMinute = time_picker.getCurrentMinute();
                // Produces zero-padded text in the form yyyy-MM-dd HH:mm. DateUtil.df4 parses this
                // text below, and it is also sent in the log text as the start time.
                mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " " + String.format("%02d:%02d", mHour, mMinute);
                // 已选课程时才计算上课起止时间
                try {
                    if (messageCourse != null) {
                        startTime = DateUtil.df4.parse(mDateTime).getTime();
                        // For a course whose class length is 45, a lesson starting at t ends at t
                        // + 45 x 60000 = t + 2,700,000 ms.
                        endTime = startTime + messageCourse.getHour() * ONE;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The label is formatted from startTime in seconds. If parsing threw or no course
                // is chosen, it shows whatever startTime held before.
                String newDateTime = DateUtil.formatTimeToDateString(startTime / 1000, "yyyy-MM-dd EEE HH:mm");
                tv_ClassTime.setText(newDateTime);
                date_selectLL.setVisibility(View.GONE);
                break;

            case R.id.time_cancelBt:
                // Cancelling only hides the pickers; startTime, endTime and the label keep their
                // earlier values.
                date_selectLL.setVisibility(View.GONE);
                break;

            case R.id.backButton:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 加载下拉列表布局控件
     */
    public void dropMenu(View view, TextView textView, List<String> listData, int index) {
        // Builds a new popup on every call. mPw always points to the latest one, and that is the
        // one the item click dismisses.
        View view_Popup = View.inflate(this, R.layout.popup_list, null);
        ListView lv_Popup = (ListView) view_Popup.findViewById(R.id.lv_Popup);

        // index tells the click handler which list the positions belong to: 0 organization, 1
        // student, 2 course, 3 classroom.
        initListView(lv_Popup, textView, listData, index);

        mPw = new PopupWindow(view_Popup, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPw.setFocusable(true);
        // Focus, a background drawable and outside touch are set together so that a tap outside
        // the popup closes it.
        mPw.setBackgroundDrawable(new BitmapDrawable());
        mPw.setOutsideTouchable(true);
        mPw.showAsDropDown(view);
    }

    private PopupWindow mPw;

    /**
     * 初始化下拉列表内容
     */
    private void initListView(ListView lv_Popup, TextView textView, List<String> listData, int index) {
        lv_Popup.setDividerHeight(0);
        lv_Popup.setVerticalScrollBarEnabled(false);
        lv_Popup.setAdapter(new PopupAdapter(listData, index));
        lv_Popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // textView and index are the arguments of this call, so each popup writes into the
                // label and fields of the row it was opened from.
                switch (index) {
                    case 0://所属机构
                        OrgInfo orgInfo = orgList.get(position);
                        // Only an organization with operatable set changes orgId and loads its
                        // students. Choosing a non-operatable one resets orgId to -1 and drops
                        // the students loaded before.
                        if (orgInfo.isOperatable()) {
                            orgId = orgInfo.getId();
                            getNetStudent();
                            operatable = true;
                        } else {
                            Toast.makeText(AddCourseActivity.this, orgInfo.getName() + "不允许老师编辑课程", Toast.LENGTH_SHORT).show();
                            operatable = false;
                            orgId = -1;
                            studentList.clear();
                            studentUuid = null;
                        }
                        // Any organization pick clears the student and course choices, because
                        // those were loaded for the organization chosen before.
                        stuName_Et.setText("");
                        stuName_Et.setHint("请输入");
                        tv_CourseName.setText("请选择");
                        mCourseId = 0;
                        mCourseName = null;
                        messageCourse = null;
                        shoppingCourseRecordId = 0;
                        break;

                    case 1://学生信息
                        // For this index, positions index studentList directly.
                        studentUuid = studentList.get(position).getUuid();
                        mStudentName = studentList.get(position).getName();
                        break;

                    case 2://课程信息
                        // Copies the record's course id, name, purchase record id and price into
                        // the fields that submit reads, and shows the purchased hours at once.
                        mCourseId = courseList.get(position).getCourseId();
                        mCourseName = courseList.get(position).getCourseName();
                        messageCourse = courseList.get(position);
                        //储值id
                        shoppingCourseRecordId = messageCourse.getShoppingCourseRecordId();
                        cost = messageCourse.getCostf();
                        tv_CourseMessage.setText("已购课" + messageCourse.getPurched() + "课时");
                        break;

                    case 3:
                        // Status 1 marks a classroom that is occupied in the chosen time slot.
                        // Such a choice resets classRoomId to 0 and the label goes back to the
                        // placeholder.
                        if (classRoomList.get(position).getStatus() == 1) {
                            Utils.toast(AddCourseActivity.this, "该时段教室已被占用！");
                            classRoomId = 0;
                            textView.setText("请选择");
                        } else {
                            classRoomId = classRoomList.get(position).getClassRoomId();
                        }
                        break;
                }
                // Writes the tapped name into the row label, except for an occupied classroom,
                // whose label was already reset to the placeholder above.
                if (index == 3) {
                    if (classRoomList.get(position).getStatus() != 1) {
                        textView.setText(listData.get(position));
                    }
                } else {
                    textView.setText(listData.get(position));
                }

                mPw.dismiss();
            }
        });
    }

    /**
     * NetAsynTask 机构名称
     */
    public void getNetOrg() {
        // Sends clientType as the string 2 together with the teacher's uuid; the reply fills
        // orgList for the organization dropdown.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("clientType", "2");
        map.put("userUuid", userUuid);
        // 2.网络请求
        initTask();
        orgAsynTask.execute(map);
    }

    private void initTask() {
        // The reply is expected to be an object with an int code and, when code is 1, an
        // organizations array whose entries hold id, name and operatable.
        orgAsynTask = new NetAsynTask("find_students",
                "https://api.example:8902/AppSvr/MyOrganizations/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                // A blank reply leaves orgList unchanged, so the organization dropdown shows
                // whatever it held before.
                if (StringUtils.isBlank(result)) {
                    dialog.dismiss();
                } else {
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        int code = dataJson.getInt("code");
                        // orgList is cleared before the code check, so any code other than 1
                        // leaves the organization dropdown empty.
                        orgList.clear();
                        if (code == 1) {
                            JSONArray array = dataJson
                                    .getJSONArray("organizations");
                            if (array.length() > 0 || array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject orgJson = array.getJSONObject(i);
                                    int id = orgJson.getInt("id");
                                    String name = orgJson.getString("name");
                                    // A missing id, name or operatable key throws into the catch
                                    // below, and only the organizations parsed before it stay in
                                    // the list.
                                    final boolean operatable = orgJson.getBoolean("operatable");
                                    OrgInfo orgInfo = new OrgInfo();
                                    orgInfo.setId(id);
                                    orgInfo.setName(name);
                                    orgInfo.setOperatable(operatable);
                                    orgList.add(orgInfo);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * NetAsynTask 所属学生
     */
    public void getNetStudent() {
        // With no organization chosen, no request is made and studentList keeps its contents.
        if (orgId != -1) {
            Map<String, Object> allStuMap = new HashMap<String, Object>();
            allStuMap.put("org_id", orgId);
            allStuMap.put("userUuid", userUuid);
            // 2.网络请求
            initFindStudentTask();
            studentAsynTask.execute(allStuMap);
        }
    }

    private void initFindStudentTask() {
        // The reply is a bare JSON array of students, each with name, uuid and pinyin. The dialog
        // shown in beforeTask stays up until parsing ends, whether parsing succeeds or fails.
        studentAsynTask = new NetAsynTask("Course_Student", "https://api.example/app/student/getByTeachUid", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                dialog.show();
            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONArray data = new JSONArray(result);
                    // Cleared before parsing, so a failed parse leaves only the students read
                    // before the error.
                    studentList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject stuInfo = data.getJSONObject(i);
                        String name = stuInfo.getString("name");
                        String uuid = stuInfo.getString("uuid");
                        String pinyin = stuInfo.getString("pinyin");
                        // 学生信息
                        StudentDetails student = new StudentDetails();
                        student.setName(name);
                        student.setUuid(uuid);
                        student.setPinyin(pinyin);
                        studentList.add(student);
                    }
                    // 发送消息
                    handler.sendEmptyMessage(4);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * NetAsynTask 课程名称
     */
    public void getCourses(int orgId, String studentUuid) {
        // The orgId and studentUuid parameters shadow the fields of the same name; the callers
        // pass the fields themselves.
        Map<String, Object> allCourseMap = new HashMap<String, Object>();
        allCourseMap.put("org_id", orgId);
        allCourseMap.put("userUuid", userUuid);
        allCourseMap.put("studentUuid", studentUuid);
        // 2.网络请求
        initFindCourseTask();
        coursesAsynTask.execute(allCourseMap);
    }

    private void initFindCourseTask() {
        // Expects a success flag and a data array of purchased-course records. Only records whose
        // method is 1 become courses, and each entry must hold every key read below or parsing
        // stops in the catch.
        coursesAsynTask = new NetAsynTask("Course_Name",
                "https://api.example/app/shoppingCourseRecord/getBySuuidAndTuuid", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    boolean success = data.getBoolean("success");
                    courseList.clear();
                    if (success == true) {
                        JSONArray dataArray = data.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            //储值id
                            int id = jsonObject.getInt("id");
                            String name = jsonObject.getString("courseName");
                            int orgid = jsonObject.getInt("organizationId");
                            int courseId = jsonObject.getInt("courseId");
                            int purchasedHours = jsonObject.getInt("purchasedHours");
                            String scheduledHours = jsonObject.getString("scheduledHours");
                            int classLength = jsonObject.getInt("classLength");
                            // cost is read twice. getInt truncates a fractional price, so 12.5 is
                            // stored as 12 in cost, while costf keeps 12.5; the fractional value
                            // is the one submitted.
                            int cost = jsonObject.getInt("cost");
                            double costf = jsonObject.getDouble("cost");
                            int method = jsonObject.getInt("method");
                            if (method == 1) {
                                Course course = new Course();
                                course.setShoppingCourseRecordId(id);
                                course.setCourseId(courseId);
                                course.setCourseName(name);
                                course.setOrgId(orgid);
                                course.setPurched(purchasedHours);
                                course.setScheduledHours(scheduledHours);
                                course.setHour(classLength);
                                course.setCost(cost);
                                course.setCostf(costf);
                                System.out.println("cost---" + course.getCostf());
                                courseList.add(course);
                            }
                        }
                        // Sent even when no record has method 1; in that case the course dropdown
                        // opens empty.
                        handler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(AddCourseActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * NetAsynTask 课程信息
     * orgId      机构ID
     * studentUuid  学生ID
     * courseId  课程ID
     */
    public void getCoursesMessage(int orgId, String studentUuid, int courseId) {
        // Requests purchased hours, price, total hours and class length for one course. The reply
        // replaces messageCourse, and handler message 1 shows the purchased hours.
        Map<String, Object> allCourseMessageMap = new HashMap<String, Object>();
        allCourseMessageMap.put("org_id", orgId);
        allCourseMessageMap.put("course_id", courseId);
        allCourseMessageMap.put("studentUuid", studentUuid);
        // 2.网络请求
        initFindCourseMessageTask();
        coursesAsynTask.execute(allCourseMessageMap);
    }

    private void initFindCourseMessageTask() {
        coursesAsynTask = new NetAsynTask("Course_Name_Message",
                "https://api.example/app/course/getCourseInfo", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    boolean success = data.getBoolean("success");
                    if (success == true) {
                        JSONObject courseMessage = data.getJSONObject("data");
                        int purched = courseMessage.getInt("purched");
                        double cost = courseMessage.getDouble("cost");
                        int totalHours = courseMessage.getInt("totalHours");
                        int hour = courseMessage.getInt("hour");
                        // The new Course holds only these four values, so its name and ids are
                        // left unset.
                        messageCourse = new Course();
                        messageCourse.setHour(hour);
                        messageCourse.setPurched(purched);
                        messageCourse.setCost(cost);
                        messageCourse.setCostf(cost);
                        messageCourse.setTotalHours(totalHours);
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(AddCourseActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * NetAsynTask 教室信息
     */
    public void getClassRoom() {
        // Sends the slot as startTime to endTime in milliseconds, plus the raw text of the lesson
        // count field, which may still be empty at this point.
        Map<String, Object> classRoomMap = new HashMap<String, Object>();
        classRoomMap.put("org_id", orgId);
        classRoomMap.put("time_begin", startTime);
        classRoomMap.put("time_end", endTime);
        classRoomMap.put("hour", et_RowLesson.getText().toString());
        // 2.网络请求
        initClassRoomTask();
        coursesAsynTask.execute(classRoomMap);
    }

    private void initClassRoomTask() {
        // The reply is a bare JSON array of rooms with id, name and status; status 1 marks a room
        // that is busy in the requested slot.
        coursesAsynTask = new NetAsynTask("Course_ClassRoom",
                "https://api.example/app/room/noScheduleRooms", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                try {
                    System.out.println("教室信息：" + result);
                    // Cleared before parsing, so rooms from an earlier search are not carried into
                    // this dropdown.
                    if (classRoomList.size() > 0) {
                        classRoomList.clear();
                    }
                    JSONArray data = new JSONArray(result);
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
                    // Message 2 builds the name list from classRoomList in order, which keeps
                    // positions in step with the status lookups in the popup and its click
                    // handler.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * NetAsynTask 确认排课信息
     */
    public void comitCourse() {
        // Remarks and lesson count are taken as raw text. The log summary built next calls
        // messageCourse.getCostf before any check, so messageCourse must be non-null on entry.
        String remaks = et_Remarks.getText().toString();
        String rowlesson = et_RowLesson.getText().toString();
        // log消息
        String logMsg = "排课【"
                + "学生:" + mStudentName
                + ",老师:" + mTeacherName
                + ",课程:" + mCourseName
                + ",上课起时时间:" + mDateTime
                + ",本次排课:" + rowlesson
                + "节"

                + ",频率：" + mWeekName
                + ",收费标准:" + messageCourse.getCostf()
                + ",排课方式:一对一,"
                + "备注:" + remaks
                + "】";


        // Every required choice must be set: organization, teacher, student, course, lesson count,
        // start time and frequency. The classroom is not among them.
        if (orgId != -1 && !TextUtils.isEmpty(userUuid)
                && !TextUtils.isEmpty(studentUuid) && 0 != mCourseId
                && !TextUtils.isEmpty(rowlesson)
                && 0 != startTime && 0 != whichWeek) {
            Map<String, Object> addCourseMap = new HashMap<String, Object>();
            // All values are sent as strings, made by appending an empty string to each number.
            addCourseMap.put("org_id", orgId + "");
            addCourseMap.put("shoppingCourseRecordId", shoppingCourseRecordId + "");
            addCourseMap.put("userUuid", userUuid);
            addCourseMap.put("studentUuid", studentUuid);
            addCourseMap.put("course_id", mCourseId + "");
            addCourseMap.put("remark_tea", remaks);
            addCourseMap.put("classroomid", classRoomId + "");
            addCourseMap.put("hour", rowlesson);
            addCourseMap.put("time_begin", startTime + "");
            addCourseMap.put("time_end", endTime + "");
            // cost keeps its fraction here, so it can go out as text such as 12.5.
            addCourseMap.put("cost", cost + "");
            addCourseMap.put("logmsg", logMsg);
            addCourseMap.put("whichweek", whichWeek + "");
            // 2.网络请求
            initComitCourseTask();
            coursesAsynTask.execute(addCourseMap);
        } else {
            Utils.toast(AddCourseActivity.this, "请补全排课信息");
        }
    }

    private void initComitCourseTask() {
        // The reply carries code, message and success. On success the server message is shown and
        // the screen closes; on failure getToast turns the code into a toast.
        coursesAsynTask = new NetAsynTask("Course_Commit",
                "https://api.example/app/schedule/oneToOneSchedule", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        Toast.makeText(AddCourseActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        getToast(code, message);
                    }
                } catch (Exception e) {
                    // A reply that is not such an object, or that lacks one of the three keys,
                    // ends here with a server error toast and the screen stays open.
                    e.printStackTrace();
                    Toast.makeText(AddCourseActivity.this, "服务器出错", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 刷新页面
     */
    public void refresh() {
        // Runs onCreate again: the layout is inflated anew, views are rebound, listeners are
        // attached and the organization list is requested again. Fields that initView and initData
        // do not set keep their values.
        onCreate(null);
    }

    private void getToast(int code, String message) {
        // 601, 602 and 603 are time conflicts for the teacher, the student and the classroom; any
        // other code shows the server's own message.
        if (code == 601) {
            Toast.makeText(AddCourseActivity.this, "设置老师时间冲突", Toast.LENGTH_SHORT).show();
        } else if (code == 602) {
            Toast.makeText(AddCourseActivity.this, "设置学生时间冲突", Toast.LENGTH_SHORT).show();
        } else if (code == 603) {
            Toast.makeText(AddCourseActivity.this, "设置教室时间冲突", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AddCourseActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    {
        // Created in an instance initializer, so it is bound to the Looper of the thread that
        // constructs the activity and exists before onCreate. Message 0 opens the course dropdown,
        // 1 shows purchased hours, 2 opens the classroom dropdown, 3 rebuilds the screen and 4
        // reacts to the student list.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only messages 0 and 2 fill this list, each from the list that was parsed just
                // before the message was sent.
                List<String> datas = new ArrayList<String>();
                switch (msg.what) {
                    case 0:
                        for (int i = 0; i < courseList.size(); i++) {
                            datas.add(courseList.get(i).getCourseName());
                        }
                        dropMenu(rl_CourseName, tv_CourseName, datas, 2);
                        break;
                    case 1:
                        // 反显已购课时
                        tv_CourseMessage.setText("已购课" + messageCourse.getPurched() + "课时");
                        break;
                    case 2:
                        for (int i = 0; i < classRoomList.size(); i++) {
                            datas.add(classRoomList.get(i).getClassRoomName());
                        }
                        dropMenu(rl_Classroom, tv_Classroom, datas, 3);
                        break;
                    case 3:
                        // Sleeps 300 ms on the handler's thread before rebuilding the screen. The
                        // fields below are cleared after refresh because refresh itself does not
                        // reset them.
                        SystemClock.sleep(300);
                        refresh();
                        orgId = -1;
                        studentUuid = null;
                        mCourseName = null;
                        startTime = 0;
                        break;
                    case 4:
                        // With students loaded, the field becomes editable and filters as the user
                        // types; with none, the hint says there are no students.
                        if (studentList.size() > 0) {
                            stuName_Et.setFocusableInTouchMode(true);
                            stuName_Et.setFocusable(true);
                            stuName_Et.setHint("请输入");
                            stuName_Et.addTextChangedListener(new StudentNameEditListener());
                        } else {
                            stuName_Et.setHint("没有学生");
                        }
                }
            }
        };
    }

    /**
     * Shows student names in the suggestion list. It stores the list it is given, not a copy, so
     * changes made to stuTempList appear after notifyDataSetChanged.
     */
    class StuNameAdapter extends BaseAdapter {
        private List<StudentDetails> listData = new ArrayList<StudentDetails>();

        public StuNameAdapter(List<StudentDetails> listData) {
            super();
            this.listData = listData;
        }


        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids; the click listener reads the student by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            // Inflates item_popup only when no recycled row is passed in; recycled rows carry
            // their ViewHolder as the tag.
            if (convertView == null) {
                convertView = View.inflate(AddCourseActivity.this,
                        R.layout.item_popup, null);
                mHolder = new ViewHolder();
                mHolder.tv_PopupItem = (TextView) convertView.findViewById(R.id.tv_PopupItem);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.tv_PopupItem.setText(listData.get(position).getName());
            return convertView;
        }

        class ViewHolder {
            public TextView tv_PopupItem;
        }

    }


    /**
     * 自定义PopupWindow代码区
     */
    class PopupAdapter extends BaseAdapter {
        /**
         * Shows the plain strings of one dropdown. index records which list they came from, and
         * for classrooms (3) each row is colored from the room at the same position in
         * classRoomList.
         */
        private List<String> listData = new ArrayList<String>();
        private int index;

        public PopupAdapter(List<String> listData, int index) {
            super();
            this.listData = listData;
            this.index = index;
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId returns 0; the click handler reads its data by
            // position from the activity's own lists.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NumberHolder mHolder;
            if (convertView == null) {
                convertView = View.inflate(AddCourseActivity.this, R.layout.item_popup, null);
                mHolder = new NumberHolder();
                mHolder.tv_PopupItem = (TextView) convertView.findViewById(R.id.tv_PopupItem);
                convertView.setTag(mHolder);
            } else {
                mHolder = (NumberHolder) convertView.getTag();
            }
            mHolder.tv_PopupItem.setText(listData.get(position));
            // Red marks a room with status 1, grey any other. This relies on listData having been
            // built from classRoomList in the same order.
            if (index == 3) {
                if (classRoomList.get(position).getStatus() == 1) {
                    mHolder.tv_PopupItem.setTextColor(Color.parseColor("#f70707"));
                } else {
                    mHolder.tv_PopupItem.setTextColor(Color.parseColor("#4f4e4e"));
                }
            }
            return convertView;
        }

        class NumberHolder {
            public TextView tv_PopupItem;
        }
    }

    /**
     * On each edit, filters studentList into stuTempList by checking whether the trimmed input is
     * a substring of the name or the pinyin; the match is case-sensitive.
     */
    class StudentNameEditListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While studentList is empty, edits change nothing.
            if (studentList.size() > 0) {
                stuTempList.clear();
                for (int i = 0; i < studentList.size(); i++) {
                    // 按姓名或拼音匹配输入内容
                    StudentDetails stu = studentList.get(i);
                    // The input is trimmed, so leading or trailing spaces do not stop a match: "
                    // zh " matches the same students as "zh".
                    String input = s.toString().trim();
                    String name = stu.getName();
                    String pinyin= stu.getPinyin();
                    // An empty input is contained in every string, so it matches all students; the
                    // empty-input check further down then hides the list anyway.
                    if (name.contains(input)||pinyin.contains(input)) {
                        stuTempList.add(stu);
                    }
                }
                // Both branches refresh the adapter that shares stuTempList; they differ only in
                // the visibility set here, and the check below runs after it.
                if (stuTempList.size() > 0) {
                    if (stuAdapter == null) {
                        stuAdapter = new StuNameAdapter(stuTempList);
                        add_stuLv.setAdapter(stuAdapter);
                    } else {
                        stuAdapter.notifyDataSetChanged();
                    }
                    add_stuLv.setVisibility(View.VISIBLE);
                } else {
                    if (stuAdapter == null) {
                        stuAdapter = new StuNameAdapter(stuTempList);
                        add_stuLv.setAdapter(stuAdapter);
                    } else {
                        stuAdapter.notifyDataSetChanged();
                    }
                    add_stuLv.setVisibility(View.GONE);
                }

                // Clearing the text also clears the chosen student and resets the course label, so
                // the course and time steps ask for a student again.
                if (StringUtils.isEmpty(s.toString().trim())) {
                    studentUuid = "";
                    mStudentName = "";
                    // 设置课程选择默认文字
                    tv_CourseName.setText("请选择");
                    add_stuLv.setVisibility(View.GONE);
                } else {
                    // This runs last, so for non-empty text it decides the list's visibility,
                    // whatever the match count was.
                    add_stuLv.setVisibility(View.VISIBLE);
                }

            }


        }
    }
}
