/*
 * Shows a paged, pull-to-refresh list of one student's courses fetched from the UnfinishedCourses
 * endpoint. onCreateView reads the student and uuid from the fragment arguments. onActivityCreated
 * then builds one shared request map and sends the first page request. Pull-down clears the list
 * and asks again from index 0, while pull-up and onLoad move begin forward by COUNT and ask for
 * the next page. Every reply is parsed in afterTask, appended to mClassDatas and drawn by
 * RecordListViewAdapter, which picks a status label from each course's status and sign-in time.
 */
package com.norratec.zxzmteacher.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

/**
 * The platform rebuilds fragments through the no-argument constructor, so the Context-taking
 * constructor below needs the ValidFragment lint suppression.
 */
@SuppressLint("ValidFragment")
@Instrumented
public class ClassFragment extends Fragment {

    private PullToRefreshListView mLvRecord;
    /**
     * Backing list for the adapter. initData creates it, pull-down clears it, and successful
     * replies append to it.
     */
    private List<CourseInfo> mClassDatas;
    private RecordListViewAdapter recordAdapter;
    private NetAsynTask asynTask;
    private Context mContext;
    /**
     * Set from the arguments in onCreateView; initData reads its course list to build the
     * course_id entry.
     */
    private StudentDetails child;
    private String uuid;
    /**
     * Offset of the last page requested. It is kept in step with the index_begin entry of params
     * and moved back by COUNT when a reply fails.
     */
    private int begin = 0;//开始index
    private static final int COUNT = 20;//每页展示的数量
    /**
     * Request body reused by every request. After initData builds it, only index_begin is changed.
     */
    private Map<String, Object> params;
    private SharedPreferences sp;
    private String userUuid;
    private final Calendar calendar = Calendar.getInstance();
    private static final String TAG_CLASS = "class";

    public ClassFragment() {

    }

    /**
     * A fragment recreated by the platform comes back through the empty constructor instead, so
     * mContext is null in that case.
     */
    public ClassFragment(Context mContext) {
        this.mContext = mContext;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments must hold a StudentDetails under child and a string under uuid. If no
        // arguments were set, getArguments returns null and the next line throws.
        Bundle arguments = getArguments();
        child = (StudentDetails) arguments.getSerializable("child");
        uuid = arguments.getString("uuid");
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        View view = View.inflate(getActivity(), R.layout.fragment_class, null);
        mLvRecord = (PullToRefreshListView) view.findViewById(R.id.record_lv_containaer);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mLvRecord already exists when initData wires up the list.
        initData();
    }

    private void initData() {
        mClassDatas = new ArrayList<>();
        sp = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
        // The ids of every course on the student are sent together as course_id. A student with no
        // courses sends an empty list.
        List<Integer> courseIdList = new ArrayList<Integer>();
        List<CourseInfo> courses = child.getCourses();
        for (int i = 0; i < courses.size(); i++) {
            CourseInfo courseInfo = courses.get(i);
            courseIdList.add(courseInfo.getCourseId());
        }
        // Falls back to an empty string when no userUuid was saved under userInfo.
        userUuid = sp.getString("userUuid", "");
        params = new HashMap<>();
        params.put("clientType", "2");
        params.put("userUuid", userUuid);
        params.put("studentUuid", uuid);
        params.put("subjectId", 0);
        // The first page always starts at index 0 and asks for COUNT rows, which matches the
        // initial value of begin.
        params.put("index_begin", 0);
        params.put("index_count", COUNT);
        params.put("course_id", courseIdList);
        params.put("is_Live", false);
        // A new task is built before every execute, here and in each paging path below.
        initClassTask();
        asynTask.execute(params);
        // The adapter is created only once and attached to each new list view. Later loads change
        // mClassDatas and call notifyDataSetChanged.
        if (recordAdapter == null) {
            recordAdapter = new RecordListViewAdapter();
        }
        mLvRecord.setAdapter(recordAdapter);
        // BOTH turns on pull-down to reload and pull-up to fetch the next page.
        mLvRecord.setMode(Mode.BOTH);
        mLvRecord.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form,
                // using the application context.
                String label = DateUtils.formatDateTime(YzApplication.getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The list is cleared before the request is sent, so it stays empty if the reload
                // fails.
                mClassDatas.clear();
                recordAdapter.notifyDataSetChanged();
                // index_begin and begin are both reset, so a later pull-up continues from 20.
                params.put("index_begin", 0);
                initClassTask();
                asynTask.execute(params);
                begin = 0;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(YzApplication.getApplication(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // begin moves by COUNT, matching index_count, so each pull-up asks for the next
                // block of 20. For example: 0, 20, 40.
                begin += COUNT;
                params.remove("index_begin");
                params.put("index_begin", begin);
                initClassTask();
                asynTask.execute(params);
            }
        });
    }
    private void initClassTask() {
        // All four request paths end in this afterTask, which reads the shared begin and
        // mClassDatas. The same parsing therefore serves the first load, pull-down, pull-up and
        // onLoad.
        asynTask = new NetAsynTask("Unfinished_Courses", "https://school-api.example:8902/AppSvr/UnfinishedCourses/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {

            }

            @Override
            public void afterTask(String result) {
                // An empty or blank reply shows the server error toast and leaves the list as it
                // was; begin goes back so the next pull-up asks for the failed page again.
                if (StringUtils.isBlank(result)) {
                    Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.server_error1));
                    // Math.max keeps begin at 0 or above. For example, a failed first page gives
                    // max(0, -20) = 0, and a failed page at 40 gives 20.
                    begin = Math.max(0, begin - COUNT);
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A reply without a numeric code throws JSONException and ends in the
                        // catch block below.
                        int code = jsonObject.getInt("code");
                        // Only code 1 changes the list. Other codes leave it untouched and move
                        // begin back. The pull-to-refresh animation ends after every reply.
                        if (code == 1) {
                            ArrayList<CourseInfo> arrayList = new ArrayList<CourseInfo>();
                            // Every course object must carry all eleven fields read below. If any
                            // one is missing, the read throws and none of this page's rows are
                            // added.
                            JSONArray jsonArray = jsonObject.getJSONArray("courses");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jb = jsonArray.getJSONObject(i);
                                    CourseInfo courseInfo = new CourseInfo();
                                    int courseId = jb.getInt("courseId");
                                    String studentName = jb.getString("studentName");
                                    String teacherName = jb.getString("teacherName");
                                    long timeBegin = jb.getLong("timeBegin");
                                    long timeEnd = jb.getLong("timeEnd");
                                    String orgnazation = jb.getString("orgName");
                                    String courseName = jb.getString("courseName");
                                    int status = jb.getInt("status");
                                    //签到时间，未签到为0
                                    long timeSigned = jb.getLong("timeSigned");
                                    String room = jb.getString("room");
                                    String remark = jb.getString("remark");
                                    courseInfo.setCourseId(courseId);
                                    courseInfo.setOrgName(orgnazation);
                                    courseInfo.setStudentName(studentName);
                                    courseInfo.setRoom(room);
                                    courseInfo.setCourseName(courseName);
                                    courseInfo.setTeacherName(teacherName);
                                    courseInfo.setTimeBegin(timeBegin);
                                    courseInfo.setTimeEnd(timeEnd);
                                    courseInfo.setTimeSigned(timeSigned);
                                    courseInfo.setRemark(remark);
                                    courseInfo.setStatus(status);
                                    arrayList.add(courseInfo);
                                }
                                // Rows are appended only after the whole array has parsed, so a
                                // bad entry never leaves half a page in the list.
                                mClassDatas.addAll(arrayList);
                            } else {
                                // An empty page after rows already loaded shows not_data; an empty
                                // first page shows no_data. For example, with 40 rows loaded and
                                // begin at 40, an empty reply shows not_data and begin stays at
                                // 40.
                                if(begin>0&&mClassDatas.size() > 0){
                                    Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.not_data));
                                }else {
                                    Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.no_data));
                                }
                            }
                            // Runs for every code 1 reply, empty ones included, so a list cleared
                            // by pull-down is redrawn.
                            recordAdapter.notifyDataSetChanged();
                        } else {
                            begin = Math.max(0, begin - COUNT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.toast(YzApplication.getApplication(), YzApplication.getApplication().getString(R.string.server_error1));
                        begin = Math.max(0, begin - COUNT);
                    }
                }
                mLvRecord.onRefreshComplete();
            }
        });
    }


    /**
     * Reads straight from mClassDatas, so a change to that list appears on screen once
     * notifyDataSetChanged is called.
     */
    class RecordListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 while mClassDatas is still unset.
            if (mClassDatas != null) {
                return mClassDatas.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mClassDatas != null) {
                return mClassDatas.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {

            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            CourseInfo courseInfo = mClassDatas.get(position);
            // A row is inflated once and its views are cached in a ViewHolder stored as the tag.
            // Recycled rows reuse that holder instead of looking the views up again.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_timetable, null);
                holder = new ViewHolder();
                holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
                holder.tv_class_time = (TextView) convertView.findViewById(R.id.tv_class_time);
                holder.tv_class_date = (TextView) convertView.findViewById(R.id.tv_class_date);
                holder.tv_class_status_leave = (TextView) convertView.findViewById(R.id.tv_class_status_leave);
                holder.tv_class_status_normal = (TextView) convertView.findViewById(R.id.tv_class_status_normal);
                holder.tv_class_status_attendance = (TextView) convertView.findViewById(R.id.tv_class_status_attendance);
                holder.tv_class_status_no_attendance = (TextView) convertView.findViewById(R.id.tv_class_status_no_attendance);
                holder.class_tv_classroom = (TextView) convertView.findViewById(R.id.class_tv_classroom);
                holder.class_tv_teacher = (TextView) convertView.findViewById(R.id.class_tv_teacher);
                holder.class_tv_organization = (TextView) convertView.findViewById(R.id.class_tv_organization);
                holder.class_tv_room = (TextView) convertView.findViewById(R.id.class_tv_room);
                holder.tv_teacherName = (TextView) convertView.findViewById(R.id.tv_teacherName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            getWeek(courseInfo.getTimeBegin());
            DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "yyyy-MM-dd HH:mm");
            holder.tv_class.setText(courseInfo.getCourseName());
            holder.tv_teacherName.setText(courseInfo.getTeacherName());
            holder.tv_class_time.setText("上课时间    "+DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "HH:mm"));
            holder.tv_class_date.setText(DateUtil.formatTimeToDateString(courseInfo.getTimeBegin(), "MM-dd"));
            holder.class_tv_organization.setText(courseInfo.getOrgName());
            holder.class_tv_teacher.setText(courseInfo.getTeacherName()+"老师");
            // formatTime turns the start hour into a time-of-day label, which is shown in
            // class_tv_classroom.
            holder.class_tv_classroom.setText(formatTime(courseInfo.getTimeBegin()));
            holder.class_tv_room.setText(courseInfo.getRoom());
            // Every branch sets all four status views. Otherwise a recycled row would keep the
            // labels of the course it showed before.
            switch (courseInfo.getStatus()) {
                case 4:
                    holder.tv_class_status_leave.setVisibility(View.GONE);
                    holder.tv_class_status_normal.setVisibility(View.VISIBLE);
                    holder.tv_class_status_attendance.setVisibility(View.GONE);
                    holder.tv_class_status_no_attendance.setVisibility(View.GONE);
                    break;
                // For status 2, the sign-in time decides the label: 0 shows no_attendance, and any
                // other value shows attendance.
                case 2:
                    if (courseInfo.getTimeSigned() == 0) {
                        holder.tv_class_status_attendance.setVisibility(View.GONE);
                        holder.tv_class_status_no_attendance.setVisibility(View.VISIBLE);
                        holder.tv_class_status_leave.setVisibility(View.GONE);
                        holder.tv_class_status_normal.setVisibility(View.GONE);
                    } else {
                        holder.tv_class_status_attendance.setVisibility(View.VISIBLE);
                        holder.tv_class_status_no_attendance.setVisibility(View.GONE);
                        holder.tv_class_status_leave.setVisibility(View.GONE);
                        holder.tv_class_status_normal.setVisibility(View.GONE);
                    }
                    break;
                case 16:
                    holder.tv_class_status_leave.setVisibility(View.VISIBLE);
                    holder.tv_class_status_normal.setVisibility(View.GONE);
                    holder.tv_class_status_attendance.setVisibility(View.GONE);
                    holder.tv_class_status_no_attendance.setVisibility(View.GONE);
                    break;
                // Any status other than 4, 2 or 16 hides all four labels.
                default:
                    holder.tv_class_status_attendance.setVisibility(View.GONE);
                    holder.tv_class_status_no_attendance.setVisibility(View.GONE);
                    holder.tv_class_status_leave.setVisibility(View.GONE);
                    holder.tv_class_status_normal.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }


    }

    /**
     * Caches one row's views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_class;
        TextView tv_class_time;
        TextView tv_class_date;
        public TextView tv_class_status_leave;
        public TextView tv_class_status_normal;
        TextView tv_class_status_attendance;
        TextView tv_class_status_no_attendance;
        TextView class_tv_classroom;
        TextView class_tv_teacher;
        public TextView class_tv_organization;
        public TextView class_tv_room;
        TextView class_tv_hand;
        TextView class_tv_card;
        TextView class_tv_truant;
        TextView class_tv_leave;
        TextView class_tv_attendance;
        TextView class_tv_attendance_time;
        TextView tv_teacherName;
    }

    /**
     * Treats time as seconds and multiplies by 1000 for Date. DAY_OF_WEEK runs from 1 (Sunday) to
     * 7, so week_index runs from 0 to 6 and every value has a case. For example, DAY_OF_WEEK 2
     * gives index 1 and 星期一.
     */
    public String getWeek(long time) {
        String week = null;
        Calendar instance = Calendar.getInstance();
        instance.setTime(new Date(time * 1000));
        int week_index = instance.get(Calendar.DAY_OF_WEEK) - 1;
        switch (week_index) {
            case 0:
                week = "星期日";
                break;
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
        }
        return week;
    }



    /**
     * Performs the same paging step as pull-up, but without updating the label. For example, begin
     * 20 becomes 40 and the next 20 rows are requested; a failed reply moves it back to 20.
     */
    public void onLoad() {
        begin += COUNT;
        params.remove("index_begin");
        params.put("index_begin", begin);
        initClassTask();
        asynTask.execute(params);
    }

    public void onRefresh() {
    }

    /**
     * Takes the hour as the first two characters of the HH:mm string and buckets its getJsTime
     * value: 4 or less gives text_am, 5 to 9 gives text_pm, and 10 or more gives text_night. For
     * example, 14:30 gives 14, then 7, then text_pm, while 07:00 maps to 0 and so gives text_am.
     * The activity must be attached for the resource lookup.
     */
    public String formatTime(long startTime) {
        String formatStartTime = DateUtil.formatTimeToDateString(startTime, "HH:mm");
        String s = formatStartTime.substring(0, 2);
        String AM_PM = null;
        int startTimeJs = getJsTime(s);
        if (startTimeJs <= 4) {
            AM_PM = getActivity().getResources().getString(R.string.text_am);
        } else if (startTimeJs > 4 && startTimeJs < 10) {
            AM_PM = getActivity().getResources().getString(R.string.text_pm);
        } else {
            AM_PM = getActivity().getResources().getString(R.string.text_night);
        }
        return AM_PM;
    }

    /**
     * Maps the two-digit hours 08 to 22 onto 1 to 15, and any other value, such as 07 or 23, onto
     * 0. For a two-character input, endsWith matches only the identical string.
     */
    public int getJsTime(String time) {
        int jsTime = 0;
        if ("08".endsWith(time)) {
            jsTime = 1;
        } else if ("09".endsWith(time)) {
            jsTime = 2;
        } else if ("10".endsWith(time)) {
            jsTime = 3;
        } else if ("11".endsWith(time)) {
            jsTime = 4;
        } else if ("12".endsWith(time)) {
            jsTime = 5;
        } else if ("13".endsWith(time)) {
            jsTime = 6;
        } else if ("14".endsWith(time)) {
            jsTime = 7;
        } else if ("15".endsWith(time)) {
            jsTime = 8;
        } else if ("16".endsWith(time)) {
            jsTime = 9;
        } else if ("17".endsWith(time)) {
            jsTime = 10;
        } else if ("18".endsWith(time)) {
            jsTime = 11;
        } else if ("19".endsWith(time)) {
            jsTime = 12;
        } else if ("20".endsWith(time)) {
            jsTime = 13;
        } else if ("21".endsWith(time)) {
            jsTime = 14;
        } else if ("22".endsWith(time)) {
            jsTime = 15;
        }
        return jsTime;
    }

    /**
     * Each lifecycle override below calls super first and then passes the event to VdsAgent.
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
