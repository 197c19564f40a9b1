/*
 * Shows a teacher's students and classes on one screen, loading both from the app server with the
 * uuid read from preferences. findViews starts the class request and then the student request
 * through the shared asynTask field. It also sets adapters that wrap the activity's own
 * studentsList and classList, so the callbacks only fill those lists and trigger a redraw. Student
 * results are applied directly in their callback. Class results go through the handler, which also
 * switches to the empty layout when a successful student reply has no students. Tapping a student
 * or a class opens a detail screen carrying that item.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.squareup.picasso.Picasso;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.entity.ClassInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.Utils;
import com.norratec.zxzmteacher.widget.MyListView;
import com.norratec.zxzmteacher.widget.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindTeacherActivity extends BaseActivity {
    private TextView titleText;
    private Button backButton;

    /**
     * Made visible, with the student list hidden, by handler message 0.
     */
    private RelativeLayout empty_data_layout;
    /**
     * Wraps the class list; handler message 1 shows it only when at least one class was parsed and
     * hides it otherwise.
     */
    private LinearLayout find_stuLL1;
    private MyListView find_teacher_list;
    private MyListView find_classLv;

    private SharedPreferences sp;
    /**
     * Holds whichever task was built last; initFindClassTask and initFindStudentTask each
     * overwrite it, so each task must be executed right after its own init call.
     */
    NetAsynTask asynTask;
    private String userUuid;
    /**
     * Created once in onCreate and shared by reference with the adapters; the callbacks change
     * these lists in place rather than replacing them, which keeps the adapters pointing at
     * current data.
     */
    private List<StudentDetails> studentsList;
    private List<ClassInfo> classList;
    FindTeacherAdapter adapter;
    private FindClassAdapter classAdapter;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity, and
     * messages run there after the current work returns. Message 0 sets the empty-student state
     * and message 1 refreshes the class section.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //空数据
                    empty_data_layout.setVisibility(View.VISIBLE);
                    find_teacher_list.setVisibility(View.GONE);
                    break;
                case 1:
                    if (classList.size() > 0) {
                        // findViews has already set classAdapter, so normally this only notifies;
                        // the else branch covers the case where it is still null.
                        if (classAdapter != null) {
                            classAdapter.notifyDataSetChanged();
                        } else {
                            classAdapter = new FindClassAdapter(classList);
                            find_classLv.setAdapter(classAdapter);
                        }
                        find_stuLL1.setVisibility(View.VISIBLE);
                    } else {
                        find_stuLL1.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_find_teacher);
        // The "userInfo" file is private to this app. A missing uuid gives an empty
        // string, which is sent with both requests as it is.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");
        // The lists must exist before findViews, since it builds adapters over them and starts the
        // requests whose callbacks fill them; userUuid likewise has to be read first because both
        // request maps include it.
        studentsList = new ArrayList<StudentDetails>();
        classList = new ArrayList<>();
        findViews();
        setListener();
    }

    private void findViews() {
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);
        titleText.setText(R.string.main_text6);
        backButton.setVisibility(View.VISIBLE);
        find_teacher_list = (MyListView) findViewById(R.id.find_teacher_list);
        empty_data_layout = (RelativeLayout) findViewById(R.id.empty_data_layout);

        find_classLv = (MyListView) findViewById(R.id.find_classLv);
        find_stuLL1 = (LinearLayout) findViewById(R.id.find_stuLL1);
        // Both requests get the same two entries, clientType "2" and the stored uuid.
        Map<String, Object> classMap = new HashMap<String, Object>();
        classMap.put("clientType", "2");
        classMap.put("userUuid", userUuid);
        // The init call replaces asynTask, so execute must follow it before the student task is
        // built below.
        initFindClassTask();
        asynTask.execute(classMap);

        // The adapter wraps classList itself, so the class callback only has to refill that list
        // and signal the handler.
        classAdapter = new FindClassAdapter(classList);
        find_classLv.setAdapter(classAdapter);

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("clientType", "2");
        map.put("userUuid", userUuid);
        initFindStudentTask();
        asynTask.execute(map);

        // The student callback calls adapter.notifyDataSetChanged, so it depends on this
        // assignment having happened by the time the result is delivered.
        adapter = new FindTeacherAdapter(studentsList);
        find_teacher_list.setAdapter(adapter);
    }

    private void setListener() {
        find_teacher_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                VdsAgent.onItemClick(this, parentView, itemView, position, id);
                // The adapter draws studentsList directly, so the tapped position indexes the same
                // element that was shown.
                StudentDetails stuInfo = studentsList.get(position);
                Intent intent = new Intent(FindTeacherActivity.this, FindTeacherDatumActivity.class);
                Bundle bundle = new Bundle();
                // putSerializable takes a Serializable, so StudentDetails must implement it for
                // this to compile.
                bundle.putSerializable("stuInfo", stuInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        find_classLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
                VdsAgent.onItemClick(this, parentView, itemView, position, id);
                ClassInfo classInfo = classList.get(position);
                Intent intent = new Intent(FindTeacherActivity.this, FindClassStuAct.class);
                intent.putExtra("classInfo", classInfo);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finishActivity();
            }
        });
    }

    /**
     * Renders one row per student with an avatar, the name and a marker for students registered in
     * the app; it keeps a reference to the list it was given, not a copy.
     */
    class FindTeacherAdapter extends BaseAdapter {
        private List<StudentDetails> stuList;

        public FindTeacherAdapter(List<StudentDetails> stuList) {
            this.stuList = stuList;
        }

        @Override
        public int getCount() {
            return stuList.size();
        }

        @Override
        public Object getItem(int position) {
            return stuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The row is inflated against the list as parent but not attached, so its layout
                // params are resolved while the ListView still adds it itself.
                convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.fragment_find_teacher_item, parent, false);
                holder.find_teacher_icon = (RoundImageView) convertView
                        .findViewById(R.id.find_teacher_icon);
                holder.find_teacher_name = (TextView) convertView
                        .findViewById(R.id.find_teacher_name);
                holder.is_register_phone = (ImageView) convertView
                        .findViewById(R.id.is_register_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StudentDetails stuInfo = stuList.get(position);
            String iconURL = stuInfo.getIconURL();
            // With a non-blank URL the thumbnail variant is loaded and cropped to 120x120, with
            // head_failed shown both while loading and on error.
            if (StringUtils.isNotBlank(iconURL)) {
                Picasso.with(FindTeacherActivity.this).load(StringUtils.thumbUrl(iconURL))
                        .resize(120, 120).centerCrop().placeholder(R.drawable.head_failed).error(R.drawable.head_failed).into(holder.find_teacher_icon);
            } else {
                // A recycled row may still have a load pending from an earlier item; cancelling it
                // stops that image from landing on this student after the default is set.
                Picasso.with(FindTeacherActivity.this).cancelRequest(holder.find_teacher_icon);
                holder.find_teacher_icon.setImageDrawable(getResources().getDrawable(R.drawable.head_failed));
            }
            holder.find_teacher_name.setText(stuInfo.getName());
            // The marker is toggled both ways because a recycled row keeps the visibility set for
            // its previous item.
            boolean isRegister = stuInfo.isRegApp();
            if (isRegister) {
                holder.is_register_phone.setVisibility(View.VISIBLE);
            } else {
                holder.is_register_phone.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Shared by both adapters; each fills only the fields of its own row layout and leaves the
     * rest null.
     */
    class ViewHolder {
        RoundImageView find_teacher_icon;
        TextView find_teacher_name;
        TextView baby_name;
        ImageView is_register_phone;
        TextView jigou_name;
        TextView class_nameTv;
        TextView class_numTv;
    }

    /**
     * Builds the request for the teacher's students. beforeTask shows the progress dialog, and
     * each path in afterTask dismisses it: blank result, parsed reply and exception.
     */
    private void initFindStudentTask() {
        asynTask = new NetAsynTask("find_students", "https://www.app-server.example:8902/AppSvr/MyStudents/",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                        showDialog();
                    }

                    @Override
                    public void afterTask(String result) {
                        try {
                            if (StringUtils.isBlank(result)) {
                                showToast(FindTeacherActivity.this, getResources()
                                        .getString(
                                                R.string.server_error1));
                                dismissDialog();
                            } else {
                                JSONObject jsonObject = new JSONObject(result);
                                // getInt throws if "code" is missing or not numeric, which lands
                                // in the catch below.
                                int code = jsonObject.getInt("code");

                                // Only code 1 counts as success; any other code is handed to
                                // Utils.toast.
                                if (code == 1) {
                                    JSONArray stuArray = jsonObject
                                            .getJSONArray("students");
                                    String uuid;
                                    String name;
                                    String iconURL;
                                    int courseId;
                                    String courseName;
                                    int orgId;
                                    String orgName;
                                    boolean regApp;
                                    // An empty array sends message 0 so the empty layout replaces
                                    // the list.
                                    if (stuArray != null
                                            && stuArray.length() > 0) {
                                        for (int i = 0; i < stuArray.length(); i++) {
                                            JSONObject stuObj = stuArray
                                                    .getJSONObject(i);
                                            // Every field is read with a throwing getter, so one
                                            // entry missing a key ends the loop; students added
                                            // before it stay in the list and are drawn by the
                                            // notify in the catch.
                                            uuid = stuObj.getString("uuid");
                                            name = stuObj.getString("name");
                                            iconURL = stuObj.getString("iconURL");
                                            courseId = stuObj.getInt("courseId");
                                            courseName = stuObj
                                                    .getString("courseName");
                                            orgId = stuObj.getInt("orgId");
                                            orgName = stuObj.getString("orgName");
                                            regApp = stuObj.getBoolean("regApp");
                                            StudentDetails stuInfo = new StudentDetails();
                                            stuInfo.setUuid(uuid);
                                            stuInfo.setName(name);
                                            stuInfo.setIconURL(iconURL);
                                            stuInfo.setCourseId(courseId);
                                            stuInfo.setCourseName(courseName);
                                            stuInfo.setOrgId(orgId);
                                            stuInfo.setOrgName(orgName);
                                            stuInfo.setRegApp(regApp);
                                            // Append only students whose uuid is not in the list yet
                                            if (studentsList.size() > 0) {
                                                for (int k = 0; k < studentsList.size(); k++) {
                                                    String uuidTemp = studentsList.get(k).getUuid();
                                                    if (uuid.equals(uuidTemp)) {
                                                        break;
                                                    } else {
                                                        if (k == studentsList.size() - 1) {
                                                            // Appending here grows the list, so the next step
                                                            // compares against the entry just added, which
                                                            // matches and ends the scan.
                                                            studentsList.add(stuInfo);
                                                        }
                                                    }
                                                }
                                            }
                                            // Adds the first entry with no uuid check; on an empty
                                            // list this is how the first student gets in, since
                                            // the scan above needs at least one element.
                                            if (i == 0) {
                                                studentsList.add(stuInfo);
                                            }
                                        }
                                        // A single notify after the whole loop redraws the list
                                        // with all appended students.
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    Utils.toast(FindTeacherActivity.this, code);
                                }
                                dismissDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                            dismissDialog();
                        }
                    }
                });
    }

    /**
     * Builds the request for the teacher's classes. It shows no dialog, ignores a blank result,
     * and on a parse failure only prints the stack trace without messaging the handler.
     */
    private void initFindClassTask() {
        asynTask = new NetAsynTask("find_students", "https://www.app-server.example:8902/AppSvr/TeacherClassInfo/",
                new NetAsynTask.NetTaskCallback() {

                    @Override
                    public void beforeTask() {
                    }

                    @Override
                    public void afterTask(String result) {
                        if (!StringUtils.isBlank(result)) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.getInt("code");
                                if (code == 1) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("classList");
                                    // The list is cleared only once code is 1, so a successful
                                    // reply replaces any classes already held instead of appending
                                    // to them.
                                    if (classList.size() > 0) {
                                        classList.clear();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject classObj = jsonArray.getJSONObject(i);
                                        String className = classObj.getString("className");
                                        int stuNum = classObj.getInt("stuNum");
                                        String orgName = classObj.getString("orgName");
                                        int classId = classObj.getInt("classId");
                                        ClassInfo classInfo = new ClassInfo();
                                        classInfo.setClassName(className);
                                        classInfo.setStuNum(stuNum);
                                        classInfo.setOrgName(orgName);
                                        classInfo.setClassId(classId);
                                        classList.add(classInfo);
                                    }
                                    // The adapter is notified through the handler rather than
                                    // here; message 1 also decides whether the class section is
                                    // visible.
                                    handler.sendEmptyMessage(1);
                                } else {
                                    Utils.toast(FindTeacherActivity.this, code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Renders each class as its name and student count, reading the list it was given, which is
     * the activity's classList.
     */
    class FindClassAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ClassInfo> classList;

        public FindClassAdapter(List<ClassInfo> classList) {
            this.classList = classList;
            inflater = LayoutInflater.from(FindTeacherActivity.this);
        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null root, so layout attributes on the item's root are not
                // applied and the ListView gives the row default params.
                convertView = inflater.inflate(R.layout.find_class_item, null);
                holder.class_nameTv = (TextView) convertView.findViewById(R.id.class_nameTv);
                holder.class_numTv = (TextView) convertView.findViewById(R.id.class_numTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ClassInfo info = classList.get(position);
            holder.class_nameTv.setText(info.getClassName());
            // The count is shown followed by the suffix 人, so a class of 25 reads "25人".
            holder.class_numTv.setText(info.getStuNum() + "人");
            return convertView;
        }
    }
}
