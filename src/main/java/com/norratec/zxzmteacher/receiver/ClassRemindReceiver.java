/*
 * Posts a class reminder notification for a teacher each time a broadcast arrives. onReceive reads
 * the user's lead time from settings, prepares one notification builder whose tap opens the
 * reminder screen, opens the database and starts MsgTixingTask. The task queries all course rows
 * on a worker thread, then on the main thread builds a message per row, notifies for each course
 * that starts within the lead time and sets a new-reminder flag in the "userInfo" preferences. The
 * fields carry this state from onReceive into the task, which closes the cursor, database and
 * helper when it finishes.
 */
package com.norratec.zxzmteacher.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.norratec.zxzmteacher.R;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.SharedPrefsUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上课提醒，老师端广播接收者
 */
public class ClassRemindReceiver extends BroadcastReceiver {
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    private Notification notification;
    private PendingIntent contentIntent;
    private SharedPreferences sp1;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private MsgTixingTask msgTask;
    private List<CourseInfo> courses;
    private int hour = 0;
    private int min = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        // The setting is "hours:minutes"; the default "2:00" gives hour 2 and min 0. A value
        // without a colon makes times[1] throw, and non-digit parts make parseInt throw.
        String time = SharedPrefsUtil.getValue(context, "setting_today_remind","2:00");
        String[] times = time.split(":");
        hour = Integer.parseInt(times[0]);
        min = Integer.parseInt(times[1]);
        sp1 = context.getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);//SharedPreferences,记录是否有新的上课提醒
        courses = new ArrayList<CourseInfo>();
        Intent i = new Intent(context, MsgTixingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The request code is R.string.app_name and the flags are 0, so a matching PendingIntent
        // that already exists is reused rather than replaced.
        contentIntent = PendingIntent.getActivity(context, R.string.app_name, i,
                0);//上课提醒Intent页面
        //通知
        mBuilder = new NotificationCompat.Builder(context);
        int icon=R.drawable.app_icon_teacher;
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)//设置默认的声音、三色灯与震动器
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(
                        icon)
                .setTicker("卡卡情商力")//通知首次出现在通知栏，带上升动画效果的
                .setContentTitle("上课提醒")//通知标题
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)//通知参数的配置
                .setContentIntent(contentIntent)//设置PendingIntent
                .setContentInfo("Info");//通知的附加信息
        dbHelper = new DatabaseHelper(context);//数据库操作类
        // Kept in a field because the query and the close happen later, inside MsgTixingTask.
        db = dbHelper.getWritableDatabase();
        msgTask = new MsgTixingTask();
        msgTask.execute();
    }

    class MsgTixingTask extends AsyncTask<Void, Void, Cursor> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected Cursor doInBackground(Void... params) {
            // Runs on a worker thread; the returned cursor is read and closed in onPostExecute on
            // the main thread.
            return dbHelper.select(db);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // moveToFirst is false for an empty result, so no row is read and control goes
            // straight to closing the cursor and database.
            if(cursor.moveToFirst()){
                while (!cursor.isAfterLast()) {
                    int course_id = cursor.getInt(cursor.getColumnIndex("course_id"));
                    String teacher = cursor.getString(cursor.getColumnIndex("teacher"));
                    String student = cursor.getString(cursor.getColumnIndex("student"));
                    long time_begin = cursor.getLong(cursor.getColumnIndex("time_begin"));
                    String time_end = cursor.getString(cursor.getColumnIndex("time_end"));
                    String orgnazation = cursor.getString(cursor.getColumnIndex("orgnazation"));
                    String course = cursor.getString(cursor.getColumnIndex("course"));
                    int method_tea = cursor.getInt(cursor.getColumnIndex("method_tea"));
                    String course_content = cursor.getString(cursor.getColumnIndex("course_content"));
                    String address = cursor.getString(cursor.getColumnIndex("address"));
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    int is_read = cursor.getInt(cursor.getColumnIndex("is_read"));
                    String time_current = cursor.getString(cursor.getColumnIndex("time_current"));
                    // time_begin holds seconds since the epoch, hence the factor of 1000 to get
                    // milliseconds for Date and for the window check below.
                    Date date = new Date(time_begin*1000);
                    String week = DateUtil.getWeekNameCN_1(date);
                    String time = DateUtil.formatTimeToDateString(
                            time_begin, "MM月dd日");
                    String time_1 = DateUtil.formatTimeToDateString(
                            time_begin, "HH:mm");
                    // Value 1 puts the student's name in front of the course name and value 2
                    // leaves it out; any other value leaves the text empty, so such a course is
                    // notified with no body.
                    String contentText="";
                    if (method_tea == 1) {
                        contentText = student +"的《"+course+"》将于" + time + "（" + week + "）" + time_1
                                + "在" + orgnazation + "开课哦~";
                    } else if (method_tea == 2) {
                        contentText = "《"+course +"》将于" + time + "（" + week + "）" + time_1
                                + "在" + orgnazation + "开课哦~";
                    }
                    // A course is notified only while it has not begun and now is within set_time
                    // before it: with a 2:00 lead and a 10:00 start, any broadcast from 8:00 up to
                    // 10:00 notifies.
                    long beginTime = time_begin*1000;
                    // Lead time in milliseconds: hour 2 and min 30 give 2*3600000 + 30*60000 =
                    // 9,000,000.
                    long set_time = hour*60*60*1000+min*60*1000;
                    //判断课程是否尚未开始且已进入提醒时间段
                    if(beginTime>System.currentTimeMillis()&&(System.currentTimeMillis()>=(beginTime-set_time))){
                        //小于指定提醒时间段，进行提醒
                        mBuilder.setContentText(contentText);
                        // Every call uses the same id, so when several courses match in one pass
                        // the later notification replaces the earlier one and only the last
                        // course's text stays shown.
                        notificationManager.notify(R.string.app_name,mBuilder.build());
                        SharedPreferences.Editor editor = sp1.edit();
                        // Set to true for each notified course and never cleared here; commit
                        // writes it synchronously before the loop moves on.
                        editor.putBoolean("is_new_tea_tixing",true);
                        editor.commit();
                    }
                    // Every row is copied into courses whether or not it was notified; the list
                    // starts empty on each onReceive.
                    CourseInfo info = new CourseInfo();
                    info.setCourseId(course_id);
                    info.setTeacherName(teacher);
                    info.setStudentName(student);
                    info.setTimeBegin(time_begin);
                    info.setTime_end(time_end);
                    info.setOrgName(orgnazation);
                    info.setCourseName(course);
                    info.setCourse_content(course_content);
                    info.setAddress(address);
                    info.setStatus(status);
                    info.setIs_read(is_read);
                    info.setTime_current(time_current);
                    courses.add(info);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed before the database and the helper, so no open cursor is left
            // on a closed database.
            cursor.close();
            if(db!=null){
                db.close();
            }
            dbHelper.close();
        }
    }

}
