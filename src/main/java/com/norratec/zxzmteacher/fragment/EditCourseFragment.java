/*
 * Shows one week of a teacher's timetable as a grid of buttons and lets the user select one course
 * at a time. The week shown is fragmentPosition weeks after the current one. initData finds
 * today's weekday, getTimePeriods and showCourseLayout derive that week's Monday-to-Sunday dates
 * and fill the header and title, and initDataSou sends those dates to the week-courses service.
 * The response callback rebuilds the shared courses list and redraws courseContent through
 * ShowCourse, which calls setCourseContent and createCourse for each course to size, place, colour
 * and wire a button. Clicking a button toggles the selection either at once or, for method 2
 * courses, after a student-list request whose result reaches the views through handler; both paths
 * report to the BottomClickListener, which must be set before any click.
 */
package com.norratec.zxzmteacher.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.StudentData;
import com.norratec.zxzmteacher.entity.StudentMuchInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.text.DateFormat;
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
 * Implements MainActivity.courseContent through setCourseContent, which adds one course button to
 * the content layout.
 */
@Instrumented
public class EditCourseFragment extends Fragment implements MainActivity.courseContent {

    /**
     * Instant captured by getTimePeriods. Every later date offset for this fragment, and the
     * past/future test on loaded courses, is measured from this same instant, not from when the
     * response arrives.
     */
    private long currentTimeMillis;
    private GridView head;
    private TextView titleText;
    /**
     * Courses of the shown week in response order, leaving out status 16 entries. An index into
     * this list is the position passed to createCourse and carried through the handler message.
     */
    private List<Course> courses = new ArrayList<>();
    private RelativeLayout courseContent;
    private ImageView titleBg;
    /**
     * Header dates: index 0 is empty and 1 to 7 hold Monday to Sunday as MM-dd, matching the weeks
     * labels column by column.
     */
    private String[] days;
    private int lastPageWeek;
    /**
     * True only while a redraw caused by selecting a course runs. During that redraw only the
     * selected course keeps its status background and the others get the plain course_button
     * drawable.
     */
    private boolean isClick;
    /**
     * Flips on each accepted click of an editable course: the first click selects, the next one
     * clears.
     */
    private boolean isSelectCourse; // 被选中的可编辑的课
    /**
     * Shared by the week request and the student-list request. Each path builds a new task into
     * this field just before running it, so the field holds whichever task was built last.
     */
    private NetAsynTask asynTask;
    private HashMap<String, Object> netWorkMap;
    private String userUuid;
    private int mMonth;
    private int week;
    private WeekAdapter weekAdapter;
    /**
     * Today's weekday with Monday as 1 and Sunday as 7. It picks the highlighted header column and
     * anchors the Monday offset.
     */
    private int weekDay;
    private String[] weeks;
    private int yearWeek;
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to step between dates by whole days.
     */
    private final long ONE = 86400000;
    /**
     * Created once with the fragment. initData reads month and week-of-month from it before
     * resetting it to now.
     */
    private final Calendar c = Calendar.getInstance();
    /**
     * [0] is the shown week's Monday and [1] its Sunday, both yyyy-MM-dd. getTimePeriods
     * overwrites this same array on every call.
     */
    private String[] timePeriods = new String[2];
    private View view;
    private boolean isSendWork = false;
    /**
     * Eight slots so that index 0 stays blank for the header's first column. getChangeWeek fills
     * slots 1 to 7 and returns this array, which becomes days.
     */
    private String[] changeWeek = new String[8];
    private View view_line;
    private GridView gridMonthWeek;
    /**
     * True while no course is selected. onPause redraws the grid only in that state, so a selected
     * look is left as it is.
     */
    private boolean isSlide = true;
    private SharedPreferences sp;
    private String subStudentName;
    private ImageView iv_line1;
    private ImageView iv_line2;
    private ImageView iv_line3;
    private ImageView iv_line4;
    private ImageView iv_line5;
    private ImageView iv_line6;
    private ImageView iv_line7;
    private ImageView iv_line8;
    private ImageView iv_line9;
    private ImageView iv_line10;
    private ImageView iv_line11;
    private ImageView iv_line12;
    private ImageView iv_line13;
    private ImageView iv_line14;
    /**
     * Course whose student list was last requested; handler passes it to the listener with type 2.
     */
    private Course cou;
    private ProgressDialog dialog;
    /**
     * Students from the last successful student-list response; each success replaces the list
     * rather than adding to it.
     */
    private List<StudentData> stuData = new ArrayList<StudentData>();

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created the fragment. The student-list result reaches the views this way, with the clicked
     * position in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int position = msg.arg1;
            // Same toggle as a direct click. The first message marks only courses[position]
            // selected and redraws with isClick set, so that course alone keeps its status colour;
            // the next message clears the selection. Both branches report type 2 together with the
            // fetched students.
            if (!isSelectCourse) {
                isSelectCourse = true;
                isSlide = false;
                isClick = true;
                for (int i = 0; i < courses.size(); i++) {
                    courses.get(i).setSelect((i == position) ? true : false);
                }
                // Views are removed before ShowCourse adds a new button for each course; without
                // this step every redraw would stack duplicate buttons.
                courseContent.removeAllViewsInLayout();
                ShowCourse();
                mBottomClickListener.bottomclick(true, cou, 2, stuData);
                isClick = false;
            } else {
                isSelectCourse = false;
                isSlide = true;
                courseContent.removeAllViewsInLayout();
                ShowCourse();
                mBottomClickListener.bottomclick(false, cou, 2, stuData);
                isClick = false;
            }
            super.handleMessage(msg);
        }
    };
    private BottomClickListener mBottomClickListener;
    private int disWidth = 0;
    private int fragmentPosition;


    /**
     * weekPosition is the week offset from the current week: 0 is this week and n is n weeks
     * later. It feeds every date calculation.
     */
    public EditCourseFragment(int weekPosition) {
        this.fragmentPosition = weekPosition;

    }
    /**
     * Leaves fragmentPosition at 0, so this constructor shows the current week.
     */
    public EditCourseFragment() {

    }
    /**
     * Type 1 comes from courses selected directly or from clearing the selection; type 2 comes
     * from courses selected after a student-list request, which also pass the students.
     */
    public interface BottomClickListener {
        void bottomclick(boolean b, Course cou, int type);
        void bottomclick(boolean b, Course cou, int type,List<StudentData> stuData);
    }

    /**
     * Must be called before the user taps a course or the grid, because those paths call the
     * listener without a null check.
     */
    public void setBottomClick(BottomClickListener bottomClickListener) {
        mBottomClickListener = bottomClickListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Screen width in pixels; createCourse divides it into eight equal columns.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        disWidth = wm.getDefaultDisplay().getWidth();

        // findViews must run before initData, which uses head, titleText and courseContent.
        view = inflater.inflate(R.layout.fragment_editcourse, null);
        findViews();
        initData();
        ShowCourse();
        return view;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        initData();
        ShowCourse();
    }

    /**
     * Recomputes today's weekday, resets the isSendWork preference, rebuilds the header adapter
     * and then loads the week. The views must already be bound.
     */
    private void initData() {
        // Private userInfo preferences; they supply userUuid here and the per-course et values
        // read in createCourse.
        sp = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Draws whatever courses remain in the list from the previous load, before the new request
        // replaces them.
        ShowCourse();
        mMonth = c.get(Calendar.MONTH) + 1;
        week = c.get(Calendar.WEEK_OF_MONTH);

        // Weeks here start on Monday, so Sunday is counted in the previous week.
        int day = c.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SUNDAY) {
            week = week - 1;

        }

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting one gives Monday=1 up to
        // Saturday=6 and Sunday=0; Sunday is moved to 7 below.
        String mWay = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        weekDay = Integer.parseInt(mWay) - 1;
        c.setTime(new Date()); // 设置当前日期
        yearWeek = c.get(Calendar.WEEK_OF_YEAR); // 年中的星期

        // On a Sunday, weekDay becomes 7 and the week-of-year count steps back by one, so Sunday
        // belongs to the week that began the previous Monday.
        if (weekDay == 0) {
            weekDay = 7;
            yearWeek = yearWeek - 1;
        }
        changeWeek[0] = "";

        // Index 0 is blank to line up with the empty first header column; indexes 1 to 7 are
        // Monday to Sunday, the same indexing used by days and weekDay.
        weeks = new String[]{"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        // A missing userUuid becomes an empty string and is still sent with the week request.
        userUuid = sp.getString("userUuid", "");
        SharedPreferences.Editor editor = sp.edit();
        // Resets this stored flag on every initData call; commit writes it synchronously.
        editor.putBoolean("isSendWork",false);
        editor.commit();
        // A new adapter is created and attached to the header on every call.
        weekAdapter = null;
        if (weekAdapter == null) {
            weekAdapter = new WeekAdapter();
            // 设置适配器
            head.setAdapter(weekAdapter);
        } else {
            weekAdapter.notifyDataSetChanged();
        }

        // getTimePeriods runs before the body of showCourseLayout, so currentTimeMillis is already
        // set when showCourseLayout reuses it.
        showCourseLayout(getTimePeriods(weekDay));
    }

    /**
     * Returns the Monday and Sunday of the shown week as yyyy-MM-dd by moving from now in whole
     * days.
     */
    public String[] getTimePeriods(int weekDay) {
        currentTimeMillis = System.currentTimeMillis();
        // Example: on a Wednesday (weekDay 3) with fragmentPosition 1, Monday is now + (1 - 3 + 7)
        // = 5 days and Sunday is now + (7 - 3 + 7) = 11 days. With position 0 they are 2 days back
        // and 4 days ahead.
        timePeriods[0] = getDate(currentTimeMillis + (1 - weekDay + fragmentPosition * 7) * ONE);//周一
        timePeriods[1] = getDate(currentTimeMillis + (7 - weekDay + fragmentPosition * 7) * ONE);//周日
        return timePeriods;
    }

    /**
     * Returns the MM-dd date that lies position days after the Monday instant time. Positions 0 to
     * 6 give Monday to Sunday; any other value leaves newTime at 0, the epoch instant.
     */
    public String getWeekforDate(long time, int position) {// time=====Mon.
        long newTime = 0;
        switch (position) {
            case 0:
                newTime = time; //mon.
                break;
            case 1:
                newTime = time + ONE; //tes.
                break;
            case 2:
                newTime = time + 2 * ONE; //wen.
                break;
            case 3:
                newTime = time + 3 * ONE; //thu.
                break;
            case 4:
                newTime = time + 4 * ONE; //fri.
                break;
            case 5:
                newTime = time + 5 * ONE; //sta.
                break;
            case 6:
                newTime = time + 6 * ONE; //sun.
                break;
        }
        // getDate gives yyyy-MM-dd and subYear keeps characters 5 to 9, so only MM-dd is returned.
        String date = getDate(newTime);
        return subYear(date);
    }

    public String[] getAllWeek(long millsTime) {

        return getChangeWeek(millsTime);
    }

    /**
     * Fills changeWeek[1..7] with Monday to Sunday and leaves index 0 as initData set it. The same
     * array is returned, so every caller shares it.
     */
    private String[] getChangeWeek(long time) {
        for (int i = 0; i < (changeWeek.length) - 1; i++) {
            String weekforDate = getWeekforDate(time, i);
            changeWeek[i + 1] = weekforDate;
        }

        return changeWeek;
    }

    /**
     * Sets the title from the shown week, refreshes the header and then starts the week request.
     * The timePeriods argument is the pair returned by getTimePeriods.
     */
    private void showCourseLayout(String[] timePeriods) {
        // 获取当前周号
        int weekOfYear = 0;
        Calendar weekCal = Calendar.getInstance();
        // The week number is read from that week's Monday, using the same offset as
        // getTimePeriods, so it follows the default Calendar's week rules.
        weekCal.setTimeInMillis(currentTimeMillis + (1 - weekDay + fragmentPosition * 7) * ONE);
        weekOfYear = weekCal.get(Calendar.WEEK_OF_YEAR);

        days = getAllWeek(currentTimeMillis + (1 - weekDay + fragmentPosition * 7) * ONE);
        if (fragmentPosition == 0) {
            // The month comes from Tuesday's MM-dd entry (days[2]). Integer.valueOf drops the
            // leading zero, so "03" becomes 3 before 月 is added. Only the current week adds the
            // this-week marker.
            titleText.setText(Integer.valueOf(days[2].substring(0, 2)) + "月" + "\n(第" + weekOfYear + "周)(本周)");
        } else {
            titleText.setText(Integer.valueOf(days[2].substring(0, 2)) + "月" + "\n(第" + weekOfYear + "周)");
        }
        titleText.setTextSize(16);
        titleText.setTextColor(getResources().getColor(R.color.bg_grey));
        // Redraws the header cells so they show the new days array.
        weekAdapter.notifyDataSetChanged();
        initDataSou(timePeriods);
    }

    /**
     * Adds one button per course to courseContent. Callers clear the layout first when they
     * redraw.
     */
    private void ShowCourse() {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                Course course = courses.get(i);
                // Each course spans two rows: slot js maps to rows 2js-1 and 2js, so slot 3 gives
                // rows 5 and 6.
                setCourseContent(course.getCourseWeek(),course.getCourseJs() * 2 - 1, course.getCourseJs() * 2, course,i);
            }
        }
    }

    /**
     * Builds the positioned, coloured and clickable button for course c. week is the column, 2 to
     * 8 for Monday to Sunday as the response parser sets it, and position is c's index in courses.
     */
    @SuppressWarnings("deprecation")
    private Button createCourse(int week, int firstCourseNum, int
            lastCourseNum, final Course c, final int position) {
        int courseWeekItemWidth = (int) getResources().getDimension(R.dimen.course_week_item_width);
        int otherCourseWid = (int) getResources().getDimension(R.dimen.otherCourseWid);
        int courseWeekOneWidth = (int) getResources().getDimension(R.dimen.course_week_one_width);
        int spacing = (int) getResources().getDimension(R.dimen.spacing);
        // Eight equal columns across the screen, each reduced by one spacing.
        int courseWidth1 = (disWidth - spacing * 8) / 8;
        int courseNumItemHeight = (int) getResources().getDimension(R.dimen.course_num_item_height);
        int courseNumItemFullHeight = (int) getResources().getDimension(R.dimen.course_num_item_fullHeight);
        int courseNumItemHalfHeight = (int) getResources().getDimension(R.dimen.course_num_item_halfHeight);
        int courseNumItemHeigh = (int) getResources().getDimension(R.dimen.course_num_item_heigh);
        int columSpace = (int) getResources().getDimension(R.dimen.columSpace);
        int addSpace = (int) getResources().getDimension(R.dimen.addSpace);
        int numJs = c.getCourseJs();
        int week_item_height = (int) getResources().getDimension(R.dimen.course_week_height);
        int courseWidth = (int) getResources().getDimension(R.dimen.course_width);
        float courseSecHei = getResources().getDimension(R.dimen.course_height);
        // Column 1 starts at the left edge, so Monday (column 2) sits one column width plus
        // spacing in from it.
        int leftMargin = (week - 1) * (courseWidth1 + spacing);
        int timeBeginMinute = c.getTimeBegin();
        int timeEndMinute = c.getTimeEnd();
        int formatTimeBeginMinute = formatTimeMinute(timeBeginMinute);
        // timeBegin and timeEnd are seconds (the parser compares them with currentTimeMillis /
        // 1000), so this gives the length in minutes; for example 2700 seconds gives 45.
        int difTime = (timeEndMinute - timeBeginMinute) / 60;
        int ediPiture = 45;
        // Button height grows with the minute count times the course_height dimension.
        int courseHeight = (int) ((difTime) * courseSecHei);

        // Picks the 30, 60 or default 45 variant of the backgrounds that setCourseBackground draws
        // for past courses with et 1.
        if (difTime == 30) {
            ediPiture = 30;
        } else if (difTime == 60) {
            ediPiture = 60;
        }
        // Vertical offset is the header height, plus (firstCourseNum - 1) row steps, plus (slot -
        // 1) column gaps, plus the start minute times addSpace. For example, a 09:15 course in
        // slot 3 with firstCourseNum 5 adds 4 row steps, 2 gaps and 15 addSpace units.
        int topMargin = week_item_height + (firstCourseNum - 1) * (courseNumItemHeigh + spacing) + (numJs - 1) * columSpace + (formatTimeBeginMinute) * addSpace;
        // ShowCourse always passes two rows, so this works out to 2 × (courseHeight + spacing) -
        // spacing.
        int courseLength = (lastCourseNum - firstCourseNum + 1) * (courseHeight + spacing) - spacing;
        final Button course = new Button(getActivity());
        final int courseWeek = c.getCourseWeek();
        int mute = (int) getResources().getDimension(R.dimen.mute);
        RelativeLayout.LayoutParams marginParams
                = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        course.setGravity(Gravity.CENTER);
        final String tagToCourse = c.getTag();

        // Courses of other weeks carry the "tag" marker. They differ from the current week only in
        // the padding chosen here and the width set below. In either case column 1 gets a right
        // margin instead of a left one.
        if ("tag".equals(tagToCourse)) {
            if (courseWeek == 1) {
                marginParams.setMargins(0, topMargin - mute, 60, 0);
                course.setPadding(0, 10, 20, 10);
            } else {
                marginParams.setMargins(leftMargin, topMargin - mute, 0, 0);
                course.setPadding(0, 10, 0, 0);
            }
        } else {
            if (courseWeek == 1) {
                marginParams.setMargins(0, topMargin - mute, 60, 0);
                course.setPadding(0, 10, 20, 0);
            } else {
                marginParams.setMargins(leftMargin, topMargin - mute, 0, 0);
                course.setPadding(0, 10, 0, 10);
            }
        }
        course.setLayoutParams(marginParams);
        final int sign = c.getSign(); //签到
        final int status = c.getStatus();  //考勤
        final int js = c.getCourseJs();
        final int homeworkId = c.getHomeworkId();

        final int courseId = c.getCourseId();
        // Per-course value stored in preferences under "et" plus the course id, with 3 when
        // absent. Only a stored 1 selects the et branch of setCourseBackground.
        final int et = sp.getInt("et" + courseId, 3);
        String studentName = c.getStudentName();

        if (studentName.length() > 2) {
            subStudentName = studentName.substring(0, 2);
        }

        final int method = c.getMethod();

        int timeBegin = c.getTimeBegin();
        int timeEnd = c.getTimeEnd();

        String fomatTimeBegin = DateUtil.formatTimeToDateString(timeBegin, "HH:mm");
        String fomatTimeEnd = DateUtil.formatTimeToDateString(timeEnd, "HH:mm");
        String beginSub = fomatTimeBegin.substring(0, 2);
        Date date = new Date();
        DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        String dateString = formatter.format(date);
        String currentTime = dateString.substring(0, 2);
        // Holds the past or future label set by the response parser; both the background and the
        // click listener depend on it.
        final String toDay = c.getToDay();//表示课在过去还是未来

        // While isClick is set during a selection redraw, only the selected course keeps its
        // status colour. In any other redraw every course is coloured by its status.
        if (isClick) {
            if (c.isSelect()) {
                setCourseBackground(ediPiture, course, courseWeek, sign, status, homeworkId, et, toDay);
            } else {
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.course_button));
            }
        } else {
            setCourseBackground(ediPiture, course, courseWeek, sign, status, homeworkId, et, toDay);
        }
        // Other weeks use the otherCourseWid dimension; the current week uses the computed column
        // width.
        if ("tag".equals(tagToCourse)) {
            course.setWidth(otherCourseWid);
        } else {
            course.setWidth(courseWidth1);
        }
        course.setHeight(courseLength);

        final String cName = c.getCourseName();
        // Method 2 courses show the course name and other courses the student name, each above the
        // HH:mm start time.
        if (method == 2) {
            course.setText("" + cName + "\n" + fomatTimeBegin);
        } else {
            course.setText("" + studentName + "\n" + fomatTimeBegin);
        }
        course.setTextSize(10); //固定值
        course.setTextColor(Color.WHITE);

        // Only courses labelled past or future get a click listener. A course whose start equals
        // the captured second gets neither label, so it has no listener and no background from
        // setCourseBackground.
        if ("未来".equals(toDay) || "过去".equals(toDay)) {
            course.setOnClickListener(new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Courses that are not operatable only show a toast naming the organisation.
                    if (c.isOperatable()) {
                        if (method == 2) {
                            //请求学生数据。
                            Map<String, Object> stuMap = new HashMap<String, Object>();
                            // The course is remembered and the student-list task is built before
                            // it runs. The selection toggle happens later, in handler, once the
                            // response succeeds.
                            stuMap.put("scheduleUuid", c.getScheduleUuid());
                            System.out.println("scheduleUuid:---" + c.getScheduleUuid());
                            cou = c;
                            initCourseStudents(position);
                            asynTask.execute(stuMap);
                        } else {
                            // Status 1 and status 8 courses refuse editing with a toast and leave
                            // the selection unchanged.
                            if (status == 1) {
                                VdsAgent.showToast(Toast.makeText(getActivity(), "已考勤的课程不能编辑", Toast.LENGTH_LONG));
                            } else if (status == 8) {
                                VdsAgent.showToast(Toast.makeText(getActivity(), "已旷课的课程不能编辑", Toast.LENGTH_LONG));
                            } else {
                                // The first accepted click selects only this course and redraws
                                // with isClick set. A second click on any editable course clears
                                // the selection and reports null with selected false.
                                if (!isSelectCourse) {
                                    isSelectCourse = true;
                                    isSlide = false;
                                    isClick = true;
                                    for (int i = 0; i < courses.size(); i++) {
                                        courses.get(i).setSelect((i == position) ? true : false);
                                    }
                                    courseContent.removeAllViewsInLayout();
                                    ShowCourse();
                                    mBottomClickListener.bottomclick(true, c, 1);
                                    isClick = false;
                                } else {
                                    isSelectCourse = false;
                                    isSlide = true;
                                    courseContent.removeAllViewsInLayout();
                                    ShowCourse();
                                    mBottomClickListener.bottomclick(false, null, 1);
                                    isClick = false;
                                }
                            }
                        }
                    } else {
                        VdsAgent.showToast(Toast.makeText(getActivity(), c.getOrgName() + "不允许老师编辑课程", Toast.LENGTH_SHORT));
                    }

                }
            });
        }
        return course;
    }

    /**
     * Builds the student-list task for the course at position; the caller must run it. A non-blank
     * reply parsed by Gson either stores the students and posts position to handler, or shows a
     * no-students toast. Parse failures are only printed.
     */
    private void initCourseStudents(final int position) {
        asynTask = new NetAsynTask("muchcourse_stu_ident", "https://www.course-app.example/app/schedule/getStudentList",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                    }

                    @Override
                    public void afterTask(String result) {
                        if (!StringUtils.isBlank(result)) {
                            try {
                                Gson gson = new Gson();
                                //解析学生数据
                                StudentMuchInfo studentInfo = gson.fromJson(result, StudentMuchInfo.class);
                                if (studentInfo.isSuccess()) {
                                    stuData = studentInfo.getData();
                                    // obtainMessage returns a Message already targeted at handler;
                                    // arg1 carries the course index.
                                    Message msg = handler.obtainMessage();
                                    msg.arg1 = position; //存放修改ui的message
                                    handler.sendMessage(msg);
                                } else {
                                    Utils.toast(getActivity(), "没有学生哦！");
                                }
                            } catch (Exception ex) {
                                System.out.println(ex.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Redraws the grid only when nothing is selected.
     */
    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        if (isSlide) {
            courseContent.removeAllViewsInLayout();
            ShowCourse();
        }
    }

    //设置课的背景色
    private void setCourseBackground(int ediPiture, Button course, int courseWeek, int sign,
                                     int status, int homeworkId, int et, String toDay) {
        // Past courses check homework first, then et 1, then the plain status chain. In each of
        // these branches column 1 gets the plain bg_color.
        if ("过去".equals(toDay)) {
            //查看是否有作业
            if (homeworkId > 0) {
                if (courseWeek == 1) {
                    course.setBackgroundColor(getResources().getColor(R.color.bg_color));
                } else if (status == 7) {
                    course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_gay));
                } else if (status == 8) {
                    course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_red));
                } else if (status == 1) {
                    course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_green));
                }
            } else if (et == 1) {
                if (courseWeek == 1) {
                    course.setBackgroundColor(getResources().getColor(R.color.bg_color));
                } else if (status == 8) {
                    if (ediPiture == 30) {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.red30));
                    } else if (ediPiture == 60) {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.red60));
                    } else {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.red45));
                    }
                } else if (sign == 2 && status != 1) {
                    if (ediPiture == 30) {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.green30));
                    } else if (ediPiture == 60) {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.green60));
                    } else {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.green45));
                    }
                } else {

                    if (ediPiture == 30) {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow30));
                    } else if (ediPiture == 60) {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow60));
                    } else {
                        course.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow45));
                    }

                }

            } else if (courseWeek == 1) {
                course.setBackgroundColor(getResources().getColor(R.color.bg_color));
            } else if (status == 7) {
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_gay));
            } else if (status == 8) {
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_red));
            } else if (status == 1) { //已考勤
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_green));
            } else if (status == 2) {
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_blue));
            }
        } else if ("未来".equals(toDay)) { //未来的课
            if (sign == 2) { //签到过
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_org));
            } else {
                course.setBackgroundDrawable(getResources().getDrawable(R.drawable.bt_blue));
            }
        }
    }

    /**
     * Binds views from the inflated layout and hides the month grid and the divider. Must run
     * after view is inflated.
     */
    private void findViews() {
        titleText = (TextView) view.findViewById(R.id.titleText);
        gridMonthWeek = (GridView) view.findViewById(R.id.monthWeek);
        gridMonthWeek.setVisibility(View.GONE);
        view_line = view.findViewById(R.id.view_line);
        view_line.setVisibility(View.INVISIBLE);
        head = (GridView) view.findViewById(R.id.gridWeek);
        courseContent = (RelativeLayout) view.findViewById(R.id.relativeCourseContent);
        // A tap on empty grid space clears the selection, redraws and tells the listener with type
        // 1. The courses keep their select flags, but with isClick false every course is drawn by
        // status.
        courseContent.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                isSlide = true;
                courseContent.removeAllViewsInLayout();
                ShowCourse();
                mBottomClickListener.bottomclick(false, null, 1);
                isClick = false;
                isSelectCourse = false;
            }
        });

        titleBg = (ImageView) view.findViewById(R.id.titleBg);
        // 设置背景
        titleBg.setBackgroundColor(getResources().getColor(R.color.whitedeep));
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

        //progressDialog
        if(dialog==null){
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("请稍等...");
            dialog.setCanceledOnTouchOutside(false);//设置点击屏幕时，不消失
        }
    }

    /**
     * 设置课程表
     *
     * @param week
     * @param firstCourseNum
     * @param lastCourseNum
     * @param c
     * @param position
     */

    @Override
    public void setCourseContent(int week, int
            firstCourseNum, int lastCourseNum, final Course c, int position) {
        Button course = createCourse(week, firstCourseNum, lastCourseNum, c, position);
        courseContent.addView(course);
    }

    /**
     * Header row of eight cells, a blank corner followed by Monday to Sunday, reading weeks and
     * days at the same index.
     */
    private class WeekAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Eight here, since initData sets weeks to eight labels; days must have at least as
            // many entries.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the row view and its holder when the grid recycles one.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.weekstyle, null);
                holder.week = (TextView) convertView.findViewById(R.id.weekly);
                holder.day = (TextView) convertView.findViewById(R.id.day);
                holder.bluehengtiao = (ImageView) convertView.findViewById(R.id.bluehengtiao);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.week.setText(weeks[position]);
            holder.day.setText(days[position]);
            // Today's column is highlighted only in the current week; other weeks draw every cell
            // grey with the bar hidden.
            if (position == weekDay) {
                holder.bluehengtiao.setVisibility(View.VISIBLE);
            } else {
                holder.bluehengtiao.setVisibility(View.INVISIBLE);
            }
            if (fragmentPosition == 0) {
                holder.week.setTextColor((position == weekDay) ? getResources().getColor(R.color.orange)
                        : getResources().getColor(R.color.graydeep));
                holder.day.setTextColor((position == weekDay) ? getResources().getColor(R.color.orange)
                        : getResources().getColor(R.color.graydeep));
            } else {
                holder.bluehengtiao.setVisibility(View.INVISIBLE);
                holder.week.setTextColor(getResources().getColor(R.color.graydeep));
                holder.day.setTextColor(getResources().getColor(R.color.graydeep));
            }
            return convertView;
        }

    }

    public static class ViewHolder {
        TextView week;
        TextView day;
        ImageView bluehengtiao;
    }

    /**
     * Formats an instant as yyyy-MM-dd in the default time zone.
     */
    public String getDate(long millsTime) {
        DateFormat forma = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millsTime);
        return forma.format(cal.getTime());
    }

    /**
     * Returns 1 for Monday through 7 for Sunday. If pTime cannot be parsed, the calendar keeps the
     * current time and today's weekday is returned.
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

        int td = c.get(Calendar.DAY_OF_WEEK);
        switch (td) {
            case Calendar.SUNDAY:
                week = 7;
                break;
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;
            default:
                break;
        }
        return week;
    }

    /**
     * Builds the week request parameters (client type 2, user, empty student filter, Monday and
     * Sunday dates) and runs the week task built just before it.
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

    private int getMonthDay(int currentDay) {
        c.set(Calendar.DAY_OF_MONTH, currentDay);
        return c.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * Keeps MM-dd from a yyyy-MM-dd string; a shorter string throws
     * StringIndexOutOfBoundsException.
     */
    private String subYear(String st) {
        return st.substring(5, 10);
    }

    /**
     * Builds the week-courses task; the caller runs it. The progress dialog shows before the
     * request and is dismissed on a blank reply, or after parsing whatever the outcome.
     */
    private void getNetOneWeekData() {

        asynTask = new NetAsynTask("oneweek_class_ident", "https://www.course-app.example:8902/AppSvr/WeekCourses/",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                        if(dialog!=null){
                            VdsAgent.showDialog(dialog);
                        }
                    }

                    @Override
                    public void afterTask(String result) {
                        if (StringUtils.isBlank(result)) {
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                        } else {
                            try {
                                JSONObject dataJson = new JSONObject(result);
                                int code = dataJson.getInt("code");
                                // Only code 1 replaces the list; any other code leaves the
                                // previous courses drawn.
                                if (code == 1) {
                                    JSONArray dataArray = dataJson.getJSONArray("courses");
                                    // The list is cleared before parsing. If a field is missing,
                                    // the JSONException stops the loop and leaves a partial list
                                    // with no redraw, and the finally block still dismisses the
                                    // dialog.
                                    courses.clear();
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject workData = dataArray.getJSONObject(i);
                                        int courseId = workData.getInt("courseId");
                                        int scheduleId = workData.getInt("scheduleId");
                                        String courseName = workData.getString("courseName");
                                        String scheduleUuid = workData.getString("scheduleUuid");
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
                                        boolean operatable = workData.getBoolean("operatable");
                                        String serialNumber = workData.getString("serialNumber");
                                        //星期几
                                        String beginDate = DateUtil.formatTimeToDateString(timeBegin,"yyyy-MM-dd");
                                        String beginSub = beginDate.substring(8,10);
                                        Integer beginSubInt = Integer.valueOf(beginSub);
                                        int courseDate = getCourseDate(beginSubInt);
                                        //获取现在时间
                                        long currentTime = currentTimeMillis/1000;
                                        Course course = new Course();
                                        if(timeBegin<currentTime){
                                            course.setToDay("过去");

                                        }else if(timeBegin>currentTime){
                                            course.setToDay("未来");
                                        }
                                        // Start, next and previous times become hour slots through
                                        // formatTime; the raw next and previous times are also
                                        // kept.
                                        int jsTime = formatTime(timeBegin);
                                        int	newTimeNext = formatTime(timeNext);
                                        int	newTimePre = formatTime(timePrev);

                                        // Other weeks take the column from the weekday of the
                                        // start date (Monday 1 becomes column 2) and get the tag
                                        // marker. The current week matches day numbers, which
                                        // gives column 0 when no header date matches.
                                        if(fragmentPosition != 0) {
                                            course.setTag("tag");
                                            int newWeek = getWeek(beginDate);
                                            course.setCourseWeek(newWeek+1);
                                           course.setWeeklyDay(newWeek);
                                        }else{
                                            course.setCourseWeek(courseDate);
                                            course.setWeeklyDay(courseDate-1);

                                        }
                                        course.setCourseJs(jsTime);
                                        course.setCourseId(courseId);
                                        course.setScheduleId(scheduleId);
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
                                        course.setScheduleUuid(scheduleUuid);
                                        course.setSerialNumber(serialNumber);
                                        course.setOperatable(operatable);

                                        // Courses with status 16 are parsed but never listed or
                                        // drawn.
                                        if(status!= 16) {
                                            courses.add(course);
                                        }

                                    }


                                    // Clear, then redraw, so the grid shows only the new list.
                                    courseContent.removeAllViewsInLayout();
                                    ShowCourse();

                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }finally {
                                if(dialog!=null){
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });

    }

    //格式化时间
    public int formatTime(int time) {
        // Maps a seconds time to an hour slot by passing the HH part of HH:mm to getJsTime; for
        // example 09:30 gives slot 3.
        String jsSub = DateUtil.formatTimeToDateString(time, "HH:mm").substring(0, 2);
        return getJsTime(jsSub);
    }
    //格式化时间
    public int formatTimeMinute(int time) {
        // Returns the minute part of HH:mm as a number; for example 09:15 gives 15.
        String subTime = DateUtil.formatTimeToDateString(time, "HH:mm").substring(3,5);
        return Integer.parseInt(subTime);
    }

    //截取日期中的日
    public int subDate(String str) {
        // Reads the day from an MM-dd string, at characters 3 and 4.
        String beginSub = str.substring(3,5);
        return Integer.valueOf(beginSub);
    }

    //获取本周课的进行星期几
    public int getCourseDate(int beginDate){
        // Each header day unboxes for == against the int argument, so the comparison is numeric.
        // Only the day of month is compared; Monday to Sunday return columns 2 to 8, and no match
        // returns 0.
        Integer newMonDate = subDate(days[1]);
        Integer newTusDate = subDate(days[2]);
        Integer newWenDate = subDate(days[3]);
        Integer newThurDate = subDate(days[4]);
        Integer newFriDate = subDate(days[5]);
        Integer newSatDate = subDate(days[6]);
        Integer newSunDate = subDate(days[7]);

        if(newMonDate==beginDate){
            return 2;
        }else if(newTusDate==beginDate){
            return 3;
        }else if(newWenDate==beginDate){
            return 4;
        }else if(newThurDate==beginDate){
            return 5;
        }else if(newFriDate==beginDate){
            return 6;
        }else if(newSatDate==beginDate){
            return 7;
        }else if(newSunDate==beginDate){
            return 8;
        }
        return 0;
    }


    //根据小时显示课节
    public int getJsTime(String startTime) {

        // Hours 07 to 22 map to slots 1 to 16 and anything else to 0. Each test calls endsWith on
        // the constant; for the two-character strings that formatTime passes, it holds only when
        // the strings are equal.
        if ("07".endsWith(startTime))
            return 1;
        else if ("08".endsWith(startTime))
            return 2;
        else if ("09".endsWith(startTime))
            return 3;
        else if ("10".endsWith(startTime))
            return 4;
        else if ("11".endsWith(startTime))
            return 5;
        else if ("12".endsWith(startTime))
            return 6;
        else if ("13".endsWith(startTime))
            return 7;
        else if ("14".endsWith(startTime))
            return 8;
        else if ("15".endsWith(startTime))
            return 9;
        else if ("16".endsWith(startTime))
            return 10;
        else if ("17".endsWith(startTime))
            return 11;
        else if ("18".endsWith(startTime))
            return 12;
        else if ("19".endsWith(startTime))
            return 13;
        else if ("20".endsWith(startTime))
            return 14;
        else if ("21".endsWith(startTime))
            return 15;
        else if ("22".endsWith(startTime))
            return 16;

        return 0;
    }


    public void setImageViewVisible(int currentTimeInt) {

        // Colours the divider line for slots 1 to 14 with bg_blue. Other values change nothing,
        // and a line already coloured stays coloured.
        if (currentTimeInt == 1) {
            iv_line1.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 2) {
            iv_line2.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 3) {
            iv_line3.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 4) {
            iv_line4.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 5) {
            iv_line5.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 6) {
            iv_line6.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 7) {
            iv_line7.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 8) {
            iv_line8.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 9) {
            iv_line9.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 10) {
            iv_line10.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 11) {
            iv_line11.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 12) {
            iv_line12.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 13) {
            iv_line13.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        } else if (currentTimeInt == 14) {
            iv_line14.setBackgroundColor(getResources().getColor(R.color.bg_blue));

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reports the hidden change to the VdsAgent hook after the framework has handled it.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports the visibility hint to the VdsAgent hook after the framework has stored it.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }


}
