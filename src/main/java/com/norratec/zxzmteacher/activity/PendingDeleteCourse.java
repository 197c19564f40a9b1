/*
 * Shows one lesson handed over from the pending list and, when the delete text is tapped, asks the
 * server to delete that single one-to-one lesson. onCreate builds the views first, then fills them
 * from the Course read under the "changecourse" extra, then wires the clicks. deleteThisCourse
 * builds the request parameters from the same Course, creates a new NetAsynTask and runs it. The
 * task's callback reports the outcome in a toast and closes the screen only when the server
 * answers with success true.
 */
package com.norratec.zxzmteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PendingDeleteCourse extends Activity implements View.OnClickListener {
    private TextView titleText,tv_Delete,tv_CourseName,tv_DeleteAll,tv_DeleteThis,
    	tv_OrgName,tv_StudentName,tv_CourseClassRoom,tv_StartTime;
    private Button backButton;
    private Course mCourse;
	private NetAsynTask deleteCourseAsynTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because initData and initEvent both use the views it looks up
        // and would meet null fields otherwise.
        initView();
        initData();
        initEvent();

    }

    private void initEvent() {
		backButton.setOnClickListener(this);
		tv_Delete.setOnClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Requires an extras bundle holding a Course under "changecourse", as
		// PendingListActivity.startActivityClass puts it; every field filled below reads from this
		// object.
		mCourse = (Course) extras.getSerializable("changecourse");

		titleText.setText("课程删除");
		tv_CourseName.setText(mCourse.getCourseName());
		tv_OrgName.setText(mCourse.getOrgName());
		tv_StudentName.setText(mCourse.getStudentName());
		tv_CourseClassRoom.setText(mCourse.getRoom());
		// The start time is divided by 1000 before formatting, e.g. 1500000000000 becomes
		// 1500000000, while deleteThisCourse passes getTimeBegin undivided with another pattern.
		tv_StartTime.setText(DateUtil.formatTimeToDateString(mCourse.getStartTime()/1000,"yyyy年MM月dd日 HH:mm"));

	}

	private void initView() {
		setContentView(R.layout.activity_pendingdeletecourse);
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (Button) findViewById(R.id.backButton);

        // The back button is made visible here, and onClick finishes the screen when it is tapped.
        backButton.setVisibility(View.VISIBLE);
        tv_CourseName = (TextView) findViewById(R.id.tv_CourseName);
        tv_OrgName = (TextView) findViewById(R.id.tv_OrgName);
        tv_StudentName = (TextView) findViewById(R.id.tv_StudentName);
        tv_CourseClassRoom = (TextView) findViewById(R.id.tv_CourseClassRoom);
        tv_StartTime = (TextView) findViewById(R.id.tv_StartTime);
        tv_Delete = (TextView) findViewById(R.id.tv_Delete);


	}


	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.tv_Delete:
                deleteThisCourse();
                break;
            default:
                break;

        }
    }


    /**
     * Builds a readable log message and the form parameters, then starts the request; the screen
     * stays open until afterTask runs.
     */
    public void deleteThisCourse() {
        String logmsg = "删除一对一单节课【学生:" + mCourse.getStudentName()
                + ",课程：" + mCourse.getCourseName()
                + ",老师:" + mCourse.getTeacherName()
                + ",上课时间:" + DateUtil.formatTimeToDateString(mCourse.getTimeBegin(), DateUtil.df11)
                + "】";

        Map<String,Object> deleteThisCourseMap = new HashMap<>();
        // Numeric ids are turned into strings by appending an empty string; the scheduleUuid
        // parameter carries getScheduleId(), which the list screen fills from the
        // studentScheduleId field.
        deleteThisCourseMap.put("org_id",mCourse.getOrgId() + "");
        deleteThisCourseMap.put("scheduleUuid",mCourse.getScheduleId() + "");
        deleteThisCourseMap.put("logmsg",logmsg);

        // A new task is built on every tap, so each request gets its own task and callback.
        initDeleteThisCourseTask();
        deleteCourseAsynTask.execute(deleteThisCourseMap);

    }

    private void initDeleteThisCourseTask() {
        deleteCourseAsynTask = new NetAsynTask(
                "Delete_Course",
                "https://www.edu-service.example/app/sche/oneToOne/singleDel",
                new NetAsynTask.NetTaskCallback() {
                    @Override
                    public void beforeTask() {

                    }

                    @Override
                    public void afterTask(String result) {
                        // A blank result shows 删除失败 and leaves the screen open.
                        if(!StringUtils.isBlank(result)){
                            try {
                                JSONObject jsonObject = new JSONObject(result);

                                // getString and getBoolean throw when the key is missing; the
                                // catch below then shows 删除失败.
                                String message = jsonObject.getString("message");
                                boolean success = jsonObject.getBoolean("success");
                                // On success the server's message is shown and the screen
                                // finishes, returning to the list, whose onResume clears it and
                                // reloads page 1 from the server.
                                if(success){
                                    Toast.makeText(PendingDeleteCourse.this,message, Toast.LENGTH_SHORT).show();
                                    finish();
                                }else {

                                    // A false success shows the fixed text and ignores the
                                    // message; the screen stays open so the user can tap delete
                                    // again.
                                    Toast.makeText(PendingDeleteCourse.this,"删除失败", Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PendingDeleteCourse.this,"删除失败", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(PendingDeleteCourse.this,"删除失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

}
