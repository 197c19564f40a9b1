/*
 * On each broadcast, reads the reminder lead time from settings, opens the local database and, if
 * a user id is stored, posts today's date to the day-courses service through NetAsynTask. The task
 * callback clears teacher_course_info. For each returned course it builds a PendingIntent for
 * ClassRemindReceiver and sets a wake-up alarm at start time minus the lead time. Only courses
 * with status 4 are stored. The lead time, database handles and intent list are fields that
 * onReceive fills before the task runs and the callback reads later. The database is closed in the
 * callback, or at once when there is no user.
 */
package com.norratec.zxzmteacher.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;
import com.norratec.zxzmteacher.utils.YzApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闹钟广播 负责当天的上课提醒
 * 
 */
@SuppressLint("SimpleDateFormat")
public class AlarmReceiver extends BroadcastReceiver {

	private static String TAG = AlarmReceiver.class.getSimpleName();
	private SQLiteDatabase db;
	private NetAsynTask asynTask;
	private DatabaseHelper dbHelper;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Notification notification; 
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	private int hour;
	private SharedPreferences sp;
	private String set_time;
	private String times[];
	/**
	 * Lead time before class start, parsed in onReceive and read by initClassAlarm only after the
	 * network task returns.
	 */
	private int set_hour=0;
	private int set_min=0;
	/**
	 * One PendingIntent per course, held at the course's index in the response; initClassAlarm
	 * fetches it by that same index.
	 */
	private List<PendingIntent> pIntents;
	private PendingIntent pIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Stored as H:mm and used as how long before a class to remind. A value without a colon or
		// with non-digits makes the parsing below throw before the database is opened.
		set_time = SharedPrefsUtil.getValue(context, "setting_today_remind",
				"02:00");
		times=set_time.split(":");
		
		set_hour=Integer.parseInt(times[0]);
		set_min=Integer.parseInt(times[1]);
		
		// The database stays open after onReceive returns; closeDb in the task callback or in the
		// else branch below closes it.
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userUuid = sp.getString("userUuid","");
		
		//闹钟每天的定时执行获取当天的课程
		Date d = new Date(System.currentTimeMillis());
		String date = sdf.format(d);
		// Without a stored user id no request is sent and the database is closed right away.
		if (StringUtils.isNotBlank(userUuid)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("date_courses", date);
			// asynTask is created only inside initTask, so this call must come before execute.
			initTask(context);
			asynTask.execute(map);
		} else {
			closeDb();
		}
		Log.d(TAG, "receiver_userUuid=" + userUuid);
	}

	private void initTask(final Context context) {

		asynTask = new NetAsynTask("date_courses_ident", "https://www.server.example:8902/AppSvr/DayCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {

					}

					@Override
					public void afterTask(String result) {
						// A blank response leaves the table untouched, so the rows from the
						// previous run remain.
						if (StringUtils.isBlank(result)) {
							closeDb();
							return;
						}
						try {
							JSONObject data = new JSONObject(result);
							int code = data.getInt("code");
							if (code == 1) {
								// A new list is made for each response, so its indices 0..n-1 line
								// up with the loop index used by creatPendingIntent and
								// initClassAlarm.
								pIntents = new ArrayList<PendingIntent>();
								// The table is cleared only after a success code. If a later field
								// lookup throws, the table holds only the courses stored before
								// the failure.
								db.delete("teacher_course_info", null, null);
								JSONArray dataArray = data.getJSONArray("courses");
								if (dataArray != null && dataArray.length() > 0) {
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject courJson = dataArray.getJSONObject(i);
										int primitive_id = courJson.getInt("courseId");
										String student = courJson.getString("studentName");
										String teacher = courJson.getString("teacherName");
										long timeBegin = courJson.getLong("timeBegin");
										// timeBegin arrives in seconds and the alarm needs
										// milliseconds; for example, 1000 s becomes 1,000,000 ms.
										long beginTime=timeBegin*1000;
										// An intent is made for every course, even past ones, so
										// the list index stays equal to i. Request code i with
										// FLAG_UPDATE_CURRENT returns the same PendingIntent on
										// every run, so a new alarm for index i replaces the one
										// set before.
										creatPendingIntent(i);//创建该课程对应的提醒intent
										// Only courses that have not started get an alarm,
										// whatever their status. The alarm time itself can already
										// be past when the start is closer than the lead time. For
										// example, a start at 10:00 with a 02:00 lead time gives
										// an 08:00 alarm.
										if (beginTime > System.currentTimeMillis()) {
												initClassAlarm(beginTime,i);
										}
										long timeEnd = courJson.getLong("timeEnd");
										String orgnazation = courJson.getString("orgName");
										String course = courJson.getString("courseName");
										String subject_tea = courJson.getString("subject");
										int method_tea = courJson.getInt("method");
										String room_tea = courJson.getString("room");
										String remark_tea = courJson.getString("remark");
										int status = courJson.getInt("status");
										String studentIconURL = courJson.getString("studentIconURL");
										String teacherPhotoURL = courJson.getString("teacherPhotoURL");
										String orgPhotoURL = courJson.getString("orgPhotoURL");
										if (status == 4) {
											// 已排课
											DateUtil.formatTimeToDateString(timeBegin, "HH:mm");
											// The end time is stored as formatted text, while the
											// begin time is stored as raw seconds.
											String time_end = DateUtil.formatTimeToDateString(timeEnd, "yyyy/MM/dd HH:mm");
											String time_current = DateUtil.formatTimeToDateStringCurr(System.currentTimeMillis());
											dbHelper.insert(db,primitive_id,
													teacher, student,
													timeBegin, 
													time_end,
													 orgnazation,
													 course,
													 subject_tea,
													 method_tea,
													 room_tea,
													 remark_tea,
													"",
													"",
													status, 1, time_current,
													studentIconURL,teacherPhotoURL,orgPhotoURL);
											// The flag is set again for each stored course; commit
											// writes it synchronously.
											SharedPreferences.Editor editor=sp.edit();
											editor.putBoolean("is_new_tea_tixing", true);
											editor.commit();
										}
									}
								} 
							}
						} catch (Exception e) {
							// A missing key or bad JSON ends the loop; alarms and rows made before
							// it remain, and finally still closes the database.
							e.printStackTrace();
						} finally {
							closeDb();
						}
					}
				});
	}
	private void closeDb() {
		// The isOpen check means a second call, whether from the no-user branch or the callback,
		// does not close the database again.
		if (db != null && db.isOpen()) {
			db.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	//创建要发送到广播的intent
	private void creatPendingIntent(int i){
		// Uses the application context because the receiver's context is not kept. This runs only
		// after pIntents has been created in the callback.
		Intent intent = new Intent(YzApplication.getApplication(),ClassRemindReceiver.class);
		pIntent=PendingIntent.getBroadcast(YzApplication.getApplication(),
				i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		pIntents.add(pIntent);
	}
	
	//设定定时提醒
	private void initClassAlarm(long beginTime,int i) {
		AlarmManager alarmMgr = (AlarmManager) YzApplication.getApplication().getSystemService(Context.ALARM_SERVICE);
		// Int arithmetic fits, because 23:59 is 86,340,000 ms. For example, 02:00 gives 7,200,000
		// ms.
		long interval=set_hour*60*60*1000+set_min*60*1000;
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, beginTime-interval,pIntents.get(i));
	}
}
