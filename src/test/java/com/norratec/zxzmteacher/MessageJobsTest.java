package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MsgGuanggaoActivity;
import com.norratec.zxzmteacher.activity.MsgQingjiaActivity;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

	/** Logs in through the login screen; the Intent of the home screen it starts. */
	private static Intent logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in and opens the home screen (home tab shown). */
	private static MainActivity home(String phone, String password) {
		MainActivity home = open(MainActivity.class, logIn(phone, password));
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

	/** The list's own adapter (a pull-to-refresh list wraps it with its header and footer). */
	private static android.widget.Adapter adapter(AdapterView<?> list) {
		android.widget.Adapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(AdapterView<?> list) {
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	/** The texts of a list's rows as its adapter draws them, one row a line. */
	private static String rows(AdapterView<?> list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			texts(adapter(list).getView(i, null, list), out);
			out.append('\n');
		}
		return out.toString();
	}

	private static String row(AdapterView<?> list, int i) {
		return rows(list).split("\n")[i];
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

	/** Runs the main looper for the time and draws a frame, as the screen would (animations advance). */
	private static void frame(Activity activity, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
	private static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		int steps = 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 1) * 50, MotionEvent.ACTION_UP, x1, y1, 0));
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

	// ---- M6 leave and change notices ----

	/** Scrolls the pull-to-refresh list to its end and pulls it up once more (the next page). */
	private static void pullUp(Activity activity, PullToRefreshListView list) {
		ListView inner = list.getRefreshableView();
		for (int i = 0; i < 6 && inner.getLastVisiblePosition() < inner.getCount() - 1; i++) {
			drag(list, 100, 400, 100, 0);
			frame(activity, 500);
		}
		drag(list, 100, 400, 100, 0);
	}

	@Test
	public void leaveNoticesListTheTeachersNoticesNewestFirstPageByPage() {
		logIn("13800000001", "123456");
		MsgQingjiaActivity notices = open(MsgQingjiaActivity.class, new Intent());
		PullToRefreshListView list = (PullToRefreshListView) notices.findViewById(R.id.qingjia_list);
		ListView rows = list.getRefreshableView();
		waitFor(() -> count(rows) > 0);
		assertEquals("请假消息", ((TextView) notices.findViewById(R.id.titleText)).getText().toString());
		// page 1 holds the six newest notices; the type 3 one among them is not listed
		assertEquals(rows(rows), 5, count(rows));
		JsonObject newest = server.data().find("leaveNotices", "id", "201");
		String first = row(rows, 0);
		assertTrue(first, first.startsWith("申请于") && first.contains("《钢琴基础》 | 王丽老师")
				&& first.contains(DateUtil.formatTimeToDateString(newest.get("originalStart").getAsLong() / 1000, "MM/dd"))
				&& first.contains(DateUtil.formatTimeToDateString(newest.get("newStart").getAsLong() / 1000, "HH:mm")
						+ "-" + DateUtil.formatTimeToDateString(newest.get("newEnd").getAsLong() / 1000, "HH:mm"))
				&& first.contains("刘小雨 | 星光艺术中心"));
		assertTrue(row(rows, 1).contains("《小学数学》") && row(rows, 2).contains("《钢琴基础》"));
		assertFalse(rows(rows).contains("05/12"));

		pullUp(notices, list);
		waitFor(() -> count(rows) == 7);
		assertTrue(row(rows, 6), row(rows, 6).contains("《奥数提高》") && row(rows, 6).contains("赵一鸣"));
		// the home tab's notice badge counts from the time this screen was opened
		assertTrue(System.currentTimeMillis() - userInfo().getLong("is_new_course_change_tea", 0) < 60000);
	}

	@Test
	public void leaveNoticesShowTheEmptyNoteForATeacherWithoutAndAToastWhenTheServerIsDown() {
		logIn("13800000003", "pass789");
		MsgQingjiaActivity none = open(MsgQingjiaActivity.class, new Intent());
		waitFor(() -> shown(none, R.id.empty_data_layout));
		assertTrue(AppTestSupport.dump(none).contains("暂无请假和调课消息"));

		ShadowToast.reset();
		System.setProperty(HttpUrl.SERVER_BASE, "http://127.0.0.1:1");
		try {
			MsgQingjiaActivity down = open(MsgQingjiaActivity.class, new Intent());
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
			assertEquals(0, count(((PullToRefreshListView) down.findViewById(R.id.qingjia_list)).getRefreshableView()));
		} finally {
			System.setProperty(HttpUrl.SERVER_BASE, server.baseUrl());
		}
	}

	// ---- M7 ads ----

	/** Swipes the row to the right, drawing frames until the row has slid out. */
	private static void swipeRight(Activity activity, ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = (row.getTop() + row.getBottom()) / 2f;
		drag(list, 20, y, list.getWidth(), y);
		for (int i = 0; i < 20; i++) {
			frame(activity, 50);
		}
	}

	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("确认删除信息？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void adsListRemovesASwipedRowOnlyWhenConfirmed() {
		MsgGuanggaoActivity ads = open(MsgGuanggaoActivity.class, new Intent());
		ListView list = (ListView) ads.findViewById(R.id.listView1);
		assertEquals("广告", ((TextView) ads.findViewById(R.id.titleText)).getText().toString());
		assertEquals(9, count(list));
		assertEquals("华乐坊1 | 30分钟前 | 张晓明小朋友明天上午有钢琴课，请不要忘记咯 | ", row(list, 0));
		shadowOf(list).performItemClick(0);
		assertEquals("到广告具体内容页面", ShadowToast.getTextOfLatestToast());

		swipeRight(ads, list, 0);
		confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(9, count(list));

		swipeRight(ads, list, 0);
		confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(8, count(list));
		assertTrue(row(list, 0).startsWith("华乐坊2 | "));
		assertEquals("向右删除  0", ShadowToast.getTextOfLatestToast());
	}
}
