/*
 * Robolectric tests that log in against a stub server and check the alarms the app sets after
 * login and the notifications those alarms post. lessonSoon adds a lesson starting two minutes
 * ahead to the server's data, so it must run before logIn for the login-time fetch to see it; the
 * After method removes that same object again. logIn drives the login screen and then opens the
 * home screen with the Intent it started. alarmFor picks a scheduled alarm by the receiver its
 * PendingIntent targets, and text reads a notification's body.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.receiver.AlarmReceiver;
import com.norratec.zxzmteacher.receiver.AlarmYesterdayReceiver;
import com.norratec.zxzmteacher.receiver.ClassRemindReceiver;

import java.time.LocalTime;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubserver.StubServer;

/** R1 evening reminder, R2 a reminder before each lesson, R4 the alarms set after login. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private StubServer server;
	private JsonObject soon;

	/**
	 * A lesson of the first seed teacher that starts in two minutes, today (in the day's last
	 * minutes the test waits for the next day); taken away after the test.
	 */
	private String lessonSoon() throws InterruptedException {
		// After 23:57 a lesson two minutes ahead could fall on tomorrow, so this waits until
		// midnight, when now() is no longer after 23:57.
		while (LocalTime.now().isAfter(LocalTime.of(23, 57))) {
			Thread.sleep(1000);
		}
		server = AppTestSupport.server();
		// deepCopy leaves seed lesson 1002 unchanged, and soon keeps this exact object so the
		// After method can remove it by identity.
		JsonObject lesson = soon = server.data().lesson(1002).deepCopy();
		// Epoch seconds, matching timeBegin/timeEnd, which the test later multiplies by 1000; e.g.
		// now=1000 gives begin 1120 and end 4600.
		long now = System.currentTimeMillis() / 1000;
		lesson.addProperty("scheduleId", 1900);
		lesson.addProperty("scheduleUuid", "soon1900");
		lesson.addProperty("timeBegin", now + 120);
		lesson.addProperty("timeEnd", now + 3600);
		server.data().list("lessons").add(lesson);
		return server.data().course(lesson.get("courseId").getAsInt()).get("courseName").getAsString();
	}

	@After
	public void takeTheLessonAway() {
		if (soon != null) {
			// Removal happens while holding the data object's lock, so it cannot interleave with
			// other code synchronizing on it.
			synchronized (server.data()) {
				server.data().lessons().remove(soon);
			}
		}
	}

	private void logIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// The login reply is asynchronous; this waits until the login screen has started its next
		// activity before taking that Intent.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
	}

	private ScheduledAlarm alarmFor(Class<?> receiver) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms whose saved Intent has no component are skipped; the first match wins.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		// Null when no alarm targets that receiver; the callers' waitFor relies on this.
		return null;
	}

	private static String text(Notification notification) {
		// String.valueOf turns a missing text into "null", so a failed assertion shows it instead
		// of throwing.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void afterLoginTheAlarmsAreSetAndTheLessonReminderFires() throws Exception {
		String course = lessonSoon();
		logIn();

		// the day's fetch (AlarmReceiver) is repeated daily, the evening reminder at 19:30
		ScheduledAlarm daily = alarmFor(AlarmReceiver.class);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		ScheduledAlarm evening = alarmFor(AlarmYesterdayReceiver.class);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(evening.getTriggerAtMs());
		assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));

		// AlarmReceiver ran at login: today's scheduled lessons are stored, the coming one has its alarm
		waitFor(() -> alarmFor(ClassRemindReceiver.class) != null);
		SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
		Cursor stored = db.query("teacher_course_info", null, "course=?", new String[] { course }, null, null, null);
		assertTrue(stored.getCount() > 0);
		stored.close();

		// the reminder goes through the stored lessons that begin within the lead time (two hours),
		// each one's notification replacing the one before: the last of them stays (17:00-19:00
		// the class at 19:00)
		String last = null;
		// Recomputes the expected course from the stored rows, with the same two-hour window, to
		// match the notification left standing.
		long now = System.currentTimeMillis();
		Cursor rows = db.query("teacher_course_info", null, null, null, null, null, null);
		while (rows.moveToNext()) {
			long begin = rows.getLong(rows.getColumnIndex("time_begin")) * 1000;
			// A row is kept when now lies in [begin − 2h, begin); e.g. a lesson at 19:00 qualifies
			// from 17:00 until 19:00, and in cursor order later qualifying rows replace earlier
			// ones.
			last = begin > now && now >= begin - 2 * 3600 * 1000 ? rows.getString(rows.getColumnIndex("course")) : last;
		}
		rows.close();
		// The PendingIntent is sent directly instead of advancing the clock to its trigger time.
		alarmFor(ClassRemindReceiver.class).operation.send();
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		// Only the first posted notification is read, the one left after each replaced the one
		// before.
		Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(text(reminder), text(reminder).contains("《" + last + "》"));
		assertEquals(MsgTixingActivity.class.getName(),
				shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void eveningReminderPostsTheComingLessons() throws Exception {
		AppTestSupport.server();
		logIn();
		// Fires the evening reminder directly; its text must end with the fixed closing phrase.
		alarmFor(AlarmYesterdayReceiver.class).operation.send();
		waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertTrue(text(posted.get(0)), text(posted.get(0)).endsWith("开课哦~"));
	}
}
