/*
 * Shows the day's courses for the user whose uuid is stored in preferences, as a list split into
 * morning, afternoon and evening sections. onCreate builds the views, including a header with
 * today's date, and starts one network request. Its callback parses the JSON reply into courList,
 * adds placeholder rows for sections with no course, and notifies FindTodayKCAdapter, which wraps
 * that same list. The adapter shows a section label only on the first row of each section and
 * records that row's position in the same preferences file. A blank reply or a parse error shows a
 * toast, and a reply with no usable courses posts to the handler, which swaps the list for an
 * empty-state layout.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindTodayKCActivity extends BaseActivity {
    /**
     * Read from the userInfo preferences in findViews, defaulting to "" when the key is missing,
     * and sent as the userUuid request parameter.
     */
    private String userUuid = null;
    private NetAsynTask asynTask;
    /**
     * The userInfo preferences file. findViews reads the uuid from it, and the adapter writes the
     * first row position of each section into it under countM, countA and countE.
     */
    private SharedPreferences sp;
    private ListView find_today_list;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * Created once in findViews and passed to the adapter by reference, so rows the parser appends
     * here appear after a notifyDataSetChanged call.
     */
    private List<CourseInfo> courList;
    private FindTodayKCAdapter adapter;
    private TextView titleText;
    /**
     * Today's date as formatted by DateUtil.formatDateCN. It is split for the header text and
     * reused whole as the title once the list scrolls past the header.
     */
    private String formatDateCN;

    private Button backButton;
    private RelativeLayout empty_data_layout;
    /**
     * Per-section row counters used by the parser. A nonzero value means courList already holds a
     * morning (tagM), afternoon (tagA) or evening (tagE) row, real or placeholder, so no
     * placeholder is needed for that section. They are only ever incremented.
     */
    private int tagM;
    private int tagA;
    private int tagE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before findViews looks up its ids. setListener runs after
        // findViews because it attaches listeners to the views that method stores in fields.
        setContentView(R.layout.find_today_kc);
        findViews();
        setListener();
    }

    private void findViews() {
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        courList = new ArrayList<CourseInfo>();

        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);
        View view_line = findViewById(R.id.view_line);
        view_line.setVisibility(View.GONE);

        find_today_list = (ListView) findViewById(R.id.find_today_list);
        // 获取headView
        View inflate = View.inflate(this, R.layout.todaycourse_head, null);
        TextView tv_head = (TextView) inflate.findViewById(R.id.tv_head);
        // 获取当前时间
        Date dt = new Date(System.currentTimeMillis());// 得到当前系统时间
        formatDateCN = DateUtil.formatDateCN(dt);
        // Assumes formatDateCN is at least six characters long, otherwise
        // StringIndexOutOfBoundsException. The year goes on the first line, the month and day on a
        // second one, the month's leading zero dropped ("2024年" and "3月5日", "12月5日").
        String yearText = formatDateCN.substring(0, 5);
        String monthDayText = formatDateCN.substring(formatDateCN.charAt(5) == '0' ? 6 : 5, formatDateCN.length());
        tv_head.setText(yearText + "\n" + monthDayText);

        // Added before setAdapter, which older platform ListViews require for headers. With the
        // header in place, list positions run one ahead of adapter positions.
        find_today_list.addHeaderView(inflate);
        empty_data_layout = (RelativeLayout) findViewById(R.id.empty_data_layout);

        titleText.setText(R.string.main_text4);
        backButton.setVisibility(View.VISIBLE);
        // The request body holds the stored uuid, a fixed clientType of "2" and the current date
        // from DateUtil.now(). initTask must run first because execute is called on the task it
        // builds.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userUuid", userUuid);
        params.put("clientType", "2");
        params.put("date_courses", DateUtil.now());
        initTask();
        asynTask.execute(params);

        // The adapter is given the same courList object that afterTask fills, so parsed rows show
        // up when afterTask calls notifyDataSetChanged.
        adapter = new FindTodayKCAdapter(courList);
        find_today_list.setAdapter(adapter);

    }

    private void setListener() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finishActivity();
            }
        });
        find_today_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Item taps are only reported to VdsAgent. No screen is opened from a row here.
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });
        find_today_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // firstVisibleItem counts the header as item 0. While the header is at the top,
                // the title reads the screen name; once the first course row (item 1) has also
                // scrolled off, the title shows the date. At item 1 the title keeps its last text,
                // so small scrolls around that point do not flip it.
                if (firstVisibleItem == 0) {
                    titleText.setText(R.string.main_text4);
                } else if (firstVisibleItem == 2) {
                    titleText.setText(formatDateCN);
                }
            }
        });
    }

    /**
     * Opens NewHomeworkEditActivity for one course. The CourseInfo goes in as a Serializable extra
     * under courseInfo, with todayCourse set to -1.
     */
    public void boundForNewPage(CourseInfo cc) {
        Intent intent = new Intent(this, NewHomeworkEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("courseInfo", cc);
        bundle.putInt("todayCourse", -1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the single request this screen makes. beforeTask shows the progress dialog, and
     * afterTask turns the reply into rows of courList.
     */
    private void initTask() {
        asynTask = new NetAsynTask("date_courses_ident",
                "https://courses.example:8902/AppSvr/DayCourses/", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                // A blank reply is treated as a server error: the toast is shown, the dialog is
                // closed and the list is left untouched.
                if (StringUtils.isBlank(result)) {
                    showToast(FindTodayKCActivity.this, getResources()
                            .getString(R.string.server_error1));
                    dismissDialog();
                    return;
                }
                JSONObject dataJson = null;
                try {
                    // A missing key or a wrong type throws JSONException, which is logged and
                    // reported with a toast. Rows added before the throw stay in courList and the
                    // adapter is notified, and finally still closes the dialog.
                    dataJson = new JSONObject(result);
                    int code = dataJson.getInt("code");
                    // Only code 1 leads to the courses array being parsed. Any other code is
                    // handed to Utils.toast further down.
                    if (code == 1) {
                        JSONArray dataArray = dataJson.getJSONArray("courses");
                        // An empty courses array goes straight to the empty-state handler and adds
                        // no placeholders.
                        if (dataArray.length() > 0) {
                            CourseInfo courInfo = null;
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject courJson = dataArray.getJSONObject(i);
                                int courseId = courJson.getInt("courseId");
                                String courseName = courJson.getString("courseName");
                                String studentName = courJson.getString("studentName");
                                String studentUuid = courJson.getString("studentUuid");
                                String studentIconURL = courJson.getString("studentIconURL");
                                String teacherName = courJson.getString("teacherName");
                                String teacherPhotoURL = courJson.getString("teacherPhotoURL");
                                long timeBegin = courJson.getLong("timeBegin");
                                long timeEnd = courJson.getLong("timeEnd");
                                long timeSigned = courJson.getLong("timeSigned");
                                int orgId = courJson.getInt("orgId");
                                String orgName = courJson.getString("orgName");
                                String orgPhotoURL = courJson.getString("orgPhotoURL");
                                String subject = courJson.getString("subject");
                                int method = courJson.getInt("method");
                                String room = courJson.getString("room");
                                String remark = courJson.getString("remark");
                                int status = courJson.getInt("status");
                                int sign = courJson.getInt("sign");
                                int homeworkId = courJson.getInt("homeworkId");
                                // timeText is a resource format string with two slots, filled with
                                // the start and end times as "HH:mm" (for example 09:00 and 10:30)
                                // to give the row's time line.
                                String timeText = getResources().getString(R.string.find_today_time);
                                String formatTimeToDateString1 = DateUtil.formatTimeToDateString(timeBegin, "HH:mm");
                                String formatTimeToDateString2 = DateUtil.formatTimeToDateString(timeEnd, "HH:mm");
                                String str = String.format(timeText, formatTimeToDateString1 + "", formatTimeToDateString2 + "");
                                // 按开始的小时划分上午、下午、晚上
                                int time = Integer.parseInt(formatTimeToDateString1.split(":")[0]);
                                // Courses with status 15 are dropped entirely. They add no row and
                                // move no section counter.
                                if (status != 15) {
                                    // Hour buckets: below 12 is morning (condiction 0), 12 to 17
                                    // is afternoon (1), and 18 and up is evening (2). For example,
                                    // a 14:30 start parses to 14 and gives condiction 1. The three
                                    // branches cover every int, so courInfo is always set before
                                    // the setters below.
                                    if (time < 12) {// 上午
                                        courInfo = new CourseInfo();
                                        courInfo.setCondiction(0);
                                        tagM++;
                                    } else if (time >= 12 && time < 18) {//下午
                                        // A morning placeholder goes in just before the first
                                        // afternoon course when no morning row exists yet. If
                                        // courses arrive sorted by start time, this keeps the
                                        // sections in order. Example: a lone 14:30 course gives
                                        // the rows 上午无课 and then the course.
                                        if (tagM == 0) {
                                            CourseInfo c = new CourseInfo();
                                            c.setCourseName("上午无课");
                                            courList.add(c);
                                            tagM++;
                                        }
                                        courInfo = new CourseInfo();
                                        courInfo.setCondiction(1);
                                        tagA++;

                                    } else if (time >= 18) {//晚上
                                        // As in the afternoon branch, the first evening course is
                                        // preceded by a morning placeholder if no morning row
                                        // exists yet.
                                        if (tagM == 0) {
                                            CourseInfo c = new CourseInfo();
                                            c.setCourseName("上午无课");
                                            courList.add(c);
                                            tagM++;
                                        }
                                        // The afternoon placeholder is added here, ahead of the
                                        // evening rows, when no afternoon course came before.
                                        if (tagA == 0) {
                                            CourseInfo b = new CourseInfo();
                                            b.setCourseName("下午无课");
                                            courList.add(b);
                                            tagA++;
                                        }
                                        courInfo = new CourseInfo();
                                        courInfo.setCondiction(2);
                                        tagE++;
                                    }
                                    // Copies every parsed field onto the row. The date field
                                    // receives the formatted time range, not a calendar date.
                                    courInfo.setCourseId(courseId);
                                    courInfo.setStudentName(studentName);
                                    courInfo.setTeacherName(teacherName);
                                    courInfo.setTimeBegin(timeBegin);
                                    courInfo.setTimeEnd(timeEnd);
                                    courInfo.setTimeSigned(timeSigned);
                                    courInfo.setOrgName(orgName);
                                    courInfo.setSubject(subject);
                                    courInfo.setCourseName(courseName);
                                    courInfo.setMethod(method);
                                    courInfo.setRoom(room);
                                    courInfo.setRemark(remark);
                                    courInfo.setStatus(status);
                                    courInfo.setStudentUuid(studentUuid);
                                    courInfo.setStudentIconURL(studentIconURL);
                                    courInfo.setTeacherPhotoURL(teacherPhotoURL);
                                    courInfo.setOrgId(orgId);
                                    courInfo.setOrgPhotoURL(orgPhotoURL);
                                    courInfo.setSign(sign);
                                    courInfo.setHomeworkId(homeworkId);
                                    courInfo.setDate(str);
                                    courList.add(courInfo);
                                }
                            }
                            // 没有课的情况
                            if (courList.size() == 0) {
                                // Reached when every course had status 15. The empty-state message
                                // is posted, and the trailing placeholders below are still
                                // appended to courList.
                                handler.sendEmptyMessage(0);
                            }
                            // Trailing placeholders: with no afternoon row, both afternoon and
                            // evening placeholders are added; otherwise only an evening one is
                            // added if no evening row exists. Example: courses at 09:00 and 14:00
                            // leave tagA at 1 and tagE at 0, giving a morning row, an afternoon
                            // row and 晚上无课. No morning placeholder is ever added here.
                            if (tagA == 0) {
                                CourseInfo b = new CourseInfo();
                                b.setCourseName("下午无课");
                                courList.add(b);
                                tagA++;
                                if (tagE == 0) {
                                    CourseInfo c = new CourseInfo();
                                    c.setCourseName("晚上无课");
                                    courList.add(c);
                                    tagE++;
                                }
                            } else {
                                if (tagE == 0) {
                                    CourseInfo c = new CourseInfo();
                                    c.setCourseName("晚上无课");
                                    courList.add(c);
                                    tagE++;
                                }
                            }
                            // The adapter wraps courList itself, so this redraw is what shows the
                            // new rows.
                            adapter.notifyDataSetChanged();
                        } else {
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        // Any code other than 1 goes to Utils.toast, and nothing is added to the
                        // list.
                        Utils.toast(FindTodayKCActivity.this, code);
                    }
                    dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    showToast(FindTodayKCActivity.this, getResources()
                            .getString(R.string.server_error1));
                } finally {
                    dismissDialog();
                }
            }
        });
    }

    /**
     * Adapter over the activity's course list. Each row shows either a course or, for the
     * placeholder names, a section label with a no-course note. The section label appears only on
     * the first course row of each section; later rows of that section show a dotted line instead.
     */
    class FindTodayKCAdapter extends BaseAdapter {
        List<CourseInfo> courlist;
        /**
         * Count the morning, afternoon and evening course rows bound so far. They only grow, so
         * the zero check in getView fires once per section for this adapter's lifetime.
         */
        private int countM;
        private int countA;
        private int countE;

        public FindTodayKCAdapter(List<CourseInfo> courlist) {
            super();
            this.courlist = courlist;
        }

        @Override
        public int getCount() {
            return courlist.size();
        }

        @Override
        public Object getItem(int position) {
            return courlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Holder pattern: children are looked up once per inflated row and kept in the tag, so
            // recycled rows skip findViewById. Because rows are recycled, every visibility below
            // is set explicitly on each bind.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(FindTodayKCActivity.this).inflate(
                        R.layout.todaycourese_item, null);
                viewHolder.find_today_coursename = (TextView) convertView.findViewById(R.id.find_today_coursename);
                viewHolder.find_today_img = (TextView) convertView.findViewById(R.id.find_today_img);
                viewHolder.find_today_orgname = (TextView) convertView.findViewById(R.id.find_today_orgname);
                viewHolder.find_today_time = (TextView) convertView.findViewById(R.id.find_today_time);
                viewHolder.tv_timeM = (TextView) convertView.findViewById(R.id.tv_timeM);
                viewHolder.tv_timeA = (TextView) convertView.findViewById(R.id.tv_timeA);
                viewHolder.tv_timE = (TextView) convertView.findViewById(R.id.tv_timE);
                viewHolder.tv_noCourse = (TextView) convertView.findViewById(R.id.tv_noCourse);
                viewHolder.iv_dottedLine = (ImageView) convertView.findViewById(R.id.iv_dottedLine);
                viewHolder.find_today_stuname = (TextView) convertView.findViewById(R.id.find_today_stuname);
                viewHolder.view_bottom = convertView.findViewById(R.id.view_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Cleared first because a recycled view may come from a placeholder row that showed
            // it.
            viewHolder.tv_noCourse.setVisibility(View.GONE);
            CourseInfo info = (CourseInfo) getItem(position);
            final String date = info.getDate();
            final String courseName = info.getCourseName();
            viewHolder.find_today_coursename.setText(courseName + "");
            // For method 2 the student name gets a trailing suffix; every other method shows the
            // name alone.
            if (info.getMethod() == 2) {
                viewHolder.find_today_stuname.setText(info.getStudentName() + "等等");
            } else {
                viewHolder.find_today_stuname.setText(info.getStudentName() + "");
            }
            // 判断点应该设在哪里
            final int condiction = info.getCondiction();
            // 无课的时候隐藏点
            if (!courseName.endsWith("无课")) {
                // The first morning row bound writes its position to countM in preferences. Each
                // morning row then shows the am label only if its position equals the stored one,
                // and the dotted line otherwise. Example: morning rows at 0 and 1 bound in order
                // store 0, so row 0 gets the label and row 1 the line. commit writes
                // synchronously, so getInt reads the value just stored.
                if (condiction == 0) {
                    if (countM == 0) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt("countM", position);
                        edit.commit();
                    }
                    viewHolder.tv_timeM.setText(R.string.text_am);
                    int point = sp.getInt("countM", -1);
                    if (point == position) {
                        viewHolder.tv_timeM.setVisibility(View.VISIBLE);
                        viewHolder.iv_dottedLine.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_timeM.setVisibility(View.GONE);
                        viewHolder.iv_dottedLine.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tv_timE.setVisibility(View.GONE);
                    viewHolder.tv_timeA.setVisibility(View.GONE);
                    countM++;
                    // Restores the course texts that a recycled placeholder row may have hidden.
                    showTextView(viewHolder);
                } else if (condiction == 1) {
                    // Same scheme for afternoon rows, keyed countA and showing the pm label.
                    if (countA == 0) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt("countA", position);
                        edit.commit();
                    }
                    viewHolder.tv_timeA.setText(R.string.text_pm);
                    int point = sp.getInt("countA", -1);
                    if (point == position) {
                        viewHolder.tv_timeA.setVisibility(View.VISIBLE);
                        viewHolder.iv_dottedLine.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_timeA.setVisibility(View.GONE);
                        viewHolder.iv_dottedLine.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tv_timE.setVisibility(View.GONE);
                    viewHolder.tv_timeM.setVisibility(View.GONE);
                    countA++;
                    showTextView(viewHolder);
                } else if (condiction == 2) {
                    // Same scheme for evening rows, keyed countE and showing the night label.
                    if (countE == 0) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putInt("countE", position);
                        edit.commit();
                    }
                    viewHolder.tv_timE.setText(R.string.text_night);
                    int point = sp.getInt("countE", -1);
                    if (point == position) {
                        viewHolder.tv_timE.setVisibility(View.VISIBLE);
                        viewHolder.iv_dottedLine.setVisibility(View.GONE);
                    } else {
                        viewHolder.tv_timE.setVisibility(View.GONE);
                        viewHolder.iv_dottedLine.setVisibility(View.VISIBLE);
                    }
                    viewHolder.tv_timeM.setVisibility(View.GONE);
                    viewHolder.tv_timeA.setVisibility(View.GONE);
                    countE++;
                    showTextView(viewHolder);
                }
            }
            // 上午、下午、晚上无课的判断
            if (courseName.equals("上午无课")) {
                hideTextView(viewHolder);
                viewHolder.tv_timeM.setText(R.string.text_am);
                viewHolder.tv_timeM.setVisibility(View.VISIBLE);
                viewHolder.iv_dottedLine.setVisibility(View.GONE);
                viewHolder.tv_timE.setVisibility(View.GONE);
                viewHolder.tv_timeA.setVisibility(View.GONE);
                viewHolder.tv_noCourse.setVisibility(View.VISIBLE);
            } else if (courseName.equals("下午无课")) {
                hideTextView(viewHolder);
                viewHolder.tv_timeA.setText(R.string.text_pm);
                viewHolder.tv_timeA.setVisibility(View.VISIBLE);
                viewHolder.iv_dottedLine.setVisibility(View.GONE);
                viewHolder.tv_timE.setVisibility(View.GONE);
                viewHolder.tv_timeM.setVisibility(View.GONE);
                viewHolder.tv_noCourse.setVisibility(View.VISIBLE);

            } else if (courseName.equals("晚上无课")) {
                hideTextView(viewHolder);
                viewHolder.tv_timE.setText(R.string.text_night);
                viewHolder.tv_timE.setVisibility(View.VISIBLE);
                viewHolder.iv_dottedLine.setVisibility(View.GONE);
                viewHolder.tv_timeM.setVisibility(View.GONE);
                viewHolder.tv_timeA.setVisibility(View.GONE);
                viewHolder.tv_noCourse.setVisibility(View.VISIBLE);
            }
            // Set on every row; on placeholder rows these views were already hidden by
            // hideTextView.
            String org = info.getOrgName();
            viewHolder.find_today_orgname.setText(org + "");
            viewHolder.find_today_time.setText(date);
            int status = info.getStatus();
            // An unlisted status on a course row gets a plain badge; placeholder rows keep the
            // badge set by hideTextView.
            switch (status) {
                // Statuses 1, 7 and 8 each get their own background and label, 4 and 32 share the
                // same background and label, and 2 shows the plain background with no text.
                case 1:
                    viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow_yet));
                    viewHolder.find_today_img.setText("已上");
                    break;
                case 2:
                    viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.nomal));
                    viewHolder.find_today_img.setText("");
                    break;
                case 4:
                    viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.nomal));
                    viewHolder.find_today_img.setText("未上");
                    break;
                case 7:
                    viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.nocourse));
                    viewHolder.find_today_img.setText("未考勤");
                    break;

                case 8:
                    viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_aband));
                    viewHolder.find_today_img.setText("旷课");
                    break;
                case 32:
                    viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.nomal));
                    viewHolder.find_today_img.setText("未上");
                    break;
                default:
                    if (!courseName.endsWith("无课")) {
                        viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.nomal));
                        viewHolder.find_today_img.setText("");
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Holds one row's child views, stored in the row's tag so that a recycled row reuses them.
         */
        class ViewHolder {
            TextView find_today_time;
            TextView find_today_amorpm;
            TextView find_today_img;
            View find_today_view;
            TextView find_today_orgname;
            TextView find_today_coursename;
            TextView find_today_stuname;
            public TextView tv_timeM;
            public TextView tv_timeA;
            public TextView tv_timE;
            public ImageView iv_dottedLine;
            public TextView tv_noCourse;
            public View view_bottom;
        }

        /**
         * Placeholder layout: hides the four course texts and turns the status badge into a
         * no-course badge. The status switch leaves this badge alone for names ending in 无课 unless
         * the row's status matches one of its listed cases.
         */
        private void hideTextView(ViewHolder viewHolder) {
            viewHolder.find_today_time.setVisibility(View.GONE);
            viewHolder.find_today_orgname.setVisibility(View.GONE);
            viewHolder.find_today_coursename.setVisibility(View.GONE);
            viewHolder.find_today_stuname.setVisibility(View.GONE);
            viewHolder.find_today_img.setText("无课");
            viewHolder.find_today_img.setBackgroundDrawable(getResources().getDrawable(R.drawable.nocourse));
        }

        /**
         * Reverses the hiding done by hideTextView but leaves the badge alone; the status switch
         * resets the badge for course rows.
         */
        private void showTextView(ViewHolder viewHolder) {
            viewHolder.find_today_time.setVisibility(View.VISIBLE);
            viewHolder.find_today_orgname.setVisibility(View.VISIBLE);
            viewHolder.find_today_coursename.setVisibility(View.VISIBLE);
            viewHolder.find_today_stuname.setVisibility(View.VISIBLE);
        }

    }

    /**
     * @功能描述:收到消息时显示空数据布局
     */
    private Handler handler = new Handler() {
        // msg.what is ignored, so any message shows the empty layout and hides the list. The
        // no-argument Handler binds to the looper of the thread that creates the activity.
        @Override
        public void handleMessage(Message msg) {
            // 显示空布局,隐藏列表
            empty_data_layout.setVisibility(View.VISIBLE);
            find_today_list.setVisibility(View.GONE);
        }
    };

    /**
     * Sets the ListView's height to the total height of all its rows plus dividers, measuring each
     * row with a freshly built view.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // A null convertView makes the adapter build a new view for each position, since only
            // its measured size is needed.
            View listItem = listAdapter.getView(i, null, listView);

            // 0 is an UNSPECIFIED measure spec in both directions, so each row reports its natural
            // size.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
}
