/*
 * Drives the teacher app's home screen under Robolectric against a stub HTTP server. Each test
 * logs in through the login screen, builds the main activity from the intent that login starts,
 * then clicks tabs and rows and polls with waitFor until the asynchronous replies land. Expected
 * values are recomputed from the stub server's seeded records (teachers, news, adverts, lessons,
 * reviews, cloud resources) instead of being hard-coded, so the assertions follow the seed. setUp
 * clears the static profile cache, the push agent singleton and toasts, and adds a 1.1 version
 * record that tearDown removes again. The update tests rewrite the installed version and
 * signatures through the shadow package manager before the home screen starts.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.activity.CloudClassInfoAct;
import com.norratec.zxzmteacher.activity.CommentActivity;
import com.norratec.zxzmteacher.activity.FindMyOrgActivity;
import com.norratec.zxzmteacher.activity.FindPeixunActivity;
import com.norratec.zxzmteacher.activity.FindTeacherActivity;
import com.norratec.zxzmteacher.activity.FindTodayKCActivity;
import com.norratec.zxzmteacher.activity.GameActivity;
import com.norratec.zxzmteacher.activity.KeBiaoActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MsgHuodongActivity;
import com.norratec.zxzmteacher.activity.MsgHuodongContentActivity;
import com.norratec.zxzmteacher.activity.MsgTixingActivity;
import com.norratec.zxzmteacher.activity.MyDatumActivity;
import com.norratec.zxzmteacher.activity.MyTextBookActivity;
import com.norratec.zxzmteacher.activity.NewTeacherMessageActivity;
import com.norratec.zxzmteacher.activity.NewWorkEditAct;
import com.norratec.zxzmteacher.activity.SchoolDatumActivity;
import com.norratec.zxzmteacher.activity.SettingsActivity;
import com.norratec.zxzmteacher.activity.TeacherAlbumActivity;
import com.norratec.zxzmteacher.activity.TeacherCourseActivity;
import com.norratec.zxzmteacher.activity.TeacherLastHomeworkActivity;
import com.norratec.zxzmteacher.activity.VideoLiveCourseAct;
import com.norratec.zxzmteacher.activity.WorkMessageActivity;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.ResCloudClassInfo;
import com.norratec.zxzmteacher.entity.TeacherHomework;
import com.norratec.zxzmteacher.fragment.FragmentCourselist;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.LazyViewPager;
import com.umeng.message.PushAgent;

import java.io.File;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The home screen, from login to each tab: M1 dashboard, A6 app update, S1 weekly timetable,
 * W1 homework tab, F0 find tab, F5a cloud-class list, U1 me tab, U4 feedback by e-mail; and
 * that tabs sharing ids (titleText) do not shadow each other.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Login of a seeded teacher; teacherByPhone(WANG_PHONE) fetches the same record that the
	 * expected values are computed from.
	 */
	private static final String WANG_PHONE = "13800000001";
	private static final String WANG_PASSWORD = "123456";

	/**
	 * Shared by reference: setUp adds this very object and tearDown removes it. The Java literal
	 * holds a backslash-n pair, so after JSON parsing the changeLog holds a literal backslash
	 * followed by n, not a line break; the update test expects a real newline in the prompt, so
	 * the app must turn that pair into a break.
	 */
	private static final JsonObject VERSION_1_1 = JsonParser.parseString("{\"clientType\": 2, \"version\": \"1.1\", "
			+ "\"force\": false, \"changeLog\": \"课程表可以左右滑动切换周\\\\n修复若干问题\", \"message\": \"建议更新\", "
			+ "\"file\": \"teacher-1.1.apk\"}").getAsJsonObject();

	/**
	 * Set fresh in every setUp from AppTestSupport.server(); its data() is the live store the stub
	 * serves, so list edits here change what the app receives.
	 */
	private StubServer server;
	private Context app;

	/**
	 * Runs before each test; the reset steps matter because the profile cache and the push agent
	 * are static and would otherwise carry over from an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		app = RuntimeEnvironment.getApplication();
		// each test is a fresh start of the app: no cached profile, no push agent yet
		YzConstant.teacherInfo = null;
		// Reflection nulls the PushAgent singleton field so getInstance builds a new agent with an
		// empty tag set, which is what the 1024-minus-orgs count in the dashboard test assumes.
		java.lang.reflect.Field agent = PushAgent.class.getDeclaredField("instance");
		agent.setAccessible(true);
		agent.set(null, null);
		// Without this reset, getTextOfLatestToast could return a toast left by an earlier test.
		ShadowToast.reset();
		// the seed holds the released 1.0; here the server also offers 1.1
		server.data().list("appVersions").add(VERSION_1_1);
	}

	@After
	public void tearDown() {
		// Removes the same reference setUp added, returning the version list to the seed for the
		// next test.
		server.data().list("appVersions").remove(VERSION_1_1);
	}

	// ---- M1 home dashboard ----

	@Test
	public void homeDashboardShowsBannersNewsBadgesAndPushTagsFromTheServer() {
		// The expected news are the teacher's organisations' items with isDeleted 0, sorted by
		// announceTime descending.
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		JsonObject wang = server.data().teacherByPhone(WANG_PHONE);
		List<JsonObject> shown = new ArrayList<JsonObject>();
		for (JsonObject n : server.data().list("orgNews")) {
			if (orgsOf(wang).contains(n.get("organizationId").getAsInt()) && n.get("isDeleted").getAsInt() == 0) {
				shown.add(n);
			}
		}
		// newest first, as the list shows them
		shown.sort((a, b) -> Long.compare(b.get("announceTime").getAsLong(), a.get("announceTime").getAsLong()));
		List<String> news = new ArrayList<String>();
		for (JsonObject n : shown) {
			news.add(n.get("title").getAsString());
		}
		ListView newsList = main.findViewById(R.id.lv_data);
		// The list shows at most three items: with five matching news the adapter count must reach
		// min(3, 5) = 3 before the banner area and the new-message dot are checked.
		waitFor(() -> newsList.getAdapter() != null && newsList.getAdapter().getCount() == Math.min(3, news.size())
				&& main.findViewById(R.id.view_pageRl).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.is_new_message).getVisibility() == View.VISIBLE);
		String screen = AppTestSupport.dump(main);
		for (String title : news) {
			assertTrue(title + "\n" + screen, screen.contains(title));
		}
		// The dump must not contain this marker text, and the three section labels on the next
		// line must all be present.
		assertFalse(screen, screen.contains("已撤回"));
		assertTrue(screen, screen.contains("直播消息") && screen.contains("提醒消息") && screen.contains("互动提醒"));
		// banners of the teacher's organisations: the pager and one indicator dot a banner
		int banners = 0;
		for (JsonObject a : server.data().list("adverts")) {
			// Counts adverts whose orgId is one of the teacher's organisations; with orgList [1,
			// 2] and advert orgIds 1, 3, 2 the count is 2, so rl_viewPager must hold two indicator
			// children.
			banners += orgsOf(wang).contains(a.get("orgId").getAsInt()) ? 1 : 0;
		}
		android.support.v4.view.ViewPager banner = main.findViewById(R.id.fragment_msg_share);
		assertNotNull(banner.getAdapter());
		assertEquals(banners, ((ViewGroup) main.findViewById(R.id.rl_viewPager)).getChildCount());
		// badges: a leave notice the teacher has not seen, unread news, a parent's unread reply
		assertEquals(View.VISIBLE, main.findViewById(R.id.is_new_class_course).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.is_new_dongtai_msg).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_redPoint).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.is_new_tixing).getVisibility());

		// reading a news item opens it and clears its dot
		newsList.performItemClick(newsList.getChildAt(0), 0, 0);
		// The first row is news.get(0), the newest item, so the started intent must carry the uuid
		// of the record with that title.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(MsgHuodongContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(server.data().find("orgNews", "title", news.get(0)).get("uuid").getAsString(),
				open.getStringExtra("uuid"));
		// Idles the main looper so the click's follow-up work runs before the row's dot is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, newsList.getChildAt(0).findViewById(R.id.msg_tixing_item_icon).getVisibility());

		// the push tags are the teacher's organisations, set when the tab comes back with the profile known
		tab(main, R.id.main_tab_find);
		// Leaving the home tab and returning to it triggers the tag step; waitFor polls until the
		// agent reports 1024 minus the organisation count left, for example 1022 for two
		// organisations.
		tab(main, R.id.main_tab_msg);
		waitFor(() -> pushTagsRemaining() == 1024 - orgsOf(wang).size());
	}

	@Test
	public void homeRowsOpenTheirScreens() {
		// Each row pairs a view id with the activity its click must start; getNextStartedActivity
		// consumes the intent, so each check sees only the intent of its own click.
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		Object[][] rows = { { R.id.msg_qingjia_linear, VideoLiveCourseAct.class },
				{ R.id.msg_tixing_linear, MsgTixingActivity.class }, { R.id.msg_huodong_linear, MsgHuodongActivity.class },
				{ R.id.work_msg_linear, WorkMessageActivity.class }, { R.id.today_course_linear, FindTodayKCActivity.class },
				{ R.id.class_reviews_linear, CommentActivity.class }, { R.id.my_student_linear, FindTeacherActivity.class },
				{ R.id.my_course_linear, TeacherCourseActivity.class }, { R.id.my_org_linear, FindMyOrgActivity.class },
				{ R.id.rl_Game, GameActivity.class } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// the notice closes on a tap
		main.findViewById(R.id.chat_permissRl).performClick();
		// Tapping the notice hides it at once, with no looper idle in between.
		assertEquals(View.GONE, main.findViewById(R.id.chat_permissRl).getVisibility());
		// the contest entry belongs to the home tab only
		tab(main, R.id.main_tab_work);
		// The homework tab must hide the contest row that the home tab shows.
		assertEquals(View.GONE, main.findViewById(R.id.rl_Game).getVisibility());
	}

	@Test
	public void homeWithoutOrganisationsShowsNoBannerAndNoNews() {
		// A seeded teacher with no organisations, so there is no banner or news list to wait for.
		MainActivity main = home("13800000003", "pass789");
		// Waits for the profile to arrive in the static cache as the sign that login replies are
		// in; the idle after it gives any banner or news reply time to land, since the checks that
		// follow are about absences.
		waitFor(() -> "张敏".equals(YzConstant.teacherInfo == null ? null : YzConstant.teacherInfo.getName()));
		idle(500);
		assertEquals(View.GONE, main.findViewById(R.id.view_pageRl).getVisibility());
		ListView newsList = main.findViewById(R.id.lv_data);
		assertTrue(newsList.getAdapter() == null || newsList.getAdapter().getCount() == 0);
		assertEquals(View.GONE, main.findViewById(R.id.is_new_message).getVisibility());
	}

	@Test
	public void theSlideshowStandsStillWhenTheBannersComeWhilePaused() {
		// start() does not idle the looper, so the banner replies have not been taken in yet when
		// the lifecycle steps below run.
		ActivityController<MainActivity> main = start(WANG_PHONE, WANG_PASSWORD);
		android.support.v4.view.ViewPager banner = main.get().findViewById(R.id.fragment_msg_share);
		waitFor(() -> banner.getAdapter() != null);
		// back in front and left again before the banners come: they are shown, the slideshow stands still
		Object before = banner.getAdapter();
		// The resume in between requests the banners again, and the final pause leaves the
		// activity paused when they arrive; the adapter being replaced shows the new banners were
		// applied while paused.
		main.pause().resume().pause();
		waitFor(() -> banner.getAdapter() != before);
		int first = banner.getCurrentItem();
		// Over 1.5 seconds a running slideshow would have moved on, so an unchanged current item
		// shows it is stopped.
		idle(1500);
		assertEquals(first, banner.getCurrentItem());
		// back in front, the banners load again and the slideshow turns on from the first one
		main.resume();
		// After resume, the slideshow has to advance exactly one page from where it stood.
		waitFor(() -> banner.getCurrentItem() == first + 1);
	}

	// ---- A6 app update ----

	@Test
	public void appUpdateDownloadsThePackageAndStartsTheInstaller() throws Exception {
		// Must come before home(), because the version check runs as the home screen starts and
		// reads this versionName.
		installedVersion("1.0");
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		AlertDialog prompt = waitForPrompt(main);
		assertEquals("发现新版本(1.1)", shadowOf(prompt).getTitle().toString());
		// Checks the literal backslash-n in the served changeLog has become a real line break.
		assertEquals("课程表可以左右滑动切换周\n修复若干问题", shadowOf(prompt).getMessage().toString());
		// Not forced for 1.0, so the cancel button stays visible.
		assertEquals(View.VISIBLE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// The download lands in the app's external files directory under the name from the
		// version's file field.
		File apk = new File(main.getExternalFilesDir(null), "teacher-1.1.apk");
		// Registered before the click so that, when the app parses the downloaded file, it sees
		// this package name and the same signatures as the installed app, and goes on to install.
		trustArchive(apk, ownSignatures());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent in place so the next line can consume it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] served;
		// Fetches the same file straight from the stub server and compares bytes, proving the
		// written file is complete and not merely present.
		try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/app/download/teacher-1.1.apk").openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void forcedUpdateHasNoCancel() {
		// 1.0 is marked forced: a version below it must update
		installedVersion("0.9");
		// With 0.9 installed, below the forced 1.0, the prompt offers 1.1 with the cancel button
		// gone and back-press cancelling disabled.
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		AlertDialog prompt = waitForPrompt(main);
		assertEquals("发现新版本(1.1)", shadowOf(prompt).getTitle().toString());
		assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(prompt).isCancelable());
	}

	@Test
	public void theNewestVersionShowsNoUpdate() {
		installedVersion("1.1");
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		ListView newsList = main.findViewById(R.id.lv_data);
		// The news rows appearing show the home replies are in; the idle that follows gives the
		// version check time to finish before asserting that no prompt exists.
		waitFor(() -> newsList.getAdapter() != null && newsList.getAdapter().getCount() > 0);
		idle(1000);
		assertNull(prompt(main));
	}

	@Test
	public void aPackageSignedByAnotherKeyIsNotInstalled() {
		installedVersion("1.0");
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		AlertDialog prompt = waitForPrompt(main);
		File apk = new File(main.getExternalFilesDir(null), "teacher-1.1.apk");
		// Signatures that differ from ownSignatures(), so the parsed archive does not match the
		// installed app.
		trustArchive(apk, new Signature[] { new Signature("0badc0de") });
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The file is downloaded before the signature check, so its existence marks the point
		// where an install would be started; the 1.5-second idle then shows that none is.
		waitFor(apk::exists);
		idle(1500);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aFailedDownloadPromptsAgain() {
		installedVersion("1.0");
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		AlertDialog prompt = waitForPrompt(main);
		// the server withdraws the version before the download starts: 404
		JsonObject withdrawn = server.data().find("appVersions", "file", "teacher-1.1.apk");
		server.data().list("appVersions").remove(withdrawn);
		try {
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// prompt() returns the last matching dialog, so a result different from the first
			// prompt means a fresh prompt was shown after the failure.
			waitFor(() -> prompt(main) != null && prompt(main) != prompt);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			server.data().list("appVersions").add(withdrawn);
		}
	}

	@Test
	public void aDownloadThatCannotBeWrittenPromptsAgain() {
		// Not forced: 1.0 installed.
		unwritableDownloadPromptsAgain("1.0");
	}

	@Test
	public void aForcedDownloadThatCannotBeWrittenPromptsAgain() {
		// Forced path: 0.9 installed, below the forced 1.0.
		unwritableDownloadPromptsAgain("0.9");
	}

	// ---- S1 weekly timetable ----

	@Test
	public void timetablePlacesTheWeeksLessonsByDayAndTimeAndSwipingLoadsTheNextWeek() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		tab(main, R.id.main_tab_course);
		String wang = server.data().teacherByPhone(WANG_PHONE).get("userUuid").getAsString();
		// Monday of the current ISO week: on a Thursday it goes back three days, on a Sunday six,
		// and on a Monday it stays.
		LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);

		// Week 0 is pager item 1000, so page(main, 0) waits until the pager shows item 1000.
		FragmentCourselist thisWeek = page(main, 0);
		List<JsonObject> lessons = shownInWeek(lessons(wang, monday, monday.plusDays(6)));
		// A non-empty expectation keeps the placement check from passing on an empty grid.
		assertFalse(lessons.isEmpty());
		ViewGroup grid = waitForLessons(thisWeek, lessons.size());
		assertTrue(title(thisWeek).endsWith("(本周)"));
		assertLessonsPlaced(main, grid, lessons);

		// swipe to the next week: its page asks the server for the next seven days
		LazyViewPager pager = main.findViewById(R.id.vp_Course);
		// Jumps to item 1001, the next week, without smooth scrolling, so the target page is
		// created at once.
		pager.setCurrentItem(1001, false);
		FragmentCourselist nextWeek = page(main, 1);
		// Monday plus 7 through Monday plus 13 is the next Monday to Sunday, with status-16
		// lessons dropped as for the current week.
		List<JsonObject> next = shownInWeek(lessons(wang, monday.plusDays(7), monday.plusDays(13)));
		assertFalse(next.isEmpty());
		ViewGroup nextGrid = waitForLessons(nextWeek, next.size());
		assertFalse(title(nextWeek).contains("本周"));
		// The back-to-this-week control only shows on a week other than the current one.
		assertEquals(View.VISIBLE, nextWeek.getView().findViewById(R.id.tv_backweek).getVisibility());
		assertLessonsPlaced(main, nextGrid, next);

		// "back to this week"
		nextWeek.getView().findViewById(R.id.ll_back).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Item 1000 is the current week again.
		assertEquals(1000, pager.getCurrentItem());
	}

	@Test
	public void timetableButtonsOpenTheMonthTheEditorAndThePendingList() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		tab(main, R.id.main_tab_course);
		View page = page(main, 0).getView();
		page.findViewById(R.id.titleRightButton_1).performClick();
		assertEquals(KeBiaoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.iv_editCourse_1).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		assertEquals(com.norratec.zxzmteacher.activity.EditCourseActivity.class.getName(), edit.getComponent().getClassName());
		// The default of -1 tells an absent extra apart from the expected week offset 0 of the
		// current page.
		assertEquals(0, edit.getIntExtra("addweek", -1));
		page.findViewById(R.id.linear_pending).performClick();
		assertEquals(com.norratec.zxzmteacher.activity.PendingListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// a long press on empty time offers to add lessons
		page.findViewById(R.id.frameContent).performLongClick();
		// The long press shows the add-lesson overlay, and picking the add button both starts
		// AddCourseActivity and hides the overlay again.
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_frog).getVisibility());
		page.findViewById(R.id.add_courseOneBt).performClick();
		assertEquals(com.norratec.zxzmteacher.activity.AddCourseActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, page.findViewById(R.id.rl_frog).getVisibility());
	}

	// ---- W1 homework tab ----

	@Test
	public void homeworkTabListsTodaysAndUnsetStudentsAndTheLastHomeworks() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		tab(main, R.id.main_tab_work);
		JsonObject wang = server.data().teacherByPhone(WANG_PHONE);
		String uuid = wang.get("userUuid").getAsString();
		// first list: every student of today's lessons, then the registered ones of the last
		// week's lessons that have no homework yet
		List<String> expected = new ArrayList<String>();
		// Today's lessons come in begin-time order, and every student of them is listed,
		// registered or not.
		for (JsonObject lesson : lessons(uuid, LocalDate.now(), LocalDate.now())) {
			for (JsonElement s : lesson.getAsJsonArray("studentUuids")) {
				expected.add(studentName(s.getAsString()));
			}
		}
		// Then the seven days before today: only students whose regApp is true and who have no
		// review for that lesson. With A and B today and C (registered, no review) and D
		// (unregistered) last week, the expected list is A, B, C.
		for (JsonObject lesson : lessons(uuid, LocalDate.now().minusDays(7), LocalDate.now().minusDays(1))) {
			for (JsonElement s : lesson.getAsJsonArray("studentUuids")) {
				if (server.data().student(s.getAsString()).get("regApp").getAsBoolean() && !hasHomework(lesson, s.getAsString())) {
					expected.add(studentName(s.getAsString()));
				}
			}
		}
		ListView students = main.findViewById(R.id.work_list);
		waitFor(() -> students.getAdapter().getCount() == expected.size());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < students.getAdapter().getCount(); i++) {
			shown.add(((HomeworkComp) students.getAdapter().getItem(i)).getName());
		}
		assertEquals(expected, shown);
		// The homework time range of a seeded lesson must appear somewhere on screen.
		assertTrue(AppTestSupport.dump(main).contains("作业时间：09:00 - 10:30"));

		// a registered student opens the assignment screen; one without the app is refused
		int registered = -1;
		int unregistered = -1;
		for (int i = 0; i < students.getAdapter().getCount(); i++) {
			if (((HomeworkComp) students.getAdapter().getItem(i)).isRegApp()) {
				// Keeps only the first registered index; the ternary leaves it alone once set.
				registered = registered < 0 ? i : registered;
			} else {
				unregistered = unregistered < 0 ? i : unregistered;
			}
		}
		// Clicks by position with a null view; the started editor must carry the HomeworkComp of
		// that row as the work extra.
		students.performItemClick(null, registered, registered);
		Intent assign = shadowOf(main).getNextStartedActivity();
		assertEquals(NewWorkEditAct.class.getName(), assign.getComponent().getClassName());
		assertEquals(shown.get(registered), ((HomeworkComp) assign.getSerializableExtra("work")).getName());
		// Clicking a student without the app starts nothing and shows the refusal toast instead.
		students.performItemClick(null, unregistered, unregistered);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("该学生还未注册手机", ShadowToast.getTextOfLatestToast());

		// second list: the homeworks set (the teacher's reviews of a student), those with a parents'
		// message not read yet first, each on its lesson's day; such a row opens the thread
		main.findViewById(R.id.title_work_2).performClick();
		// The switch shows the sent-homework list and hides the student list.
		PullToRefreshListView sent = main.findViewById(R.id.work_his_list);
		assertEquals(View.VISIBLE, sent.getVisibility());
		assertEquals(View.GONE, students.getVisibility());
		List<JsonObject> homeworks = new ArrayList<JsonObject>();
		for (JsonObject review : server.data().list("reviews")) {
			JsonObject lesson = server.data().lessonByUuid(review.get("scheduleUuid").getAsString());
			// Only reviews of this teacher's lessons that name a student count; a review with an
			// empty studentUuid is left out.
			if (uuid.equals(lesson.get("teacherUuid").getAsString()) && !review.get("studentUuid").getAsString().isEmpty()) {
				homeworks.add(review);
			}
		}
		ListView inner = sent.getRefreshableView();
		// rows() unwraps the pull-to-refresh header adapter so the count is the data rows only.
		waitFor(() -> rows(inner) != null && rows(inner).getCount() == homeworks.size());
		// Rows with an unread parents' message come first, so the first row must have flag 2.
		assertEquals(2, ((TeacherHomework) rows(inner).getItem(0)).getMessageFlag());
		for (JsonObject review : homeworks) {
			TeacherHomework th = null;
			for (int i = 0; i < homeworks.size(); i++) {
				// Matches the row by homeworkId across the list, comparing student name, date and
				// flag with values recomputed from the seed.
				th = ((TeacherHomework) rows(inner).getItem(i)).getHomeworkId() == review.get("homeworkId").getAsInt()
						? (TeacherHomework) rows(inner).getItem(i) : th;
			}
			assertNotNull(review.toString(), th);
			JsonObject lesson = server.data().lessonByUuid(review.get("scheduleUuid").getAsString());
			assertEquals(studentName(review.get("studentUuid").getAsString()), th.getStudentName());
			// LocalDate.toString gives the ISO form, so the row's date must read like 2024-03-05
			// for a lesson on that day.
			assertEquals(day(lesson).toString(), th.getDate());
			assertEquals(messageFlag(review), th.getMessageFlag());
		}
		// List positions start at 1 because the inner ListView's refresh header sits at position
		// 0, so position i shows data row i - 1.
		for (int i = 1; i <= homeworks.size(); i++) {
			TeacherHomework th = (TeacherHomework) rows(inner).getItem(i - 1);
			inner.performItemClick(null, i, i);
			Intent thread = shadowOf(main).getNextStartedActivity();
			// Flags 2 and 3 open the message thread; any other flag opens the last-homework
			// screen.
			Class<?> target = th.getMessageFlag() == 2 || th.getMessageFlag() == 3 ? NewTeacherMessageActivity.class
					: TeacherLastHomeworkActivity.class;
			assertEquals(target.getName(), thread.getComponent().getClassName());
			assertEquals(th.getHomeworkId(), ((TeacherHomework) thread.getSerializableExtra("teacherwork")).getHomeworkId());
		}
	}

	@Test
	public void homeworkTabShowsTheEmptyViewWhenThereIsNoHomework() {
		// Seeded teacher without homework: after switching to the sent list the empty view and its
		// text show, and the student list is empty too.
		MainActivity main = home("13800000003", "pass789");
		tab(main, R.id.main_tab_work);
		main.findViewById(R.id.title_work_2).performClick();
		idle(500);
		View empty = main.findViewById(R.id.empty_data_layout);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertTrue(AppTestSupport.dump(main).contains("暂无作业"));
		assertEquals(0, ((ListView) main.findViewById(R.id.work_list)).getAdapter().getCount());
	}

	// ---- F0 find tab ----

	@Test
	public void findTabRowsOpenTheScreensTheyName() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		tab(main, R.id.main_tab_find);
		String screen = AppTestSupport.dump(main);
		assertTrue(screen, screen.contains("发现") && screen.contains("找培训") && screen.contains("才艺圈"));
		// The same id-to-activity check as on the home tab, for the find tab's rows.
		Object[][] rows = { { R.id.find_teacher_linear, FindTeacherActivity.class },
				{ R.id.find_zhao_linear, FindPeixunActivity.class }, { R.id.find_kebiao_linear, KeBiaoActivity.class },
				{ R.id.find_day_kc, FindTodayKCActivity.class }, { R.id.find_my_jq_linear, FindMyOrgActivity.class },
				{ R.id.find_quan_linear, SchoolDatumActivity.class } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// ---- F5a cloud-class list ----

	@Test
	public void cloudClassListsTheOrganisationsResourcesAndSearchesThem() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		tab(main, R.id.main_tab_cloud);
		List<Integer> orgs = orgsOf(server.data().teacherByPhone(WANG_PHONE));
		List<String> titles = new ArrayList<String>();
		// Resources of the teacher's organisations in seed order; the first row must match the
		// first of them, so the app keeps the server's order.
		for (JsonObject res : server.data().list("cloudResources")) {
			if (orgs.contains(res.get("orgId").getAsInt())) {
				titles.add(res.get("title").getAsString());
			}
		}
		PullToRefreshListView list = main.findViewById(R.id.work_list);
		ListView inner = list.getRefreshableView();
		waitFor(() -> rows(inner) != null && rows(inner).getCount() == titles.size());
		assertEquals(titles.get(0), ((ResCloudClassInfo) rows(inner).getItem(0)).getTitle());

		// search by a word of a title or a label
		EditText search = main.findViewById(R.id.et_search);
		// Typing alone shows the clear icon; the search is only sent on the button click.
		search.setText("英语");
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_delete).getVisibility());
		main.findViewById(R.id.bt_search).performClick();
		// The seed has exactly one resource whose title or label contains the word.
		waitFor(() -> rows(inner).getCount() == 1);
		ResCloudClassInfo found = (ResCloudClassInfo) rows(inner).getItem(0);
		assertTrue(found.getTitle().contains("英语") || found.getLabel().contains("英语"));
		// Position 1 is the first result, behind the refresh header at 0.
		inner.performItemClick(null, 1, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CloudClassInfoAct.class.getName(), open.getComponent().getClassName());
		assertEquals(found.getTitle(), ((ResCloudClassInfo) open.getSerializableExtra("workInfo")).getTitle());

		// nothing found: the empty view
		search.setText("钢琴");
		// A word matching nothing: the empty layout replaces the list.
		main.findViewById(R.id.bt_search).performClick();
		waitFor(() -> main.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(AppTestSupport.dump(main).contains("没有找到课程"));
		main.findViewById(R.id.iv_delete).performClick();
		// The clear icon empties the search field.
		assertEquals("", search.getText().toString());
	}

	// ---- U1 me tab, U4 feedback ----

	@Test
	public void meTabShowsTheProfileFromTheServerAndOpensItsScreens() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		// the home tab caches the profile; without it the me tab asks the server itself
		YzConstant.teacherInfo = null;
		// The profile cache was cleared just before, so the name can only come from the me tab's
		// own server request; waitFor polls until it matches the seed.
		tab(main, R.id.main_tab_my);
		JsonObject wang = server.data().teacherByPhone(WANG_PHONE);
		TextView name = main.findViewById(R.id.my_name);
		waitFor(() -> wang.get("name").getAsString().equals(name.getText().toString()));
		assertEquals(wang.get("phone").getAsString(), ((TextView) main.findViewById(R.id.my_account)).getText().toString());
		Object[][] rows = { { R.id.my_linear, MyDatumActivity.class }, { R.id.ll_my_course, TeacherCourseActivity.class },
				{ R.id.my_teacher_linear, FindTeacherActivity.class }, { R.id.my_jq_linear, FindMyOrgActivity.class },
				{ R.id.my_textbook_linear, MyTextBookActivity.class }, { R.id.my_photo_linear, TeacherAlbumActivity.class },
				{ R.id.my_settings_linear, SettingsActivity.class } };
		for (Object[] row : rows) {
			main.findViewById((Integer) row[0]).performClick();
			assertEquals(((Class<?>) row[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// no avatar stored: tapping it opens nothing
		main.findViewById(R.id.my_img).performClick();
		// No avatar stored, so tapping the image starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void feedbackSendsAnEmailThroughAChooser() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		tab(main, R.id.main_tab_my);
		main.findViewById(R.id.settings_suggestion).performClick();
		// The feedback row starts a chooser whose inner intent is a SENDTO with a mailto URI,
		// subject and body from string resources, and the CC value the assertion lists.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(main.getString(R.string.set_feedback3), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(main.getString(R.string.set_feedback1), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.set_feedback2), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("王丽", mail.getStringExtra(Intent.EXTRA_CC));
	}

	// ---- one tab at a time ----

	@Test
	public void tabsSharingIdsDoNotShadowEachOther() {
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		// Tabs repeat (homework and me come back) to check that showing an existing fragment again
		// still leaves just one titleText in the window.
		int[] tabs = { R.id.main_tab_course, R.id.main_tab_work, R.id.main_tab_find, R.id.main_tab_cloud,
				R.id.main_tab_my, R.id.main_tab_msg, R.id.main_tab_work, R.id.main_tab_my };
		// Null where the title is not a fixed string: the course title is built per week and the
		// homework tab hides its title.
		String[] titles = { null, null, "发现", "云课堂", "我", "首页", null, "我" };
		for (int i = 0; i < tabs.length; i++) {
			tab(main, tabs[i]);
			List<View> found = new ArrayList<View>();
			findAll(main.getWindow().getDecorView(), R.id.titleText, found);
			assertEquals("titleText views after tab " + i, 1, found.size());
			// The single titleText must sit inside the fragment now in main_content, so no hidden
			// tab may keep a second one attached.
			Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
			assertTrue(isInside(found.get(0), shown.getView()));
			if (titles[i] != null) {
				assertEquals(titles[i], ((TextView) found.get(0)).getText().toString());
			}
		}
		// the homework tab hid its own title and shows its two lists' switch
		tab(main, R.id.main_tab_work);
		// Back on the homework tab its title is gone and its two-list switch shows instead.
		assertEquals(View.GONE, main.findViewById(R.id.titleText).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.title_linear).getVisibility());
	}

	// ---- helpers ----

	/** The rows of a pull-to-refresh list, without its loading header and footer. */
	private static android.widget.ListAdapter rows(ListView inner) {
		// Returns null if the list has no adapter yet, which callers check before counting.
		android.widget.ListAdapter adapter = inner.getAdapter();
		// A list with headers or footers is wrapped in a HeaderViewListAdapter; unwrapping gives
		// counts and items of the data rows only.
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Logs in through the login screen and opens the home screen it starts. */
	private MainActivity home(String phone, String password) {
		MainActivity main = start(phone, password).get();
		// One idle runs the tasks posted while the activity was set up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** Logs in and starts the home screen, before its replies are taken in. */
	private ActivityController<MainActivity> start(String phone, String password) {
		// setup() takes the login screen through create, start and resume.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		// Polls until the login reply has started the next screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Builds MainActivity from the very intent login started, so its extras reach the home
		// screen.
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/**
	 * Clicks a tab and idles the looper so the tab's fragment switch is complete before the caller
	 * looks at views.
	 */
	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Idles the main looper for a while (for things that must NOT happen). */
	private static void idle(long millis) {
		// Returns only once the given wall-clock time has passed; the condition ignores app state,
		// so everything waitFor drives keeps running for the whole span.
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Rewrites the app's own package info in the shadow package manager: the version the update
	 * check compares and the signatures the archive check matches against.
	 */
	private void installedVersion(String versionName) {
		PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		own.versionName = versionName;
		own.signatures = ownSignatures();
	}

	/**
	 * A new array on each call; the archive check compares signatures by their bytes, so matching
	 * content is enough.
	 */
	private static Signature[] ownSignatures() {
		return new Signature[] { new Signature("3082016a30820113a003020102") };
	}

	/** What the device's package parser reads from the downloaded file: this app's package, signed so. */
	private void trustArchive(File apk, Signature[] signatures) {
		// Keyed by absolute path, so it only takes effect if the app parses exactly this file;
		// versionName 1.1 matches the offered version.
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.versionName = "1.1";
		archive.signatures = signatures;
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	/** The update prompt the home screen shows now, or null. */
	private static AlertDialog prompt(MainActivity main) {
		// Scans every dialog shown so far, keeping visible AlertDialogs on this activity whose
		// title has the update prefix.
		AlertDialog found = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded explicitly to keep a download
			// progress dialog from being taken for the prompt.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && shownOn(d, main)) {
				CharSequence title = shadowOf((AlertDialog) d).getTitle();
				if (title != null && title.toString().startsWith("发现新版本")) {
					// A later match overwrites an earlier one, so the newest prompt wins when an
					// old one is still showing.
					found = (AlertDialog) d;
				}
			}
		}
		return found;
	}

	/** The dialog was built on that screen (a dialog's context wraps the activity's). */
	private static boolean shownOn(Dialog dialog, MainActivity main) {
		Context c = dialog.getContext();
		// Unwraps ContextWrapper layers, such as a theme wrapper, until reaching the activity or a
		// context that is no wrapper.
		while (c != main && c instanceof android.content.ContextWrapper) {
			c = ((android.content.ContextWrapper) c).getBaseContext();
		}
		return c == main;
	}

	/** A folder where the download is written: the download throws, and the prompt comes again. */
	private void unwritableDownloadPromptsAgain(String installed) {
		installedVersion(installed);
		MainActivity main = home(WANG_PHONE, WANG_PASSWORD);
		AlertDialog prompt = waitForPrompt(main);
		// A directory at the temporary download path makes writing that file fail.
		File tmp = new File(main.getExternalFilesDir(null), "teacher-1.1.apk.tmp");
		// mkdirs returns true only if it created the directory, so this also checks nothing was
		// there before.
		assertTrue(tmp.mkdirs());
		try {
			prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitFor(() -> prompt(main) != null && prompt(main) != prompt);
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			// The directory is empty, so delete removes it, leaving the path free for later tests.
			tmp.delete();
		}
	}

	private static AlertDialog waitForPrompt(MainActivity main) {
		// Returns the prompt found after the wait; if several are showing it is the newest.
		waitFor(() -> prompt(main) != null);
		return prompt(main);
	}

	/**
	 * Returns the course page for a week offset from the current week at pager item 1000.
	 */
	private static FragmentCourselist page(MainActivity main, int week) {
		LazyViewPager pager = main.findViewById(R.id.vp_Course);
		// Waits until the pager sits at 1000 plus the offset and the fragment tagged for that item
		// has its view created.
		waitFor(() -> {
			for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.main_content)
					.getChildFragmentManager().getFragments()) {
				if (f instanceof FragmentCourselist && f.getView() != null && pager.getCurrentItem() == 1000 + week
						&& isCurrent(pager, f)) {
					return true;
				}
			}
			return false;
		});
		for (Fragment f : main.getSupportFragmentManager().findFragmentById(R.id.main_content).getChildFragmentManager()
				.getFragments()) {
			if (f instanceof FragmentCourselist && isCurrent(pager, f)) {
				return (FragmentCourselist) f;
			}
		}
		// Reached only if the page changed between the wait and the lookup.
		throw new AssertionError();
	}

	/** The fragment is the page shown: its tag is the one FragmentPagerAdapter gives the current position. */
	private static boolean isCurrent(LazyViewPager pager, Fragment f) {
		// For a pager with id X at item 1001 the tag is android:switcher:X:1001.
		return ("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem()).equals(f.getTag());
	}

	/**
	 * The week title of a course page, read from its own view so another tab's titleText is never
	 * picked up.
	 */
	private static String title(FragmentCourselist page) {
		return ((TextView) page.getView().findViewById(R.id.titleText)).getText().toString();
	}

	private static ViewGroup waitForLessons(FragmentCourselist page, int count) {
		RelativeLayout grid = page.getView().findViewById(R.id.relativeCourseContent);
		// Every child of the grid is a lesson button, so the count equals the number of lessons
		// placed.
		waitFor(() -> grid.getChildCount() == count);
		return grid;
	}

	/**
	 * Each lesson is a button "student (course for a class)\nHH:mm" in the column of its weekday
	 * (column 0 is the time column) and at 60dp an hour from 07:00, one dp a minute.
	 */
	private void assertLessonsPlaced(MainActivity main, ViewGroup grid, List<JsonObject> lessons) {
		// Column width is (screen width - 8 spacing) / 8 + spacing: with width 480 and spacing 4
		// it is (480 - 32) / 8 + 4 = 60, so a leftMargin of 180 gives column 3.
		int spacing = (int) main.getResources().getDimension(R.dimen.spacing);
		int width = main.getWindowManager().getDefaultDisplay().getWidth();
		int column = (width - spacing * 8) / 8 + spacing;
		float dp = main.getResources().getDisplayMetrics().density;
		List<String> placed = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Button b = (Button) grid.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) b.getLayoutParams();
			// Each button becomes text@column,dp; topMargin is divided by density and rounded to
			// get back the dp value.
			placed.add(b.getText() + "@" + lp.leftMargin / column + "," + Math.round(lp.topMargin / dp));
		}
		for (JsonObject lesson : lessons) {
			LocalDateTime begin = LocalDateTime.ofInstant(Instant.ofEpochSecond(lesson.get("timeBegin").getAsLong()),
					ZoneId.systemDefault());
			// When method is 2 the label is the course name, otherwise the first student's name.
			String who = lesson.get("method").getAsInt() == 2
					? server.data().course(lesson.get("courseId").getAsInt()).get("courseName").getAsString()
					: studentName(lesson.getAsJsonArray("studentUuids").get(0).getAsString());
			// A Wednesday lesson at 09:30 expects column 3 and (9 - 7) * 60 + 30 = 150 dp.
			String expected = who + "\n" + begin.format(DateTimeFormatter.ofPattern("HH:mm")) + "@"
					+ begin.getDayOfWeek().getValue() + "," + ((begin.getHour() - 7) * 60 + begin.getMinute());
			// Removing each match means two identical lessons need two identical buttons; a
			// missing one fails with the remaining placements in the message.
			assertTrue(expected + " in " + placed, placed.remove(expected));
		}
	}

	/** The teacher's lessons from day `from` to day `to`, as stored. */
	private List<JsonObject> lessons(String teacherUuid, LocalDate from, LocalDate to) {
		// Both ends are inclusive, by local date in the system zone; the result is a new mutable
		// list, sorted by begin time.
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject lesson : server.data().lessons()) {
			LocalDate day = Instant.ofEpochSecond(lesson.get("timeBegin").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
			if (teacherUuid.equals(lesson.get("teacherUuid").getAsString()) && !day.isBefore(from) && !day.isAfter(to)) {
				found.add(lesson);
			}
		}
		found.sort((a, b) -> Long.compare(a.get("timeBegin").getAsLong(), b.get("timeBegin").getAsLong()));
		return found;
	}

	/** The week leaves out lessons of status 16. */
	private static List<JsonObject> shownInWeek(List<JsonObject> lessons) {
		// Removes from the given list in place and returns the same list.
		lessons.removeIf(l -> l.get("status").getAsInt() == 16);
		return lessons;
	}

	/** The student has a review of the lesson: the homework set. */
	private boolean hasHomework(JsonObject lesson, String studentUuid) {
		// Compares scheduleUuid as JsonElements, equal when the primitive values match; any review
		// naming the student for that lesson counts.
		for (JsonObject review : server.data().list("reviews")) {
			if (review.get("scheduleUuid").equals(lesson.get("scheduleUuid"))
					&& studentUuid.equals(review.get("studentUuid").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** A review's thread: 0 no parents' message, 1 read, 2 one the teacher has not read. */
	private static int messageFlag(JsonObject review) {
		// The first message with userType 1 decides: unread gives 2, otherwise 1; no such message
		// gives 0. This helper never returns 3.
		for (JsonElement m : review.getAsJsonArray("messages")) {
			if (m.getAsJsonObject().get("userType").getAsInt() == 1) {
				return review.get("unread").getAsBoolean() ? 2 : 1;
			}
		}
		return 0;
	}

	private static LocalDate day(JsonObject lesson) {
		// The same local-date conversion lessons() uses, so dates on both sides agree.
		return Instant.ofEpochSecond(lesson.get("timeBegin").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private String studentName(String uuid) {
		// Looks the name up in the seed by student uuid.
		return server.data().student(uuid).get("name").getAsString();
	}

	private static List<Integer> orgsOf(JsonObject teacher) {
		// A new list on each call; callers only use contains on it.
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement id : teacher.getAsJsonArray("orgList")) {
			ids.add(id.getAsInt());
		}
		return ids;
	}

	/** How many more tags the push agent takes: Umeng's 1024 less the tags the device has. */
	private int pushTagsRemaining() {
		// addTags with no tags only asks for the remaining count; if the callback has not run when
		// this returns, the result is -1 and waitFor asks again.
		int[] remain = { -1 };
		PushAgent.getInstance(app).getTagManager().addTags((ok, result) -> remain[0] = result.remain);
		return remain[0];
	}

	private static void findAll(View view, int id, List<View> found) {
		// Collects every view with the id, visible or not, depth-first through all groups.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findAll(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	private static boolean isInside(View view, View root) {
		// Climbs parents until the root is found or the parent is not a View, which ends the walk
		// at the top of the window.
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == root) {
				return true;
			}
		}
		return false;
	}
}
