package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.YzConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * R3 reminder list, M2 organisation news, M5 banner share, M4 live classes, M6 leave and change
 * notices, M7 ads, M8 chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// the profile the screens cache in the process; each test starts as a fresh start of the app
		YzConstant.teacherInfo = null;
		YzConstant.msgContentList = null;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences userInfo() {
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Logs in through the login screen and opens the home screen it starts (home tab shown). */
	private static MainActivity home(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		MainActivity home = open(MainActivity.class, shadowOf(login).getNextStartedActivity());
		waitFor(() -> true);
		return home;
	}

	/** The screen the activity started, checked by its class. */
	private static Intent started(Activity activity, Class<? extends Activity> type) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The texts of a list's rows as its adapter draws them, one row a line. */
	private static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		android.widget.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			texts(adapter.getView(i, null, list), out);
			out.append('\n');
		}
		return out.toString();
	}

	private static int count(AdapterView<?> list) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// ---- R3 reminder list ----

	/** Stores one lesson as AlarmReceiver does (status 4 lessons: begin in seconds, end as text). */
	private static void storeReminder(int courseId, String student, String course, long begin) {
		DatabaseHelper helper = new DatabaseHelper(app());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insert(db, courseId, "王丽", student, begin,
				DateUtil.formatTimeToDateString(begin + 3600, "yyyy/MM/dd HH:mm"), "星光艺术中心", course, "钢琴", 1,
				"201", "", "", "", 4, 1, DateUtil.formatTimeToDateStringCurr(System.currentTimeMillis()), "", "", "");
		db.close();
		helper.close();
	}

	@Test
	public void reminderRowOfTheHomeTabListsTheStoredLessonsFromToday() {
		long soon = System.currentTimeMillis() / 1000 + 3600;
		storeReminder(7, "刘小雨", "钢琴基础", soon);
		storeReminder(8, "陈浩", "小学数学", soon - 2 * 86400);
		userInfo().edit().putBoolean("is_new_tea_tixing", true).commit();

		MainActivity home = home("13800000001", "123456");
		assertTrue(shown(home, R.id.is_new_tixing));
		home.findViewById(R.id.msg_tixing_linear).performClick();
		MsgTixingActivity reminders = open(MsgTixingActivity.class, started(home, MsgTixingActivity.class));
		AdapterView<?> list = (AdapterView<?>) reminders.findViewById(R.id.listView1);
		waitFor(() -> count(list) > 0);

		String shown = rows(list);
		assertEquals(shown, 1, count(list));
		assertTrue(shown, shown.contains("王丽老师：") && shown.contains("《钢琴基础》") && shown.contains("刘小雨")
				&& shown.contains(DateUtil.formatTimeToDateString(soon, "yyyy/MM/dd HH:mm") + " - "
						+ DateUtil.formatTimeToDateString(soon + 3600, "HH:mm")));
		assertFalse(shown(reminders, R.id.empty_data_layout));
		assertEquals("课程提醒", ((TextView) reminders.findViewById(R.id.titleText)).getText().toString());
		// opening the list clears the home tab's reminder badge
		assertFalse(userInfo().getBoolean("is_new_tea_tixing", true));
	}

	@Test
	public void reminderListWithNoLessonFromTodayShowsItsEmptyNote() {
		storeReminder(9, "陈浩", "小学数学", System.currentTimeMillis() / 1000 - 2 * 86400);
		MsgTixingActivity reminders = open(MsgTixingActivity.class, new Intent());
		waitFor(() -> shown(reminders, R.id.empty_data_layout));
		assertFalse(shown(reminders, R.id.listView1));
		assertTrue(AppTestSupport.dump(reminders).contains("暂无课程提醒"));
	}
}
