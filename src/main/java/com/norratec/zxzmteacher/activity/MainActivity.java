/*
 * Hosts the six bottom tabs and sets up class reminders. The fragments are built once in onCreate
 * and kept in an array matched by index to TAB_IDS, so switching tabs reuses the same fragment
 * instance for each tab. onCreate shows tab 0 first and then schedules the reminders.
 */
package com.norratec.zxzmteacher.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.fragment.FragmentCloudClass;
import com.norratec.zxzmteacher.fragment.FragmentCourseContain;
import com.norratec.zxzmteacher.fragment.FragmentFind;
import com.norratec.zxzmteacher.fragment.FragmentMsg;
import com.norratec.zxzmteacher.fragment.FragmentMy;
import com.norratec.zxzmteacher.fragment.FragmentWork;
import com.norratec.zxzmteacher.receiver.AlarmReceiver;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;

import java.util.Calendar;

/**
 * @类名称：MainActivity
 * @类的功能描述：登录后的主页，底部标签切换首页、课程表、作业、发现、云课堂、我
 */
public class MainActivity extends FragmentActivity {

	/**
	 * 课程表的格子：周、第一节、最后一节、课程、位置
	 */
	public interface courseContent {
		void setCourseContent(int week, int firstCourseNum, int lastCourseNum, Course c, int position);
	}

	/**
	 * The order must match the fragments array, because index i here selects fragments[i].
	 */
	private static final int[] TAB_IDS = { R.id.main_tab_msg, R.id.main_tab_course, R.id.main_tab_work,
			R.id.main_tab_find, R.id.main_tab_cloud, R.id.main_tab_my };

	private Fragment[] fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragments = new Fragment[] { new FragmentMsg(), new FragmentCourseContain(), new FragmentWork(),
				new FragmentFind(), new FragmentCloudClass(), new FragmentMy() };
		TabClickListener listener = new TabClickListener();
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(listener);
		}
		showTab(0);
		scheduleReminders();
	}

	/**
	 * 上课提醒：马上取今天的课并给每节课设闹钟，以后每天零点再取一次；每晚按设置的时间提醒第二天的课
	 */
	private void scheduleReminders() {
		Intent today = new Intent(this, AlarmReceiver.class);
		// An immediate broadcast to AlarmReceiver, with no extras, fetches today's classes now
		// instead of waiting for the first midnight run.
		sendBroadcast(today);
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		// Computes the next midnight: at 14:20 on any day, setting hour, minute and second to 0
		// and then adding one day gives 00:00 of the following day.
		midnight.add(Calendar.DAY_OF_MONTH, 1);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The same receiver intent with request code 0 and FLAG_UPDATE_CURRENT yields an equal
		// PendingIntent each time. Running onCreate again therefore replaces the daily alarm
		// rather than adding a second one.
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(this, 0, today, PendingIntent.FLAG_UPDATE_CURRENT));
		// The time is stored as "HH:mm"; the default "19:30" splits into hour 19 and minute 30.
		String[] time = SharedPrefsUtil.getValue(this, "setting_yesterday_remind", "19:30").split(":");
		SettingsActivity.scheduleYesterdayRemind(this, Integer.parseInt(time[0]), Integer.parseInt(time[1]));
	}

	/**
	 * 一次只挂一个标签页：各页用 getActivity().findViewById 找自己的 titleText 等控件，不能互相遮挡
	 */
	private void showTab(int index) {
		// Marks only the chosen tab's label as selected and clears the others.
		for (int i = 0; i < TAB_IDS.length; i++) {
			((TextView) findViewById(TAB_IDS[i])).setSelected(i == index);
		}
		// 赛课入口属于首页
		findViewById(R.id.rl_Game).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index])
				.commit();
	}

	private class TabClickListener implements View.OnClickListener {

		@Override
		@Instrumented
		public void onClick(View v) {
			VdsAgent.onClick(this, v);
			for (int i = 0; i < TAB_IDS.length; i++) {
				// Tab ids are distinct, so at most one index matches.
				if (TAB_IDS[i] == v.getId()) {
					showTab(i);
				}
			}
		}
	}
}
