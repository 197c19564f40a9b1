/*
 * Screen where a teacher picks extra students for a scheduled course and assigns them a number of
 * class hours. On creation it reads the course, the already-enrolled students and the remaining
 * scheduling count from the intent, then fetches the course's students; the fetch callback fills
 * allStu and posts message 1 to mHandler, which drops enrolled students and binds the list. Row
 * clicks, select-all and search all share selectStu (chosen beans, matched by student uuid) and
 * isSelect (checked state by row position of whatever list the adapter currently shows), so
 * isSelect is rebuilt whenever the adapter's list changes. Confirming posts the selection with the
 * hour count and finishes with result code 10 on success.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.ManyCourseStuBean;
import com.norratec.zxzmteacher.entity.StudentCourse;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择学员
 */
public class SelectedCourseStuAct extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private TextView titleText;
    private Button titleRightButton;
    private AllCourseStuAdapter adapter;
    private LinearLayout ll_checkWork;
    private CheckBox cb_allState; // 全选

    private Course courseInfo;
    private RelativeLayout ll_checkBody;
    private ListView lv_checkData; // 展示学员信息
    /**
     * Students fetched for the course, with those already enrolled removed; this is the list shown
     * while the search box is blank.
     */
    private List<ManyCourseStuBean> allStu = new ArrayList<>(); // 数据
    /**
     * Students chosen so far; it survives searches, so ticks are re-applied to new result lists by
     * comparing student uuids.
     */
    private List<ManyCourseStuBean> selectStu = new ArrayList<>();
    /**
     * Students already on the course, passed in as the "stuList" extra; the handler calls size()
     * on it, so the caller is expected to supply a list.
     */
    private List<ManyCourseStuBean> courseStu = new ArrayList<>();
    /**
     * Hits of the latest search; the items are the same bean objects held in allStu.
     */
    private List<ManyCourseStuBean> searchStu = new ArrayList<>();
    /**
     * Taken once in findViews, so every expiry check compares against the moment the screen
     * opened, not the moment of the click.
     */
    private long currTime = 0;
    private EditText select_stuEt;
    private EditText select_stuSearchEt;
    /**
     * Upper bound for the hour count typed into select_stuEt, checked when confirming.
     */
    private int surplusClassNum = 0;
    private TextView select_stuTv;
    /**
     * Holds whichever request was built last; initStudentCourseTask or initAddStudentTask must
     * assign it right before execute.
     */
    private NetAsynTask asynTask;
    /**
     * Row position to checked state for the list the adapter currently shows; getView unboxes each
     * entry, so every shown position needs a value.
     */
    private Map<Integer, Boolean> isSelect = new ArrayMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selected_course_stu);
        findViews();
        setListener();
    }

    /**
     * Besides binding views, reads the intent extras and starts the student fetch, so courseInfo
     * must be present or the map building below fails.
     */
    private void findViews() {
        Intent intent = getIntent();
        courseInfo = (Course) intent.getSerializableExtra("courseInfo");
        courseStu = (List<ManyCourseStuBean>) intent.getSerializableExtra("stuList");
        surplusClassNum = intent.getIntExtra("surplusClassNum", 0);

        currTime = System.currentTimeMillis();

        backButton = (Button) findViewById(R.id.backButton);
        titleText = (TextView) findViewById(R.id.titleText);
        titleRightButton = (Button) findViewById(R.id.titleRightButton);
        ll_checkWork = (LinearLayout) findViewById(R.id.ll_checkWork);
        cb_allState = (CheckBox) findViewById(R.id.cb_allState);
        lv_checkData = (ListView) findViewById(R.id.lv_checkData);
        ll_checkBody = (RelativeLayout) findViewById(R.id.ll_checkBody);
        select_stuEt = (EditText) findViewById(R.id.select_stuEt);
        select_stuSearchEt = (EditText) findViewById(R.id.select_stuSearchEt);
        select_stuTv = (TextView) findViewById(R.id.select_stuTv);

        titleText.setText("选择学员");
        backButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("确定");
        titleRightButton.setVisibility(View.VISIBLE);
        select_stuTv.setText("课时（排课序列剩余排课" + surplusClassNum + "节）");

        // 获取该课程的学员
        Map<String, Object> map = new HashMap<>();
        map.put("org_id", courseInfo.getOrgId());
        map.put("course_id", courseInfo.getCourseId());
        // Builds the fetch request into asynTask; the request body carries only the organisation
        // and course ids.
        initStudentCourseTask();
        asynTask.execute(map);
    }

    private void setListener() {
        backButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        ll_checkWork.setOnClickListener(this);

        select_stuSearchEt.addTextChangedListener(watcher);
        // Runs a search on the keyboard send action or an Enter key; event is null for plain IME
        // actions, hence the null test before reading its key code.
        select_stuSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String tips = v.getText().toString().trim(); // 得到用户输入的筛选条件

                    // 有历史搜索数据时，清除该数据。确保搜索数据集合中只存有当次搜素结果
                    if (searchStu.size() > 0) {
                        searchStu.clear();
                    }

                    for (int i = 0; i < allStu.size(); i++) {
                        ManyCourseStuBean stu = allStu.get(i);
                        // Any name containing the typed text matches, so text that is empty after
                        // trimming matches every student.
                        if (stu.getStudentName().startsWith(tips) || stu.getStudentName().indexOf(tips.toString()) != -1) {
                            searchStu.add(stu);
                        }
                    }

                    // Positions now refer to searchStu, so the old position map from allStu must
                    // be discarded before marking rows.
                    isSelect.clear();

                    for (int i = 0; i < searchStu.size(); i++) {
                        isSelect.put(i, false);
                    }

                    // Re-ticks rows whose uuid is already selected; for example a chosen student
                    // landing at search index 2 gets isSelect 2 → true.
                    if (selectStu.size() > 0) {
                        for (int i = 0; i < selectStu.size(); i++) {
                            ManyCourseStuBean stu1 = selectStu.get(i);
                            for (int j = 0; j < searchStu.size(); j++) {
                                ManyCourseStuBean stu2 = searchStu.get(j);
                                if (stu1.getStudentUuid().equals(stu2.getStudentUuid())) {
                                    isSelect.put(j, true);
                                }
                            }
                        }
                    }
                    // A new adapter over searchStu replaces the full list until the box is
                    // cleared.
                    adapter = new AllCourseStuAdapter(searchStu, isSelect);
                    lv_checkData.setAdapter(adapter);
                    return true;
                }
                return false;
            }
        });

        lv_checkData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                AllCourseStuAdapter.ViewHolder holder = (AllCourseStuAdapter.ViewHolder) view.getTag();
                ManyCourseStuBean stu = (ManyCourseStuBean) adapter.getItem(position);

                // An expireTime above zero means the student's course has an end date; once
                // currTime has passed it the row cannot be toggled and only a toast appears, while
                // zero or negative means no expiry and always toggles.
                if (stu.getExpireTime() > 0) {
                    if (currTime < stu.getExpireTime()) {
                        holder.cb_check_item.toggle();
                        // The checkbox is toggled first and its new state stored by position, so
                        // notifyDataSetChanged redraws it with the same value.
                        isSelect.put(position, holder.cb_check_item.isChecked());

                        if (!holder.cb_check_item.isChecked()) {
                            // 防止选中的学员中有该学员，故要对其移除
                            for (int i = 0; i < selectStu.size(); i++) {
                                ManyCourseStuBean stu1 = selectStu.get(i);
                                if (stu.getStudentUuid().equals(stu1.getStudentUuid())) {
                                    // Removes only the first bean with the same uuid; breaking
                                    // right away also avoids continuing the loop over a list that
                                    // just shrank.
                                    selectStu.remove(stu1);
                                    break;
                                }
                            }
                            cb_allState.setChecked(false);
                        } else {
                            selectStu.add(stu);
                            // The select-all box is ticked when the chosen count equals allStu's
                            // size, e.g. the fifth pick out of five students.
                            if (selectStu.size() == allStu.size()) {
                                cb_allState.setChecked(true);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Utils.toast(SelectedCourseStuAct.this, "该学生此课程已过期");
                    }
                } else {
                    // Same toggle and bookkeeping as the unexpired branch, for students whose
                    // course has no expiry.
                    holder.cb_check_item.toggle();
                    isSelect.put(position, holder.cb_check_item.isChecked());

                    if (!holder.cb_check_item.isChecked()) {
                        // 防止选中的学员中有该学员，故要对其移除
                        for (int i = 0; i < selectStu.size(); i++) {
                            ManyCourseStuBean stu1 = selectStu.get(i);
                            if (stu.getStudentUuid().equals(stu1.getStudentUuid())) {
                                selectStu.remove(stu1);
                                break;
                            }
                        }
                        cb_allState.setChecked(false);
                    } else {
                        selectStu.add(stu);
                        if (selectStu.size() == allStu.size()) {
                            cb_allState.setChecked(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs on the main thread after the fetch callback has filled allStu; message 1 is the only
     * case handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With no students the search box is hidden and no adapter is set, so the list
                    // stays empty.
                    if (allStu.size() > 0) {
                        for (int i = 0; i < allStu.size(); i++) {
                            isSelect.put(i, false);
                        }
                        select_stuSearchEt.setVisibility(View.VISIBLE);

                        // 将本科目已选的学生过滤掉
                        if (courseStu.size() > 0) {
                            // Drops each already-enrolled student from allStu by uuid, removing
                            // the first match only, so they cannot be picked twice.
                            for (int i = 0; i < courseStu.size(); i++) {
                                ManyCourseStuBean stu1 = courseStu.get(i);
                                for (int j = 0; j < allStu.size(); j++) {
                                    ManyCourseStuBean stu2 = allStu.get(j);
                                    if (stu1.getStudentUuid().equals(stu2.getStudentUuid())) {
                                        allStu.remove(stu2);
                                        break;
                                    }
                                }
                            }
                        }

                        // 给已经选中的学员添加标记
                        if (selectStu.size() > 0) {
                            for (int i = 0; i < selectStu.size(); i++) {
                                ManyCourseStuBean stu1 = selectStu.get(i);
                                for (int j = 0; j < allStu.size(); j++) {
                                    ManyCourseStuBean stu2 = allStu.get(j);
                                    if (stu1.getStudentUuid().equals(stu2.getStudentUuid())) {
                                        isSelect.put(j, true);
                                    }
                                }
                            }
                        }
                        // The adapter shares the isSelect map object, so later writes to it show
                        // after notifyDataSetChanged.
                        adapter = new AllCourseStuAdapter(allStu, isSelect);
                        lv_checkData.setAdapter(adapter);
                    } else {
                        select_stuSearchEt.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Only restores the full list when the box becomes blank; non-blank text does nothing here,
     * since filtering waits for the editor action.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 搜索框清空时，重新显示全部学员
            String tips = select_stuSearchEt.getText().toString().trim(); // 得到用户输入的筛选条件

            // Blank text, e.g. after deleting the last character, rebuilds isSelect for allStu
            // positions and re-ticks selected uuids.
            if (!StringUtils.isNotBlank(tips)) {
                isSelect.clear();
                // When allStu is empty the map stays cleared and the previous adapter is left in
                // place.
                if (allStu.size() > 0) {
                    for (int i = 0; i < allStu.size(); i++) {
                        isSelect.put(i, false);
                    }

                    // 给已经选中的学员添加标记
                    if (selectStu.size() > 0) {
                        for (int i = 0; i < selectStu.size(); i++) {
                            ManyCourseStuBean stu1 = selectStu.get(i);
                            for (int j = 0; j < allStu.size(); j++) {
                                ManyCourseStuBean stu2 = allStu.get(j);
                                if (stu1.getStudentUuid().equals(stu2.getStudentUuid())) {
                                    isSelect.put(j, true);
                                }
                            }
                        }
                    }
                    adapter = new AllCourseStuAdapter(allStu, isSelect);
                    lv_checkData.setAdapter(adapter);
                }
            }
        }
    };

    /**
     * Row binding for either allStu or searchStu; the checkbox state comes from the activity's
     * isSelect field rather than the isSelected field.
     */
    class AllCourseStuAdapter extends BaseAdapter {
        private List<ManyCourseStuBean> allStu;
        private Map<Integer, Boolean> isSelected;

        public AllCourseStuAdapter(List<ManyCourseStuBean> allStu) {
            this.allStu = allStu;
            isSelected = new HashMap<>();
        }

        public AllCourseStuAdapter(List<ManyCourseStuBean> allStu, Map<Integer, Boolean> isSelected) {
            this.allStu = allStu;
            this.isSelected = isSelected;
        }

        @Override
        public int getCount() {
            return allStu.size();
        }

        @Override
        public Object getItem(int position) {
            return allStu.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they change whenever the list is filtered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row is inflated only when no recycled view is offered; recycled rows reuse
            // the ViewHolder kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(SelectedCourseStuAct.this).inflate(
                        R.layout.selected_stu_item, null);
                holder = new ViewHolder();
                holder.cb_check_item = (CheckBox) convertView.findViewById(R.id.cb_check_item);
                holder.tv_check_item = (TextView) convertView.findViewById(R.id.tv_check_item);
                holder.tv_time_item = (TextView) convertView.findViewById(R.id.tv_time_item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ManyCourseStuBean student = allStu.get(position);
            // Shows name, remaining hours, scheduled-but-unattended hours and price per hour; with
            // 10 scheduled and 4 passed the middle part reads 6.
            holder.tv_check_item.setText(student.getStudentName() + "-剩余课时" + student.getRestedHours()
                    + "节-已排未上" + (student.getScheduledHours() - student.getPassedHours()) + "节-"
                    + student.getCost() +"元/节");

            // expireTime is in milliseconds and is divided by 1000 for the formatter; a valid date
            // and the expired notice get different text colors.
            if (student.getExpireTime() > 0) {
                if (currTime < student.getExpireTime()) {
                    holder.tv_time_item.setTextColor(Color.parseColor("#1D6194"));
                    holder.tv_time_item.setText(DateUtil.formatTimeToDateString(student.getExpireTime() / 1000, "yyyy-MM-dd HH:mm"));
                } else {
                    holder.tv_time_item.setTextColor(Color.parseColor("#E60012"));
                    holder.tv_time_item.setText("该学生此课程已过期");
                }
            } else {
                // Without an expiry the text is blanked, so a recycled row shows no date left over
                // from another student.
                holder.tv_time_item.setText("");
            }

            // 如果学员已选中，则打钩
            holder.cb_check_item.setChecked(isSelect.get(position));
            return convertView;
        }

        class ViewHolder {
            CheckBox cb_check_item;
            TextView tv_check_item;
            TextView tv_time_item;
        }
    }

    /**
     * Builds the fetch request: beforeTask shows the progress dialog and afterTask parses the
     * reply into allStu.
     */
    private void initStudentCourseTask() {
        asynTask = new NetAsynTask("Teacher_Course", "https://www.school-api.example/app/schedule/getRecordByCid", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {

                try {
                    JSONObject dataObject = new JSONObject(result);
                    boolean success = dataObject.getBoolean("success");
                    if (success) {
                        JSONArray dataArr = dataObject.getJSONArray("data");
                        // Every element must carry all the keys read below; a missing key throws,
                        // is caught, and ends parsing with a failure toast, leaving earlier
                        // students in allStu and posting no message.
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject dataStu = dataArr.getJSONObject(i);
                            int id = dataStu.getInt("id");
                            String studentName = dataStu.getString("studentName");
                            String studentUuid = dataStu.getString("studentUuid");
                            long expireTime = dataStu.getLong("expireTime");
                            int passedHours = dataStu.getInt("passedHours");
                            int purchasedHours = dataStu.getInt("purchasedHours");
                            // restedHours comes as a string; blank gives 0, and non-numeric text
                            // throws into the same catch.
                            String rested = dataStu.getString("restedHours");
                            int restedHours = 0;
                            if (StringUtils.isNotBlank(rested)) {
                                restedHours = Integer.parseInt(rested);
                            }
                            int scheduledHours = dataStu.getInt("scheduledHours");
                            int model = dataStu.getInt("model");
                            double cost = dataStu.getDouble("cost");

                            ManyCourseStuBean stu = new ManyCourseStuBean();
                            stu.setId(id);
                            stu.setStudentName(studentName);
                            stu.setStudentUuid(studentUuid);
                            stu.setExpireTime(expireTime);
                            stu.setPassedHours(passedHours);
                            stu.setPurchasedHours(purchasedHours);
                            stu.setRestedHours(restedHours);
                            stu.setScheduledHours(scheduledHours);
                            stu.setModel(model);
                            stu.setCost(cost);

                            // Appends to allStu, which starts empty because the fetch runs once
                            // per onCreate.
                            allStu.add(stu);
                        }
                        // List updates are posted to mHandler rather than done here.
                        mHandler.sendEmptyMessage(1);
                    } else {
                        Utils.toast(SelectedCourseStuAct.this, "获取学生失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.toast(SelectedCourseStuAct.this, "获取学生失败");
                } finally {
                    // 关闭进度条
                    dismissDialog();
                }

            }
        });
    }

    /**
     * Handles the back button, the confirm button and the select-all row; VdsAgent records the
     * click first.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.backButton:
                finish();

                break;
            case R.id.titleRightButton:
                // 判断是否选择学员
                if (selectStu.size() == 0) {
                    Utils.toast(this, "请选择学员");
                    return;
                }

                // 判断输入的课时不能大于排课序列中的剩余排课
                String hourStr = select_stuEt.getText().toString().trim();
                int hour;
                if (StringUtils.isNotBlank(hourStr)) {
                    hour = Integer.parseInt(hourStr);
                    if (hour > surplusClassNum) {
                        Utils.toast(this, "输入的课时不能大于排课序列剩余排课");
                        return;
                    }
                } else {
                    Utils.toast(this, "请输入课时");
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                map.put("serialNumber", courseInfo.getSerialNumber());
                map.put("scheduleUuid", courseInfo.getScheduleUuid());
                // Each chosen student is sent as its uuid plus its record id, taken from the "id"
                // field of the fetch reply.
                List<StudentCourse> stuList = new ArrayList<>();
                for (int i = 0; i < selectStu.size(); i++) {
                    StudentCourse stu = new StudentCourse();
                    stu.setStudentUuid(selectStu.get(i).getStudentUuid());
                    stu.setShopRecordId(selectStu.get(i).getId());
                    stuList.add(stu);
                }
                map.put("student", stuList);
                map.put("org_id", courseInfo.getOrgId());
                map.put("hour", hour);
                // asynTask is replaced by the add request before running, so the fetch task is not
                // reused.
                initAddStudentTask();
                asynTask.execute(map);

                break;
            case R.id.ll_checkWork:
                // Select-all works through the beans' own selected flag and selectStu. It also
                // writes isSelect for the shown rows, which drives the row checkboxes.
                if (cb_allState.isChecked()) {
                    // 取消全选
                    cb_allState.setChecked(false);
                    // Clearing resets every bean's selected flag in allStu and the whole of
                    // selectStu, even while a search shows only some rows.
                    for (int i = 0; i < allStu.size(); i++) {
                        allStu.get(i).setSelected(false);
                    }
                    selectStu.clear();
                    if (adapter != null) {
                        // Only positions of the shown list are reset, which may be search results
                        // rather than allStu.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            isSelect.put(i, false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Select-all starts from an empty selection so no student is added twice.
                    if (selectStu.size() > 0) {
                        selectStu.clear();
                    }
                    // 切换选中全选按钮
                    cb_allState.setChecked(true);
                    // 全部选中未过期的学生
                    for (int i = 0; i < allStu.size(); i++) {
                        ManyCourseStuBean stu = allStu.get(i);
                        if (stu.getExpireTime() > 0) {
                            if (currTime < stu.getExpireTime()) {
                                stu.setSelected(true);
                                selectStu.add(stu);
                            }
                        } else {
                            stu.setSelected(true);
                            selectStu.add(stu);
                        }
                    }
                    if (adapter != null) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            // Rows are ticked with contains on the shown beans; search rows are
                            // the same objects as in allStu, so they match those added above.
                            isSelect.put(i, selectStu.contains(adapter.getItem(i)));
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the add request: success toasts, sets result code 10 and closes the screen; failure
     * toasts the server's message.
     */
    private void initAddStudentTask() {
        asynTask = new NetAsynTask("many_addstu", "https://www.school-api.example/app/schedule/addStudent", new NetAsynTask.NetTaskCallback() {
            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                try {
                    JSONObject dataJson = new JSONObject(result);
                    boolean success = dataJson.getBoolean("success");
                    if (success) {
                        Utils.toast(SelectedCourseStuAct.this, "添加学员成功");
                        Intent intent = new Intent();
                        // Result code 10 with an empty intent tells the opening screen that
                        // students were added.
                        SelectedCourseStuAct.this.setResult(10, intent);
                        SelectedCourseStuAct.this.finish();
                    } else {
                        Utils.toast(SelectedCourseStuAct.this, dataJson.getString("message"));
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only printed; the screen stays open and the
                    // dialog is still dismissed in finally.
                    e.printStackTrace();
                } finally {
                    // 关闭进度条
                    dismissDialog();
                }
            }
        });
    }
}
