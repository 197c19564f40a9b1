/*
 * Drives the Find tab's screens end to end under Robolectric against a stub HTTP server, and
 * checks each screen against the data that server stores. Each test logs in through the login
 * screen with findTab and then follows the app's own navigation: started waits for the next
 * started intent, and open builds and sets up the activity that intent names, so flows chain from
 * screen to screen. Expected rows, counts and times are mostly derived from server.data() rather
 * than written out. Tests that change that data take a snapshot and restore it in finally. The
 * shared ImageManager picture list is emptied before each test.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.norratec.zxzmteacher.activity.CaptureActivity;
import com.norratec.zxzmteacher.activity.CloudClassInfoAct;
import com.norratec.zxzmteacher.activity.FindMapActivity;
import com.norratec.zxzmteacher.activity.FindOrgMapActivity;
import com.norratec.zxzmteacher.activity.FindPeixunActivity;
import com.norratec.zxzmteacher.activity.FindTeacherDatumActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.NewExpressionActivity;
import com.norratec.zxzmteacher.activity.OrgAlbumActivity;
import com.norratec.zxzmteacher.activity.ShowPDFAct;
import com.norratec.zxzmteacher.activity.TimetableActivity;
import com.norratec.zxzmteacher.cyqlibrary.ImageManager;
import com.norratec.zxzmteacher.entity.OrgInfo;
import com.norratec.zxzmteacher.entity.ResCloudClassInfo;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.fragment.FragmentFind;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.CustomGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Find: F1 my students and classes → a student's profile, F2 a student's lessons, F3 my
 * organisations → profile, call, albums, F4 training and the talent circle, F5b a cloud-class
 * document, F6 an organisation on a map, F7 a post with location and album pictures, F8 the QR scan.
 */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {

	/**
	 * Login of the teacher whose students, organisations and lessons most tests expect; other
	 * accounts appear only where a test needs a different case.
	 */
	private static final String WANG = "13800000001";
	private static final String WANG_PASSWORD = "123456";

	/**
	 * Fresh per test from AppTestSupport; its data() is the live store the stub answers from, so
	 * reading it gives the expected values and changing it changes the replies.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// ImageManager is a singleton whose source path list outlives a test, and F7 asserts on
		// its exact contents, so it is emptied first.
		ImageManager.getInstance().getSourcePathList().clear();
	}

	// ---- helpers ----

	private static Activity open(Intent intent) {
		// Loads the activity class by the name in the intent's component and runs it through setup
		// (create, start, resume), so any intent the app started can be replayed as a live screen;
		// a missing class becomes an assertion failure instead of a checked exception.
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity the screen started (waiting for it when a request comes first). */
	private static Intent started(Activity activity) {
		// Polling uses peek, which does not consume the intent; the final get consumes it, so a
		// later call waits for the next start rather than seeing this one again.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs in through the login screen and opens the home screen's Find tab. */
	private static MainActivity findTab(String phone, String password) {
		// The click sends the login request, and LoginActivity starts MainActivity only once it
		// has an answer, hence started() before open.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((TextView) login.findViewById(R.id.login_phone)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		MainActivity main = (MainActivity) open(started(login));
		main.findViewById(R.id.main_tab_find).performClick();
		// Runs the tab switch queued on the main looper so the Find tab's views exist when the
		// caller clicks them.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Waits until the screen's loading dialog has been shown and closed again. */
	private static void answered() {
		waitFor(() -> {
			// Relies on the latest dialog being the screen's loading dialog: null means none was
			// shown yet, and still showing means the request has not answered.
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && !d.isShowing();
		});
	}

	private static void click(AdapterView<?> list, int position) {
		// getChildAt counts only laid-out children, so the position is shifted by the first
		// visible one; for example, position 5 with row 3 first on screen clicks child 2. The
		// position doubles as the item id.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	private static List<String> rowTexts(AdapterView<?> list, int textId) {
		// Each row is built straight from the adapter with no view to reuse, so rows that are off
		// screen are read too; every row must hold a TextView with textId.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private String teacherUuid(String phone) {
		return server.data().teacherByPhone(phone).get("userUuid").getAsString();
	}

	private JsonObject student(String name) {
		// The first stored student with that exact name.
		return server.data().find("students", "name", name);
	}

	/** The names of the teacher's students, once each, in the order of the stored data. */
	private List<String> studentNames(String teacherUuid, int courseId) {
		// A courseId of 0 means any course. A student with several purchases from the teacher is
		// added once, at the place of the first match; for example, purchases of courses 3 and 5
		// list the student once for courseId 0, and also for 3 or for 5.
		List<String> names = new ArrayList<String>();
		for (JsonObject s : server.data().list("students")) {
			for (JsonElement p : s.getAsJsonArray("purchases")) {
				JsonObject purchase = p.getAsJsonObject();
				if (purchase.get("teacherUuid").getAsString().equals(teacherUuid)
						&& (courseId == 0 || purchase.get("courseId").getAsInt() == courseId)
						&& !names.contains(s.get("name").getAsString())) {
					names.add(s.get("name").getAsString());
				}
			}
		}
		return names;
	}

	/** Opens a student's profile from the Find tab's student list. */
	private FindTeacherDatumActivity profileOf(MainActivity main, String name) {
		// Opens the student list from the Find tab and waits for every row before clicking,
		// because the clicked index is taken from the stored order, which the list is expected to
		// follow.
		main.findViewById(R.id.find_teacher_linear).performClick();
		Activity list = open(started(main));
		ListView students = (ListView) list.findViewById(R.id.find_teacher_list);
		List<String> expected = studentNames(teacherUuid(WANG), 0);
		waitFor(() -> students.getAdapter().getCount() == expected.size());
		click(students, expected.indexOf(name));
		return (FindTeacherDatumActivity) open(started(list));
	}

	// ---- F1 ----

	@Test
	public void f1MyStudentsAndClassesLeadToAStudentsProfile() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		main.findViewById(R.id.find_teacher_linear).performClick();
		Activity list = open(started(main));
		ListView students = (ListView) list.findViewById(R.id.find_teacher_list);
		ListView classes = (ListView) list.findViewById(R.id.find_classLv);
		String uuid = teacherUuid(WANG);
		// All of the teacher's students, and below the members of course 3, the one class the
		// class list is expected to show.
		List<String> names = studentNames(uuid, 0);
		List<String> classMembers = studentNames(uuid, 3);
		// Both lists fill from the server, so the test waits until each has its full count.
		waitFor(() -> students.getAdapter().getCount() == names.size() && classes.getAdapter().getCount() == 1);
		assertEquals(names, rowTexts(students, R.id.find_teacher_name));
		assertEquals(View.VISIBLE, list.findViewById(R.id.find_stuLL1).getVisibility());
		assertEquals("奥数提高班", rowTexts(classes, R.id.class_nameTv).get(0));
		// The class row shows its member count followed by the people suffix; for example, 3
		// members give "3人".
		assertEquals(classMembers.size() + "人", rowTexts(classes, R.id.class_numTv).get(0));

		click(classes, 0);
		Activity classStudents = open(started(list));
		ListView members = (ListView) classStudents.findViewById(R.id.find_teacher_list);
		waitFor(() -> members.getAdapter().getCount() == classMembers.size());
		assertEquals(classMembers, rowTexts(members, R.id.find_teacher_name));

		// Opens a named student's profile from the class member list rather than from the full
		// list.
		click(members, classMembers.indexOf("陈思思"));
		Activity profile = open(started(classStudents));
		ListView courses = (ListView) profile.findViewById(R.id.find_teacher_datum_lv);
		// This student holds two courses with the teacher, one of them expired.
		waitFor(() -> courses.getAdapter().getCount() == 2);
		String screen = AppTestSupport.dump(profile);
		JsonObject chen = student("陈思思");
		// The age comes from the stored birthday and today's date in completed years, e.g. a
		// birthday of 2015-06-01 on 2024-05-31 gives 8.
		int years = Period.between(LocalDate.parse(chen.get("birthday").getAsString()), LocalDate.now()).getYears();
		// Either the completed years or one more are accepted.
		assertTrue(screen, screen.contains(years + "岁") || screen.contains((years + 1) + "岁"));
		assertTrue(screen, screen.contains("小学数学（一对一）") && screen.contains("共30课时，已上4课时")
				&& screen.contains("有效期至2024-01-01") && screen.contains("已过期") && screen.contains("共20课时，已上2课时"));
		// the course list folds away and back
		profile.findViewById(R.id.class_course_relative).performClick();
		assertEquals(View.GONE, courses.getVisibility());
	}

	@Test
	public void f1ATeacherWithoutStudentsSeesTheEmptyList() {
		// An account with no purchases in the stored data: the empty layout shows and both the
		// student list and the class section are hidden.
		MainActivity main = findTab("13800000003", "pass789");
		main.findViewById(R.id.find_teacher_linear).performClick();
		Activity list = open(started(main));
		waitFor(() -> list.findViewById(R.id.empty_data_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(R.id.find_teacher_list).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.find_stuLL1).getVisibility());
	}

	@Test
	public void f1AnotherTeachersStudentShowsNoCourses() {
		// Logs in as the main teacher so the profile request carries that session, then opens the
		// profile of a student with no purchases from that teacher straight from a hand-built
		// extra.
		findTab(WANG, WANG_PASSWORD);
		JsonObject wu = student("吴昊");
		StudentDetails stuInfo = new StudentDetails();
		stuInfo.setUuid(wu.get("uuid").getAsString());
		stuInfo.setName(wu.get("name").getAsString());
		Activity profile = open(new Intent(RuntimeEnvironment.getApplication(), FindTeacherDatumActivity.class)
				.putExtra("stuInfo", stuInfo));
		// The expected count is 0, which a pending list also shows, so the test waits for the
		// loading dialog to close instead of for a count.
		answered();
		assertEquals(0, ((ListView) profile.findViewById(R.id.find_teacher_datum_lv)).getAdapter().getCount());
		// The name shown comes from the extra, even with no courses returned.
		assertEquals("吴昊", ((TextView) profile.findViewById(R.id.baby_datum_name)).getText().toString());
	}

	// ---- F2 ----

	/** The start times of the student's lessons with the teacher that have (not) ended, in the order the screen lists them. */
	private List<Long> lessonBegins(String teacherUuid, String studentUuid, boolean ended) {
		// Stored times are in seconds, so the clock is divided by 1000. A lesson counts as ended
		// once timeEnd is at or before now. The student is matched by a substring of the
		// studentUuids array's JSON text.
		long now = System.currentTimeMillis() / 1000;
		List<Long> begins = new ArrayList<Long>();
		for (JsonObject lesson : server.data().lessons()) {
			if (lesson.get("teacherUuid").getAsString().equals(teacherUuid)
					&& lesson.get("studentUuids").toString().contains(studentUuid)
					&& (lesson.get("timeEnd").getAsLong() <= now) == ended) {
				begins.add(lesson.get("timeBegin").getAsLong());
			}
		}
		// Upcoming lessons come soonest first and finished ones latest first; for example, begins
		// 100, 300 and 200 give [100, 200, 300] for upcoming and [300, 200, 100] for finished.
		begins.sort(null);
		if (ended) {
			Collections.reverse(begins);
		}
		return begins;
	}

	@Test
	public void f2AStudentsUpcomingAndFinishedLessons() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		FindTeacherDatumActivity profile = profileOf(main, "陈思思");
		waitFor(() -> ((ListView) profile.findViewById(R.id.find_teacher_datum_lv)).getAdapter().getCount() == 2);
		String chen = student("陈思思").get("uuid").getAsString();

		profile.findViewById(R.id.class_record_relative).performClick();
		Intent upcomingIntent = started(profile);
		// The lesson record entry opens the timetable for upcoming lessons, with status 0.
		assertEquals(0, upcomingIntent.getIntExtra("coursestatus", -1));
		Activity timetable = open(upcomingIntent);
		List<Long> upcoming = lessonBegins(teacherUuid(WANG), chen, false);
		ListView rows = ((PullToRefreshAdapterViewBase<ListView>) timetable.findViewById(R.id.record_lv_containaer)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() == upcoming.size() + 2); // the pull-to-refresh header and footer
		assertEquals("未上课程", ((TextView) timetable.findViewById(R.id.tv_courseStatus)).getText().toString());
		// Index 1 is the first lesson row, after the pull-to-refresh header at 0.
		View first = rows.getAdapter().getView(1, null, rows);
		// The first upcoming row shows the soonest lesson's date as month-day.
		assertEquals(DateUtil.formatTimeToDateString(upcoming.get(0), "MM-dd"),
				((TextView) first.findViewById(R.id.tv_class_date)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_class_status_normal).getVisibility());

		// This radio button switches the timetable to finished lessons; idling runs the switch
		// before the list is looked up again.
		timetable.findViewById(R.id.rb_expense).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Long> finished = lessonBegins(teacherUuid(WANG), chen, true);
		ListView endRows = ((PullToRefreshAdapterViewBase<ListView>) timetable.findViewById(R.id.record_lv_containaer)).getRefreshableView();
		waitFor(() -> endRows.getAdapter().getCount() == finished.size() + 2);
		View latest = endRows.getAdapter().getView(1, null, endRows);
		// The first finished row shows the latest lesson's start time as hour:minute.
		assertEquals(DateUtil.formatTimeToDateString(finished.get(0), "HH:mm"),
				((TextView) latest.findViewById(R.id.class_tv_attendance_time)).getText().toString());
	}

	@Test
	public void f2AStudentWithoutFinishedLessonsGetsTheNoDataToast() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		FindTeacherDatumActivity profile = profileOf(main, "周子涵");
		waitFor(() -> ((ListView) profile.findViewById(R.id.find_teacher_datum_lv)).getAdapter().getCount() == 1);
		// Precondition taken from the stored data: this student has no finished lesson with the
		// teacher, so the screen must answer with the no-data toast.
		assertTrue(lessonBegins(teacherUuid(WANG), student("周子涵").get("uuid").getAsString(), true).isEmpty());
		profile.findViewById(R.id.class_finish).performClick();
		Activity timetable = open(started(profile));
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已上课程", ((TextView) timetable.findViewById(R.id.tv_courseStatus)).getText().toString());
	}

	@Test
	public void f2LeavingAStudentsLessonsBeforeTheyArriveIsNoCrash() {
		// Snapshot of the lessons, restored in finally so the removal below does not reach other
		// tests.
		Map<String, List<JsonObject>> before = AppTestSupport.snapshot("lessons");
		try {
			String zhou = student("周子涵").get("uuid").getAsString();
			// Removes every lesson of this student, so both the upcoming and the finished request
			// come back empty.
			server.data().lessons().removeIf(l -> l.get("studentUuids").toString().contains(zhou));
			MainActivity main = findTab(WANG, WANG_PASSWORD);
			FindTeacherDatumActivity profile = profileOf(main, "周子涵");
			waitFor(() -> ((ListView) profile.findViewById(R.id.find_teacher_datum_lv)).getAdapter().getCount() == 1);
			for (int entry : new int[] { R.id.class_record_relative, R.id.class_finish }) { // upcoming, finished
				// Resetting the toasts makes each pass wait for its own no-data toast and not the
				// one from the pass before.
				ShadowToast.reset();
				profile.findViewById(entry).performClick();
				Robolectric.buildActivity(TimetableActivity.class, started(profile)).create().start().stop().destroy(); // back at once
				// the empty reply reaches the detached fragment: a crash on its resources without the mend
				waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			AppTestSupport.restore(before);
		}
	}

	// ---- F3 ----

	@Test
	public void f3MyOrganisationsProfileCallAndAlbums() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		main.findViewById(R.id.find_my_jq_linear).performClick();
		Activity orgs = open(started(main));
		ListView orgList = (ListView) orgs.findViewById(R.id.find_my_org_list);
		// The teacher belongs to two organisations, and organisation 1 is listed first.
		waitFor(() -> orgList.getAdapter().getCount() == 2);
		JsonObject qiming = server.data().organization(1);
		assertEquals(qiming.get("name").getAsString(), rowTexts(orgList, R.id.orgnization_name).get(0));

		click(orgList, 0);
		Activity org = open(started(orgs));
		// Counts the stored photos of organisation 1 by looking up each photo's album and that
		// album's organisation.
		int photos = 0;
		for (JsonObject photo : server.data().list("albumPhotos")) {
			if (server.data().find("orgAlbums", "id", photo.get("albumId").getAsInt()).get("orgId").getAsInt() == 1) {
				photos++;
			}
		}
		String count = "共" + photos + "张";
		// The photo total is shown as "共N张"; for example, 5 photos give "共5张".
		waitFor(() -> count.equals(((TextView) org.findViewById(R.id.orgnization_photo_nubmer)).getText().toString()));
		// The preview grid is expected to hold exactly four cells.
		assertEquals(4, ((GridView) org.findViewById(R.id.orgnization_photo_grid)).getAdapter().getCount());
		assertEquals(qiming.get("address").getAsString(), ((TextView) org.findViewById(R.id.find_org_address)).getText().toString());

		// With the call permission already granted, the call button starts the dial intent at
		// once; the refusal case is tested below.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		org.findViewById(R.id.find_org_call).performClick();
		Intent dial = shadowOf(org).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the organisation's stored telephone as a tel URI.
		assertEquals("tel:" + qiming.get("telephone").getAsString(), dial.getData().toString());

		org.findViewById(R.id.find_org_photo).performClick();
		Activity album = open(started(org));
		GridView grid = ((PullToRefreshAdapterViewBase<GridView>) album.findViewById(R.id.pgv_album)).getRefreshableView();
		// The first album tab holds three pictures; switching to the student tab shows two and
		// puts that tab's name in the title bar.
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("学生风采", ((RadioButton) album.findViewById(R.id.rb_album_student)).getText().toString());
		album.findViewById(R.id.rb_album_student).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 2 && "学生风采".equals(
				((TextView) album.findViewById(R.id.title_bar_tv_title)).getText().toString()));

		// Lets queued layout run, so click finds the grid's child view for position 1.
		shadowOf(Looper.getMainLooper()).idle();
		click(grid, 1);
		Intent pagerIntent = started(album);
		// The photo pager gets the clicked position and the picture URL array, whose URLs point at
		// the stub server.
		assertEquals(1, pagerIntent.getIntExtra("position", -1));
		Activity pager = open(pagerIntent);
		String screen = AppTestSupport.dump(pager);
		assertTrue(screen, screen.contains("学生作品展"));
		assertTrue(pagerIntent.getStringArrayExtra("PhotoURLs")[1].startsWith(server.baseUrl()));
	}

	@Test
	public void f3AnOrganisationWithTwoAlbumsShowsTwoTabs() {
		findTab(WANG, WANG_PASSWORD);
		// Opens organisation 2's albums directly: only the two tabs for its two albums show,
		// labelled from those albums, and the second tab holds one picture.
		Activity album = open(new Intent(RuntimeEnvironment.getApplication(), OrgAlbumActivity.class).putExtra("orgId", 2));
		GridView grid = ((PullToRefreshAdapterViewBase<GridView>) album.findViewById(R.id.pgv_album)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals("教学环境", ((RadioButton) album.findViewById(R.id.rb_album_environment)).getText().toString());
		assertEquals("学生作品", ((RadioButton) album.findViewById(R.id.rb_album_honor)).getText().toString());
		assertEquals(View.GONE, album.findViewById(R.id.rb_album_student).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.rb_album_teacher).getVisibility());
		album.findViewById(R.id.rb_album_honor).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);
	}

	@Test
	public void f3ACallWithoutThePermissionAsksForItAndARefusalIsToasted() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		main.findViewById(R.id.find_my_jq_linear).performClick();
		Activity orgs = open(started(main));
		ListView orgList = (ListView) orgs.findViewById(R.id.find_my_org_list);
		waitFor(() -> orgList.getAdapter().getCount() == 2);
		click(orgList, 0);
		Activity org = open(started(orgs));
		org.findViewById(R.id.find_org_call).performClick();
		// Without the permission no dial intent is started; the screen asks for CALL_PHONE
		// instead.
		Intent next = shadowOf(org).getNextStartedActivity();
		assertTrue(String.valueOf(next), next == null || !Intent.ACTION_DIAL.equals(next.getAction()));
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(org).getLastRequestedPermission().requestedPermissions[0]);
		// Simulates a refusal by calling the callback with the request code the screen used; the
		// screen answers with a toast asking to enable the permission in settings.
		org.onRequestPermissionsResult(shadowOf(org).getLastRequestedPermission().requestCode,
				new String[] { Manifest.permission.CALL_PHONE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("没有获得所需权限，请在设置中开启后重试", ShadowToast.getTextOfLatestToast());
	}

	// ---- F4 ----

	@Test
	public void f4FindTrainingAndTheTalentCircle() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		main.findViewById(R.id.find_zhao_linear).performClick();
		Activity trainings = open(started(main));
		ListView list = (ListView) trainings.findViewById(R.id.find_peixun_list);
		List<JsonObject> stored = server.data().list("trainings");
		// The training list shows one row per stored training.
		waitFor(() -> list.getAdapter().getCount() == stored.size());
		click(list, 0);
		Intent detail = started(trainings);
		// The clicked training is handed over through the static YzConstant.activityVo rather than
		// the intent, so it is checked before the detail screen opens.
		assertEquals(stored.get(0).get("name").getAsString(), YzConstant.activityVo.getName());
		Activity datum = open(detail);
		assertEquals(stored.get(0).get("subjects").getAsString(),
				((TextView) datum.findViewById(R.id.peixun_detail_kemu)).getText().toString());
		// The rating bar shows the stored grade, compared within 0.01.
		assertEquals(stored.get(0).get("grade").getAsFloat(), ((RatingBar) datum.findViewById(R.id.peixun_detail_grade)).getRating(), 0.01);
		assertTrue(((TextView) datum.findViewById(R.id.peixun_detail_introduce)).getText().toString()
				.contains(stored.get(0).get("introduce").getAsString()));

		// The talent circle lists two schools; the second opens organisation 2's albums and the
		// title bar's right button opens the new-post screen.
		main.findViewById(R.id.find_quan_linear).performClick();
		Activity circle = open(started(main));
		ListView schools = (ListView) circle.findViewById(R.id.school_datum_list);
		waitFor(() -> schools.getAdapter().getCount() == 2);
		click(schools, 1);
		Intent album = started(circle);
		assertEquals(OrgAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(2, album.getIntExtra("orgId", 0));
		circle.findViewById(R.id.titleRightButton).performClick();
		assertEquals(NewExpressionActivity.class.getName(), started(circle).getComponent().getClassName());
	}

	@Test
	public void f4AnUnknownSessionGetsTheServersRefusal() {
		// Stores an unknown user uuid in the userInfo preferences, so the training request goes
		// out with a session the server refuses; the empty view shows and the failure toast
		// carries code 21.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userUuid", "nobody").commit();
		Activity trainings = open(new Intent(RuntimeEnvironment.getApplication(), FindPeixunActivity.class));
		waitFor(() -> trainings.findViewById(R.id.find_peixun_empty).getVisibility() == View.VISIBLE);
		assertEquals("获取培训信息失败(21)", ShadowToast.getTextOfLatestToast());
	}

	// ---- F5b ----

	private Activity cloudClass(int resourceId) {
		// Logs in first so the request carries the teacher's session; the resource id picks which
		// documents the server returns, and id 99 has none.
		findTab(WANG, WANG_PASSWORD);
		// the extras FragmentCloudClass puts: the row's resource, as Gson read it from the list
		ResCloudClassInfo info = new Gson().fromJson("{\"id\":" + resourceId
				+ ",\"title\":\"分数\",\"label\":\"数学，三年级\",\"mainPicture\":\"\",\"presentation\":\"分数的意义\"}", ResCloudClassInfo.class);
		Bundle extras = new Bundle();
		extras.putSerializable("workInfo", info);
		return open(new Intent(RuntimeEnvironment.getApplication(), CloudClassInfoAct.class).putExtras(extras));
	}

	@Test
	public void f5bACloudClassDocumentIsDownloadedAndShown() {
		Activity info = cloudClass(1);
		ListView documents = (ListView) info.findViewById(R.id.cloud_info_list);
		// Resource 1 has two documents, and the first row shows the first stored document's title.
		waitFor(() -> documents.getAdapter().getCount() == 2);
		JsonObject doc = server.data().find("cloudClassDocuments", "id", 1);
		assertEquals(doc.get("title").getAsString(), rowTexts(documents, android.R.id.text1).get(0));

		click(documents, 0);
		Intent intent = started(info);
		// The controller is kept so the screen can be paused, stopped and destroyed later, which
		// sends the watch record.
		ActivityController<ShowPDFAct> controller = Robolectric.buildActivity(ShowPDFAct.class, intent).setup();
		ShowPDFAct pdf = controller.get();
		// The viewer shows the logged-in teacher's phone.
		assertEquals("13800000001", ((TextView) pdf.findViewById(R.id.tv_user_phone)).getText().toString());
		// the viewer opens the downloaded file and the title shows its first page of the pages
		// counted in the file (the server made it with the document's 2 pages)
		assertEquals(2, doc.get("pages").getAsInt());
		String pages = doc.get("title").getAsString() + " 1 / 2";
		// Stops waiting on either the expected title or a logged PDFView error, so a failed open
		// ends the wait at once and its error becomes the assertion message.
		waitFor(() -> pages.contentEquals(pdf.getTitle()) || pdfLoadError() != null);
		assertEquals(String.valueOf(pdfLoadError()), pages, pdf.getTitle().toString());

		// three seconds of reading, then leaving stores the record (taken out again here)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The count before leaving marks where the new record lands, so the record can be read at
		// that index and removed, leaving the stored data as it was.
		int before = server.data().list("cloudClassWatches").size();
		controller.pause().stop().destroy();
		waitFor(() -> server.data().list("cloudClassWatches").size() == before + 1);
		JsonObject watch = server.data().list("cloudClassWatches").remove(before);
		assertEquals(1, watch.get("documentId").getAsInt());
		assertEquals(teacherUuid(WANG), watch.get("userUuid").getAsString());
		// At least three seconds, since the looper was advanced three seconds before leaving.
		assertTrue(watch.toString(), watch.get("watchTime").getAsInt() >= 3);
	}

	/** The error PDFView logged when it could not open the document, or null. */
	private static Throwable pdfLoadError() {
		// Returns the first log item under the PDFView tag that carries a throwable.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PDFView")) {
			if (item.throwable != null) {
				return item.throwable;
			}
		}
		return null;
	}

	@Test
	public void f5bAResourceWithoutDocumentsShowsTheEmptyText() {
		Activity info = cloudClass(99);
		waitFor(() -> info.findViewById(R.id.cloud_info_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, info.findViewById(R.id.cloud_info_list).getVisibility());
	}

	// ---- F6 ----

	/** A canvas that counts the bitmaps (the markers' icons) drawn on it. */
	private static final class MarkerCanvas extends Canvas {
		int bitmaps;

		MarkerCanvas() {
			super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			bitmaps++;
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			bitmaps++;
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			bitmaps++;
		}
	}

	@Test
	public void f6AnOrganisationOnTheMap() {
		// The map screen gets organisation 1's stored name and coordinates through an OrgInfo
		// extra.
		JsonObject stored = server.data().organization(1);
		OrgInfo org = new OrgInfo();
		org.setId(1);
		org.setName(stored.get("name").getAsString());
		org.setLatitude(stored.get("latitude").getAsDouble());
		org.setLongitude(stored.get("longitude").getAsDouble());
		Bundle extras = new Bundle();
		extras.putSerializable("orgInfo", org);
		Activity map = open(new Intent(RuntimeEnvironment.getApplication(), FindOrgMapActivity.class).putExtras(extras));
		shadowOf(Looper.getMainLooper()).idle(); // the reverse-geocode answer (no address found) is read quietly
		assertNull(ShadowToast.getLatestToast());
		assertEquals(org.getName(), ((TextView) map.findViewById(R.id.titleText)).getText().toString());

		View mapView = map.findViewById(R.id.find_org_mapview);
		MarkerCanvas canvas = new MarkerCanvas();
		// Draws the whole map view into the counting canvas; exactly one bitmap means exactly one
		// marker.
		mapView.draw(canvas);
		assertEquals(1, canvas.bitmaps); // the organisation's marker

		// The plain map screen opens with no extras and still shows the map title.
		Activity plain = open(new Intent(RuntimeEnvironment.getApplication(), FindMapActivity.class));
		assertTrue(AppTestSupport.dump(plain).contains("地图"));
	}

	// ---- F7 ----

	/** The device's media store: two pictures in the app's files folder. */
	public static final class Pictures extends ContentProvider {
		/**
		 * Static so the test can fill it before the provider is built.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			if (selection == null && uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (String path : paths) {
					cursor.addRow(new Object[] { path });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void f7APostWithLocationAndAlbumPictures() throws Exception {
		// Emptied first so only this run's files are listed.
		Pictures.paths.clear();
		for (String name : new String[] { "a.png", "b.png" }) {
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Real PNG files are written at the listed paths, so the picker has files to open.
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			Pictures.paths.add(file.getPath());
		}
		// From here, queries to MediaStore's authority go to Pictures.
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);

		NewExpressionActivity post = (NewExpressionActivity) open(new Intent(RuntimeEnvironment.getApplication(), NewExpressionActivity.class));
		// Runs the queued start-up work, including the location answer.
		shadowOf(Looper.getMainLooper()).idle();
		// the location device has no fix: the address stays hidden and the pin replaces the spinner
		assertEquals(View.INVISIBLE, post.findViewById(R.id.cyq_address_text).getVisibility());
		assertEquals(shadowOf(post.findViewById(R.id.cyq_address_img).getBackground()).getCreatedFromResId(), R.drawable.cyq_dingwei);
		CustomGridView grid = (CustomGridView) post.findViewById(R.id.cyq_shangc_img);
		assertEquals(1, cells(grid)); // only the add cell
		// With no picture chosen, the add cell answers with a toast asking for pictures.
		firstCell(grid).performClick();
		assertEquals("选择要上传的图片", ShadowToast.getTextOfLatestToast());

		post.findViewById(R.id.cyq_photo_btn).performClick();
		// The photo button opens the album picker for a result; both stored pictures are listed.
		Intent albumIntent = shadowOf(post).getNextStartedActivityForResult().intent;
		Activity album = open(albumIntent);
		GridView pictures = (GridView) album.findViewById(R.id.select_picture_grid);
		assertEquals(2, pictures.getAdapter().getCount());
		click(pictures, 0);
		click(pictures, 1);
		// The done button counts the chosen pictures out of a maximum of 9.
		assertEquals("完成(2/9)", ((TextView) album.findViewById(R.id.titleRightButton)).getText().toString());
		album.findViewById(R.id.titleRightButton).performClick();
		assertTrue(album.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
		// The picker's result is handed to the post screen with receiveResult, using the intent
		// the post screen started.
		shadowOf(post).receiveResult(albumIntent, Activity.RESULT_OK, null);
		assertEquals(3, cells(grid)); // two pictures and the add cell
		// The chosen paths end up in the shared ImageManager list, in the order picked.
		assertEquals(Pictures.paths, ImageManager.getInstance().getSourcePathList());

		// The first cell is now the first picture, so clicking it opens the photo viewer at index
		// 0.
		firstCell(grid).performClick();
		Intent photoIntent = shadowOf(post).getNextStartedActivity();
		assertEquals(0, photoIntent.getIntExtra("ID", -1));
		Activity photo = open(photoIntent);
		assertEquals("1/2", ((TextView) photo.findViewById(R.id.titleText)).getText().toString());
		photo.findViewById(R.id.titleRightButton).performClick(); // 删除
		// Deleting from the viewer removes the picture from the shared list, leaving one.
		assertEquals(1, ImageManager.getInstance().getSourcePathList().size());
	}

	/** The cells of the post's picture grid (rows of cells; empty fillers have no children). */
	private static int cells(CustomGridView grid) {
		// Counts only cells with a click listener, which every picture cell and the add cell have;
		// for example, two pictures and the add cell give 3.
		int n = 0;
		for (int r = 0; r < grid.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) grid.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				if (row.getChildAt(c).hasOnClickListeners()) {
					n++;
				}
			}
		}
		return n;
	}

	private static View firstCell(CustomGridView grid) {
		// The first cell of the first row: the add cell while no picture is chosen, the first
		// picture afterwards.
		return ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
	}

	// ---- F8 ----

	@Test
	public void f8TheScannersResultReachesTheFindTab() {
		MainActivity main = findTab(WANG, WANG_PASSWORD);
		// After the tab switch the main content holds the Find fragment, which receives the scan
		// results below.
		FragmentFind find = (FragmentFind) main.getSupportFragmentManager().findFragmentById(R.id.main_content);

		CaptureActivity capture = (CaptureActivity) open(new Intent(main, CaptureActivity.class));
		// CaptureActivity starts the scanner's SCAN intent for a result as soon as it opens.
		Intent scan = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// A successful scan finishes the capture screen with RESULT_OK and the scanned text.
		shadowOf(capture).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ROOM-101"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture screen's result is handed to the fragment with SCAN_CODE, and the fragment
		// toasts the scanned text.
		find.onActivityResult(FragmentFind.SCAN_CODE, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("ROOM-101", ShadowToast.getTextOfLatestToast());

		// A cancelled scan passes RESULT_CANCELED on, and the fragment toasts that nothing was
		// scanned.
		CaptureActivity cancelled = (CaptureActivity) open(new Intent(main, CaptureActivity.class));
		Intent again = shadowOf(cancelled).getNextStartedActivityForResult().intent;
		shadowOf(cancelled).receiveResult(again, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		find.onActivityResult(FragmentFind.SCAN_CODE, shadowOf(cancelled).getResultCode(), null);
		assertEquals("没有扫描出结果", ShadowToast.getTextOfLatestToast());
	}
}
