/*
 * Lets a teacher schedule one course for several students at once: an organization, a course,
 * students chosen in SelectedStuAct, a start time, a repeat frequency, a lesson count and a
 * classroom are gathered, then sent in one request. onCreate builds the views, reads the saved
 * user, asks for the organization list and routes every tap to onClick. Lists are picked through
 * dropMenu, whose index argument (0 organization, 1 student, 2 course, 3 classroom) decides which
 * state fields initListView updates. Most network callbacks fill a list and post a numbered
 * message to handler, which opens menus or updates text on the main thread. The fields orgId,
 * mCourseId, messageCourse, selectStu, startTime, endTime, whichWeek and classRoomId carry the
 * choices, and the taps check them in order: organization, course, students, time, classroom.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.ManyCourseStuBean;
import com.norratec.zxzmteacher.entity.OrgInfo;
import com.norratec.zxzmteacher.entity.StudentCourse;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyListView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一对多排课
 */
public class AddCourseManyAct extends Activity implements View.OnClickListener {
    private TextView titleText;
    private Button backButton;
    private TextView tv_OrgName;
    private RelativeLayout rl_OrgName;
    private EditText stuName_Et;
    private RelativeLayout rl_StudentName;
    private RelativeLayout rl_CourseName;
    private TextView tv_CourseName;
    private TextView tv_ClassTime;
    private TextView tv_EveryWeek;
    private TextView tv_DoubleWeek;
    private TextView tv_EveryDay;
    private TextView tv_Classroom;
    private TextView tv_CourseMessage;
    private EditText et_RowLesson;
    private RelativeLayout rl_Classroom;
    private TextView tv_Confirm;
    private EditText et_Remarks;
    private LinearLayout date_selectLL;
    private LinearLayout ll_classWeek;
    private DatePicker date_picker;
    private TimePicker time_picker;
    private Button time_confirmBt, time_cancelBt;
    private MyListView add_stuLv;
    /**
     * Shows stuTempList, the filtered subset of studentList; it holds that list by reference, so
     * the name watcher edits stuTempList in place and then notifies the adapter.
     */
    private StuNameAdapter stuAdapter;

    private ProgressDialog dialog;
    private NetAsynTask asynTask;
    /**
     * coursesAsynTask is rebuilt by an init*Task method just before each execute, so this one
     * field serves the course list, course info, classroom and submit requests in turn.
     */
    private NetAsynTask studentAsynTask, coursesAsynTask;

    /**
     * Full student list of the chosen organization, parsed by the student task; the name watcher
     * filters it.
     */
    private List<StudentDetails> studentList = new ArrayList<>();
    /**
     * Matches of the typed name; it must be cleared and refilled rather than replaced, because
     * stuAdapter keeps this exact object.
     */
    private List<StudentDetails> stuTempList = new ArrayList<>();
    /**
     * Organizations from the org request, in the same order as the names in the index 0 menu, so a
     * menu position indexes this list directly.
     */
    private List<OrgInfo> orgList = new ArrayList<>();
    /**
     * Courses of the chosen organization; positions in the index 2 menu map straight to this list.
     */
    private List<Course> courseList = new ArrayList<>();
    /**
     * Rooms for the chosen time, stored as Course objects holding only room id, name and status;
     * status 1 marks an occupied room, and both the index 3 menu and PopupAdapter read it by
     * position.
     */
    private List<Course> classRoomList = new ArrayList<>();

    private String orgName;
    private String studentUuid;
    private String mStudentName;
    /**
     * 0 means no course picked; it is reset to 0 on an organization change, and comitCourse
     * refuses to send while it is 0.
     */
    private int mCourseId;
    private String mCourseName;
    private String mTeacherName;

    /**
     * Icon for the selected frequency option, with mDrawableGray for unselected ones; initData
     * sets their bounds, which setCompoundDrawables needs for the icon to be drawn.
     */
    private Drawable mDrawableNormal;
    private Drawable mDrawableGray;

    /**
     * Label of the last chosen frequency; it is read only by the log line in comitCourse and keeps
     * its old text after the option is turned off.
     */
    private String mWeekName;
    private PopupWindow mPopupWindow;
    /**
     * Popup of the latest dropMenu call; each call replaces it and a row click dismisses it.
     */
    private PopupWindow mPw;
    private SharedPreferences sp;
    private String userUuid;
    /**
     * -1 means no usable organization; every later step checks it, and tapping a non-operatable
     * organization sets it back to -1.
     */
    private int orgId = -1;
    private boolean operatable;

    /**
     * Start of the lesson in epoch milliseconds; 0 means no time chosen yet and blocks both the
     * classroom lookup and the submission.
     */
    private long startTime;
    /**
     * startTime plus the course length, set together with startTime in the time confirm step.
     */
    private long endTime;
    /**
     * mMonth holds the 0-based Calendar month while the picker is being opened, but the 1-based
     * month after the time confirm step adds one.
     */
    private int mYear ;
    private int mHour ;
    private int mMonth ;
    private int mDay ;
    private int mMinute;
    /**
     * Created once with the activity object and not updated afterwards, so the picker defaults to
     * the moment this screen was constructed, not the moment of the tap.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Minute step of the time picker: both the opening default and the change listener keep
     * minutes on multiples of 5.
     */
    private static final int TIME_PICKER_INTERVAL = 5;
    /**
     * At most one of these three flags is true: turning one on clears the other two, turning it
     * off clears itself.
     */
    private boolean isSelectEveryWeek;
    private boolean isSelectDoubleWeek;
    private boolean isSelectEveryDay;
    private String classRoom;

    /**
     * Room sent with the submission; 0 when none is picked or when an occupied room was tapped.
     */
    private int classRoomId;
    private double cost;
    private int shoppingCourseRecordId;
    /**
     * Frequency code sent as whichweek; 0 means none chosen and blocks submission.
     */
    private int whichWeek;

    /**
     * Milliseconds in one minute; the course's hour value is multiplied by it, so that value is
     * counted in minutes.
     */
    private final long ONE = 60 * 1000;
    /**
     * Course whose hour value sets the lesson length; the submit button proceeds only while it is
     * non-null, and the time confirm step computes startTime only while it is set.
     */
    private Course messageCourse;
    /**
     * Chosen start as year-month-day hour:minute text, parsed into startTime and also written to
     * the log line.
     */
    private String mDateTime;
    /**
     * True while the time listener writes its own rounded value back, so the change events caused
     * by those writes are ignored.
     */
    private boolean mIgnoreEvent = false;

    /**
     * Students returned from SelectedStuAct and passed back to it as the current selection. A new
     * empty list replaces it when the organization or course changes, and comitCourse turns each
     * entry into one StudentCourse.
     */
    private List<ManyCourseStuBean> selectStu = new ArrayList<>();

    /**
     * Builds the student field text: one name as is, two names joined by the enumeration comma,
     * and three or more as the first three names followed by a count suffix. For five students A
     * to E the result is A、B、C等5人. An empty list falls into the middle branch, runs no loop and
     * returns an empty string; handler message 5 only passes non-empty lists.
     */
    private String getNameString(List<ManyCourseStuBean> select) {

        String nameString = "";

        if (select.size() == 1) {
            nameString = select.get(0).getStudentName();
        } else if (select.size() < 3) {
            for (int i = 0; i < select.size(); i++) {
                if (i != select.size() - 1) {
                    nameString += select.get(i).getStudentName() + "、";
                } else {
                    nameString += select.get(i).getStudentName();
                }
            }
        } else {
            // Only the first three entries are read here, so any later names appear only through
            // the total count.
            for (int i = 0; i < 3; i++) {
                if (i != 2) {
                    nameString += select.get(i).getStudentName() + "、";
                } else {
                    nameString += select.get(i).getStudentName() + "等" + select.size() + "人";
                }
            }
        }

        return nameString;
    }

    /**
     * initView must run first because initData and initEvent use the views it binds; initData ends
     * by requesting organizations. refresh calls this method again on the same instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        initData();
        initEvent();
    }

    /**
     * Binds every view and sets the starting state. The student field is made non-focusable so a
     * tap acts as a button that opens SelectedStuAct instead of the keyboard; handler message 4
     * can make it editable later.
     */
    private void initView() {
        setContentView(R.layout.act_addmanycourse);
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
        date_selectLL = (LinearLayout) findViewById(R.id.date_selectLL);
        date_picker = (DatePicker) findViewById(R.id.date_picker);
        time_picker = (TimePicker) findViewById(R.id.time_picker);
        time_confirmBt = (Button) findViewById(R.id.time_confirmBt);
        time_cancelBt = (Button) findViewById(R.id.time_cancelBt);
        add_stuLv = (MyListView) findViewById(R.id.add_stuLv);
        stuName_Et.setFocusable(false);
        stuName_Et.setFocusableInTouchMode(false);
        stuName_Et.setHint("请选择机构");
        rl_CourseName.setFocusable(false);
        rl_CourseName.setFocusableInTouchMode(false);

        time_picker.setIs24HourView(true);
        // The null check keeps the same progress dialog when refresh runs onCreate again on this
        // instance.
        if (dialog == null) {
            dialog = new ProgressDialog(AddCourseManyAct.this);
            dialog.setMessage("请稍等..");
            dialog.setCanceledOnTouchOutside(false);
        }

        // The adapter is given stuTempList itself, which the name watcher later fills in place.
        stuAdapter = new StuNameAdapter(stuTempList);
        add_stuLv.setAdapter(stuAdapter);


    }

    /**
     * Registers this activity as the click handler for all tappable rows and buttons, then adds
     * the time-snapping listener and the listener for the filtered student list.
     */
    private void initEvent() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        rl_OrgName.setOnClickListener(this);
        stuName_Et.setOnClickListener(this);
        rl_CourseName.setOnClickListener(this);
        tv_ClassTime.setOnClickListener(this);
        tv_EveryWeek.setOnClickListener(this);
        tv_DoubleWeek.setOnClickListener(this);
        tv_EveryDay.setOnClickListener(this);
        rl_Classroom.setOnClickListener(this);
        tv_Confirm.setOnClickListener(this);
        time_confirmBt.setOnClickListener(this);
        time_cancelBt.setOnClickListener(this);

        // Snaps manual minute changes to the 5-minute grid. A minute one above a multiple is taken
        // as a step up and moves to the next multiple; any other non-multiple is floored. Going
        // from 5 to 6 gives 10, from 5 to 4 gives 0, and from 55 to 56 gives 60, which wraps to
        // minute 0 of the next hour.
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (!mIgnoreEvent && minute % TIME_PICKER_INTERVAL != 0) {
                    int minuteFloor = minute - minute % TIME_PICKER_INTERVAL;
                    minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                    if (minute == 60) {
                        minute = 0;
                        hourOfDay += 1;
                    }
                    // The flag stays true across both setter calls, since each can fire
                    // onTimeChanged again; without it the listener would re-enter on its own
                    // writes.
                    mIgnoreEvent = true;
                    view.setCurrentHour(hourOfDay);
                    view.setCurrentMinute(minute);
                    mIgnoreEvent = false;
                }
            }
        });

        // A tap on a filtered match stores that student's uuid and name and hides the list. These
        // single-student fields appear only in the log line of comitCourse; the submission itself
        // sends selectStu.
        add_stuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                studentUuid = stuTempList.get(position).getUuid();
                mStudentName = stuTempList.get(position).getName();
                stuName_Et.setText(mStudentName);
                add_stuLv.setVisibility(View.GONE);


            }
        });
    }

    /**
     * Sets the title, prepares both frequency icons, and reads userUuid and teacher_name from the
     * userInfo preferences, each defaulting to an empty string. An empty userUuid later makes
     * comitCourse refuse to send. The organization request comes last so userUuid is already
     * loaded when it is built.
     */
    private void initData() {
        titleText.setText("新增排课");

        mDrawableNormal = getResources().getDrawable(R.drawable.selectbutton_normal);
        mDrawableNormal.setBounds(0, 0, mDrawableNormal.getMinimumWidth(), mDrawableNormal.getMinimumHeight());
        mDrawableGray = getResources().getDrawable(R.drawable.selectbutton_gray);
        mDrawableGray.setBounds(0, 0, mDrawableGray.getMinimumWidth(), mDrawableGray.getMinimumHeight());
        sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        mTeacherName = sp.getString("teacher_name", "");
        getNetOrg();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10 combined with result code 10 is handled; any other result leaves
        // selectStu unchanged.
        if (requestCode == 10 && resultCode == 10) {
            selectStu = (List<ManyCourseStuBean>) data.getSerializableExtra("selectStu");
            // The new list is shown through handler message 5, which writes names only when the
            // list is non-empty.
            handler.sendEmptyMessage(5);
        }

    }

    @Override
    public void onClick(View v) {

        // Only the organization branch fills this list; the course and classroom menus build
        // theirs in the handler after their requests return.
        ArrayList<String> datas = new ArrayList<>();
        switch (v.getId()) {
            // Menu entries come from orgList as loaded so far; before the organization reply is
            // parsed the popup is empty.
            case R.id.rl_OrgName:
                for (int i = 0; i < orgList.size(); i++) {
                    datas.add(orgList.get(i).getName());
                }
                dropMenu(rl_OrgName, tv_OrgName, datas, 0);
                break;

            // Every tap requests the course list again; the menu opens in handler message 0 once
            // the reply is parsed.
            case R.id.rl_CourseName:
                if (orgId == -1) {
                    Toast.makeText(AddCourseManyAct.this, "请选择机构", Toast.LENGTH_SHORT).show();
                } else {
                    getCourses(orgId);
                }

                break;
            // The student picker needs an organization and a course; it receives the course id,
            // the organization id and the current selection, and its result is read in
            // onActivityResult under request code 10.
            case R.id.stuName_Et:

                if (orgId == -1) {
                    Utils.toast(AddCourseManyAct.this, "请选择机构");
                } else if (StringUtils.isBlank(mCourseName)) {
                    Utils.toast(AddCourseManyAct.this, "请选择课程");
                } else {

                    Intent intent = new Intent(this, SelectedStuAct.class);
                    intent.putExtra("courseId", mCourseId);
                    intent.putExtra("orgId", orgId);
                    intent.putExtra("selectStu", (Serializable) selectStu);

                    startActivityForResult(intent, 10);


                }


                break;
            // The picker opens only after an organization, a course and at least one student are
            // chosen.
            case R.id.tv_ClassTime:

                if (orgId == -1) {
                    Toast.makeText(AddCourseManyAct.this, "请选择机构名称", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mCourseName)) {
                    Toast.makeText(AddCourseManyAct.this, "请选择课程名称", Toast.LENGTH_SHORT).show();
                } else if (selectStu.size() == 0) {
                    Toast.makeText(AddCourseManyAct.this, "请选择学生", Toast.LENGTH_SHORT).show();
                } else {
                    mYear = mCalendar.get(Calendar.YEAR);
                    mMonth = mCalendar.get(Calendar.MONTH);
                    mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                    mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
                    mMinute = mCalendar.get(Calendar.MINUTE);
                    int startMinute = 0;
                    // Rounds the current minute up to the next multiple of 5 so the default sits
                    // on the picker's grid; 0 stays 0, 37 becomes 40, and 56 to 59 become 55 so
                    // the hour never has to roll over.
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
                            break;

                    }
                    // No change listener is passed; the values are read back in the confirm
                    // branch. mMonth is still the 0-based Calendar month here, which is what
                    // DatePicker expects.
                    date_picker.init(mYear, mMonth, mDay, null);
                    time_picker.setCurrentHour(mHour);
                    time_picker.setCurrentMinute(startMinute);
                    date_selectLL.setVisibility(View.VISIBLE);
                }

                break;

            // Each of the three frequency flags toggles on its own. Turning one on grays the other
            // two icons and clears their flags. Turning one off resets whichWeek to 0, so nothing
            // is submitted as chosen. Codes sent to the server: 1 every week, 2 every day,
            // 3 every other week.
            case R.id.tv_EveryWeek:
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
            case R.id.tv_DoubleWeek:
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
            case R.id.tv_EveryDay:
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
            // Rooms are looked up for a time range, so startTime must be set in addition to the
            // earlier choices.
            case R.id.rl_Classroom:
                if (orgId == -1) {
                    Toast.makeText(AddCourseManyAct.this, "请选择机构", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mCourseName)) {
                    Toast.makeText(AddCourseManyAct.this, "请选择课程", Toast.LENGTH_SHORT).show();
                } else if (selectStu.size() == 0) {
                    Toast.makeText(AddCourseManyAct.this, "请选择学生", Toast.LENGTH_SHORT).show();
                } else if (startTime == 0) {
                    Toast.makeText(AddCourseManyAct.this, "请选择上课时间", Toast.LENGTH_SHORT).show();
                } else {
                    getClassRoom();
                }

                break;
            // Only messageCourse is checked here; comitCourse checks the rest, and its log line
            // reads messageCourse before those checks, so this guard must stay.
            case R.id.tv_Confirm:
                if (messageCourse != null) {
                    comitCourse();
                } else {
                    Utils.toast(AddCourseManyAct.this, "请补全排课信息");
                }

                break;
            // Reads the picked date and time. DatePicker months are 0-based, so one is added to
            // get the calendar month written into the text.
            case R.id.time_confirmBt:
                mYear = date_picker.getYear();
                mMonth = date_picker.getMonth() + 1;
                mDay = date_picker.getDayOfMonth();
                mHour = time_picker.getCurrentHour();
                mMinute = time_picker.getCurrentMinute();

                // Every part but the year is zero-padded to two digits, so an hour of 9 and a
                // minute of 5 become 09:05.
                mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay) + " "
                        + String.format("%02d:%02d", mHour, mMinute);
                //设置课程开始、结束时间戳
                try {
                    // Without messageCourse the times are not recomputed and keep their previous
                    // values, which are 0 the first time.
                    if (messageCourse != null) {
                        startTime = DateUtil.df4.parse(mDateTime).getTime();
                        // The length comes from the course's hour value in minutes: with hour 90,
                        // endTime is startTime plus 5,400,000 ms.
                        endTime = startTime + messageCourse.getHour() * ONE;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The label is rebuilt from startTime passed in whole seconds, with the weekday
                // added to the shown text.
                String newDateTime = DateUtil.formatTimeToDateString((startTime / 1000), "yyyy-MM-dd EEE HH:mm");
                tv_ClassTime.setText(newDateTime);
                date_selectLL.setVisibility(View.GONE);
                break;
            // Cancel hides the picker without touching any stored time.
            case R.id.time_cancelBt:
                date_selectLL.setVisibility(View.GONE);
                break;
            case R.id.backButton:
                finish();
                break;
        }
    }

    /**
     * 点击弹出列表
     */
    public void dropMenu(View rl_Month, TextView tv_Month, List<String> listData, int index) {
        View view_Popup = View.inflate(this, R.layout.popup_list, null);
        ListView lv_Popup = (ListView) view_Popup.findViewById(R.id.lv_Popup);
        initListView(lv_Popup, tv_Month, listData, index);

        // Wrap-content sizing, focus, a background drawable and outside touch together let a tap
        // outside the popup close it. mPw is overwritten here, so the item listener dismisses this
        // popup.
        mPw = new PopupWindow(view_Popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPw.setFocusable(true);
        mPw.setBackgroundDrawable(new BitmapDrawable());
        mPw.setOutsideTouchable(true);
        mPw.showAsDropDown(rl_Month);
    }

    /**
     * Binds a PopupAdapter over listData and installs the click handler that maps a tapped
     * position back into orgList, studentList, courseList or classRoomList, according to index.
     */
    private void initListView(ListView lv_Popup, final TextView tv_month, final List<String> listData, final int index) {
        lv_Popup.setDividerHeight(0);
        lv_Popup.setVerticalScrollBarEnabled(false);
        PopupAdapter popupAdapter = new PopupAdapter(listData, index);
        lv_Popup.setAdapter(popupAdapter);
        lv_Popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (index) {
                    case 0:
                        OrgInfo orgInfo = orgList.get(position);
                        // Only operatable organizations set orgId and load their courses right
                        // away, clearing the previous course and students. Otherwise orgId is
                        // reset to -1, so the tapped name shown below is never used in requests.
                        if (orgInfo.isOperatable()) {
                            orgId = orgInfo.getId();
                            mCourseId = 0;
                            mCourseName = null;
                            messageCourse = null;
                            selectStu = new ArrayList<>();
                            stuName_Et.setText("");
                            getCourses(orgId);
                            operatable = true;
                            tv_CourseName.setText("请选择");
                            rl_CourseName.setFocusable(true);
                            rl_CourseName.setFocusableInTouchMode(true);
                        } else {
                            Toast.makeText(AddCourseManyAct.this, orgInfo.getName() + "不允许老师编辑课程", Toast.LENGTH_SHORT).show();
                            operatable = false;
                            orgId = -1;
                        }

                        break;
                    // Copies one student from studentList, by position, into the single-student
                    // fields.
                    case 1:
                        studentUuid = studentList.get(position).getUuid();
                        mStudentName = studentList.get(position).getName();
                        break;
                    case 2:
                        mCourseId = courseList.get(position).getCourseId();
                        mCourseName = courseList.get(position).getCourseName();
                        // The picked list entry becomes messageCourse, so its hour drives endTime.
                        // The student field text and selectStu are both cleared.
                        messageCourse = courseList.get(position);
                        selectStu = new ArrayList<>();
                        stuName_Et.setText("");
                        stuName_Et.setHint("请选择学生");
                        break;
                    case 3:
                        // Status 1 marks a room already in use for this time. classRoomId is reset
                        // to 0 and the row text goes back to the placeholder.
                        if (classRoomList.get(position).getStatus() == 1) {
                            Utils.toast(AddCourseManyAct.this, "该时段教室已被占用！");
                            classRoomId = 0;
                            tv_month.setText("请选择");
                        } else {
                            classRoomId = classRoomList.get(position).getClassRoomId();
                        }
                        break;
                }
                // An occupied room keeps the placeholder set above; every other pick copies the
                // tapped text into the row.
                if (index == 3) {
                    if (classRoomList.get(position).getStatus() != 1) {
                        tv_month.setText(listData.get(position));
                    }
                } else {
                    tv_month.setText(listData.get(position));
                }
                // Closes the popup opened by the latest dropMenu call, which is the one holding
                // this list.
                mPw.dismiss();
            }
        });
    }

    /**
     * Caches the row TextView of a popup item so recycled rows skip findViewById.
     */
    class NumberHolder {
        public TextView tv_PopupItem;
    }

    /**
     * Row source for the drop-down menus. getItem and getItemId return fixed values because clicks
     * use only the position. In the classroom menu, index 3, each row is colored by the matching
     * classRoomList entry: occupied rooms red, others dark gray; other menus keep the layout's
     * color.
     */
    class PopupAdapter extends BaseAdapter {
        private List<String> listData;
        private int index;

        public PopupAdapter(List<String> listData, int index) {
            this.listData = listData;
            this.index = index;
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
            NumberHolder mHolder;
            if (convertView == null) {
                convertView = View.inflate(AddCourseManyAct.this, R.layout.item_popup, null);
                mHolder = new NumberHolder();
                mHolder.tv_PopupItem = (TextView) convertView.findViewById(R.id.tv_PopupItem);
                convertView.setTag(mHolder);
            } else {
                mHolder = (NumberHolder) convertView.getTag();
            }
            mHolder.tv_PopupItem.setText(listData.get(position));
            // Both branches set a color, so a recycled row never keeps the color of the row it
            // showed before.
            if (index == 3) {
                if (classRoomList.get(position).getStatus() == 1) {
                    mHolder.tv_PopupItem.setTextColor(Color.parseColor("#f70707"));
                } else {
                    mHolder.tv_PopupItem.setTextColor(Color.parseColor("#4f4e4e"));
                }
            }
            return convertView;
        }
    }

    /**
     * 查询机构
     */
    public void getNetOrg() {
        Map<String, Object> map = new HashMap<>();
        map.put("clientType", "2");
        map.put("userUuid", userUuid);
        initTask();
        orgAsynTask.execute(map);
    }

    private NetAsynTask orgAsynTask;

    /**
     * Parses the organization reply into orgList. A blank result only dismisses the progress
     * dialog; a malformed reply is logged and may leave orgList partly filled.
     */
    private void initTask() {
        orgAsynTask = new NetAsynTask("find_students", "https://www.server.example:8902/AppSvr/MyOrganizations/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                if (!StringUtils.isBlank(result)) {
                    try {
                        JSONObject dataJson = new JSONObject(result);
                        int code = dataJson.getInt("code");
                        // Cleared before the code check, so a reply with any code other than 1
                        // leaves no organizations to pick.
                        orgList.clear();
                        if (code == 1) {
                            JSONArray array = dataJson.getJSONArray("organizations");
                            if (array != null || array.length() > 0) {

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject org = array.getJSONObject(i);
                                    int id = org.getInt("id");
                                    String name = org.getString("name");
                                    // Organizations whose operatable is false stay in the menu but
                                    // are refused when tapped.
                                    boolean operatable = org.getBoolean("operatable");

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

                } else {
                    dialog.dismiss();
                }

            }
        });
    }

    /**
     * 查询学生信息
     */
    public void getNetStudent() {

        if (orgId != -1) {
            Map<String, Object> allStuMap = new HashMap<>();
            allStuMap.put("org_id", orgId);
            allStuMap.put("userUuid", userUuid);
            initFindStudentTask();
            studentAsynTask.execute(allStuMap);
        }
    }

    /**
     * Shows the progress dialog before the request, then parses a bare JSON array of objects with
     * name, uuid and pinyin into studentList. Message 4 and the dialog dismissal run only once the
     * whole array has parsed.
     */
    private void initFindStudentTask() {
        studentAsynTask = new NetAsynTask("Course_Student", "https://www.server.example/app/student/getByTeachUid", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                dialog.show();
            }

            @Override
            public void afterTask(String result) {
                JSONArray data = null;
                try {
                    data = new JSONArray(result);
                    studentList.clear();
                    for (int i = 0; i < data.length(); i++) {

                        JSONObject stuInfo = data.getJSONObject(i);
                        String name = stuInfo.getString("name");
                        String uuid = stuInfo.getString("uuid");
                        String pinyin = stuInfo.getString("pinyin");

                        StudentDetails student = new StudentDetails();
                        student.setName(name);
                        student.setUuid(uuid);
                        student.setPinyin(pinyin);
                        studentList.add(student);
                    }
                    handler.sendEmptyMessage(4);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 查询课程
     */
    public void getCourses(int orgId) {
        Map<String, Object> allCourseMap = new HashMap<>();
        allCourseMap.put("org_id", orgId);
        allCourseMap.put("userUuid", userUuid);
        initFindCourseTask();
        coursesAsynTask.execute(allCourseMap);
    }

    /**
     * Parses a reply with a success flag and a data array of courses, each keeping id, name, hour
     * and a live flag, where isLive 1 means true and any other number false. courseList is cleared
     * first, so a failed reply leaves it empty.
     */
    private void initFindCourseTask() {
        coursesAsynTask = new NetAsynTask("Course_Student", "https://www.server.example/app/schedule/teachOneToManyCourse", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    boolean success = data.getBoolean("success");
                    courseList.clear();
                    if (success) {
                        JSONArray dataArray = data.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            String name = jsonObject.getString("courseName");
                            int courseId = jsonObject.getInt("courseId");
                            int classLength = jsonObject.getInt("hour");
                            boolean isLive = false;
                            if (jsonObject.getInt("isLive") == 1) {
                                isLive = true;
                            }

                            Course course = new Course();
                            course.setCourseId(courseId);
                            course.setCourseName(name);
                            course.setHour(classLength);
                            course.setLive(isLive);
                            courseList.add(course);
                        }
                        // The menu is built in the handler, which was created with the activity
                        // and so runs its messages on the main thread.
                        handler.sendEmptyMessage(0);
                    } else {
                        Toast.makeText(AddCourseManyAct.this, "获取课程出错", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 查询单个课程信息
     */
    public void getCoursesMessage(int orgId, String studentUuid, int courseId) {
        Map<String, Object> allCourseMessageMap = new HashMap<>();
        allCourseMessageMap.put("org_id", orgId);
        allCourseMessageMap.put("course_id", courseId);
        allCourseMessageMap.put("studentUuid", studentUuid);
        initFindCourseMessageTask();
        coursesAsynTask.execute(allCourseMessageMap);
    }

    private void initFindCourseMessageTask() {
        coursesAsynTask = new NetAsynTask("Course_Name_Message", "https://www.server.example/app/course/getCourseInfo", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    boolean success = data.getBoolean("success");
                    if (success) {
                        JSONObject courseMessage = data.getJSONObject("data");
                        int purched = courseMessage.getInt("purched");
                        double cost = courseMessage.getDouble("cost");
                        int totalHours = courseMessage.getInt("totalHours");
                        int hour = courseMessage.getInt("hour");
                        // A fresh Course holding only hour, purchase count, cost and total hours
                        // replaces messageCourse, so its course id and name are not set.
                        messageCourse = new Course();
                        messageCourse.setHour(hour);
                        messageCourse.setPurched(purched);
                        messageCourse.setCost(cost);
                        messageCourse.setCostf(cost);
                        messageCourse.setTotalHours(totalHours);
                        handler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(AddCourseManyAct.this, "服务器出错", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Receives numbered messages from the network callbacks and onActivityResult and does the UI
     * work on the main thread: 0 course menu, 1 purchase summary, 2 classroom menu, 3 reset, 4
     * student search setup, 5 selected names.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<String> datas = new ArrayList<>();
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < courseList.size(); i++) {
                        datas.add(courseList.get(i).getCourseName());
                    }
                    dropMenu(rl_CourseName, tv_CourseName, datas, 2);
                    break;
                case 1:
                    // Unscheduled hours are purchased minus total hours: 20 purchased and 8 total
                    // shows 12.
                    tv_CourseMessage.setText("已购课" + messageCourse.getPurched() + "课时  未排课"
                            + (messageCourse.getPurched() - messageCourse.getTotalHours()) + "课时");
                    break;
                case 2:
                    for (int i = 0; i < classRoomList.size(); i++) {
                        datas.add(classRoomList.get(i).getClassRoomName());
                    }
                    dropMenu(rl_Classroom, tv_Classroom, datas, 3);
                    break;
                // Waits 300 ms on the main thread, rebuilds the screen through refresh, then
                // clears the organization, student, course name and start time so every step must
                // be chosen again.
                case 3:
                    SystemClock.sleep(300);
                    refresh();
                    orgId = -1;
                    studentUuid = null;
                    mCourseName = null;
                    startTime = 0;
                    break;
                // With students loaded the field becomes editable and gets a name-filter watcher;
                // with none, only the hint changes.
                case 4:
                    if (studentList.size() > 0) {

                        stuName_Et.setFocusableInTouchMode(true);
                        stuName_Et.setFocusable(true);
                        stuName_Et.setHint("请选择学生");
                        stuName_Et.addTextChangedListener(new StudentNameEditListener());
                    } else {
                        stuName_Et.setHint("没有学生");
                    }
                    break;
                // An empty selection leaves the field's text unchanged.
                case 5:

                    if (selectStu.size() > 0) {
                        stuName_Et.setText(getNameString(selectStu));
                    }
                    break;
            }
        }
    };

    /**
     * 设置教室
     */
    public void getClassRoom() {
        Map<String, Object> classRoomMap = new HashMap<>();
        classRoomMap.put("org_id", orgId);
        classRoomMap.put("time_begin", startTime);
        classRoomMap.put("time_end", endTime);
        classRoomMap.put("hour", et_RowLesson.getText().toString());
        initClassRoomTask();
        coursesAsynTask.execute(classRoomMap);
    }

    /**
     * Parses a bare JSON array of rooms into classRoomList, each with id, name and status, then
     * posts message 2.
     */
    private void initClassRoomTask() {
        coursesAsynTask = new NetAsynTask("Course_ClassRoom", "https://www.server.example/app/room/noScheduleRooms", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                try {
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

                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * 提交排课
     */
    public void comitCourse() {
        String remaks = et_Remarks.getText().toString();
        String rowlesson = et_RowLesson.getText().toString();
        System.out.println("排课【学生:" + mStudentName + ",老师:" + mTeacherName + ",课程:" + mCourseName + ",上课起时时间:" + mDateTime + ",本次排课:"
                + rowlesson + "节,频率：" + mWeekName + ",收费标准:" + messageCourse.getCostf() + ",排课方式:一对多,备注:" + remaks + "】");

        // classRoomId is not among these checks, so a schedule can be sent with room 0.
        if (orgId == -1 || TextUtils.isEmpty(userUuid) || selectStu.size() == 0 || mCourseId == 0
                || TextUtils.isEmpty(rowlesson) || startTime == 0 || whichWeek == 0) {
            Utils.toast(AddCourseManyAct.this, "请补全排课信息");
        } else {

            List<StudentCourse> students = new ArrayList<>();

            // Each selected student becomes one StudentCourse carrying its uuid and, as the shop
            // record id, its id.
            for (int i = 0; i < selectStu.size(); i++) {

                StudentCourse stu = new StudentCourse();
                stu.setStudentUuid(selectStu.get(i).getStudentUuid());
                stu.setShopRecordId(selectStu.get(i).getId());
                students.add(stu);

            }


            Map<String, Object> addCourseMap = new HashMap<>();
            addCourseMap.put("userUuid", userUuid);
            addCourseMap.put("org_id", orgId);
            // Under the studentUuid key this entry carries the whole StudentCourse list.
            addCourseMap.put("studentUuid", students);
            addCourseMap.put("course_id", mCourseId);
            addCourseMap.put("time_begin", startTime);
            addCourseMap.put("time_end", endTime);
            // rowlesson is non-empty here, but Integer.parseInt throws NumberFormatException on
            // text that is not a whole number.
            addCourseMap.put("hour", Integer.parseInt(rowlesson));
            addCourseMap.put("classroomid", classRoomId);
            addCourseMap.put("whichweek", whichWeek);
            addCourseMap.put("checkwork_type", "close");
            addCourseMap.put("remark_tea", remaks);
            initComitCourseTask();
            coursesAsynTask.execute(addCourseMap);
        }
    }

    /**
     * A successful reply shows the server's message and closes the screen; a failed one goes to
     * getToast with its code; an unparsable reply shows a generic server-error toast.
     */
    private void initComitCourseTask() {
        coursesAsynTask = new NetAsynTask("many_schedule", "https://www.server.example/app/schedule/oneToManySchedule", new NetAsynTask.NetTaskCallback() {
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
                        Toast.makeText(AddCourseManyAct.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        getToast(code, message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(AddCourseManyAct.this, "服务器出错", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 刷新
     */
    public void refresh() {
        this.onCreate(null);
    }

    /**
     * Maps conflict codes to fixed messages: 601 a teacher time conflict, 602 a student time
     * conflict, 603 a classroom time conflict; any other code shows the server's own message.
     */
    private void getToast(int code, String message) {
        if (code == 601) {
            Toast.makeText(AddCourseManyAct.this, "设置老师时间冲突", Toast.LENGTH_SHORT).show();
        } else if (code == 602) {
            Toast.makeText(AddCourseManyAct.this, "设置学生时间冲突", Toast.LENGTH_SHORT).show();
        } else if (code == 603) {
            Toast.makeText(AddCourseManyAct.this, "设置教室时间冲突", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AddCourseManyAct.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same role as NumberHolder, for the rows of the student match list.
     */
    class ViewHolder {
        public TextView tv_PopupItem;
    }

    /**
     * 学生姓名的适配器
     */
    class StuNameAdapter extends BaseAdapter {
        private List<StudentDetails> listData;

        public StuNameAdapter(List<StudentDetails> listData) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = View.inflate(AddCourseManyAct.this, R.layout.item_popup, null);
                mHolder = new ViewHolder();
                mHolder.tv_PopupItem = (TextView) convertView.findViewById(R.id.tv_PopupItem);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.tv_PopupItem.setText(listData.get(position).getName());
            return convertView;
        }
    }

    /**
     * Filters studentList as text changes in the student field.
     */
    class StudentNameEditListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Rebuilds stuTempList with the students whose name or pinyin contains the trimmed text;
         * typing zh keeps every student whose pinyin includes zh. Matches are shown through
         * stuAdapter. Empty text clears the chosen student, resets the course label to the
         * placeholder and hides the list. Nothing happens while studentList is empty.
         */
        @Override
        public void afterTextChanged(Editable s) {

            if (studentList.size() > 0) {
                stuTempList.clear();
                for (int i = 0; i < studentList.size(); i++) {
                    StudentDetails stu = studentList.get(i);
                    // Empty input is contained in every string, so before the empty check below it
                    // matches all students.
                    String input = s.toString().trim();
                    String name = stu.getName();
                    String pinyin = stu.getPinyin();
                    if (name.contains(input) || pinyin.contains(input)) {
                        stuTempList.add(stu);
                    }
                }
                if (stuTempList.size() > 0) {
                    if (stuAdapter == null) {
                        stuAdapter = new StuNameAdapter(stuTempList);
                        add_stuLv.setAdapter(stuAdapter);
                    } else {
                        stuAdapter.notifyDataSetChanged();
                    }
                    add_stuLv.setVisibility(View.VISIBLE);
                }

                if (StringUtils.isEmpty(s.toString().trim())) {
                    studentUuid = "";
                    mStudentName = "";
                    tv_CourseName.setText("请选择");
                    add_stuLv.setVisibility(View.GONE);
                } else {
                    add_stuLv.setVisibility(View.VISIBLE);
                }
            }


        }
    }
}
