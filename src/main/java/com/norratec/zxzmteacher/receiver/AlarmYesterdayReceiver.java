/*
 * On each broadcast, builds one notification template that opens MsgTixingActivity and empties
 * teacher_course_info. It then picks a target day from the current hour and the evening reminder
 * setting, and posts that day to the day-courses service through NetAsynTask. The callback handles
 * each course with status 4: it writes a reminder text into the shared builder, posts it, raises
 * the new-reminder flag and stores the course. The builder, notification manager and database
 * handles are fields, set in onReceive and used later by the callback. The database is closed in
 * the callback, or at once when there is no user.
 */
package com.norratec.zxzmteacher.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.NetAsynTask;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;
import com.norratec.zxzmteacher.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闹钟广播 处理前一天的上课提醒
 */
@SuppressLint("SimpleDateFormat")
public class AlarmYesterdayReceiver extends BroadcastReceiver {

	private static String TAG = AlarmYesterdayReceiver.class.getSimpleName();
	private SQLiteDatabase db;
	private NetAsynTask asynTask;
	private DatabaseHelper dbHelper;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private Notification notification; 
	private NotificationManager notificationManager;
	private PendingIntent contentIntent;
	/**
	 * Configured once in onReceive; the callback changes only its content text for each course.
	 */
	private NotificationCompat.Builder mBuilder;
	private int hour;
	private SharedPreferences sp;
	private SharedPreferences sp1;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
		// context, not from an activity.
		Intent i = new Intent(context, MsgTixingActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code R.string.app_name with flag 0 means a matching existing PendingIntent is
		// reused unchanged.
		contentIntent = PendingIntent.getActivity(context, R.string.app_name, i, 0);
		
		mBuilder = new NotificationCompat.Builder(context) ;
		int icon = R.drawable.app_icon_teacher;
		// setDefaults is called twice and the second call wins, so the defaults are lights and
		// sound, not DEFAULT_ALL.
		mBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
		.setSmallIcon(icon).setTicker(context.getResources().getString(R.string.app_name1))
		.setContentTitle(context.getResources().getString(R.string.class_reminder))
		.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
		.setContentIntent(contentIntent).setContentInfo("Info");
		
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		
		// The table is emptied before any request, so a missing user, a failed request or a
		// non-success code leaves it empty.
		db.delete("teacher_course_info", null, null);
		
		sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		sp1 = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		String userUuid = sp.getString("userUuid", "");
		
		Calendar calendar = Calendar.getInstance();
	   	calendar.setTime(new Date());
	    hour = calendar.get(Calendar.HOUR_OF_DAY);
		
	    String set_time = SharedPrefsUtil.getValue(context, "setting_yesterday_remind",
				"19:30");
		
	    // Only the hour part is compared; minutes are ignored. With 19:30, a broadcast at 19:05
	    // gives hour 19 >= 19 and targets tomorrow, while one at 18:59 targets today.
	    String tixing_time[]=set_time.split(":");
		int set_hour=Integer.parseInt(tixing_time[0]);
	    //如果在设置时间之后才接收说明收的广播是今天的，则取后一天
		Date d1;
		if(hour>=set_hour){
			// Adds 86,400,000 ms, exactly 24 hours, to now.
			d1 = new Date(System.currentTimeMillis()+24*60*60*1000);
		}else d1 = new Date(System.currentTimeMillis());
			
		String date = sdf.format(d1);
		
		Log.d(TAG, "receiver_userUuid=" + userUuid);
		if (StringUtils.isNotBlank(userUuid)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("clientType", "2");
			map.put("userUuid", userUuid);
			map.put("date_courses", date);
			// asynTask exists only after initTask, so this call must precede execute.
			initTask(context);
			asynTask.execute(map);
		} else {
			closeDb();
		}
	}

	/**
	 * Nulling both fields makes a second call do nothing.
	 */
	private void closeDb() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	private void initTask(final Context context) {

		asynTask = new NetAsynTask("date_courses_ident", "https://www.server.example:8902/AppSvr/DayCourses/",
				new NetAsynTask.NetTaskCallback() {

					@Override
					public void beforeTask() {
					}

					@Override
					public void afterTask(String result) {
						// A blank response closes the database; the table was already emptied in
						// onReceive.
						if (StringUtils.isBlank(result)) {
							closeDb();
							return;
						}
						try {
							JSONObject data = new JSONObject(result);
							int code = data.getInt("code");
							if (code == 1) {
								JSONArray dataArray = data.getJSONArray("courses");
								if (dataArray != null || dataArray.length() > 0) {
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject courJson = dataArray.getJSONObject(i);
										int primitive_id = courJson.getInt("courseId");
										String student = courJson.getString("studentName");
										String teacher = courJson.getString("teacherName");
										long timeBegin = courJson.getLong("timeBegin");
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
										
										if (status == 4){
											//已排课
											String week = DateUtil.getWeekNameCN_1(new Date(timeBegin*1000));
											String time = DateUtil.formatTimeToDateString(timeBegin, "MM月dd日");
											String time_1 = DateUtil.formatTimeToDateString(timeBegin, "HH:mm");
											String contentText = "";
											// Method 1 puts the student name in the text and
											// method 2 omits it. Any other value posts the
											// notification with empty text.
											if(method_tea==1){
												contentText = student+"的《"+course+"》将于"+time+"（"
														+week+"）"+time_1+"在"+orgnazation+"开课哦~";
											}else if(method_tea==2){
												contentText = "《"+course+"》将于"+time+"（"+week+"）"+
														time_1+"在"+orgnazation+"开课哦~";
											}
											mBuilder.setContentText(contentText);
											// Every course uses the same notification id, so each
											// post replaces the last one; only the final status-4
											// course stays visible.
											notificationManager.notify(R.string.app_name, mBuilder.build());
											
											String time_end = DateUtil.formatTimeToDateString(timeEnd, "yyyy/MM/dd HH:mm");
											String time_current = DateUtil.formatTimeToDateStringCurr(System.currentTimeMillis());
											// The flag is committed before the row is inserted, so
											// it is set even if the insert fails.
											SharedPreferences.Editor editor=sp.edit();
											editor.putBoolean("is_new_tea_tixing", true);
											editor.commit();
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
										}
									}
								}
							}
						} catch (Exception e) {
							// Any JSON error ends the loop; notifications and rows made before it
							// remain, and finally closes the database.
							e.printStackTrace();
						} finally {
							closeDb();
						}
					}
				});
	}
}
