/*
 * Robolectric tests that drive the teacher app's message screens against a local HTTP server
 * holding the data the app fetches. Each test signs in through the login screen, or writes the
 * user uuid straight into preferences, then opens activities with Robolectric and polls with
 * waitFor until the asynchronous loads have filled the lists. The row helpers flatten what each
 * adapter draws into text, so assertions can compare whole rows with the server's records. Tests
 * that add live lessons to the server's data take them out again in finally blocks. setUp clears
 * the profile that the screens cache in static fields.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.drag;
import static com.norratec.zxzmteacher.AppTestSupport.frame;
import static com.norratec.zxzmteacher.AppTestSupport.pullUp;
import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.activity.AddressListActivity;
import com.norratec.zxzmteacher.activity.ChatActivity;
import com.norratec.zxzmteacher.activity.IsChatMsgActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MsgGuanggaoActivity;
import com.norratec.zxzmteacher.activity.MsgHuodongActivity;
import com.norratec.zxzmteacher.activity.MsgHuodongContentActivity;
import com.norratec.zxzmteacher.activity.MsgQingjiaActivity;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.activity.ShareActivity;
import com.norratec.zxzmteacher.activity.VideoCourseStuAct;
import com.norratec.zxzmteacher.activity.VideoLiveAct;
import com.norratec.zxzmteacher.activity.VideoLiveCourseAct;
import com.norratec.zxzmteacher.db.DatabaseHelper;
import com.norratec.zxzmteacher.entity.ImageInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.ViewPagerAdapter;
import com.norratec.zxzmteacher.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * R3 reminder list, M2 organisation news, M5 banner share, M4 live classes, M6 leave and change
 * notices, M7 ads, M8 chat list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * teacherUuid carried by the server's lessons for the teacher who signs in as 13800000001. The
	 * reminder test filters lessons by it, and storeLiveLesson gives new lessons to this same
	 * teacher.
	 */
	private static final String TEACHER = "7c1e4a2b9d3f4e6a8b0c1d2e3f4a5b61";

	/**
	 * Server whose data() the tests read for expected values. Some tests also write to it, so
	 * every change has to be undone before the test ends.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Lessons and rooms added to this server's data outlive the test unless they are removed,
		// which is why the live-lesson tests remove them in finally.
		server = AppTestSupport.server();
		// the profile the screens cache in the process; each test starts as a fresh start of the app
		YzConstant.teacherInfo = null;
		// The cached message content list is cleared as well, so no screen starts with entries
		// left over from an earlier test.
		YzConstant.msgContentList = null;
	}

	/**
	 * setup() takes the activity through create, start and resume and makes it visible. The
	 * returned activity has therefore already started its loads, and callers only wait for their
	 * results.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences userInfo() {
		// Preferences file in which the app stores the signed-in user's uuid and the badge flags
		// and times that the tests read back.
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Logs in through the login screen; the Intent of the home screen it starts. */
	private static Intent logIn(String phone, String password) {
		// The login request runs asynchronously, so the test polls with peek, which leaves the
		// started Intent queued. It then takes that Intent with getNextStartedActivity, and the
		// home screen is opened from it.
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in and opens the home screen (home tab shown). */
	private static MainActivity home(String phone, String password) {
		// Opening MainActivity with the login's Intent gives the home screen the extras that the
		// login screen put on it.
		MainActivity home = open(MainActivity.class, logIn(phone, password));
		waitFor(() -> true);
		return home;
	}

	/** The screen the activity started, checked by its class. */
	private static Intent started(Activity activity, Class<? extends Activity> type) {
		// The started Intent is consumed here, so a later call sees only the next screen started
		// after it. A screen of any other class fails the test on its class name.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The list's own adapter (a pull-to-refresh list wraps it with its header and footer). */
	private static android.widget.Adapter adapter(AdapterView<?> list) {
		android.widget.Adapter adapter = list.getAdapter();
		// PullToRefreshListView wraps its adapter with its own header and footer. Unwrapping means
		// that count and the row helpers see only data rows, never the loading views.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private static int count(AdapterView<?> list) {
		// A list whose adapter is not set yet counts as 0, so waitFor conditions can poll before
		// the screen has installed its adapter.
		return adapter(list) == null ? 0 : adapter(list).getCount();
	}

	/** The texts of a list's rows as its adapter draws them, one row a line. */
	private static String rows(AdapterView<?> list) {
		// Each row is drawn with a new view (convertView null), so the text reflects the adapter's
		// current data rather than whatever the ListView shows on screen. For example, a row with
		// the visible texts A and B gives "A | B | " followed by a newline.
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < count(list); i++) {
			texts(adapter(list).getView(i, null, list), out);
			out.append('\n');
		}
		return out.toString();
	}

	private static String row(AdapterView<?> list, int i) {
		// Indexes the lines of rows(). A row whose text holds a newline spreads over two lines and
		// shifts the later indexes, and an index past the end throws
		// ArrayIndexOutOfBoundsException.
		return rows(list).split("\n")[i];
	}

	private static void texts(View view, StringBuilder out) {
		// A view that is not VISIBLE ends the walk for its whole subtree, so hidden placeholders
		// and hidden buttons add nothing to a row.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so labels such as the enter-room button's text appear in
		// rows. Empty texts are skipped, so they leave no stray separator.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			// Children are walked depth first in child order, so the texts follow the order of the
			// layout tree.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static boolean shown(Activity activity, int id) {
		// Checks only the view's own visibility flag, not its parents'. An id missing from the
		// layout throws NullPointerException.
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	// ---- R3 reminder list ----

	/** Stores one lesson as AlarmReceiver does (status 4 lessons: begin in seconds, end as text). */
	private static void storeReminder(int courseId, String student, String course, long begin) {
		// Writes straight into the app's own database, bypassing the server. The end time is begin
		// + 3600 s formatted as text, so each stored lesson lasts one hour, and the record's time
		// is the current time.
		DatabaseHelper helper = new DatabaseHelper(app());
		SQLiteDatabase db = helper.getWritableDatabase();
		helper.insert(db, courseId, "王丽", student, begin,
				DateUtil.formatTimeToDateString(begin + 3600, "yyyy/MM/dd HH:mm"), "启明教育（海淀校区）", course, "数学", 1,
				"201", "", "", "", 4, 1, DateUtil.formatTimeToDateStringCurr(System.currentTimeMillis()), "", "", "");
		// Both the database and the helper are closed, so the screen opened afterwards reads
		// through its own connection.
		db.close();
		helper.close();
	}

	@Test
	public void reminderRowOfTheHomeTabListsTodaysLessonsTheAppStoredAfterLogin() {
		// The controller is kept rather than only the activity, so the same home screen can be
		// paused and resumed once the flag is set.
		ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class,
				logIn("13800000001", "123456")).setup();
		// after login the app stores today's scheduled lessons for their reminders (AlarmReceiver)
		waitFor(() -> userInfo().getBoolean("is_new_tea_tixing", false));
		// The badge is checked only after a pause and resume that come after the flag became true.
		MainActivity home = started.pause().resume().get();
		assertTrue(shown(home, R.id.is_new_tixing));

		home.findViewById(R.id.msg_tixing_linear).performClick();
		MsgTixingActivity reminders = open(MsgTixingActivity.class, started(home, MsgTixingActivity.class));
		AdapterView<?> list = (AdapterView<?>) reminders.findViewById(R.id.listView1);
		waitFor(() -> count(list) > 0);
		assertEquals("课程提醒", text(reminders, R.id.titleText));
		assertFalse(shown(reminders, R.id.empty_data_layout));
		List<JsonObject> today = new ArrayList<JsonObject>();
		// Today's date is taken in the device's zone from seconds. A lesson that begins at 23:30
		// the day before has another date and is not expected in the list.
		String day = DateUtil.formatTimeToDateString(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
		for (JsonObject lesson : server.data().lessons()) {
			// The server's lessons are filtered the way the list is expected to be: this teacher,
			// status 4 and beginning today.
			if (TEACHER.equals(lesson.get("teacherUuid").getAsString()) && lesson.get("status").getAsInt() == 4
					&& day.equals(DateUtil.formatTimeToDateString(lesson.get("timeBegin").getAsLong(), "yyyy-MM-dd"))) {
				today.add(lesson);
			}
		}
		String shown = rows(list);
		// The rows are passed as the message, so a failing count shows what the screen actually
		// listed.
		assertEquals(shown, today.size(), count(list));
		for (JsonObject lesson : today) {
			long begin = lesson.get("timeBegin").getAsLong();
			String student = server.data().student(lesson.getAsJsonArray("studentUuids").get(0).getAsString())
					.get("name").getAsString();
			String course = server.data().course(lesson.get("courseId").getAsInt()).get("courseName").getAsString();
			// The full expected text of a row: the begin as date and time, the end as HH:mm only,
			// the course in book-title marks, then the first student's name.
			assertTrue(shown, shown.contains("王丽老师： | 上课时间： | " + DateUtil.formatTimeToDateString(begin, "yyyy/MM/dd HH:mm")
					+ " - " + DateUtil.formatTimeToDateString(lesson.get("timeEnd").getAsLong(), "HH:mm")
					+ " | 《" + course + "》 | 学生： | " + student + " | "));
		}
		// opening the list clears the home tab's reminder badge
		assertFalse(userInfo().getBoolean("is_new_tea_tixing", true));
	}

	@Test
	public void reminderListKeepsTheLessonsFromTodayOnAndOtherwiseShowsItsEmptyNote() {
		// Seconds one hour from now. The second lesson begins two days before that, so only the
		// first one is from today on.
		long soon = System.currentTimeMillis() / 1000 + 3600;
		storeReminder(7, "刘小明", "小学数学（一对一）", soon);
		storeReminder(9, "陈思思", "奥数提高班", soon - 2 * 86400);
		MsgTixingActivity reminders = open(MsgTixingActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) reminders.findViewById(R.id.listView1);
		waitFor(() -> count(list) > 0);
		assertEquals(rows(list), 1, count(list));
		assertTrue(rows(list), rows(list).contains("《小学数学（一对一）》 | 学生： | 刘小明 | 启明教育（海淀校区） | "));

		DatabaseHelper helper = new DatabaseHelper(app());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Deletes the lesson stored under id 7. What remains begins two days ago and is filtered
		// out, so a newly opened list has nothing to show.
		helper.delete(db, "7");
		db.close();
		MsgTixingActivity none = open(MsgTixingActivity.class, new Intent());
		waitFor(() -> shown(none, R.id.empty_data_layout));
		assertFalse(shown(none, R.id.listView1));
		assertTrue(AppTestSupport.dump(none).contains("暂无课程提醒"));
	}

	// ---- M2 organisation news ----

	private static View rowView(AdapterView<?> list, int i) {
		// A new view of the row, drawn from the adapter's current state; it is not a view the list
		// holds.
		return adapter(list).getView(i, null, list);
	}

	private static boolean dot(AdapterView<?> list, int i) {
		// The row's unread marker. A row that has been read draws it hidden.
		return rowView(list, i).findViewById(R.id.msg_tixing_item_icon).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void newsRowOfTheHomeTabListsTheNewsOpensOneAndTheHomeTabCountsWhatIsRead() {
		// The same login Intent starts the home screen twice.
		Intent main = logIn("13800000001", "123456");
		open(MainActivity.class, main);
		// the first start fetches the profile; its organisations give the news on the next start
		waitFor(() -> YzConstant.teacherInfo != null);
		MainActivity home = open(MainActivity.class, main);
		AdapterView<?> dashboard = (AdapterView<?>) home.findViewById(R.id.lv_data);
		// Waits for the three news rows on the home tab. All of them are still unread at this
		// point.
		waitFor(() -> count(dashboard) == 3);
		assertTrue(shown(home, R.id.msg_redPoint));
		assertTrue(dot(dashboard, 0) && dot(dashboard, 1) && dot(dashboard, 2));

		home.findViewById(R.id.msg_huodong_linear).performClick();
		// The news list is started for a result. Its request is kept so the result can be
		// delivered back to the home screen later.
		ShadowActivity.IntentForResult toList = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MsgHuodongActivity.class.getName(), toList.intent.getComponent().getClassName());
		MsgHuodongActivity news = open(MsgHuodongActivity.class, toList.intent);
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.listView1);
		waitFor(() -> count(list) == 3);
		assertEquals("机构动态", text(news, R.id.titleText));
		// the teacher's two organisations, newest first; the withdrawn one is not listed
		assertTrue(rows(list), row(list, 0).startsWith("博雅培训中心 | ") && row(list, 0).contains("端午节放假三天")
				&& row(list, 1).startsWith("启明教育（海淀校区） | ") && row(list, 2).contains("请带好教案")
				&& !rows(list).contains("已经撤回") && !rows(list).contains("&nbsp;"));

		// Opening an item marks it read, which is checked on row 1 while row 0 still keeps its
		// marker.
		shadowOf(list).performItemClick(1);
		MsgHuodongContentActivity item = open(MsgHuodongContentActivity.class, started(news, MsgHuodongContentActivity.class));
		JsonObject concert = server.data().find("orgNews", "id", 101);
		assertEquals("春季汇报演出通知", text(item, R.id.huodong_content_title));
		// The time line is the organisation's name, two spaces, then announceTime as stored,
		// formatted with DateUtil.df4.
		assertEquals("启明教育（海淀校区）  " + DateUtil.formatTimeToDateString(concert.get("announceTime").getAsLong(), DateUtil.df4),
				text(item, R.id.huodong_content_time));
		assertEquals(concert.get("content").getAsString(), text(item, R.id.huodong_content_text));
		assertTrue(shown(item, R.id.huodong_content_img));
		assertFalse(dot(list, 1));
		assertTrue(dot(list, 0));
		shadowOf(list).performItemClick(2);
		MsgHuodongContentActivity meeting = open(MsgHuodongContentActivity.class, started(news, MsgHuodongContentActivity.class));
		assertEquals("下周一上午九点召开教研会议，讨论暑期课程安排。 请带好教案。", text(meeting, R.id.huodong_content_text));
		shadowOf(list).performItemClick(0);
		// After all three items have been opened, none of them keeps a marker.
		assertFalse(dot(list, 0) || dot(list, 2));

		// back on the home tab: all read, the red point and the rows' dots go
		shadowOf(home).receiveResult(toList.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> !shown(home, R.id.msg_redPoint));
		assertFalse(dot(dashboard, 0) || dot(dashboard, 1) || dot(dashboard, 2));

		// a news row of the dashboard opens the same page
		shadowOf(dashboard).performItemClick(0);
		MsgHuodongContentActivity fromHome = open(MsgHuodongContentActivity.class, started(home, MsgHuodongContentActivity.class));
		assertEquals("端午节放假安排", text(fromHome, R.id.huodong_content_title));
		assertFalse(shown(fromHome, R.id.huodong_content_img));
	}

	@Test
	public void newsOfATeacherListOnlyHisOrganisationsAndAnUnknownItemIsSaidSo() {
		// 李强 (organisation 1 only) is signed in; his password may have been changed by another test
		userInfo().edit().putString("userUuid", server.data().teacherByPhone("13800000002").get("userUuid").getAsString())
				.commit();
		MsgHuodongActivity news = open(MsgHuodongActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) news.findViewById(R.id.listView1);
		waitFor(() -> count(list) > 0);
		assertEquals(rows(list), 2, count(list));
		assertFalse(rows(list).contains("博雅培训中心"));

		// A uuid matching no item gives a toast and leaves the title empty, without closing the
		// screen.
		MsgHuodongContentActivity gone = open(MsgHuodongContentActivity.class,
				new Intent().putExtra("uuid", "8d2f0c1e6b7a4c3d9e8f7a6b5c4d3104"));
		assertEquals("该动态不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(gone, R.id.huodong_content_title));
	}

	// ---- M5 banner ----

	/** A banner as the home tab builds it from /app/tAdvert/list, and the page its tap opens. */
	private static Intent tapBanner(Activity home, String title, String content, String sourceUrl) {
		// The banner's keys are left empty, so only the title, content and sourceUrl take part.
		ImageInfo banner = new ImageInfo();
		banner.setTitle(title);
		banner.setContent(content);
		banner.setBannerKey("");
		banner.setSourceUrl(sourceUrl);
		banner.setImageKeys("");
		ArrayList<ImageInfo> banners = new ArrayList<ImageInfo>();
		banners.add(banner);
		ViewPager pager = (ViewPager) home.findViewById(R.id.fragment_msg_share);
		// A new adapter is built over the home screen's pager with this single banner. The page it
		// creates is then clicked, and the started Intent is returned, or null when the tap starts
		// nothing.
		ViewPagerAdapter adapter = new ViewPagerAdapter(Arrays.asList(""), home, banners);
		((View) adapter.instantiateItem(pager, 3000)).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void bannerOpensItsPageAndSharesItsTitleTextAndAddress() {
		MainActivity home = home("13800000001", "123456");
		Intent page = tapBanner(home, "暑期班招生", "七月开课，名额有限", "www.teacher-app.example/summer");
		assertEquals(ShareActivity.class.getName(), page.getComponent().getClassName());
		ShareActivity share = open(ShareActivity.class, page);
		assertEquals("暑期班招生", text(share, R.id.titleText));
		assertEquals("http://www.teacher-app.example/summer",
				shadowOf((WebView) share.findViewById(R.id.share_webview)).getLastLoadedUrl());

		// The right title button opens a chooser wrapping ACTION_SEND. Its text is the title, the
		// content and the full address, joined by newlines.
		share.findViewById(R.id.titleRightButton).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("暑期班招生\n七月开课，名额有限\nhttp://www.teacher-app.example/summer",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// an address given as "webUrl" (YzConstant.KEY_SHARE_URL) opens too
		ShareActivity byKey = open(ShareActivity.class,
				new Intent().putExtra(YzConstant.KEY_SHARE_URL, "https://www.teacher-app.example/a"));
		assertEquals("https://www.teacher-app.example/a",
				shadowOf((WebView) byKey.findViewById(R.id.share_webview)).getLastLoadedUrl());
		// WeChat's answer after a share closes at once: nothing waits for it here
		assertTrue(open(WXEntryActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void bannerWithoutAnAddressOpensNothing() {
		MainActivity home = home("13800000001", "123456");
		// A sourceUrl holding the text "null" counts as no address, and the tap starts no
		// activity.
		assertEquals(null, tapBanner(home, "无链接", "", "null"));
		// Without any address the share screen shows a toast and keeps its default title.
		ShareActivity empty = open(ShareActivity.class, new Intent());
		assertEquals("页面地址为空", ShadowToast.getTextOfLatestToast());
		assertEquals("详情", text(empty, R.id.titleText));
	}

	// ---- M4 live classes ----

	private static final String ZHOU = "e5f6a7b8c9d04b4c5d6e7f8091a2b3c5";

	/** Stores a live lesson of the teacher (every field a lesson keeps), begin and end in seconds. */
	private JsonObject storeLiveLesson(int scheduleId, long begin, long end) {
		// Builds the lesson with every field the server's lessons carry and appends it to the
		// shared list. The scheduleUuid is a fixed prefix plus the id, so 1201 ends in "1201". The
		// object is returned so that its room can be found and both can be removed later.
		JsonObject lesson = new JsonObject();
		lesson.addProperty("scheduleId", scheduleId);
		lesson.addProperty("scheduleUuid", "11ee0000aaaa4bbb8ccc0000000" + scheduleId);
		lesson.addProperty("serialNumber", "SN" + scheduleId);
		lesson.addProperty("courseId", 4);
		lesson.addProperty("orgId", 2);
		lesson.addProperty("teacherUuid", TEACHER);
		JsonArray students = new JsonArray();
		students.add(ZHOU);
		lesson.add("studentUuids", students);
		lesson.addProperty("method", 1);
		lesson.addProperty("roomId", 0);
		lesson.addProperty("timeBegin", begin);
		lesson.addProperty("timeEnd", end);
		lesson.addProperty("timeSigned", 0);
		lesson.addProperty("status", 4);
		lesson.addProperty("sign", 1);
		lesson.addProperty("homeworkId", 0);
		lesson.addProperty("remark", "直播课");
		lesson.addProperty("attendance", true);
		lesson.addProperty("isLive", true);
		lesson.addProperty("operatable", true);
		lesson.addProperty("leaveType", "");
		lesson.addProperty("content", "");
		lesson.addProperty("isHandle", 0);
		// This changes the data seen by every later request and test, so callers remove the lesson
		// in finally.
		server.data().lessons().add(lesson);
		return lesson;
	}

	/** Takes the test's live lessons and their rooms out of the shared server again. */
	private void removeLiveLessons(JsonObject... lessons) {
		// Each lesson is removed, together with the live room the server created for its
		// scheduleUuid.
		for (JsonObject lesson : lessons) {
			server.data().lessons().remove(lesson);
			server.data().list("liveRooms").remove(server.data().find("liveRooms", "scheduleUuid",
					lesson.get("scheduleUuid").getAsString()));
		}
	}

	private static VideoLiveCourseAct liveList(MainActivity home) {
		// The home tab row with this id starts VideoLiveCourseAct, and the screen is opened from
		// that Intent.
		home.findViewById(R.id.msg_qingjia_linear).performClick();
		VideoLiveCourseAct live = open(VideoLiveCourseAct.class, started(home, VideoLiveCourseAct.class));
		return live;
	}

	@Test
	public void liveRowOfTheHomeTabListsTheLiveLessonsAndEntersTheRoom() {
		// Times are in seconds. The first lesson began 10 minutes ago and ends in 50; the second
		// began two days ago and lasted an hour.
		long now = System.currentTimeMillis() / 1000;
		JsonObject onNow = storeLiveLesson(1201, now - 600, now + 3000);
		JsonObject done = storeLiveLesson(1202, now - 2 * 86400, now - 2 * 86400 + 3600);
		try {
			MainActivity home = home("13800000001", "123456");
			VideoLiveCourseAct live = liveList(home);
			// The adapter sits on the inner ListView, so counts and rows are read from it.
			ListView lessons = ((PullToRefreshListView) live.findViewById(R.id.chat_courseLv)).getRefreshableView();
			waitFor(() -> count(lessons) == 2);
			// newest first: the lesson on now can be entered, the finished one not
			assertTrue(row(lessons, 0), row(lessons, 0).startsWith("数学思维（一对一） | 上课时间：")
					&& row(lessons, 0).contains("学生1人") && row(lessons, 0).contains("进入直播间"));
			assertFalse(row(lessons, 1), row(lessons, 1).contains("进入直播间"));

			// The position counts the header view that the pull-to-refresh list adds, so 1 selects
			// the first lesson, the one on now.
			lessons.performItemClick(null, 1, 0);
			VideoCourseStuAct students = open(VideoCourseStuAct.class, started(live, VideoCourseStuAct.class));
			AdapterView<?> names = (AdapterView<?>) students.findViewById(R.id.course_stuLv);
			waitFor(() -> count(names) == 1);
			assertEquals("周子涵 | ", row(names, 0));
			assertEquals("数学思维（一对一）", text(students, R.id.course_nameTv));
			assertTrue(shown(students, R.id.course_stu_enterBt));

			// Entering creates a room on the server, valid and owned by the signed-in teacher. Its
			// chatRoomId and the lesson's scheduleUuid go on the Intent.
			students.findViewById(R.id.course_stu_enterBt).performClick();
			Intent toRoom = started(students, VideoLiveAct.class);
			JsonObject room = server.data().find("liveRooms", "scheduleUuid", onNow.get("scheduleUuid").getAsString());
			assertTrue(room.get("valid").getAsBoolean());
			assertEquals(server.data().teacherByPhone("13800000001").get("userUuid").getAsString(),
					room.get("teacherId").getAsString());
			assertTrue(toRoom.getBooleanExtra(YzConstant.EXTRA_MODE, false));
			assertEquals(onNow.get("scheduleUuid").getAsString(), toRoom.getStringExtra(YzConstant.CHAT_ROOM));
			assertEquals(room.get("chatRoomId").getAsInt(), toRoom.getIntExtra(YzConstant.CHAT_ROOMID, 0));

			VideoLiveAct inRoom = open(VideoLiveAct.class, toRoom);
			// The status is filled in asynchronously, so the test waits for it before comparing
			// the whole text.
			waitFor(() -> text(inRoom, R.id.video_live_status).startsWith("直播中"));
			assertEquals("直播中（" + onNow.get("scheduleUuid").getAsString() + "）", text(inRoom, R.id.video_live_status));
			assertEquals("数学思维（一对一）", text(inRoom, R.id.video_live_course));
			assertEquals("学生：周子涵", text(inRoom, R.id.video_live_student));

			// Exiting asks for confirmation. The positive button closes the room on the server,
			// sets IS_ENTER_LIVE and finishes the screen.
			inRoom.findViewById(R.id.video_live_exit).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(inRoom::isFinishing);
			assertFalse(room.get("valid").getAsBoolean());
			assertTrue(userInfo().getBoolean(YzConstant.IS_ENTER_LIVE, false));

			// entering again from the list: the channel exists (417), the server gives the same room
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO);
			rowView(lessons, 0).findViewById(R.id.enter_roomBt).performClick();
			Intent again = started(live, VideoLiveAct.class);
			assertEquals(room.get("chatRoomId").getAsInt(), again.getIntExtra(YzConstant.CHAT_ROOMID, 0));
			assertTrue(room.get("valid").getAsBoolean());
		} finally {
			removeLiveLessons(onNow, done);
		}
	}

	@Test
	public void liveRoomIsRefusedAtTheLessonsEndAndAClosedRoomIsSaidClosed() {
		long now = System.currentTimeMillis() / 1000;
		// The lesson began 3570 s ago and ends in 30 s. Entering now is refused with a toast, and
		// no screen is started.
		JsonObject ending = storeLiveLesson(1203, now - 3570, now + 30);
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
					Manifest.permission.RECORD_AUDIO);
			VideoLiveCourseAct live = liveList(home("13800000001", "123456"));
			ListView lessons = ((PullToRefreshListView) live.findViewById(R.id.chat_courseLv)).getRefreshableView();
			waitFor(() -> count(lessons) == 1);
			// Old toasts are cleared, so the wait below returns only on the toast caused by this
			// click.
			ShadowToast.reset();
			rowView(lessons, 0).findViewById(R.id.enter_roomBt).performClick();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("该课程快要结束或者已经结束，无法创建聊天室！", ShadowToast.getTextOfLatestToast());
			assertEquals(null, shadowOf(live).getNextStartedActivity());

			// a student's view of a lesson without an open room
			VideoLiveAct closed = open(VideoLiveAct.class, new Intent()
					.putExtra(YzConstant.CHAT_ROOM, ending.get("scheduleUuid").getAsString()));
			// The parenthesis appears only once the server's answer has been shown, so it marks
			// the end of the load.
			waitFor(() -> text(closed, R.id.video_live_status).contains("("));
			assertEquals("直播间不存在或已关闭(37)", text(closed, R.id.video_live_status));
		} finally {
			removeLiveLessons(ending);
		}
	}

	// ---- M6 leave and change notices ----

	@Test
	public void leaveNoticesListTheTeachersNoticesNewestFirstPageByPage() {
		// Only the stored sign-in matters here; the home screen's Intent is not used.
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
		// Notice times are in milliseconds and are divided by 1000 before formatting. The original
		// start is shown as MM/dd and the new slot as HH:mm-HH:mm.
		assertTrue(first, first.startsWith("申请于") && first.contains("《数学思维（一对一）》 | 王丽老师")
				&& first.contains(DateUtil.formatTimeToDateString(newest.get("originalStart").getAsLong() / 1000, "MM/dd"))
				&& first.contains(DateUtil.formatTimeToDateString(newest.get("newStart").getAsLong() / 1000, "HH:mm")
						+ "-" + DateUtil.formatTimeToDateString(newest.get("newEnd").getAsLong() / 1000, "HH:mm"))
				&& first.contains("周子涵 | 博雅培训中心"));
		assertTrue(row(rows, 1).contains("刘小明") && row(rows, 2).contains("陈思思"));
		assertFalse(rows(rows).contains("05/12"));

		// Pulling up asks for the next page, which adds two rows after the first five.
		pullUp(notices, list);
		waitFor(() -> count(rows) == 7);
		assertTrue(row(rows, 6), row(rows, 6).contains("《数学思维（一对一）》") && row(rows, 6).contains("周子涵"));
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
		// The app reads its base address from this property. A local port with no server makes the
		// request fail, and the property is restored in finally for the tests that follow.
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
		// Child indexes are relative to the first visible row. The drag runs along the row's
		// vertical middle, from x = 20 to the list's full width.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = (row.getTop() + row.getBottom()) / 2f;
		drag(list, 20, y, list.getWidth(), y);
		// Twenty frames of 50 ms each let the slide animation finish before the dialog is checked.
		for (int i = 0; i < 20; i++) {
			frame(activity, 50);
		}
	}

	private static AlertDialog confirm() {
		// The latest dialog must be showing and must ask to confirm the delete. Otherwise the test
		// fails here, before any button is pressed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		assertEquals("确认删除信息？", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void adsListRemovesASwipedRowOnlyWhenConfirmed() {
		// The ads list is filled when it opens, with neither sign-in nor server, so the rows are
		// counted without waiting.
		MsgGuanggaoActivity ads = open(MsgGuanggaoActivity.class, new Intent());
		ListView list = (ListView) ads.findViewById(R.id.listView1);
		assertEquals("广告", ((TextView) ads.findViewById(R.id.titleText)).getText().toString());
		assertEquals(9, count(list));
		assertEquals("华乐坊1 | 30分钟前 | 张晓明小朋友明天上午有钢琴课，请不要忘记咯 | ", row(list, 0));
		shadowOf(list).performItemClick(0);
		assertEquals("到广告具体内容页面", ShadowToast.getTextOfLatestToast());

		swipeRight(ads, list, 0);
		// Cancelling keeps every row, so nine are still listed.
		confirm().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(9, count(list));

		swipeRight(ads, list, 0);
		// Confirming removes the swiped row, so the former second row moves to the top. The toast
		// reports the removed position.
		confirm().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(8, count(list));
		assertTrue(row(list, 0).startsWith("华乐坊2 | "));
		assertEquals("向右删除  0", ShadowToast.getTextOfLatestToast());
	}

	// ---- M8 chat list ----

	@Test
	public void chatStartsFromTheAddressBookWithAStudentWhoHasAChatAccount() {
		logIn("13800000001", "123456");
		IsChatMsgActivity chats = open(IsChatMsgActivity.class, new Intent());
		assertEquals("聊天记录", text(chats, R.id.titleText));
		assertEquals("发起聊天", text(chats, R.id.titleRightButton));
		chats.findViewById(R.id.titleRightButton).performClick();
		AddressListActivity book = open(AddressListActivity.class, started(chats, AddressListActivity.class));
		AdapterView<?> list = (AdapterView<?>) book.findViewById(R.id.address_book_list);
		waitFor(() -> count(list) > 0);
		// Every address book row is compared in order, with each student's name as that row's only
		// text.
		assertEquals("刘小明 | \n陈思思 | \n赵一鸣 | \n孙悦 | \n周子涵 | \n", rows(list));

		shadowOf(list).performItemClick(0);
		Intent toChat = started(book, ChatActivity.class);
		// The Intent carries the student's chat account id and chat type 1.
		assertEquals("yx_a1b2c3d4e5f6", toChat.getStringExtra("userId"));
		assertEquals(1, toChat.getIntExtra("chatType", 0));
		ChatActivity chat = open(ChatActivity.class, toChat);
		assertEquals("刘小明", text(chat, R.id.titleText));
		((EditText) chat.findViewById(R.id.chat_input)).setText("明天的课改到下午三点");
		chat.findViewById(R.id.chat_send).performClick();
		AdapterView<?> said = (AdapterView<?>) chat.findViewById(R.id.chat_list);
		assertEquals(1, count(said));
		// A sent message row starts with the sender label and two spaces, and its text sits on its
		// own line. The row therefore holds a newline and is compared through rows(), not row().
		assertTrue(rows(said), rows(said).startsWith("我  ") && rows(said).endsWith("\n明天的课改到下午三点 | \n"));
		assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
		// The input was cleared by the send, so a second send is refused with a toast and adds no
		// row.
		chat.findViewById(R.id.chat_send).performClick();
		assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(said));

		// opened again, the conversation comes back from the chat service
		ChatActivity again = open(ChatActivity.class, toChat);
		assertEquals(rows(said), rows((AdapterView<?>) again.findViewById(R.id.chat_list)));
	}

	@Test
	public void chatIsRefusedForAStudentWithoutAChatAccount() {
		logIn("13800000001", "123456");
		AddressListActivity book = open(AddressListActivity.class, new Intent());
		AdapterView<?> list = (AdapterView<?>) book.findViewById(R.id.address_book_list);
		waitFor(() -> count(list) > 0);
		// The third student has no chat id. The click only shows a toast and starts no screen.
		shadowOf(list).performItemClick(2);
		assertEquals("用户chatID为空，不能与其聊天", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(book).getNextStartedActivity());
	}
}
