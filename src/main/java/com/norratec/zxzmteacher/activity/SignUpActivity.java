/*
 * Runs a signup wizard of three steps, each a fragment swapped into fl_Container: choose a
 * project, choose a child, complete the information. count holds the current step; the "下一步"
 * button advances it, and startFragment replaces the fragment and updates the step indicators and
 * connecting lines. The intent's myContest flag decides the entry step, and shared preferences
 * under "userInfo" carry the contest ids and the chosen item between screens. Reaching the last
 * step resets count and hides the next button.
 */
package com.norratec.zxzmteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.fragment.CompleteFragment;
import com.norratec.zxzmteacher.fragment.ProjectFragment;
import com.norratec.zxzmteacher.fragment.SelectChildFragment;

public class SignUpActivity extends FragmentActivity implements View.OnClickListener {
    // 标题
    private TextView titleText;
    // 下一步
    private TextView titleRightButton;
    // 返回
    private Button backButton;
    /**
     * Holds the fragment for the current step.
     */
    private FrameLayout fl_Container;
    // 第一指示器
    private ImageView rv_One;
    // 第二个指示器
    private ImageView rv_Two_One;
    private ImageView rv_Two_Two;
    // 第三个指示器
    private ImageView rv_Three_One;
    private ImageView rv_Three_Two;
    // 第四个指示器
    private ImageView rv_Four_One;
    private ImageView rv_Four_Two;
    // 线1
    private View line_One_Last;
    // 线2
    private View line_Two_Pre;
    private View line_Two_Last;
    // 线3
    private View line_Three_Pre;
    private View line_Three_Last;
    private FragmentManager fm;
    /**
     * Index of the current step: 0 project, 1 child, 2 complete.
     */
    private int count;

    private SharedPreferences sp;
    /**
     * Contest id and sub-item id taken from the intent when myContest is 1, also stored in
     * preferences.
     */
    private int id;
    private int subItemId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        setContentView(R.layout.activity_signup);
        titleText = (TextView) findViewById(R.id.titleText);
        titleRightButton = (TextView) findViewById(R.id.titleRightButton);
        titleRightButton.setVisibility(View.VISIBLE);
        backButton = (Button) findViewById(R.id.backButton);
        backButton.setVisibility(View.VISIBLE);
        fl_Container = (FrameLayout) findViewById(R.id.fl_Container);
        rv_One = (ImageView) findViewById(R.id.rv_One);
        line_One_Last = findViewById(R.id.line_One_Last);


        rv_Two_One = (ImageView) findViewById(R.id.rv_Two_One);
        rv_Two_Two = (ImageView) findViewById(R.id.rv_Two_Two);
        line_Two_Pre = findViewById(R.id.line_Two_Pre);
        line_Two_Last = findViewById(R.id.line_Two_Last);

        rv_Three_One = (ImageView) findViewById(R.id.rv_Three_One);
        rv_Three_Two = (ImageView) findViewById(R.id.rv_Three_Two);
        line_Three_Pre = findViewById(R.id.line_Three_Pre);
        line_Three_Last = findViewById(R.id.line_Three_Last);

        rv_Four_One = (ImageView) findViewById(R.id.rv_Four_One);
        rv_Four_Two = (ImageView) findViewById(R.id.rv_Four_Two);
    }

    private void initData() {
        backButton.setOnClickListener(this);
        titleRightButton.setOnClickListener(this);
        titleText.setText("报名");
        titleRightButton.setText("下一步");
    }

    /**
     * With myContest 1, the ids from the intent are saved as contestId and contestSubItemId before
     * opening the completion step; otherwise the flow starts at step 0 and contestSubItemId is set
     * to -1.
     */
    private void initEvent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        int myContest = bundle.getInt("myContest");
        sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (myContest == 1){
            id = bundle.getInt("id");
            subItemId = bundle.getInt("subItemId");
            edit.putInt("contestId", id);
            edit.putInt("contestSubItemId", subItemId);
            // commit writes the values before the fragment is started.
            edit.commit();
            // myContest 为 1 时直接跳到信息完成页面
            startFragment(2);
        }else{
            startFragment(0);
            edit.putInt("contestSubItemId", -1);
            edit.commit();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.titleRightButton:
                // Moving from step 0 to 1 needs a chosen project: if selectItem in preferences is
                // still -1, a toast is shown and count is restored to 0, so the screen stays on
                // step 0.
                count++;
                if (count == 1) {
                    SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    int selectItem = preferences.getInt("selectItem", -1);
                    if (selectItem == -1) {
                        Toast.makeText(SignUpActivity.this, "请选择参赛项目", Toast.LENGTH_SHORT).show();
                        count--;
                        break;
                    }
                }
                // For example, count going from 1 to 2 opens the completion fragment, which also
                // sets count back to 0.
                startFragment(count);
                break;
        }
    }

    private void startFragment(int count) {
        // Each case replaces whatever fragment is in fl_Container, so only one step is shown at a
        // time.
        fm = getSupportFragmentManager();
        switch (count) {
            case 0:
                // 选择项目
                FragmentTransaction ftProject = fm.beginTransaction();
                ProjectFragment projectFragment = new ProjectFragment();
                ftProject.replace(R.id.fl_Container, projectFragment);
                ftProject.commit();
                break;
            case 1:
                // 选择孩子
                // 以下是设置指示器背景
                setBackground(line_One_Last, rv_Two_Two, line_Two_Pre, rv_Two_One, rv_One);
                FragmentTransaction ftChild = fm.beginTransaction();
                SelectChildFragment selectChildFragment = new SelectChildFragment();
                ftChild.replace(R.id.fl_Container, selectChildFragment);
                ftChild.commit();
                break;
            case 2:
                // 完善信息
                completeBackground();
                FragmentTransaction ftComplete = fm.beginTransaction();
                CompleteFragment completeFragment = new CompleteFragment();
                ftComplete.replace(R.id.fl_Container, completeFragment);
                ftComplete.commit();
                this.count = 0;// 点击下一步后 跳转的框架到了完善信息了，在直接按下一步时需要判断指示器在哪一步
                break;
        }
    }

    /**
     * The two lines get the done colour, the next step's pending icon is hidden and its reached
     * icon shown, and the finished step's icon gets the selected drawable.
     */
    private void setBackground(View doneLine, View nextPendingIcon, View nextLine, View nextReachedIcon, View doneIcon) {
        doneLine.setBackgroundResource(R.color.binded_color);
        nextPendingIcon.setVisibility(View.GONE);
        nextLine.setBackgroundResource(R.color.binded_color);
        nextReachedIcon.setVisibility(View.VISIBLE);
        doneIcon.setBackgroundResource(R.drawable.selected_top);
    }

    /**
     * Marks steps one and two done through setBackground, then does the same by hand for step
     * three into step four, which has no next line, and hides the next button since the wizard has
     * no further step.
     */
    private void completeBackground() {
        setBackground(line_One_Last, rv_Two_Two, line_Two_Pre, rv_Two_One, rv_One);
        setBackground(line_Two_Last, rv_Three_Two, line_Three_Pre, rv_Three_One, rv_Two_One);
        rv_Four_Two.setVisibility(View.GONE);
        rv_Four_One.setVisibility(View.VISIBLE);
        line_Three_Last.setBackgroundResource(R.color.binded_color);
        rv_Three_One.setBackgroundResource(R.drawable.selected_top);
        titleRightButton.setVisibility(View.GONE);
    }

}
