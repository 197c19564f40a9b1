/*
 * Shows the teacher's awards, teaching major and introduction from the shared
 * YzConstant.teacherInfo, and lets the user edit each one in MyDatumNameAct. Tapping a row starts
 * that activity with an "ident" extra naming the field and the row's current trimmed text as
 * "modifyInfo", under request code 15, 16 or 17. onActivityResult maps the returned code back to
 * the matching result extra and TextView. The user's uuid is read from the "userInfo" preferences
 * when the views are set up.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.base.BaseActivity;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzConstant;

/**
 * 我的个人资料-编辑资料-显示个人信息
 */
public class PersonalProfileActivity extends BaseActivity {
    private Button backButton;                  // 返回键
    private Button titleRightBt;                // 右上角按钮
    private TextView titleText;
    private TextView my_datum_awarded;          // 所获荣誉
    private TextView my_datum_major;            // 教学专业
    private TextView my_datum_introduction;     // 老师简介
    /**
     * Row containers that receive the taps; the TextViews inside them hold the displayed values
     * that are also handed to the editor.
     */
    private RelativeLayout my_datum_awarded_relative;
    private RelativeLayout my_datum_major_relative;         // 教学专业
    private RelativeLayout my_datum_introduction_relative;

    private NetAsynTask asynTask;

    private SharedPreferences sp;
    /**
     * Stays null until findViews runs, then holds the stored uuid, or "" when the "userInfo"
     * preferences have none.
     */
    private String userUuid = null;


    @Override
    protected void onCreate(Bundle savedinstanceState) {
        // findViews must run before setListener, because setListener calls methods on the views
        // that findViews assigns.
        super.onCreate(savedinstanceState);
        setContentView(R.layout.personal_profile);
        findViews();
        setListener();
    }

    /**
     * 实例化控件
     */
    private void findViews() {
        // MODE_PRIVATE keeps the "userInfo" preferences readable only by this app.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        userUuid = sp.getString("userUuid", "");

        backButton = (Button) findViewById(R.id.backButton);
        titleText = (TextView) findViewById(R.id.titleText);

        backButton.setVisibility(View.VISIBLE);
        titleText.setText("编辑个人简介");


        my_datum_awarded_relative = (RelativeLayout) findViewById(R.id.my_datum_awarded_relative);
        my_datum_awarded = (TextView) findViewById(R.id.my_datum_awarded);
        my_datum_major_relative = (RelativeLayout) findViewById(R.id.my_datum_major_relative);
        my_datum_major = (TextView) findViewById(R.id.my_datum_major);
        my_datum_introduction_relative = (RelativeLayout) findViewById(R.id.my_datum_introduction_relative);
        my_datum_introduction = (TextView) findViewById(R.id.my_datum_introduction);

        // teacherInfo is shared static state; when it is null the three TextViews keep their
        // layout text and nothing is dereferenced.
        if (YzConstant.teacherInfo != null) {
            my_datum_awarded.setText(YzConstant.teacherInfo.getAwarded());
            my_datum_major.setText(YzConstant.teacherInfo.getMajor());
            my_datum_introduction.setText(YzConstant.teacherInfo.getIntroduction());
        }

    }

    /**
     * 设置监听
     */
    private void setListener() {
        // One listener instance serves the back button and all three rows and tells them apart by
        // view id.
        PersonalClickListener listener = new PersonalClickListener();
        backButton.setOnClickListener(listener);                // 返回键
        my_datum_awarded_relative.setOnClickListener(listener); // 所获荣誉
        my_datum_major_relative.setOnClickListener(listener);
        my_datum_introduction_relative.setOnClickListener(listener);
    }


    class PersonalClickListener implements View.OnClickListener {
        @Override
        @Instrumented
        public void onClick(View view) {
            // Reports the click to the GrowingIO analytics agent before the click is handled.
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.backButton:   //返回
                    finishActivity();
                    break;

                case R.id.my_datum_awarded_relative: {    // 编辑所获荣誉
                    // For example, awards text "  First prize  " is sent as "First prize" with
                    // ident "awarded", and the editor's result comes back under request code 15.
                    Intent awIntent = new Intent(PersonalProfileActivity.this, MyDatumNameAct.class);
                    awIntent.putExtra("ident", "awarded");
                    awIntent.putExtra("modifyInfo", my_datum_awarded.getText().toString().trim());
                    startActivityForResult(awIntent, 15);
                }
                break;

                case R.id.my_datum_major_relative: {    // 编辑教学专业
                    Intent majorIntent = new Intent(PersonalProfileActivity.this, MyDatumNameAct.class);
                    majorIntent.putExtra("ident", "major");
                    majorIntent.putExtra("modifyInfo", my_datum_major.getText().toString().trim());
                    startActivityForResult(majorIntent, 16);
                }
                break;

                case R.id.my_datum_introduction_relative: {    // 编辑老师介绍
                    Intent introductionIntent = new Intent(PersonalProfileActivity.this, MyDatumNameAct.class);
                    introductionIntent.putExtra("ident", "introduction");
                    introductionIntent.putExtra("modifyInfo", my_datum_introduction.getText().toString().trim());
                    startActivityForResult(introductionIntent, 17);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled editor leaves the text unchanged; each request
     * code reads its own extra name (newAwarded, newMajor, newIntroduction).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 15) {    // 编辑荣誉
                String newAwarded = data.getStringExtra("newAwarded");
                // Concatenating with "" turns a missing extra into the text "null". Only the
                // TextView changes here, not YzConstant.teacherInfo.
                my_datum_awarded.setText("" + newAwarded);

            } else if (requestCode == 16) {     // 编辑教学专业
                String newMajor = data.getStringExtra("newMajor");
                my_datum_major.setText("" + newMajor);

            } else if (requestCode == 17) {     // 编辑教师简介
                String newIntroduction = data.getStringExtra("newIntroduction");
                my_datum_introduction.setText("" + newIntroduction);
            }
        }
    }

    /**
     * *********************************************************************
     * -----------------------------  网络访问-start  ---------------------------
     * *********************************************************************
     */
    /**
     * 编辑老师所获荣誉
     */
    private void modifyAwardedTask() {
        asynTask = new NetAsynTask("modify_teacher_awarded", "https://www.app.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                dismissDialog();
                if (StringUtils.isBlank(result)) {
                    showToast(PersonalProfileActivity.this, "网络错误了");
                } else {
                    if (Integer.parseInt(result) == 1) {
                        YzConstant.teacherInfo.setAwarded(my_datum_awarded.getText().toString().trim());
                    } else {
                        showToast(PersonalProfileActivity.this, "信息修改失败");
                    }
                }
            }
        });
    }

    /**
     * 编辑老师所教专长
     */
    private void modifyMajorTask() {
        asynTask = new NetAsynTask("modify_teacher_major", "https://www.app.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                dismissDialog();
                if (StringUtils.isBlank(result)) {
                    showToast(PersonalProfileActivity.this, "网络错误了");
                } else {
                    if (Integer.parseInt(result) == 1) {
                        YzConstant.teacherInfo.setMajor(my_datum_major.getText().toString().trim());
                    } else {
                        showToast(PersonalProfileActivity.this, "信息修改失败");
                    }
                }
            }
        });
    }

    /**
     * 编辑老师简介
     */
    private void modifyIntroductionTask() {
        asynTask = new NetAsynTask("modity_teacher_introduction", "https://www.app.example:8902/AppSvr/ChangeTeacherInfo/", new NetAsynTask.NetTaskCallback() {

            @Override
            public void beforeTask() {
                showDialog();
            }

            @Override
            public void afterTask(String result) {
                dismissDialog();
                if (StringUtils.isBlank(result)) {
                    showToast(PersonalProfileActivity.this, "网络错误了");
                } else {
                    if (Integer.parseInt(result) == 1) {
                        YzConstant.teacherInfo.setIntroduction(my_datum_introduction.getText().toString().trim());
                    } else {
                        showToast(PersonalProfileActivity.this, "信息修改失败");
                    }
                }
            }
        });
    }

    /*
     * *********************************************************************
	 * ---------------------------网络访问-end --------------------------------
	 * *********************************************************************
	 */
}
