/*
 * Lets a teacher move one scheduled lesson of one student to a new time, optionally with a
 * substitute teacher, and submit that single change to the server. The Course and StudentData from
 * the launching Intent fill a summary panel. The teacher, time-slot and classroom rows each send a
 * form map through a freshly built NetAsynTask. Its callback parses the JSON into teacherList,
 * courseTimeList or classRoomList and signals the handler, which shows a dropdown of labels.
 * Picking an entry, or confirming the inline date and time pickers, writes the shared fields
 * teacherUuid, newStartTime/newEndTime or mClassRoomId, and the confirm button posts teacherUuid,
 * the new times and the remark.
 */
package com.norratec.zxzmteacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseTime;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.entity.TeacherInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//动态调课单次调课
public class ChangeCourseAct extends Activity implements OnClickListener {

    /**
     * Course-detail popup built by dropDetailMenu; kept in a field so the dismiss row inside it,
     * wired up before this is assigned, can close it later when tapped.
     */
    private PopupWindow mPw;
    /**
     * The list dropdown most recently shown; replaced on every dropMenu call and dismissed by its
     * own item click listener.
     */
    private PopupWindow mPopupWindowList;
    /**
     * Lesson being moved, read from the "changecourse" extra; it supplies the course, org and
     * schedule ids and the original start/end used to keep the lesson length.
     */
    private Course mCourse;

    private RelativeLayout mRlCourseDetail;
    private RelativeLayout mRlTeacher;
    private RelativeLayout mRlCourseClassroom;
    private TextView mTvConfirm;
    private Button mBackButton;
    private ImageView mIvCourseDetail;
    private TextView mTvTeacher;
    private TextView mTvCourseTime;
    private TextView mTvCourseClassroom;
    private ImageView mIvTeacherCheck;
    private EditText mEtRemarks;
    private TextView titleText;

    private SharedPreferences sp;
    /**
     * Starts as the stored "userUuid" from the "userInfo" prefs, or empty if absent. A teacher
     * picked from the dropdown overwrites it, and unticking the teacher box resets it to the
     * stored value.
     */
    private String teacherUuid;
    /**
     * Id of the classroom row picked from the dropdown opened with index 1.
     */
    private int mClassRoomId;

    /**
     * Whether the substitute-teacher box is ticked; false at start, so the teacher list opens only
     * after one tap on iv_TeacherCheck.
     */
    private boolean isTeacherCheck;
    private ProgressDialog dialog;
    //课程成员
    private TextView mTv_teacherName, tv_CourseName, tv_OrgName, tv_StudentName,
            tv_ClassRoom, tv_StartTime;
    private ImageView course_ident_Iv;
    private LinearLayout course_dutam_ll;

    /**
     * New start and end of the lesson, set together either from a server time slot or from the
     * pickers. newStartTime stays 0 until one of these happens, and getClassRoom uses 0 as its "no
     * time chosen" test.
     */
    private long newStartTime;
    private long newEndTime;
    private StudentData stuInfo;
    /**
     * Original start of the lesson, passed unscaled to formatTimeToDateString. The picker branch
     * in onClick instead divides its millisecond value by 1000 before the same call.
     */
    private long mTimeBegin;


    /**
     * One task field per endpoint; each request method replaces its task with a new instance right
     * before calling execute.
     */
    private NetAsynTask teacherCourseAsynTask;
    private NetAsynTask coursesAsynTask;
    private NetAsynTask classTimeAsynTask;
    private NetAsynTask changeSingleAsynTask;
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Last values read from the pickers on confirm, with the month already shifted to 1..12.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Minute step that the TimePicker listener snaps to.
     */
    private static final int TIME_PICKER_INTERVAL = 5;
    /**
     * Set while the listener itself moves the picker, so the onTimeChanged calls this causes
     * return at once instead of snapping again.
     */
    private boolean mIgnoreEvent = false;
    private String mDateTime;

    /**
     * Lists filled by the three lookups. Their positions match the dropdown rows because the
     * handler builds the labels by walking each list in order.
     */
    private ArrayList<TeacherInfo> teacherList = new ArrayList<TeacherInfo>();
    private RelativeLayout rl_CourseTime;
    private List<Course> classRoomList = new ArrayList<Course>();
    private List<CourseTime> courseTimeList = new ArrayList<CourseTime>();
    private DatePicker date_picker;
    private TimePicker time_picker;
    private Button time_cancelBt, time_confirmBt;
    private ListView newTime_Lv;
    private LinearLayout date_selectLL, newTime_Ll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // initView must run first, because initData and initEvent dereference the views it looks
        // up. initData also throws if either Intent extra is missing.
        initView();
        initDialog();
        initData();
        initEvent();
    }

    /**
     * Builds the shared progress dialog only once. The three lookup tasks show it in beforeTask,
     * and the handler or their error paths dismiss it; touches outside it do not cancel it.
     */
    private void initDialog() {
        if (null == dialog){
            dialog = new ProgressDialog(this);
            dialog.setMessage("请稍等。。。");
            dialog.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Sends every tap to onClick, and gives the time picker its own listener for minute snapping.
     */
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
        time_picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                if (mIgnoreEvent) {
                    return;
                }
                //分钟按5分钟间隔对齐
                if (minute % TIME_PICKER_INTERVAL != 0) {
                    // A one-minute step up from a multiple of 5 jumps to the next multiple, and
                    // anything else drops to the multiple below. For example, 6 has floor 5 and
                    // equals 5+1, so it becomes 10. 9 has floor 5 and becomes 5, so stepping down
                    // from 10 lands on 5.
                    int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                    minute = minuteFloor + (minute == minuteFloor + 1 ? TIME_PICKER_INTERVAL : 0);
                    // Rounding 56 up gives 60, which rolls over to minute 0 of the next hour.
                    if (minute == 60) {
                        minute = 0;
                        hourOfDay += 1;
                    }
                    // setCurrentHour and setCurrentMinute fire this listener again; the flag makes
                    // those nested calls return early.
                    mIgnoreEvent = true;
                    view.setCurrentHour(hourOfDay);
                    view.setCurrentMinute(minute);
                    mIgnoreEvent = false;
                }
            }
        });
    }

    /**
     * Reads both extras and shows the inline summary with the same fields initPopup writes into
     * the popup; a launch without "changecourse" or "stuInfo" throws on the first getter.
     */
    private void initData() {
        titleText.setText("调课");
        Intent intent = getIntent();
        mCourse = (Course) intent.getSerializableExtra("changecourse");
        stuInfo = (StudentData) intent.getSerializableExtra("stuInfo");

        mTimeBegin = mCourse.getTimeBegin();
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        teacherUuid = sp.getString("userUuid", "");
        tv_CourseName.setText(mCourse.getCourseName());
        tv_OrgName.setText(mCourse.getOrgName());
        tv_StudentName.setText(stuInfo.getName());
        tv_ClassRoom.setText(mCourse.getRoom());
        tv_StartTime.setText(DateUtil.formatTimeToDateString(mTimeBegin, "yyyy-MM-dd EEE HH:mm"));

    }


    /**
     * Inflates the layout and caches every view that onClick, the pickers, the handler and the
     * summary use.
     */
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
        //课程成员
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
        newTime_Ll = (LinearLayout) findViewById(R.id.newTime_Ll);
        newTime_Lv = (ListView) findViewById(R.id.newTime_Lv);
        date_selectLL = (LinearLayout) findViewById(R.id.date_selectLL);
        rl_CourseTime = (RelativeLayout) findViewById(R.id.rl_CourseTime);
        // Shows the hour wheel as 0..23, matching the HH value built on confirm.
        time_picker.setIs24HourView(true);
    }


    /**
     * Public with a View parameter, so it can serve as a layout onClick target; the passed view is
     * the anchor. Width is 342dp converted to pixels, and height wraps the content.
     */
    public void dropDetailMenu(View view) {
        View view_Popup = View.inflate(this, R.layout.popup_coursedetail, null);
        initPopup(view_Popup);
        //弹出窗体的宽和高
        int wid = Utils.dip2px(342);
        mPw = new PopupWindow(view_Popup, wid, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPw.setFocusable(true);
        // A background drawable, together with focus and outside-touchable, lets a tap outside or
        // the back key dismiss the popup.
        mPw.setBackgroundDrawable(new BitmapDrawable());
        mPw.setOutsideTouchable(true);
        //弹出窗体的y座标
        int yOffset = -Utils.dip2px(35);
        VdsAgent.showAsDropDown(mPw, view, 0, yOffset);
    }

    /**
     * Fills the popup's own copies of the summary fields. These locals shadow the activity fields
     * of the same names, which stay bound to the inline layout.
     */
    private void initPopup(View view_Popup) {
        TextView tv_CourseName = (TextView) view_Popup.findViewById(R.id.tv_CourseName);
        TextView tv_OrgName = (TextView) view_Popup.findViewById(R.id.tv_OrgName);
        TextView tv_StudentName = (TextView) view_Popup.findViewById(R.id.tv_StudentName);
        TextView tv_ClassRoom = (TextView) view_Popup.findViewById(R.id.tv_ClassRoom);
        TextView tv_StartTime = (TextView) view_Popup.findViewById(R.id.tv_StartTime);

        RelativeLayout rl_DetailCourseDismiss = (RelativeLayout) view_Popup.findViewById(R.id.rl_DetailCourseDismiss);

        tv_CourseName.setText(mCourse.getCourseName());
        tv_OrgName.setText(mCourse.getOrgName());
        tv_StudentName.setText(stuInfo.getName());
        tv_ClassRoom.setText(mCourse.getRoom());
        tv_StartTime.setText(DateUtil.formatTimeToDateString(mTimeBegin, "yyyy-MM-dd EEE HH:mm"));

        rl_DetailCourseDismiss.setOnClickListener(new OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mPw.dismiss();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Every view registered in initEvent is dispatched here by id; any other id falls through
        // the switch and is ignored.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_Confirm://确定
                getChangeSingle();
                break;
            case R.id.time_confirmBt://弹出日期确定按钮
                mYear = date_picker.getYear();
                // DatePicker months are 0-based, so +1 gives the calendar month written into the
                // text; index 0 becomes 01.
                mMonth = date_picker.getMonth() + 1;
                mDay = date_picker.getDayOfMonth();
                mHour = time_picker.getCurrentHour();
                mMinute = time_picker.getCurrentMinute();

                // Builds the year, then the zero-padded month, day, hour and minute; for example,
                // hour 9 and minute 5 become "09:05".
                mDateTime = String.format("%d-%02d-%02d", mYear, mMonth, mDay)
                        + " " + String.format("%02d:%02d", mHour, mMinute);
                try {
                    newStartTime = DateUtil.df4.parse(mDateTime).getTime();
                    // The end keeps the lesson's original length: the difference getEndTime() -
                    // getStartTime() is added unchanged to the parsed start.
                    newEndTime = newStartTime + (mCourse.getEndTime() - mCourse.getStartTime());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // newStartTime holds milliseconds from Date.getTime and is divided by 1000 before
                // being formatted for the label.
                String newDateTime = DateUtil.formatTimeToDateString(newStartTime / 1000, "yyyy-MM-dd EEE HH:mm");
                mTvCourseTime.setText(newDateTime);
                date_selectLL.setVisibility(View.GONE);
                break;
            case R.id.time_cancelBt:
                date_selectLL.setVisibility(View.GONE);
                break;

            case R.id.rl_CourseDetail:
                // Toggles the inline detail block and flips the arrow icon; a view in the
                // INVISIBLE state matches neither branch and is left alone.
                if (course_dutam_ll.getVisibility() == View.GONE) {
                    course_dutam_ll.setVisibility(View.VISIBLE);
                    course_ident_Iv.setImageResource(R.drawable.arrowup_course);
                } else if (course_dutam_ll.getVisibility() == View.VISIBLE) {
                    course_dutam_ll.setVisibility(View.GONE);
                    course_ident_Iv.setImageResource(R.drawable.arrowdown_course);
                }
                break;
            case R.id.rl_Teacher://老师
                // The teacher list is fetched only while the box is ticked; otherwise a toast asks
                // the user to tick the box on the right.
                if (isTeacherCheck == true) {
                    getTeacherCourse();
                } else {
                    Toast toast = Toast.makeText(this, "请选中右边方框", Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
                break;
            case R.id.iv_TeacherCheck://老师
                // isTeacherCheck flips only after the branch, so this first branch is the tick-on
                // case. Unticking drops any picked substitute, restoring teacherUuid to the
                // logged-in user, greying the row and setting the label to "not selected".
                if (!isTeacherCheck) {
                    mIvTeacherCheck.setImageResource(R.drawable.checkbox_normal);
                    mTv_teacherName.setTextColor(getResources().
                            getColor(R.color.course_textcolor_normal));
                } else {
                    teacherUuid = sp.getString("userUuid", "");
                    mIvTeacherCheck.setImageResource(R.drawable.checkbox_gray);
                    mTvTeacher.setText("未选择");
                    mTv_teacherName.setTextColor(getResources().
                            getColor(R.color.course_textcolor_gray));
                }
                isTeacherCheck = !isTeacherCheck;
                break;
            case R.id.tv_CourseTime://弹出可选上课时间列表
                getNewClassTime();
                break;
            case R.id.rl_CourseClassroom://教室
                getClassRoom();
                break;
            case R.id.backButton:
                finish();
                break;
        }
    }

    public void getTeacherCourse() {
        // Asks for the teachers of this course within its organisation; the reply arrives in the
        // afterTask of initTeacherCourseTask.
        Map<String, Object> teacherCourseMap = new HashMap<String, Object>();
        teacherCourseMap.put("org_id", mCourse.getOrgId());
        teacherCourseMap.put("course_id", mCourse.getCourseId());

        initTeacherCourseTask();
        teacherCourseAsynTask.execute(teacherCourseMap);
    }

    private void initTeacherCourseTask() {
        // Binds a new task to the teacher endpoint; beforeTask shows the progress dialog if it
        // exists.
        teacherCourseAsynTask = new NetAsynTask("Teacher_Course", "https://www.school-app.example/app/teacher/getByCid",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                        if (null != dialog) {
                            VdsAgent.showDialog(dialog);
                        }
                    }

                    @Override
                    public void afterTask(String result) {
                        try {
                            // A null or empty body means there is no substitute: the dialog
                            // closes, a toast says so and no dropdown opens. A body of "[]"
                            // instead clears the list and opens an empty dropdown.
                            if (!TextUtils.isEmpty(result)) {
                                JSONArray data = new JSONArray(result);
                                teacherList.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    // This local teacherUuid shadows the field, so the field
                                    // changes only when a row is tapped in the dropdown.
                                    String teacherUuid = jsonObject.getString("teacherUuid");
                                    String teacherName = jsonObject.getString("teacherName");

                                    TeacherInfo teacherInfo = new TeacherInfo();
                                    teacherInfo.setUserUuid(teacherUuid);
                                    teacherInfo.setName(teacherName);
                                    teacherList.add(teacherInfo);
                                }
                                // Case 0 of the handler turns teacherList into names, shows the
                                // dropdown under mRlTeacher and closes the dialog.
                                handler.sendEmptyMessage(0);
                            } else {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Utils.toast(ChangeCourseAct.this, "没有代课老师");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
    }


    public void getNewClassTime() {
        // Requests the slots for whoever teacherUuid currently names: the picked substitute, or
        // the logged-in user when none is picked.
        Map<String, Object> timeMap = new HashMap<String, Object>();
        timeMap.put("course_id", mCourse.getCourseId());
        timeMap.put("userUuid", teacherUuid);

        initClassTime();
        classTimeAsynTask.execute(timeMap);
    }

    //新课程时间段
    public void initClassTime() {
        classTimeAsynTask = new NetAsynTask("Teacher_Course_time", "https://www.school-app.example/app/schedule/getTeacherSchedule",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                        if (null != dialog) {
                            VdsAgent.showDialog(dialog);
                        }
                    }

                    @Override
                    public void afterTask(String result) {
                        // A blank reply only closes the dialog and shows no message.
                        if (StringUtils.isBlank(result)) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                // The reply is an object with success, message and a data array.
                                // message is read before success is tested, so a reply without it
                                // goes to the catch.
                                boolean success = json.getBoolean("success");
                                String message = json.getString("message");
                                if (success) {
                                    courseTimeList.clear();
                                    JSONArray jsonArray = json.getJSONArray("data");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dataObj = jsonArray.getJSONObject(i);
                                        // Each slot carries display date and time strings, a
                                        // count, a room and start/end values. Later in this class
                                        // only date, time, startTime and endTime are read.
                                        String date = dataObj.getString("date");
                                        String time = dataObj.getString("time");
                                        int nums = dataObj.getInt("nums");
                                        int roomId = dataObj.getInt("roomId");
                                        String roomName = dataObj.getString("roomName");
                                        long startTime = dataObj.getLong("startTime");
                                        long endTime = dataObj.getLong("endTime");

                                        CourseTime courseTime = new CourseTime();
                                        courseTime.setDate(date);
                                        courseTime.setTime(time);
                                        courseTime.setNums(nums);
                                        courseTime.setRoomId(roomId);
                                        courseTime.setRoomName(roomName);
                                        courseTime.setStartTime(startTime);
                                        courseTime.setEndTime(endTime);

                                        courseTimeList.add(courseTime);
                                    }
                                    // Case 2 of the handler labels each slot as "date time" and
                                    // anchors the dropdown on rl_CourseTime.
                                    handler.sendEmptyMessage(2);
                                } else {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    // When success is false, the server's message is shown as it
                                    // is.
                                    Utils.toast(ChangeCourseAct.this, message);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }
                });
    }

    public void getClassRoom() {
        // Refuses to look up rooms until a time has been picked, by slot or by the pickers,
        // because the request needs the new begin and end.
        if (newStartTime == 0) {
            Toast toast = Toast.makeText(this, "请选择上课时间", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            Map<String, Object> classRoomMap = new HashMap<String, Object>();
            classRoomMap.put("org_id", mCourse.getOrgId());
            classRoomMap.put("time_begin", newStartTime);
            classRoomMap.put("time_end", newEndTime);
            classRoomMap.put("hour", "1");

            initClassRoomTask();
            coursesAsynTask.execute(classRoomMap);
        }
    }

    private void initClassRoomTask() {
        // Rooms come back as a bare JSON array of objects with id, name and status, and Course
        // objects are reused as holders for them.
        coursesAsynTask = new NetAsynTask("Course_ClassRoom", "https://www.school-app.example/app/room/noScheduleRooms",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {
                        if (null != dialog) {
                            VdsAgent.showDialog(dialog);
                        }
                    }

                    @Override
                    public void afterTask(String result) {
                        try {
                            // A null, blank or malformed body makes the JSONArray constructor
                            // throw. The catch then closes the dialog and shows a "failed to get
                            // classrooms" toast.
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
                            // Case 1 of the handler lists the room names under mRlCourseClassroom.
                            handler.sendEmptyMessage(1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Utils.toast(ChangeCourseAct.this, "获取教室失败");
                        }
                    }
                });
    }
    //ChangeSingle

    public void getChangeSingle() {
        // Submits the move of this one schedule entry for this student. userUuid is the substitute
        // if one was picked, otherwise the logged-in user, and the remark comes from the free-text
        // box.
        Map<String, Object> changeSingleMap = new HashMap<String, Object>();
        changeSingleMap.put("scheduleUuid", mCourse.getScheduleUuid());
        changeSingleMap.put("studentUuid", stuInfo.getStudentUuid());
        changeSingleMap.put("userUuid", teacherUuid);
        changeSingleMap.put("time_begin", newStartTime);
        changeSingleMap.put("time_end", newEndTime);
        changeSingleMap.put("remark_tea", mEtRemarks.getText().toString());
        initChangeSingleTask();
        changeSingleAsynTask.execute(changeSingleMap);
    }

    private void initChangeSingleTask() {
        // Unlike the three lookups, beforeTask is empty here, so no progress dialog appears while
        // the change is sent.
        changeSingleAsynTask = new NetAsynTask("muchCourse_ChangeSingle", "https://www.school-app.example/app/schedule/singleChange",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {

                    }

                    @Override
                    public void afterTask(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String message = jsonObject.getString("message");
                            // code is read before success is checked, so a reply missing code goes
                            // to the catch even when success is true.
                            int code = jsonObject.getInt("code");
                            boolean success = jsonObject.getBoolean("success");
                            // On success the server message is shown and the activity closes;
                            // otherwise getToast maps the code to a message.
                            if (success) {
                                Utils.toast(ChangeCourseAct.this, message);
                                finish();
                            } else {
                                getToast(code, message);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any parse failure, including a null body, shows the generic "change
                            // request failed, please check and retry" toast.
                            Utils.toast(ChangeCourseAct.this, "调课请求失败，请确认后重试");
                        }
                    }


                });
    }

    /**
     * Shows a list popup under view. textView receives the picked label, and index tells
     * initListView which list and field the pick updates: 0 teacher, 1 classroom, 2 time slot.
     */
    public void dropMenu(final View view, final TextView textView, final List<String> listData, final int index) {
        View view_Popup = View.inflate(this, R.layout.popup_list, null);
        ListView lv_Popup = (ListView) view_Popup.findViewById(R.id.lv_Popup);

        initListView(lv_Popup, textView, listData, index);
        // The popup sizes itself to its content; as in dropDetailMenu, the background, focus and
        // outside-touch settings let it close on an outside tap.
        mPopupWindowList = new PopupWindow(view_Popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowList.setFocusable(true);
        mPopupWindowList.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindowList.setOutsideTouchable(true);
        VdsAgent.showAsDropDown(mPopupWindowList, view);
    }

    private void initListView(ListView lv_Popup, final TextView textView, final List<String> listData, final int index) {

        lv_Popup.setDividerHeight(0);
        lv_Popup.setVerticalScrollBarEnabled(false);
        lv_Popup.setAdapter(new PopupAdapter(listData));

        lv_Popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // position indexes the backing list directly, which is valid because the handler
                // built listData by walking that same list in order.
                switch (index) {
                    case 0:
                        teacherUuid = teacherList.get(position).getUserUuid();
                        break;
                    case 1:
                        mClassRoomId = classRoomList.get(position).getClassRoomId();
                        break;
                    case 2:
                        // A chosen slot overwrites both times, replacing any values set from the
                        // pickers, and the label becomes that slot's "date time" text.
                        newStartTime = courseTimeList.get(position).getStartTime();
                        newEndTime = courseTimeList.get(position).getEndTime();
                        break;
                }
                textView.setText(listData.get(position));
                mPopupWindowList.dismiss();
            }
        });
    }

    /**
     * The lookup callbacks post here with what 0, 1 or 2. It is created along with the activity,
     * so it runs on that thread's Looper, the main thread, and can show popups. The lint
     * suppression covers this inner Handler holding a reference to the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A fresh label list for each message, in the same order as its backing list so row
            // positions map back to it.
            List<String> dataList = new ArrayList<String>();
            switch (msg.what) {
                case 0:
                    for (int i = 0; i < teacherList.size(); i++) {
                        dataList.add(teacherList.get(i).getName());
                    }
                    // The dialog is dismissed after the dropdown opens; each case does the same
                    // for its own lookup.
                    dropMenu(mRlTeacher, mTvTeacher, dataList, 0);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 1:
                    for (int i = 0; i < classRoomList.size(); i++) {
                        dataList.add(classRoomList.get(i).getClassRoomName());
                    }
                    dropMenu(mRlCourseClassroom, mTvCourseClassroom, dataList, 1);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 2:
                    for (int i = 0; i < courseTimeList.size(); i++) {
                        dataList.add(courseTimeList.get(i).getDate() + " " + courseTimeList.get(i).getTime());
                    }
                    dropMenu(rl_CourseTime, mTvCourseTime, dataList, 2);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }

        }

    };

    /**
     * Maps server conflict codes to local messages: 601 for a teacher time clash, 602 for a
     * student time clash and 603 for a classroom time clash. Any other code shows the server's own
     * message.
     */
    private void getToast(int code, String message) {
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

    /**
     * Backs the dropdown with plain strings. getItem returns null and getItemId returns 0, because
     * clicks are resolved by position alone in initListView.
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
            NumberHolder mHolder = null;
            // Rows are recycled: a new row is inflated only when convertView is null, and the
            // NumberHolder tag avoids repeating findViewById on reuse.
            if (convertView == null) {
                convertView = View.inflate(ChangeCourseAct.this, R.layout.item_popup, null);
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
     * View holder stored as each popup row's tag, holding its single label.
     */
    class NumberHolder {
        public TextView tv_PopupItem;
    }

}
