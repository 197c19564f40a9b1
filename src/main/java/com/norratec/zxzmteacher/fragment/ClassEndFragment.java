/*
 * Shows one student's finished courses as a paged, pull-to-refresh list. The fragment reads the
 * student and a uuid from its arguments. Once the activity exists, it builds one shared request
 * map (user, student, course ids, offset, page size) and sends it through a newly built
 * NetAsynTask. Each response is parsed into CourseInfo rows, which are appended to mClassDatas and
 * drawn by RecordListViewAdapter. Pulling down clears the rows and restarts at offset 0, and
 * pulling up advances the offset by COUNT; a failed or rejected page moves the offset back one
 * page.
 */
package com.norratec.zxzmteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
@Instrumented
public class ClassEndFragment extends Fragment {
    private static final String TAG_CLASS = "class";
    /**
     * Rows drawn by the adapter; pages are appended in arrival order and only a pull-down empties
     * the list.
     */
    private List<CourseInfo> mClassDatas;
    /**
     * Offset of the most recently requested page; it moves in steps of COUNT and is clamped at 0
     * when a failure moves it back.
     */
    private int begin = 0;
    /**
     * Page size, sent as index_count and also used as the step for begin.
     */
    private static final int COUNT = 20;
    /**
     * Replaced by initClassEndTask before every execute call, so each request runs on its own task
     * object.
     */
    private NetAsynTask asynTask;
    /**
     * One map reused by every request; after initData fills it, only index_begin is changed.
     */
    private Map<String, Object> params;
    private SharedPreferences sp;
    private String uuid;
    private String userUuid;
    private RecordListViewAdapter recordAdapter;
    private PullToRefreshListView mLvRecord;
    private final Calendar calendar = Calendar.getInstance();
    private Context mContext;
    private List<CourseInfo> courseList = new ArrayList<CourseInfo>();
    private StudentDetails child;

    /**
     * No-argument constructor, the one the framework uses when it re-creates a fragment; mContext
     * then stays null.
     */
    public ClassEndFragment() {
    }

    /**
     * Only stores mContext; onCreateView still needs arguments holding "child" and "uuid".
     */
    public ClassEndFragment(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle bundle = this.getArguments();
        // A missing arguments bundle fails here; a missing "child" entry leaves child null and
        // fails later, when initData calls child.getCourses().
        child = (StudentDetails) bundle.getSerializable("child");
        uuid = bundle.getString("uuid");
        View view = View.inflate(getActivity(), R.layout.fragment_class, null);
        mLvRecord = (PullToRefreshListView) view.findViewById(R.id.record_lv_containaer);
        return view;
    }

    @Override
    public void onActivityCreated(
            Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run, so mLvRecord exists when initData attaches the adapter and
        // the refresh listener.
        initData();
    }

    private void initData() {
        mClassDatas = new ArrayList<CourseInfo>();
        sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        List<Integer> courseIdList = new ArrayList<Integer>();
        // Only the ids of the student's own courses are collected; the server receives them as the
        // course_id list.
        courseList = child.getCourses();
        for (int i = 0; i < courseList.size(); i++) {
            CourseInfo course = courseList.get(i);
            courseIdList.add(course.getCourseId());
        }
        userUuid = sp.getString("userUuid", "");
        params = new HashMap<String, Object>();
        params.put("clientType", "2");
        params.put("userUuid", userUuid);
        params.put("studentUuid", uuid);
        params.put("subjectId", 0);
        // The first page starts at offset 0, matching the initial value of begin.
        params.put("index_begin", 0);
        params.put("index_count", COUNT);
        params.put("course_id", courseIdList);//课程
        params.put("is_Live", false);
        // The task is built right before it is executed; both refresh handlers below repeat this
        // pairing.
        initClassEndTask();
        asynTask.execute(params);
        recordAdapter = new RecordListViewAdapter();
        mLvRecord.setAdapter(recordAdapter);
        // BOTH turns on pull-down (reload from the start) and pull-up (next page), handled by the
        // listener below.
        mLvRecord.setMode(PullToRefreshBase.Mode.BOTH);

        mLvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                //当前时间
                String label = DateUtils.formatDateTime(YzApplication.getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The rows are emptied before the request so the reloaded first page is not
                // appended after the old rows.
                mClassDatas.clear();
                recordAdapter.notifyDataSetChanged();
                params.put("index_begin", 0);
                initClassEndTask();
                asynTask.execute(params);
                // Resetting the offset makes the next pull-up ask for offset COUNT again; for
                // example, after begin reached 60, the first pull-up after a reload requests 20.
                begin = 0;
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 当前时间
                String label = DateUtils.formatDateTime(YzApplication.getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 显示最后更新的时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Step by one page, so offsets go 0, 20, 40 and so on.
                begin = begin + COUNT;
                // Only index_begin is overwritten; every other entry of the shared map keeps the
                // value set in initData.
                params.remove("index_begin");
                params.put("index_begin", begin);
                initClassEndTask();
                asynTask.execute(params);
            }
        });

    }

    /**
     * Reads mClassDatas directly, so every change to that list is followed by
     * notifyDataSetChanged, as the pull-down handler and afterTask do.
     */
    class RecordListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mClassDatas != null ? mClassDatas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mClassDatas != null ? mClassDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CourseInfo courseInfo = mClassDatas.get(position);


            // Views are looked up once per inflated row; recycled rows get the same holder back
            // from the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = View.inflate(getActivity(), R.layout.item_timetable_end, null);
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                holder.class_tv_attendance_time = (TextView) convertView.findViewById(R.id.class_tv_attendance_time);
                holder.tv_class_date = (TextView) convertView.findViewById(R.id.tv_class_date);
                holder.tv_class_status_leave = (TextView) convertView.findViewById(R.id.tv_class_status_leave);
                holder.tv_class_status_normal = (TextView) convertView.findViewById(R.id.tv_class_status_normal);
                holder.class_tv_classroom = (TextView) convertView.findViewById(R.id.class_tv_classroom);
                holder.class_tv_organization = (TextView) convertView.findViewById(R.id.class_tv_organization);
                holder.class_tv_card = (TextView) convertView.findViewById(R.id.class_tv_card);
                holder.class_tv_room = (TextView) convertView.findViewById(R.id.class_tv_room);
                holder.tv_teacherName = (TextView) convertView.findViewById(R.id.tv_teacherName);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }

            // getWeek's returned weekday name is not used by this row.
            getWeek(courseInfo.getTimeBegin());
            holder.tv_class.setText(courseInfo.getCourseName());
            holder.class_tv_attendance_time.setText(DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "HH:mm"));
            // The "yyyy-MM-dd" string has ten characters, and substring(5) drops the year and its
            // dash, leaving "MM-dd".
            holder.tv_class_date.setText(DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "yyyy-MM-dd").substring(5));
            holder.class_tv_organization.setText(courseInfo.getOrgName());
            // This view gets a part-of-day label from formatTime rather than a clock time.
            holder.class_tv_classroom.setText(formatTime(courseInfo.getTimeBegin()));
            holder.class_tv_room.setText("" + courseInfo.getRoom());
            holder.tv_teacherName.setText(courseInfo.getTeacherName());

            // Status codes 1, 7, 8/15 and 16 set the attendance label and its colour. Any other
            // code clears class_tv_card.
            switch (courseInfo.getStatus()) {
                case 1:
                    holder.class_tv_card.setText("已考勤");
                    holder.class_tv_card.setTextColor(getResources().getColor(R.color.classtvcl));
                    break;
                case 7:
                    holder.class_tv_card.setText("未考勤");
                    holder.class_tv_card.setTextColor(Color.parseColor("#000000"));
                    break;
                case 8:
                case 15:
                    holder.class_tv_card.setText("旷课");
                    holder.class_tv_card.setTextColor(getResources().getColor(R.color.orangeclv));
                    break;
                case 16:
                    holder.class_tv_card.setText("已请假");
                    holder.class_tv_card.setTextColor(Color.RED);
                    break;

                // Rows are recycled, so without this a reused row would keep the previous course's
                // attendance text.
                default:
                    holder.class_tv_card.setText("");
                    break;
            }


            return convertView;
        }
    }


    //动态显示上午，下午，晚上
    public String formatTime(long millsTime) {
        // Characters 0–1 of "HH:mm" are the hour, which getJsTime turns into a slot. Slots 0–4
        // (hours 08–11, and any hour getJsTime does not list) give text_am, 5–9 (hours 12–16) give
        // text_pm, and 10–15 (hours 17–22) give text_night. For example, 14:30 gives "14", slot 7,
        // and the text_pm string.
        String jsSub = DateUtil.formatTimeToDateString(millsTime, "HH:mm").substring(0, 2);
        int jsTime = getJsTime(jsSub);
        String AM_PM;
        if (jsTime <= 4) {
            AM_PM = getResources().getString(R.string.text_am);//"上午";
        } else if (jsTime > 4 && jsTime < 10) {
            AM_PM = getResources().getString(R.string.text_pm);//"下午";
        } else {
            AM_PM = getResources().getString(R.string.text_night);//"晚上";
        }
        return AM_PM;
    }

    /**
     * Maps an hour string to a slot: "08" is 1, and each later hour adds one, up to "22" as 15;
     * any other input returns 0. The test is "08".endsWith(input), so a suffix such as "8" also
     * matches; with the two-character hour that formatTime passes, each test behaves as equality.
     */
    public int getJsTime(String startTime) {
        int time = 0;
        if ("08".endsWith(startTime)) {
            time = 1;
        } else if ("09".endsWith(startTime)) {
            time = 2;
        } else if ("10".endsWith(startTime)) {
            time = 3;
        } else if ("11".endsWith(startTime)) {
            time = 4;
        } else if ("12".endsWith(startTime)) {
            time = 5;
        } else if ("13".endsWith(startTime)) {
            time = 6;
        } else if ("14".endsWith(startTime)) {
            time = 7;
        } else if ("15".endsWith(startTime)) {
            time = 8;
        } else if ("16".endsWith(startTime)) {
            time = 9;
        } else if ("17".endsWith(startTime)) {
            time = 10;
        } else if ("18".endsWith(startTime)) {
            time = 11;
        } else if ("19".endsWith(startTime)) {
            time = 12;
        } else if ("20".endsWith(startTime)) {
            time = 13;
        } else if ("21".endsWith(startTime)) {
            time = 14;
        } else if ("22".endsWith(startTime)) {
            time = 15;
        }
        return time;
    }


    /**
     * The callback built here is the single place where each response updates the rows, the offset
     * and the refresh indicator.
     */
    private void initClassEndTask() {
        asynTask = new NetAsynTask("Finished_Courses", "https://www.school.example:8902/AppSvr/FinishedCourses/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                if (StringUtils.isBlank(result)) {
                    Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.server_error1));
                    // Move the offset back one page (40 becomes 20, 0 stays 0) so the next pull-up
                    // asks for the failed page again.
                    begin = Math.max(0, begin - COUNT);
                } else {
                    try {
                        // Rows are collected locally and join mClassDatas only after every entry
                        // has parsed, so a JSONException partway through leaves the shown list as
                        // it was.
                        ArrayList<CourseInfo> classes = new ArrayList<CourseInfo>();
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when "code" is absent, which sends control
                        // to the catch below.
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("courses");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject subject = jsonArray.getJSONObject(i);
                                    CourseInfo courseInfo = new CourseInfo();

                                    // Every field is read with a throwing getter, so an entry
                                    // lacking any of these keys discards the whole page.
                                    int id = subject.getInt("courseId");
                                    String student = subject.getString("studentName");
                                    String teacher = subject.getString("teacherName");
                                    long timeBegin = subject.getLong("timeBegin");
                                    long timeEnd = subject.getLong("timeEnd");
                                    String orgnazation = subject.getString("orgName");
                                    String course = subject.getString("courseName");
                                    int status = subject.getInt("status");
                                    long timeSigned = subject.getLong("timeSigned");

                                    String room = subject.getString("room");
                                    String remark = subject.getString("remark");

                                    courseInfo.setCourseId(id);
                                    courseInfo.setOrgName(orgnazation);
                                    courseInfo.setStudentName(student);
                                    courseInfo.setRoom(room);
                                    courseInfo.setCourseName(course);
                                    courseInfo.setTeacherName(teacher);
                                    courseInfo.setTimeBegin(timeBegin);
                                    courseInfo.setTimeEnd(timeEnd);
                                    courseInfo.setTimeSigned(timeSigned);
                                    courseInfo.setRemark(remark);
                                    courseInfo.setStatus(status);

                                    classes.add(courseInfo);
                                }
                                mClassDatas.addAll(classes);
                            } else {

                                // A later page that comes back empty while rows are shown gets the
                                // not_data message; an empty first page, or an empty list, gets
                                // no_data. begin is not moved back in this branch.
                                if (begin > 0 && mClassDatas.size() > 0) {
                                    Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.not_data));
                                } else {
                                    Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.no_data));
                                }
                            }
                            // This refresh runs only when code is 1; other codes move begin back.
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            // A code other than 1 is handled like a failed request: no rows are
                            // added and the offset steps back one page.
                            begin = Math.max(0, begin - COUNT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.server_error1));
                        // A malformed response counts as a failure too, with the same toast and
                        // the same one-page rollback as a blank result.
                        begin = Math.max(0, begin - COUNT);
                    }
                }
                // Reached after each branch above, including the blank, rejected and malformed
                // cases, so the pull indicator is dismissed after failures as well.
                mLvRecord.onRefreshComplete();
            }
        });

    }

    //获取星期几
    public String getWeek(long timeBegin) {
        String week = null;
        int day;
        Calendar inputCal = Calendar.getInstance();
        // timeBegin is treated as seconds and converted to milliseconds for Date;
        // Calendar.getInstance uses the device's default time zone.
        inputCal.setTime(new Date(timeBegin * 1000L));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 maps Sunday to 0 and
        // Monday to 1 for the cases below.
        day = inputCal.get(Calendar.DAY_OF_WEEK) - 1;
        switch (day) {
            case 1:
                week = "星期一";
                break;
            case 2:
                week = "星期二";
                break;
            case 3:
                week = "星期三";
                break;
            case 4:
                week = "星期四";
                break;
            case 5:
                week = "星期五";
                break;
            case 6:
                week = "星期六";
                break;
            case 0:
                week = "星期日";

                break;

        }
        // day is always in 0–6 and each of those values has a case, so the returned name is never
        // null.
        return week;
    }


    /**
     * Holds the looked-up row views so that getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView tv_class, class_tv_attendance, class_tv_attendance_time, class_tv_classroom, class_tv_room, class_tv_truant;

        public TextView tv_class_status_normal, tv_class_status_leave, class_tv_leave, class_tv_hand, class_tv_card,
                tv_class_date, class_tv_organization;
        TextView class_tv_teacher, tv_teacherName;
    }

    /**
     * Each lifecycle override calls super first and then reports the same event, with its
     * argument, to the GrowingIO VdsAgent.
     */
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
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
