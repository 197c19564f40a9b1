/*
 * Drives the app's one-to-one scheduling screens under Robolectric against a stub server, then
 * checks each outcome by posting the timetable's day query straight to that server. Before each
 * test, setUp deep-copies the server's lesson list and logs in through the login screen. The
 * @After method swaps that copy back under the server-data lock, so whatever a test stored or
 * changed is undone. Helpers fall into three groups. Openers start a job where the app starts it
 * (timetable long-press, home tabs, pending list) and capture the Intent it sends. View helpers
 * find buttons, rows and drop-downs by their text or by reflection. Store helpers write lesson
 * JSON directly into the server data and read it back over HTTP. Most UI steps sit inside waitFor
 * because the screens load their data asynchronously.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norratec.zxzmteacher.activity.AddCourseActivity;
import com.norratec.zxzmteacher.activity.ChangeCourseActivity;
import com.norratec.zxzmteacher.activity.DeleteCourseActivity;
import com.norratec.zxzmteacher.activity.EditCourseActivity;
import com.norratec.zxzmteacher.activity.FindTodayKCActivity;
import com.norratec.zxzmteacher.activity.HelpActivity;
import com.norratec.zxzmteacher.activity.KeBiaoActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.PendingActivity;
import com.norratec.zxzmteacher.activity.PendingChangeCourse;
import com.norratec.zxzmteacher.activity.PendingDeleteCourse;
import com.norratec.zxzmteacher.activity.PendingListActivity;
import com.norratec.zxzmteacher.activity.PostPoneActivity;
import com.norratec.zxzmteacher.activity.ResetCourseActivity;
import com.norratec.zxzmteacher.activity.TeacherCourseActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * One-to-one lessons: S2 month calendar, S3 today, S4 add a series, S6 change, S7 change a
 * pending lesson, S8 postpone, S9 leave, S10 delete, S11 the pending list, S12 attendance, S19
 * edit mode, S20 my courses. Each job starts where the program starts it (mostly the home
 * screen's timetable) and is checked by a later day query to the server. The lessons a test
 * stores or changes are put back afterwards, so the seed stays as the other tests expect it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	/** 王丽 (13800000001), organisations 1 (operatable, attendance) and 2 (neither). */
	private static final String TEACHER = "7c1e4a2b9d3f4e6a8b0c1d2e3f4a5b61";
	/** 李强, organisation 1. */
	private static final String LI_QIANG = "3f9b2d7e5a1c4b8e9d0f2a4c6e8b1d72";
	/** 陈思思: bought course 1 (小学数学（一对一）) from 王丽. */
	private static final String CHEN = "b2c3d4e5f6a7481930415b6c7d8e9f02";
	/** 刘小明: course 1 from 王丽. */
	private static final String LIU = "a1b2c3d4e5f6471829304a5b6c7d8e01";
	/** 吴昊: course 2 (小学英语（一对一）) from 李强. */
	private static final String WU = "f6a7b8c9d0e14c5d6e7f8091a2b3c4d6";
	/** 周子涵: course 4 in organisation 2 from 王丽. */
	private static final String ZHOU = "e5f6a7b8c9d04b4c5d6e7f8091a2b3c5";

	/**
	 * The shared stub server, fetched anew in every setUp; tests read and write its data object,
	 * which is also the lock for all changes to it.
	 */
	private StubServer server;
	/**
	 * Deep copies of the server's lessons taken before the test. Copies are needed because set and
	 * onLeave change stored JsonObjects in place, so plain references would carry those changes
	 * into the restore.
	 */
	private List<JsonObject> seedLessons;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		seedLessons = new ArrayList<JsonObject>();
		// Each lesson is copied one by one, so the restore puts back objects the test never
		// touched.
		for (JsonObject lesson : server.data().lessons()) {
			seedLessons.add(lesson.deepCopy());
		}
		// Logs in first so every screen started later runs under the seeded teacher's session.
		logIn();
		// Drops the login's toasts so getTextOfLatestToast only reports what the test itself
		// caused.
		ShadowToast.reset();
	}

	@After
	public void putLessonsBack() {
		// Same lock as storeLesson and set use, so the server never answers from a half-restored
		// list.
		synchronized (server.data()) {
			// The list object is kept and only its contents are swapped, so the server, which
			// holds this same list, sees the restore.
			server.data().lessons().clear();
			server.data().lessons().addAll(seedLessons);
		}
	}

	// ---- the jobs ----

	@Test
	public void monthCalendarMarksLessonDaysAndListsTheChosenDay() {
		// a day of this month, not today, without lessons yet (the seed's lie around today, 刘小明's too)
		LocalDate day = LocalDate.now().withDayOfMonth(1);
		// Walks forward from the 1st of the month past today and past any day the teacher already
		// has lessons on. That way the calendar mark and the day listing can only come from the
		// lesson stored below. For example, if the 1st is today, day becomes the 2nd and is
		// checked again.
		while (day.equals(LocalDate.now()) || rowsAt(TEACHER, day).size() > 0) {
			day = day.plusDays(1);
		}
		// A 60-minute lesson at 07:00, so the chosen day's listing must read 07:00-08:00.
		storeLesson(1, CHEN, 1, day.atTime(7, 0), 60, null, 1);
		MainActivity main = timetable();
		// The timetable's right title button opens the month calendar; started(main) takes the
		// Intent it sent.
		containing(main, R.id.titleRightButton_1).findViewById(R.id.titleRightButton_1).performClick();
		KeBiaoActivity kebiao = start(KeBiaoActivity.class, started(main));
		// The today button shows this month.
		kebiao.findViewById(R.id.titleImage).performClick();
		// Today's listing is ready once the seed's lesson of student LIU shows, since the seed has
		// one of those around today.
		waitFor(() -> text(kebiao).contains("刘小明"));
		// The header shows year and month without a leading zero on the month.
		assertTrue(text(kebiao), text(kebiao).contains(LocalDate.now().getYear() + "年" + LocalDate.now().getMonthValue() + "月"));

		ViewGroup grid = (ViewGroup) kebiao.findViewById(R.id.kebiao_gridview);
		// Index of the day's cell, assuming the grid shows the current month with Sunday in the
		// first column.
		int cell = cellOf(grid, day);
		// Without a layout pass the grid has no child views, so getChildAt(cell) would find
		// nothing.
		layOut(grid);
		// The cell's mark appears only after the month's lesson days have arrived, hence the wait.
		waitFor(() -> grid.getChildAt(cell).findViewById(R.id.adapter_calendar_mark).getVisibility() == View.VISIBLE);
		((android.widget.GridView) grid).performItemClick(grid.getChildAt(cell), cell, cell);
		// Tapping the cell replaces today's listing with the chosen day's: the stored lesson's
		// times appear and student LIU's lesson from today is gone.
		waitFor(() -> text(kebiao).contains("07:00-08:00") && !text(kebiao).contains("刘小明"));
		assertTrue(text(kebiao), text(kebiao).contains("小学数学（一对一）") && text(kebiao).contains("陈思思"));

		// The next-month arrow must move the header one month ahead; plusMonths also rolls the
		// year over after December.
		kebiao.findViewById(R.id.kebiao_next_month).performClick();
		LocalDate next = LocalDate.now().plusMonths(1);
		assertTrue(text(kebiao), text(kebiao).contains(next.getYear() + "年" + next.getMonthValue() + "月"));
	}

	@Test
	public void todaysLessonsListTheDayByMorningAfternoonAndEvening() {
		// A 07:00 lesson today puts a morning row ahead of the seed's 09:00 lesson.
		storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1);
		// Opens the home screen on the find tab, whose day-lessons entry starts the screen under
		// test.
		MainActivity main = home(R.id.main_tab_find);
		main.findViewById(R.id.find_day_kc).performClick();
		FindTodayKCActivity today = start(FindTodayKCActivity.class, started(main));
		LocalDate now = LocalDate.now();
		// the month's leading zero dropped, the day's kept
		assertTrue(text(today), text(today).contains(now.getYear() + "年\n" + String.format("%d月%02d日", now.getMonthValue(), now.getDayOfMonth())));
		// The list is read through its adapter, so rows below the visible area count too.
		ListView list = (ListView) today.findViewById(R.id.find_today_list);
		// Waits for the seed's evening group class, the last kind of row to appear, before reading
		// all rows.
		waitFor(() -> rows(list).contains("奥数提高班"));
		String rows = rows(list);
		// Both morning lessons must be listed, the stored 07:00 one and the seed's 09:00 one.
		assertTrue(rows, rows.contains("陈思思") && rows.contains("07:00") && rows.contains("刘小明") && rows.contains("09:00"));
		// Morning lessons, then the evening's; a period without lessons gets a placeholder row.
		assertTrue(rows, rows.indexOf("07:00") < rows.indexOf("09:00") && rows.indexOf("09:00") < rows.indexOf("奥数提高班")
				&& rows.contains("下午无课"));
	}

	@Test
	public void addALessonSeriesFromTheTimetable() {
		// Four weeks ahead at 07:00, so the series lies away from the lessons around today.
		LocalDateTime begin = LocalDate.now().plusDays(28).atTime(7, 0);
		AddCourseActivity add = openAddCourse();
		// Asks for two weekly lessons of course 1 in room 102.
		fillAddForm(add, begin, "2", "102教室");
		add.findViewById(R.id.tv_Confirm).performClick();
		waitFor(add::isFinishing);
		// The confirm reports how many lessons it stored, here the 2 requested.
		assertEquals("排课成功，共2节", ShadowToast.getTextOfLatestToast());
		// Each week's 07:00 row must hold the student and room. Its end is begin plus 90 minutes:
		// a 07:00 lesson must end at 08:30.
		for (int week = 0; week < 2; week++) {
			JsonObject row = rowAt(begin.toLocalDate().plusWeeks(week), "07:00");
			assertNotNull("week " + week, row);
			assertEquals("陈思思", row.get("studentName").getAsString());
			assertEquals("102教室", row.get("room").getAsString());
			assertEquals(seconds(begin.plusWeeks(week).plusMinutes(90)), row.get("timeEnd").getAsLong());
		}
		// No third week was stored, so the lesson count from the form was honoured.
		assertNull(rowAt(begin.toLocalDate().plusWeeks(2), "07:00"));
	}

	@Test
	public void addRefusesATeacherStudentOrRoomClashAndAnIncompleteForm() {
		LocalDateTime begin = LocalDate.now().plusDays(29).atTime(10, 0);
		// The teacher's own lesson at the same hour is what the first attempt must clash with.
		storeLesson(1, LIU, 1, begin, 60, null, 1);
		AddCourseActivity add = openAddCourse();
		// Confirming before anything is filled in is refused at once with a toast, before any
		// request.
		add.findViewById(R.id.tv_Confirm).performClick();
		assertEquals("请补全排课信息", ShadowToast.getTextOfLatestToast());
		fillAddForm(add, begin, "1", "102教室");
		add.findViewById(R.id.tv_Confirm).performClick();
		// Same teacher at the same time: the server answers with the teacher clash.
		waitFor(() -> "设置老师时间冲突".equals(ShadowToast.getTextOfLatestToast()));

		set(storeLesson(2, CHEN, 3, begin.plusDays(1), 60, null, 1), "teacherUuid", LI_QIANG);
		// A fresh add screen per attempt, because a refused screen stays open with its old form.
		AddCourseActivity second = openAddCourse();
		fillAddForm(second, begin.plusDays(1), "1", "102教室");
		second.findViewById(R.id.tv_Confirm).performClick();
		waitFor(() -> "设置学生时间冲突".equals(ShadowToast.getTextOfLatestToast()));

		// The room was free when it was picked, another teacher took it before the confirm.
		AddCourseActivity third = openAddCourse();
		// The form is filled while room 102 is still free on that day.
		fillAddForm(third, begin.plusDays(2), "1", "102教室");
		set(storeLesson(2, WU, 2, begin.plusDays(2), 60, null, 1), "teacherUuid", LI_QIANG);
		third.findViewById(R.id.tv_Confirm).performClick();
		waitFor(() -> "设置教室时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		// A refused add leaves the screen open.
		assertFalse(third.isFinishing());
		// The refusals stored nothing: the first day keeps student LIU's lesson and the other two
		// days stay empty.
		assertEquals("刘小明", rowAt(begin.toLocalDate(), "10:00").get("studentName").getAsString());
		// No row on the second day means the student clash stored nothing.
		assertNull(rowAt(begin.toLocalDate().plusDays(1), "10:00"));
		// No row on the third day means the room clash stored nothing.
		assertNull(rowAt(begin.toLocalDate().plusDays(2), "10:00"));
	}

	@Test
	public void addRefusesAnOrganisationPickedAfterAnotherThatBarsTeachers() {
		// This test only touches the organisation and course fields of a fresh add screen.
		AddCourseActivity add = openAddCourse();
		// Taps the organisation field again until its drop-down exists and lists organisation 1,
		// since the organisations arrive asynchronously.
		waitFor(() -> {
			add.findViewById(R.id.rl_OrgName).performClick();
			return ScheduleJobsTest.<PopupWindow>field(add, "mPw") != null
					&& popupTexts(popup(add, "mPw")).contains("启明教育（海淀校区）");
		});
		// Organisation 1 is picked first, so the next pick is a change of organisation.
		pick(add, "mPw", "启明教育（海淀校区）");
		add.findViewById(R.id.rl_OrgName).performClick();
		// Organisation 2 bars teachers from editing courses, so picking it only raises the toast.
		pick(add, "mPw", "博雅培训中心");
		assertEquals("博雅培训中心不允许老师编辑课程", ShadowToast.getTextOfLatestToast());
		// The course field asks for an organisation, so the refused pick cleared the first one
		// instead of keeping it.
		add.findViewById(R.id.rl_CourseName).performClick();
		assertEquals("请选择机构名称", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changeOneLessonToAnotherTimeTeacherAndRoom() {
		LocalDateTime begin = LocalDate.now().atTime(7, 0);
		// Three weekly 07:00 lessons from today; only the first is moved.
		List<JsonObject> series = storeSeries(begin, 3);
		// Long-pressing today's lesson and tapping its edit button opens the change screen for
		// that lesson.
		ChangeCourseActivity change = start(ChangeCourseActivity.class, fromLesson(R.id.bt_one_edit, "陈思思\n07:00"));
		// Single mode: only this lesson is changed, not the rest of its series.
		change.findViewById(R.id.iv_ChangeSingle).performClick();
		LocalDateTime to = LocalDate.now().plusDays(1).atTime(7, 30);
		// Tomorrow at 07:30, on the time picker's 5-minute grid.
		pickTime(change, R.id.tv_CourseTime, R.id.time_confirmBt, to);
		// Checking the teacher box lets a different teacher be chosen.
		change.findViewById(R.id.iv_TeacherCheck).performClick();
		change.findViewById(R.id.rl_Teacher).performClick();
		pick(change, "mListPopup", "李强");
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		pick(change, "mListPopup", "多媒体教室");
		// Confirm only builds a preview; tv_ListCommit below is what sends the change.
		change.findViewById(R.id.tv_Confirm).performClick();
		// The preview is ready when the time row is shown and the new teacher's name appears.
		waitFor(() -> change.findViewById(R.id.rl_CourseTime).getVisibility() == View.VISIBLE
				&& text(change).contains("李强"));
		change.findViewById(R.id.tv_ListCommit).performClick();
		waitFor(change::isFinishing);
		assertEquals("调课设置成功", ShadowToast.getTextOfLatestToast());

		// The same stored object, looked up by id, so the check does not depend on the day query.
		JsonObject moved = server.data().lesson(series.get(0).get("scheduleId").getAsInt());
		assertEquals(seconds(to), moved.get("timeBegin").getAsLong());
		assertEquals(LI_QIANG, moved.get("teacherUuid").getAsString());
		// Today's 07:00 slot of the seeded teacher is now empty.
		assertNull(rowAt(LocalDate.now(), "07:00"));
		// The moved lesson is queried under the new teacher, because the day query lists a
		// teacher's own lessons.
		JsonObject row = rowAt(LI_QIANG, to.toLocalDate(), "07:30");
		assertEquals("多媒体教室", row.get("room").getAsString());
		// Single mode left next week's lesson of the series where it was.
		assertNotNull("the rest of the series stays", rowAt(LocalDate.now().plusWeeks(1), "07:00"));
	}

	@Test
	public void changeTheRestOfASeriesAtOnce() {
		LocalDateTime begin = LocalDate.now().atTime(7, 0);
		storeSeries(begin, 3);
		ChangeCourseActivity change = start(ChangeCourseActivity.class, fromLesson(R.id.bt_one_edit, "陈思思\n07:00"));
		// All mode changes this lesson and every later one of its series.
		change.findViewById(R.id.iv_ChangeAll).performClick();
		// Same day at 12:00; each lesson of the series keeps its own week and takes the new hour.
		LocalDateTime to = begin.withHour(12);
		pickTime(change, R.id.tv_CourseTime, R.id.time_confirmBt, to);
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		pick(change, "mListPopup", "101教室");
		change.findViewById(R.id.tv_Confirm).performClick();
		// The preview lists one row per lesson that will change, three here.
		waitFor(() -> ((ListView) change.findViewById(R.id.ml_ListCourseTime)).getAdapter() != null
				&& ((ListView) change.findViewById(R.id.ml_ListCourseTime)).getAdapter().getCount() == 3);
		change.findViewById(R.id.tv_ListCommit).performClick();
		waitFor(change::isFinishing);
		// Each of the three weeks must have moved from 07:00 to 12:00 and into room 101.
		for (int week = 0; week < 3; week++) {
			assertNull(rowAt(LocalDate.now().plusWeeks(week), "07:00"));
			assertEquals("101教室", rowAt(LocalDate.now().plusWeeks(week), "12:00").get("room").getAsString());
		}
	}

	@Test
	public void changeRefusesARoomClashAndAMissingRoom() {
		LocalDateTime begin = LocalDate.now().atTime(7, 0);
		storeSeries(begin, 1);
		// Another teacher's lesson tomorrow at 12:00 in room 1, the slot the change below asks
		// for.
		JsonObject other = storeLesson(2, WU, 1, begin.plusDays(1).withHour(12), 60, null, 1);
		set(other, "teacherUuid", LI_QIANG);
		ChangeCourseActivity change = start(ChangeCourseActivity.class, fromLesson(R.id.bt_one_edit, "陈思思\n07:00"));
		change.findViewById(R.id.iv_ChangeSingle).performClick();
		// The new time is set but no room is picked yet.
		pickTime(change, R.id.tv_CourseTime, R.id.time_confirmBt, begin.plusDays(1).withHour(12));
		change.findViewById(R.id.tv_Confirm).performClick();
		// Without a room, confirm refuses locally with a toast.
		assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		pick(change, "mListPopup", "101教室");
		change.findViewById(R.id.tv_Confirm).performClick();
		// With a room picked, the preview opens; the clash only shows on commit.
		waitFor(() -> change.findViewById(R.id.rl_CourseTime).getVisibility() == View.VISIBLE);
		change.findViewById(R.id.tv_ListCommit).performClick();
		// The server refuses the commit because room 101 is taken at that time.
		waitFor(() -> "设置教室时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		// The refused change left today's lesson in place.
		assertNotNull(rowAt(LocalDate.now(), "07:00"));
	}

	@Test
	public void changeALessonTheOrganisationMustHold() {
		// Sign 2 marks a lesson the organisation holds; long-press editing then opens
		// PendingChangeCourse instead of ChangeCourseActivity.
		JsonObject lesson = storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 90, null, 2);
		PendingChangeCourse change = start(PendingChangeCourse.class, fromLesson(R.id.bt_one_edit, "陈思思\n07:00"));
		// The screen opens with the lesson's start time, beginning with today's yyyy-MM-dd.
		assertTrue(((TextView) change.findViewById(R.id.tv_StartTime)).getText().toString().startsWith(LocalDate.now() + " "));
		LocalDateTime to = LocalDate.now().plusDays(2).atTime(7, 0);
		pickTime(change, R.id.tv_CourseTime, R.id.time_confirmBt, to);
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		// This screen keeps its room drop-down in a field of a different name, hence
		// "mPopupWindowList".
		pick(change, "mPopupWindowList", "101教室");
		change.findViewById(R.id.tv_Confirm).performClick();
		waitFor(change::isFinishing);
		assertEquals("调课成功", ShadowToast.getTextOfLatestToast());
		JsonObject row = rowAt(to.toLocalDate(), "07:00");
		// The row at the new time is the same lesson, kept under its id rather than copied.
		assertEquals(lesson.get("scheduleId").getAsInt(), row.get("scheduleId").getAsInt());
		// The 90-minute length is kept: a 07:00 start must end at 08:30.
		assertEquals(seconds(to.plusMinutes(90)), row.get("timeEnd").getAsLong());
		assertEquals("101教室", row.get("room").getAsString());
	}

	@Test
	public void postponeTheRestOfASeriesByWeeks() {
		// Two weekly 07:00 lessons from today.
		storeSeries(LocalDate.now().atTime(7, 0), 2);
		// The panel's postpone button starts the postpone screen for today's lesson.
		PostPoneActivity postpone = start(PostPoneActivity.class, fromLesson(R.id.bt_one_shy, "陈思思\n07:00"));
		postpone.findViewById(R.id.tv_PostPone).performClick();
		// Postponing with zero weeks is refused locally.
		assertEquals("请选择顺延的周数", ShadowToast.getTextOfLatestToast());
		// Each tap adds one week; two taps give a postponement of two weeks.
		postpone.findViewById(R.id.iv_CourseAdd).performClick();
		postpone.findViewById(R.id.iv_CourseAdd).performClick();
		postpone.findViewById(R.id.tv_PostPone).performClick();
		waitFor(postpone::isFinishing);
		// Both lessons of the series moved: week 0 goes to week 2 and week 1 to week 3, which the
		// four checks below trace.
		assertEquals("顺延成功，共2节", ShadowToast.getTextOfLatestToast());
		assertNull(rowAt(LocalDate.now(), "07:00"));
		assertNull(rowAt(LocalDate.now().plusWeeks(1), "07:00"));
		assertNotNull(rowAt(LocalDate.now().plusWeeks(2), "07:00"));
		assertNotNull(rowAt(LocalDate.now().plusWeeks(3), "07:00"));
	}

	@Test
	public void postponeRefusesAStudentClash() {
		storeSeries(LocalDate.now().atTime(7, 0), 1);
		// Student CHEN with another teacher next week at 07:30, overlapping the 07:00-08:30 lesson
		// once it is postponed one week.
		JsonObject other = storeLesson(2, CHEN, 0, LocalDate.now().plusWeeks(1).atTime(7, 30), 60, null, 1);
		set(other, "teacherUuid", LI_QIANG);
		PostPoneActivity postpone = start(PostPoneActivity.class, fromLesson(R.id.bt_one_shy, "陈思思\n07:00"));
		// One week only, so the postponed lesson lands on the clash.
		postpone.findViewById(R.id.iv_CourseAdd).performClick();
		postpone.findViewById(R.id.tv_PostPone).performClick();
		waitFor(() -> "设置学生时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal left today's lesson untouched.
		assertNotNull(rowAt(LocalDate.now(), "07:00"));
	}

	@Test
	public void leaveMarksTheLessonPending() {
		JsonObject lesson = storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1);
		// The panel's leave button starts the leave screen for today's lesson.
		PendingActivity leave = start(PendingActivity.class, fromLesson(R.id.bt_one_qingj, "陈思思\n07:00"));
		((EditText) leave.findViewById(R.id.et_Remarks)).setText("发烧");
		leave.findViewById(R.id.tv_CoursePending).performClick();
		waitFor(leave::isFinishing);
		assertEquals("已设为待处理", ShadowToast.getTextOfLatestToast());
		JsonObject row = rowAt(LocalDate.now(), "07:00");
		// Leave sets the lesson's leave type and content and marks it unhandled, isHandle 0.
		assertEquals("请假", row.get("leaveType").getAsString());
		assertEquals("发烧", row.get("content").getAsString());
		assertEquals(0, row.get("isHandle").getAsInt());

		// Clears the first success toast so the wait below can only match the second answer.
		ShadowToast.reset();
		// Builds the Intent the timetable would send for the same lesson, which is already on
		// leave.
		Intent again = new Intent().putExtra("changecourse", courseOf(lesson));
		PendingActivity second = start(PendingActivity.class, again);
		second.findViewById(R.id.tv_CoursePending).performClick();
		// A second leave on a lesson already pending is refused by the server.
		waitFor(() -> "待处理失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void deleteOneLessonOrTheWholeSeries() {
		storeSeries(LocalDate.now().atTime(7, 0), 3);
		DeleteCourseActivity delete = start(DeleteCourseActivity.class, fromLesson(R.id.bt_one_del, "陈思思\n07:00"));
		// Delete this: only today's lesson of the three-lesson series goes.
		delete.findViewById(R.id.tv_DeleteThis).performClick();
		delete.findViewById(R.id.tv_Delete).performClick();
		waitFor(delete::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Today's slot is empty while next week's lesson of the series stays.
		assertNull(rowAt(LocalDate.now(), "07:00"));
		assertNotNull(rowAt(LocalDate.now().plusWeeks(1), "07:00"));

		// The series' next lesson is passed on from the server's current copy, so its fields are
		// as stored now.
		JsonObject next = rowAt(LocalDate.now().plusWeeks(1), "07:00");
		DeleteCourseActivity all = start(DeleteCourseActivity.class,
				new Intent().putExtra("changecourse", courseOf(server.data().lesson(next.get("scheduleId").getAsInt()))));
		all.findViewById(R.id.tv_DeleteAll).performClick();
		all.findViewById(R.id.tv_Delete).performClick();
		waitFor(all::isFinishing);
		// Delete all from next week removes that lesson and the one after, 2 lessons, as the toast
		// counts.
		assertEquals("删除成功，共2节", ShadowToast.getTextOfLatestToast());
		assertNull(rowAt(LocalDate.now().plusWeeks(1), "07:00"));
		assertNull(rowAt(LocalDate.now().plusWeeks(2), "07:00"));

		// A lesson whose attendance was taken stays.
		JsonObject taken = storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1);
		set(taken, "timeSigned", seconds(LocalDate.now().atTime(7, 0)));
		DeleteCourseActivity refused = start(DeleteCourseActivity.class, new Intent().putExtra("changecourse", courseOf(taken)));
		refused.findViewById(R.id.tv_DeleteThis).performClick();
		refused.findViewById(R.id.tv_Delete).performClick();
		waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
		// The attended lesson is still there.
		assertNotNull(rowAt(LocalDate.now(), "07:00"));
	}

	@Test
	public void pendingListRestoresALesson() {
		// Today's 07:00 lesson, put on leave directly in the store instead of through the leave
		// screen.
		JsonObject lesson = storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1);
		onLeave(lesson);
		PendingListActivity list = openPendingList();
		// Tapping the lesson's row in the pending list and then the restore button yields the
		// restore screen's Intent.
		ResetCourseActivity reset = start(ResetCourseActivity.class, pendingAction(list, "陈思思", R.id.bt_ResetCourse));
		// The restore screen shows the lesson's date, which includes the year.
		assertTrue(text(reset), text(reset).contains(LocalDate.now().getYear() + "年"));
		reset.findViewById(R.id.tv_Reset).performClick();
		waitFor(reset::isFinishing);
		assertEquals("还原成功", ShadowToast.getTextOfLatestToast());
		// Restoring clears the leave type, so the lesson is a normal lesson again.
		assertEquals("", rowAt(LocalDate.now(), "07:00").get("leaveType").getAsString());
		// The pending list has no pages left, since this was its only lesson.
		assertEquals(0, pending().get("pages").getAsInt());
	}

	@Test
	public void pendingListChangesPostponesAndDeletes() {
		// Three lessons on leave: today's, the first of a two-lesson series starting tomorrow, and
		// one on the day after.
		JsonObject first = onLeave(storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1));
		List<JsonObject> series = storeSeries(LocalDate.now().plusDays(1).atTime(7, 0), 2);
		onLeave(series.get(0));
		JsonObject third = onLeave(storeLesson(1, CHEN, 2, LocalDate.now().plusDays(2).atTime(7, 0), 60, null, 1));
		PendingListActivity list = openPendingList();
		// The list shows one row per pending lesson.
		assertEquals(3, recycler(list).getAdapter().getItemCount());

		// The today row is found by its "MM-dd" text, see pendingAction.
		PendingChangeCourse change = start(PendingChangeCourse.class, pendingAction(list, LocalDate.now(), R.id.bt_ChangeCourse));
		LocalDateTime to = LocalDate.now().plusDays(3).atTime(8, 0);
		// Moves it to three days ahead at 08:00; no room is picked here.
		pickTime(change, R.id.tv_CourseTime, R.id.time_confirmBt, to);
		change.findViewById(R.id.tv_Confirm).performClick();
		waitFor(change::isFinishing);
		JsonObject moved = rowAt(to.toLocalDate(), "08:00");
		assertEquals(first.get("scheduleId").getAsInt(), moved.get("scheduleId").getAsInt());
		// A pending lesson changed from the list is marked handled, isHandle 1.
		assertEquals(1, moved.get("isHandle").getAsInt());

		// Postpones the series lesson starting tomorrow, picked by its date.
		PostPoneActivity postpone = start(PostPoneActivity.class, pendingAction(list, LocalDate.now().plusDays(1), R.id.bt_PostponeCourse));
		// The postpone screen shows that lesson's date as yyyy-MM-dd.
		assertTrue(text(postpone), text(postpone).contains(LocalDate.now().plusDays(1).toString()));
		postpone.findViewById(R.id.iv_CourseAdd).performClick();
		postpone.findViewById(R.id.tv_PostPone).performClick();
		waitFor(postpone::isFinishing);
		// One week's postponement moves tomorrow's lesson to day 8 and the series' second lesson
		// from day 8 to day 15, so both rows must exist.
		assertNotNull(rowAt(LocalDate.now().plusDays(8), "07:00"));
		assertNotNull(rowAt(LocalDate.now().plusDays(15), "07:00"));

		// Deletes the third pending lesson, picked by the date two days ahead.
		PendingDeleteCourse delete = start(PendingDeleteCourse.class, pendingAction(list, LocalDate.now().plusDays(2), R.id.bt_DeleteCourse));
		delete.findViewById(R.id.tv_Delete).performClick();
		waitFor(delete::isFinishing);
		// The server no longer holds the deleted lesson's id.
		assertNull(server.data().lesson(third.get("scheduleId").getAsInt()));
		// All three were handled, so the pending list is empty.
		assertEquals(0, pending().get("list").getAsJsonArray().size());
	}

	@Test
	public void restoreRefusesWhenTheTimeWasGivenAway() {
		JsonObject lesson = onLeave(storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1));
		// Student LIU now takes the 07:00 slot that the lesson on leave had.
		storeLesson(1, LIU, 1, LocalDate.now().atTime(7, 0), 60, null, 1);
		// Builds the Intent the pending list sends, with times in milliseconds; see pendingCourse.
		ResetCourseActivity reset = start(ResetCourseActivity.class, new Intent().putExtra("changecourse", pendingCourse(lesson)));
		reset.findViewById(R.id.tv_Reset).performClick();
		// Restoring would double-book the teacher, so the server refuses.
		waitFor(() -> "设置老师时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		// The refused lesson is still on leave.
		assertEquals("请假", server.data().lesson(lesson.get("scheduleId").getAsInt()).get("leaveType").getAsString());
	}

	@Test
	public void attendanceFromTheTimetableWithinTheWindow() {
		// Whole seconds, matching the server's epoch-second times.
		LocalDateTime now = LocalDateTime.now().withNano(0);
		// Ten seconds ahead, so the lesson is within the attendance window that opens half an hour
		// before the start.
		LocalDateTime begin = now.plusSeconds(10);
		JsonObject lesson = storeLesson(1, CHEN, 2, begin, 60, null, 1);
		MainActivity main = timetable();
		// The lesson's button text is the student name, a line break, then HH:mm.
		View page = lessonPage(main, "陈思思\n" + hhmm(begin));
		lessonButton(page, "陈思思\n" + hhmm(begin)).performLongClick();
		// Cleared so the wait below only sees the attendance dialog.
		ShadowDialog.reset();
		waitFor(() -> {
			// The attendance button is tapped again until a dialog appears, since it only acts
			// after the panel's data has loaded.
			page.findViewById(R.id.bt_one_kaoq).performClick();
			return ShadowDialog.getLatestDialog() != null;
		});
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("陈思思"));
		// Marks the student absent before confirming.
		dialog.findViewById(R.id.check_dialog_absentLL).performClick();
		dialog.findViewById(R.id.check_dialog_confirmBt).performClick();
		// The dialog closing, or being replaced, marks the end of the attendance request.
		waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
		JsonObject row = rowAt(begin.toLocalDate(), hhmm(begin));
		// The sign-in time was set during the test.
		assertTrue(row.get("timeSigned").getAsLong() >= seconds(now));
		// The server thread writes this same stored object, so it is read under the server's lock.
		synchronized (server.data()) {
			// Absent was recorded as attendance type 1.
			assertEquals(1, lesson.get("attendanceType").getAsInt());
		}
	}

	@Test
	public void attendanceIsRefusedOutsideTheWindowAndWithoutThePermission() {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		// One hour ahead is outside the window, which opens half an hour before the start.
		storeLesson(1, CHEN, 2, now.plusHours(1), 60, null, 1);
		// Started an hour ago and lasted 30 minutes, so it has already ended.
		storeLesson(1, CHEN, 2, now.minusHours(1), 30, null, 1);
		// Student ZHOU's lesson today at 07:00, moved to organisation 2 with attendance switched
		// off.
		JsonObject other = storeLesson(4, ZHOU, 4, LocalDate.now().atTime(7, 0), 60, null, 1);
		set(other, "orgId", 2);
		set(other, "attendance", false);
		MainActivity main = timetable();
		// Pages the timetable to the week of that date, which can be a different week near
		// midnight or a week's end.
		AppTestSupport.turnTo(main, now.plusHours(1).toLocalDate());
		// Attendance for the lesson an hour ahead is refused as too early.
		assertEquals("未到考勤时间不能进行考勤（上课时间前半小时可以考勤）", attendanceRefusal(main, "陈思思\n" + hhmm(now.plusHours(1))));
		AppTestSupport.turnTo(main, now.minusHours(1).toLocalDate());
		// Attendance for the finished lesson is refused as too late.
		assertEquals("考勤时间已过，不能进行考勤", attendanceRefusal(main, "陈思思\n" + hhmm(now.minusHours(1))));

		AppTestSupport.turnTo(main, LocalDate.now());
		View page = lessonPage(main, "周子涵\n07:00");
		lessonButton(page, "周子涵\n07:00").performLongClick();
		page.findViewById(R.id.bt_one_kaoq).performClick();
		// Without the organisation's attendance permission, the refusal is a toast, not a dialog.
		assertEquals("请开通考勤权限", ShadowToast.getTextOfLatestToast());
		// The refused lesson keeps sign-in time 0.
		assertEquals(0, rowAt(LocalDate.now(), "07:00").get("timeSigned").getAsLong());
	}

	@Test
	public void editModeActsOnTheChosenLesson() {
		JsonObject lesson = storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1);
		// Student ZHOU's lesson in organisation 2, which may not be operated on by the teacher.
		JsonObject other = storeLesson(4, ZHOU, 4, LocalDate.now().atTime(8, 0), 60, null, 1);
		set(other, "orgId", 2);
		set(other, "operatable", false);
		MainActivity main = timetable();
		// The pencil on this week's timetable page opens edit mode.
		containing(main, R.id.iv_editCourse_1).findViewById(R.id.iv_editCourse_1).performClick();
		EditCourseActivity edit = start(EditCourseActivity.class, started(main));
		// Edit mode has loaded its week once the stored 07:00 lesson's button appears.
		waitFor(() -> lessonButtonOrNull(edit.getWindow().getDecorView(), "陈思思\n07:00") != null);
		edit.findViewById(R.id.iv_Help).performClick();
		// The help button starts the help screen, which describes the pending list.
		HelpActivity help = start(HelpActivity.class, shadowOf(edit).getNextStartedActivity());
		assertTrue(text(help), text(help).contains("待处理列表"));
		edit.findViewById(R.id.title_right_add).performClick();
		// The title's right button goes to the pending list.
		assertEquals(PendingListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

		// Tapping the organisation-2 lesson is refused and selects nothing.
		lessonButton(edit.getWindow().getDecorView(), "周子涵\n08:00").performClick();
		assertEquals("博雅培训中心不允许老师编辑课程", ShadowToast.getTextOfLatestToast());
		// mIsClick is read by reflection to see whether a lesson is selected.
		assertFalse(ScheduleJobsTest.<Boolean>field(edit, "mIsClick"));

		// The seed's group class at 19:00 is labelled with the class name, not a student.
		Button group = lessonButton(edit.getWindow().getDecorView(), "奥数提高班\n19:00");
		group.performClick();
		// Selecting a group class labels the action button "编辑" rather than "调课".
		waitFor(() -> "编辑".equals(((TextView) edit.findViewById(R.id.tv_ChangeCourse)).getText().toString()));
		assertTrue(ScheduleJobsTest.<Boolean>field(edit, "mIsClick"));
		// A second tap on the same lesson deselects it.
		group.performClick();
		waitFor(() -> !ScheduleJobsTest.<Boolean>field(edit, "mIsClick"));

		lessonButton(edit.getWindow().getDecorView(), "陈思思\n07:00").performClick();
		// A one-to-one lesson labels the same button "调课".
		assertEquals("调课", ((TextView) edit.findViewById(R.id.tv_ChangeCourse)).getText().toString());
		// The delete action sends the selected lesson as the "changecourse" extra.
		edit.findViewById(R.id.ll_deleteCourse).performClick();
		Intent intent = shadowOf(edit).getNextStartedActivity();
		// The Intent carries the chosen lesson, matched by schedule id.
		assertEquals(lesson.get("scheduleId").getAsInt(),
				((com.norratec.zxzmteacher.entity.Course) intent.getSerializableExtra("changecourse")).getScheduleId());
		DeleteCourseActivity delete = start(DeleteCourseActivity.class, intent);
		delete.findViewById(R.id.tv_DeleteThis).performClick();
		delete.findViewById(R.id.tv_Delete).performClick();
		waitFor(delete::isFinishing);
		assertNull(rowAt(LocalDate.now(), "07:00"));
	}

	@Test
	public void myCoursesCountTheMonthsLessonsPerOrganisation() {
		set(storeLesson(1, CHEN, 2, LocalDate.now().atTime(7, 0), 60, null, 1), "timeSigned", seconds(LocalDateTime.now()));
		// The my tab's courses entry starts the screen under test.
		MainActivity main = home(R.id.main_tab_my);
		main.findViewById(R.id.ll_my_course).performClick();
		TeacherCourseActivity courses = start(TeacherCourseActivity.class, started(main));
		// The courses have loaded once course 1's name appears.
		waitFor(() -> text(courses).contains("小学数学（一对一）"));
		String screen = text(courses);
		// Both organisations are listed, together with the one-to-one and one-to-many kinds of
		// course.
		assertTrue(screen, screen.contains("启明教育（海淀校区）") && screen.contains("博雅培训中心") && screen.contains("一对一")
				&& screen.contains("奥数提高班") && screen.contains("一对多"));
		// Counts from the store, for the teacher in organisation 1, this month's lessons and how
		// many of them have a sign-in time.
		int signed = 0;
		int month = 0;
		for (JsonObject l : server.data().lessons()) {
			// Lesson times are epoch seconds, turned into a local day in the system zone as the
			// app shows them.
			LocalDate day = java.time.Instant.ofEpochSecond(l.get("timeBegin").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
			if (TEACHER.equals(l.get("teacherUuid").getAsString()) && l.get("orgId").getAsInt() == 1
					&& day.getMonth() == LocalDate.now().getMonth() && day.getYear() == LocalDate.now().getYear()) {
				month++;
				signed += l.get("timeSigned").getAsLong() > 0 ? 1 : 0;
			}
		}
		// The screen's count line, as dumped by AppTestSupport, must show the signed count.
		assertTrue(screen, screen.contains("本月已上\n  [text] " + signed + "节"));
		// Guards against a vacuous check: this month has lessons at all.
		assertTrue(month > 0);

		// The left arrow goes back one month, shown as a two-digit month.
		courses.findViewById(R.id.teacher_course_left).performClick();
		LocalDate last = LocalDate.now().minusMonths(1);
		assertEquals(String.format("%02d", last.getMonthValue()),
				((TextView) courses.findViewById(R.id.teacher_course_month)).getText().toString());
		int lastSigned = 0;
		for (JsonObject l : server.data().lessons()) {
			LocalDate day = java.time.Instant.ofEpochSecond(l.get("timeBegin").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate();
			if (TEACHER.equals(l.get("teacherUuid").getAsString()) && l.get("orgId").getAsInt() == 1
					&& day.getMonth() == last.getMonth() && day.getYear() == last.getYear()) {
				lastSigned += l.get("timeSigned").getAsLong() > 0 ? 1 : 0;
			}
		}
		// Copied into a final local so the lambda below can use it.
		int expected = lastSigned;
		// The previous month's count arrives asynchronously, hence the wait.
		waitFor(() -> text(courses).contains("本月已上\n  [text] " + expected + "节"));
	}

	// ---- where the jobs start ----

	private static void logIn() {
		// The seeded teacher's phone number and password log in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Login is done when the login screen starts its next screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// A successful login leads to the home screen.
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** The home screen on one tab. */
	private static MainActivity home(int tab) {
		// A fresh home screen per call; the tab id picks which tab is tapped.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		main.findViewById(tab).performClick();
		waitFor(() -> true);
		// Drops whatever the tabs started, so started(main) later returns the Intent the job
		// sends.
		forgetStarted(main);
		return main;
	}

	/** The home screen's timetable, once this week's lessons are shown. */
	private static MainActivity timetable() {
		MainActivity main = home(R.id.main_tab_course);
		// The seed's group class at 19:00 shows on this week's page, so its button marks the week
		// as loaded.
		waitFor(() -> lessonButtonOrNull(main.getWindow().getDecorView(), "奥数提高班\n19:00") != null);
		return main;
	}

	/** Long-presses the lesson on the timetable and taps a button of its panel: the Intent it sends. */
	private static Intent fromLesson(int panelButton, String lesson) {
		MainActivity main = timetable();
		// The page holding the lesson carries the panel whose buttons act on it.
		View page = lessonPage(main, lesson);
		// Long-pressing the lesson opens its panel of actions.
		lessonButton(page, lesson).performLongClick();
		// Forgets earlier starts so the peek below only sees the panel's Intent.
		forgetStarted(main);
		// The panel acts once the organisations (their rights) have been loaded.
		waitFor(() -> {
			page.findViewById(panelButton).performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity takes the Intent the peek found.
		return shadowOf(main).getNextStartedActivity();
	}

	/** Long-presses the lesson and taps 考勤: the message of the dialog that refuses. */
	private static String attendanceRefusal(MainActivity main, String lesson) {
		// The lesson's page is found first, since several week pages each have their own panel.
		View page = lessonPage(main, lesson);
		lessonButton(page, lesson).performLongClick();
		// Cleared so the wait cannot match an older dialog.
		ShadowAlertDialog.reset();
		waitFor(() -> {
			page.findViewById(R.id.bt_one_kaoq).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		});
		// Null if the refusal came without an alert dialog.
		return dialogMessage();
	}

	private static AddCourseActivity openAddCourse() {
		MainActivity main = timetable();
		// This week's page, which holds the empty timetable frame.
		View page = containing(main, R.id.frameContent);
		// A long press on an empty part of the timetable shows the add overlay.
		page.findViewById(R.id.frameContent).performLongClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_frog).getVisibility());
		// The overlay's one-to-one button starts the add screen.
		page.findViewById(R.id.add_courseOneBt).performClick();
		AddCourseActivity add = start(AddCourseActivity.class, started(main));
		return add;
	}

	/** Organisation 1, student 陈思思, her course, begin, every week, lessons, the room (null: none picked). */
	private static void fillAddForm(AddCourseActivity add, LocalDateTime begin, String lessons, String room) {
		// popup asserts while the drop-down field is still null, so an AssertionError just means
		// try again.
		waitFor(() -> {
			try {
				add.findViewById(R.id.rl_OrgName).performClick();
				return popupTexts(popup(add, "mPw")).contains("启明教育（海淀校区）");
			} catch (AssertionError e) {
				return false;
			}
		});
		// Picking the organisation makes the screen fetch that organisation's students.
		pick(add, "mPw", "启明教育（海淀校区）");
		// The student field takes input once the organisation's students have arrived.
		waitFor(() -> add.findViewById(R.id.stuName_Et).isFocusable());
		((EditText) add.findViewById(R.id.stuName_Et)).setText("陈");
		ListView students = (ListView) add.findViewById(R.id.add_stuLv);
		assertEquals(View.VISIBLE, students.getVisibility());
		// Takes the list's first match; getView builds the row fresh for the click.
		students.performItemClick(students.getAdapter().getView(0, null, students), 0, 0);
		// The picked student fills the field.
		assertEquals("陈思思", ((EditText) add.findViewById(R.id.stuName_Et)).getText().toString());
		add.findViewById(R.id.rl_CourseName).performClick();
		// Course names load after the student is picked, hence the wait.
		waitFor(() -> popupTexts(popup(add, "mPw")).contains("小学数学（一对一）"));
		pick(add, "mPw", "小学数学（一对一）");
		pickTime(add, R.id.tv_ClassTime, R.id.time_confirmBt, begin);
		// Weekly repetition; the lesson count typed next sets how many weeks.
		add.findViewById(R.id.tv_EveryWeek).performClick();
		((EditText) add.findViewById(R.id.et_RowLesson)).setText(lessons);
		// The old drop-down is kept so the wait can tell when the room list replaced it.
		ListView before = popup(add, "mPw");
		add.findViewById(R.id.rl_Classroom).performClick();
		waitFor(() -> popup(add, "mPw") != before);
		// A null room leaves the room list open and nothing picked.
		if (room != null) {
			pick(add, "mPw", room);
		}
	}

	private static PendingListActivity openPendingList() {
		MainActivity main = timetable();
		// This week's page holds the pending-list entry.
		containing(main, R.id.linear_pending).findViewById(R.id.linear_pending).performClick();
		PendingListActivity list = start(PendingListActivity.class, started(main));
		// The list is shown once its rows have arrived.
		waitFor(() -> list.findViewById(R.id.ptl_RecyclerView).getVisibility() == View.VISIBLE);
		return list;
	}

	/** Taps the pending lesson whose row shows the text, then a button of the popup: the Intent. */
	private static Intent pendingAction(PendingListActivity list, Object rowText, int button) {
		// A date is matched by its "MM-dd" part: substring(5) drops "yyyy-" from the ISO date. Any
		// other key is matched as its text.
		String wanted = rowText instanceof LocalDate ? ((LocalDate) rowText).toString().substring(5) : rowText.toString();
		android.support.v7.widget.RecyclerView rv = recycler(list);
		// Rows exist as child views only after a layout pass.
		layOut(rv);
		for (int i = 0; i < rv.getChildCount(); i++) {
			View row = rv.getChildAt(i);
			if (texts(row).contains(wanted)) {
				row.performClick();
				// Tapping a row opens the list's action popup, kept in the field pop.
				PopupWindow pop = field(list, "pop");
				assertTrue(pop.isShowing());
				pop.getContentView().findViewById(button).performClick();
				// The popup button's Intent, or null if it started nothing.
				return shadowOf(list).getNextStartedActivity();
			}
		}
		// No laid-out row showed the text; the message lists what the list did show.
		throw new AssertionError("no pending row with " + wanted + " in " + texts(rv));
	}

	// ---- views ----

	private static android.support.v7.widget.RecyclerView recycler(Activity activity) {
		List<View> found = new ArrayList<View>();
		find(activity.getWindow().getDecorView(), android.support.v7.widget.RecyclerView.class, found);
		// The first RecyclerView met in a depth-first walk from the window's root.
		return (android.support.v7.widget.RecyclerView) found.get(0);
	}

	private static void find(View view, Class<?> type, List<View> out) {
		// Depth-first, parent before children, so the outermost match comes first.
		if (type.isInstance(view)) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}

	/** Measures and lays the view out on a phone-sized screen, so a list has its rows. */
	private static void layOut(View view) {
		// 1080 pixels wide exactly and up to 4000 tall, enough for a month grid or a short list.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 1080, view.getMeasuredHeight());
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertNotNull("nothing was started", intent);
		// Intents built by the test carry only extras, so the screen's class is filled in.
		if (intent.getComponent() == null) {
			intent.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), type.getName());
		}
		// Checks that the app started the screen the test expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Drops the screens started so far (the home screen's tabs start none the jobs look for). */
	private static void forgetStarted(Activity activity) {
		// getNextStartedActivity removes one Intent per call, so the loop empties the queue.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// dropped
		}
	}

	private static Intent started(Activity activity) {
		// Waits for the next start, then takes it out of the queue.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity) {
		// The screen's texts as AppTestSupport.dump writes them.
		return AppTestSupport.dump(activity);
	}

	/** The texts of all rows of a list (also those not laid out), one a line. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds each row anew, so rows off screen are included.
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** The texts of a view and its children, one a line. */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		// Each TextView, Buttons and EditTexts included, gives its text followed by a line break.
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	private static Button lessonButtonOrNull(View root, String text) {
		// A lesson button's text is the exact string, such as the name, a line break and HH:mm.
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Depth-first; the first matching button wins.
				Button found = lessonButtonOrNull(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button lessonButton(View root, String text) {
		// Waits for the button to appear and then looks it up again to return it.
		waitFor(() -> lessonButtonOrNull(root, text) != null);
		return lessonButtonOrNull(root, text);
	}

	/** The timetable page (a week) that shows the lesson. */
	private static View lessonPage(MainActivity main, String lesson) {
		View view = lessonButton(main.getWindow().getDecorView(), lesson);
		// Climbs from the lesson's button to the first ancestor whose subtree has the panel view
		// rl_courseEdit, which is the week's page.
		while (view.findViewById(R.id.rl_courseEdit) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The timetable page (this week) holding the view with this id. */
	private static View containing(MainActivity main, int id) {
		// The seed's 19:00 group class marks this week's page.
		View page = lessonPage(main, "奥数提高班\n19:00");
		assertNotNull(page.findViewById(id));
		return page;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			// Reads the field declared on the object's own class, skipping access checks.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}

	/** The list of the drop-down the screen keeps in that field. */
	private static ListView popup(Activity activity, String popupField) {
		// The screen keeps its open drop-down in this field.
		PopupWindow pw = field(activity, popupField);
		assertNotNull("no drop-down open", pw);
		// Every drop-down here uses a list with the id lv_Popup.
		return (ListView) pw.getContentView().findViewById(R.id.lv_Popup);
	}

	private static List<String> popupTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's label is read from a freshly built row view.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_PopupItem)).getText().toString());
		}
		return texts;
	}

	/** Taps the row of the open drop-down that shows the text. */
	private static void pick(Activity activity, String popupField, String text) {
		// Waits until the drop-down is open and lists the text, since its items can still be
		// loading.
		waitFor(() -> ScheduleJobsTest.<PopupWindow>field(activity, popupField) != null
				&& popupTexts(popup(activity, popupField)).contains(text));
		ListView list = popup(activity, popupField);
		// The first row with that text is tapped.
		int i = popupTexts(list).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Opens the date and time pickers from the field, sets them and confirms. */
	private static void pickTime(Activity activity, int field, int confirm, LocalDateTime at) {
		activity.findViewById(field).performClick();
		// Tapping the field shows the date and time picker panel.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.date_selectLL).getVisibility());
		((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
		// The picker snaps a minute off its 5-minute grid (one past a step goes to the next step,
		// at :56 into the next hour) whenever hour or minute changes: put the minute on the grid first.
		TimePicker time = (TimePicker) activity.findViewById(R.id.time_picker);
		time.setMinute(at.getMinute());
		time.setHour(at.getHour());
		// The minute is set again after the hour, so the field ends on the wanted minute whatever
		// the hour change did to it.
		time.setMinute(at.getMinute());
		// The confirm button writes the picked time back to the field.
		activity.findViewById(confirm).performClick();
	}

	private static String dialogMessage() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown since the last reset.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The calendar cell of the day (the grid shows the current month). */
	private static int cellOf(ViewGroup grid, LocalDate day) {
		// getValue gives Monday 1 to Sunday 7; % 7 makes Sunday 0, so the grid starts on Sunday.
		// If the 1st is a Wednesday, firstColumn is 3 and day 10 is cell 12.
		int firstColumn = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7;
		return firstColumn + day.getDayOfMonth() - 1;
	}

	// ---- the server's store and its day query ----

	/** Stores a one-to-one lesson of 王丽 as the scheduling paths store them (sign 1 teacher, 2 organisation). */
	private JsonObject storeLesson(int courseId, String student, int roomId, LocalDateTime begin, int minutes,
			String serial, int sign) {
		synchronized (server.data()) {
			JsonObject l = new JsonObject();
			// The store's next free schedule id.
			int id = server.data().nextInt("lessons", "scheduleId");
			l.addProperty("scheduleId", id);
			// A new random uuid without dashes for each lesson.
			l.addProperty("scheduleUuid", UUID.randomUUID().toString().replace("-", ""));
			// A lone lesson gets its own serial "T"+id, so it never counts as part of another
			// series.
			l.addProperty("serialNumber", serial == null ? "T" + id : serial);
			l.addProperty("courseId", courseId);
			// Organisation 1, the one where the teacher may operate and take attendance, unless a
			// test changes it with set.
			l.addProperty("orgId", 1);
			l.addProperty("teacherUuid", TEACHER);
			JsonArray uuids = new JsonArray();
			uuids.add(student);
			l.add("studentUuids", uuids);
			l.addProperty("method", 1);
			l.addProperty("roomId", roomId);
			// Times are epoch seconds in the system zone, the same unit rowAt decodes.
			l.addProperty("timeBegin", seconds(begin));
			l.addProperty("timeEnd", seconds(begin.plusMinutes(minutes)));
			// 0 means attendance was not yet taken.
			l.addProperty("timeSigned", 0);
			l.addProperty("status", 4);
			// Sign 1 is a lesson the teacher scheduled, 2 one the organisation holds; the change
			// screen chosen depends on it.
			l.addProperty("sign", sign);
			l.addProperty("homeworkId", 0);
			l.addProperty("remark", "");
			l.addProperty("attendance", true);
			l.addProperty("isLive", false);
			l.addProperty("operatable", true);
			// Empty leave type with isHandle 0 means not on leave; onLeave sets these fields.
			l.addProperty("leaveType", "");
			l.addProperty("content", "");
			l.addProperty("isHandle", 0);
			// Added while holding the lock, so the server never sees a half-built lesson.
			server.data().lessons().add(l);
			return l;
		}
	}

	/** Changes a stored lesson (under the server's lock). */
	private JsonObject set(JsonObject lesson, String field, Object value) {
		synchronized (server.data()) {
			// Numbers and booleans keep their JSON type. Anything else is cast to String and fails
			// with a ClassCastException if it is not one.
			if (value instanceof Number) {
				lesson.addProperty(field, (Number) value);
			} else if (value instanceof Boolean) {
				lesson.addProperty(field, (Boolean) value);
			} else {
				lesson.addProperty(field, (String) value);
			}
		}
		// Returns the lesson so calls can be chained.
		return lesson;
	}

	/** A weekly series of 陈思思's course 1, 90 minutes in room 102. */
	private List<JsonObject> storeSeries(LocalDateTime begin, int count) {
		List<JsonObject> series = new ArrayList<JsonObject>();
		// One serial shared by every lesson ties them into one series for the change-all, postpone
		// and delete-all paths.
		String serial = "T" + UUID.randomUUID();
		for (int i = 0; i < count; i++) {
			// Lesson i begins i weeks after begin, each 90 minutes long in room 2.
			series.add(storeLesson(1, CHEN, 2, begin.plusWeeks(i), 90, serial, 1));
		}
		return series;
	}

	/** Puts the lesson on leave, as /app/sche/pending does. */
	private JsonObject onLeave(JsonObject lesson) {
		synchronized (server.data()) {
			// The leave fields are written under the lock, as the server itself would write them.
			lesson.addProperty("leaveType", "请假");
			lesson.addProperty("content", "");
			lesson.addProperty("isHandle", 0);
		}
		return lesson;
	}

	/** The lesson as the timetable hands it on (the "changecourse" extra). */
	private static com.norratec.zxzmteacher.entity.Course courseOf(JsonObject lesson) {
		com.norratec.zxzmteacher.entity.Course c = new com.norratec.zxzmteacher.entity.Course();
		// Fields are copied from the stored lesson so the screen acts on that exact lesson.
		c.setScheduleId(lesson.get("scheduleId").getAsInt());
		c.setScheduleUuid(lesson.get("scheduleUuid").getAsString());
		c.setSerialNumber(lesson.get("serialNumber").getAsString());
		c.setOrgId(lesson.get("orgId").getAsInt());
		c.setCourseId(lesson.get("courseId").getAsInt());
		c.setStudentUuid(lesson.get("studentUuids").getAsJsonArray().get(0).getAsString());
		// Epoch seconds are narrowed to int, the type Course stores them in.
		c.setTimeBegin((int) lesson.get("timeBegin").getAsLong());
		c.setTimeEnd((int) lesson.get("timeEnd").getAsLong());
		c.setSign(lesson.get("sign").getAsInt());
		// Fixed names for display: every lesson passed through here is course 1 of student CHEN in
		// organisation 1.
		c.setCourseName("小学数学（一对一）");
		c.setStudentName("陈思思");
		c.setTeacherName("王丽");
		c.setOrgName("启明教育（海淀校区）");
		// Room left empty; the screens here pick a room anew when they need one.
		c.setRoom("");
		return c;
	}

	/** The lesson as the pending list hands it on. */
	private static com.norratec.zxzmteacher.entity.Course pendingCourse(JsonObject lesson) {
		com.norratec.zxzmteacher.entity.Course c = courseOf(lesson);
		// The pending list passes no timeBegin or sign; it sends start and end as epoch
		// milliseconds instead, seconds times 1000.
		c.setTimeBegin(0);
		c.setSign(0);
		c.setStartTime(lesson.get("timeBegin").getAsLong() * 1000);
		c.setEndTime(lesson.get("timeEnd").getAsLong() * 1000);
		return c;
	}

	private static long seconds(LocalDateTime at) {
		// Local date-time to epoch seconds in the system zone, the inverse of what rowAt does.
		return at.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String hhmm(LocalDateTime at) {
		// Zero-padded, so a 7:05 start gives "07:05", matching lesson button text.
		return String.format("%02d:%02d", at.getHour(), at.getMinute());
	}

	private JsonElement post(String path, JsonObject body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			// A null body makes a GET, anything else a POST of the JSON.
			c.setRequestMethod(body == null ? "GET" : "POST");
			if (body != null) {
				c.setDoOutput(true);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getInputStream()) {
				// The whole answer body is read and parsed as JSON.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (java.io.IOException e) {
			// Network failures fail the test.
			throw new AssertionError(e);
		}
	}

	/** The teacher's lessons of the day, as the timetable's day query answers. */
	private JsonArray rowsAt(String teacher, LocalDate day) {
		JsonObject body = new JsonObject();
		// Queries as the client type the timetable uses, for one teacher and one ISO date.
		body.addProperty("clientType", 2);
		body.addProperty("userUuid", teacher);
		body.addProperty("date", day.toString());
		JsonObject answer = post("/AppSvr/DayCourses/", body).getAsJsonObject();
		// Code 1 is the server's success; anything else fails the test here.
		assertEquals(1, answer.get("code").getAsInt());
		return answer.getAsJsonArray("courses");
	}

	/** The teacher's lesson of the day beginning at "HH:mm", or null. */
	private JsonObject rowAt(String teacher, LocalDate day, String begin) {
		for (JsonElement row : rowsAt(teacher, day)) {
			long time = row.getAsJsonObject().get("timeBegin").getAsLong();
			LocalTime at = java.time.Instant.ofEpochSecond(time).atZone(ZoneId.systemDefault()).toLocalTime();
			// Compares the row's local start as HH:mm; the first match is returned.
			if (String.format("%02d:%02d", at.getHour(), at.getMinute()).equals(begin)) {
				return row.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject rowAt(LocalDate day, String begin) {
		// The seeded teacher's lesson; the three-argument form looks at another teacher.
		return rowAt(TEACHER, day, begin);
	}

	/** The first page of 王丽's pending list. */
	private JsonObject pending() {
		// A GET for the teacher's pending lessons, first page, with the page number and size in
		// the path.
		return post("/app/unHandle/page/" + TEACHER + "/1/10", null).getAsJsonObject();
	}
}
