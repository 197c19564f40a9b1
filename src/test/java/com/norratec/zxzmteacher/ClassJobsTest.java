/*
 * Runs the class-lesson jobs end to end under Robolectric. Each test stores its own lessons
 * straight into the stub server's lesson list and logs in as the class's teacher. It reaches the
 * job's screen as a user would, by long-pressing a timetable button, tapping a panel button and
 * building the activity from the Intent that was started. It then checks the result with the
 * server's own queries, posted over HTTP. setUp keeps deep copies of the seed lessons and
 * putLessonsBack restores them, so nothing a test adds or changes reaches the next test. Drop-down
 * rows are found by reading the screens' private PopupWindow fields through reflection.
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
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.norratec.zxzmteacher.activity.AddCourseManyAct;
import com.norratec.zxzmteacher.activity.ChangeCourseAct;
import com.norratec.zxzmteacher.activity.ChangeCourseMuchAct;
import com.norratec.zxzmteacher.activity.CheckWorkAct;
import com.norratec.zxzmteacher.activity.EditManyCourseAct;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MuchPostPoneAct;
import com.norratec.zxzmteacher.activity.SelectedCourseStuAct;
import com.norratec.zxzmteacher.activity.SelectedStuAct;
import com.norratec.zxzmteacher.entity.Course;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Class (one-to-many) lessons: S5 add a class series, S13 roll call, S14 remove students and
 * delete, S15 add students, S16 move one student, S17 change the whole class, S18 postpone the
 * class or one student. Each job starts from the home screen's timetable (a long-press on the
 * class lesson, or the add menu) or the screen the code starts it from, and is checked by a later
 * query to the server (the day's lessons, or the class's students as /app/schedule/scheduleInfo
 * lists them). The lessons a test stores or changes are put back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassJobsTest {

	/** 王丽 (13800000001), teacher of the class 奥数提高班 (course 3) in organisation 1. */
	private static final String TEACHER = "7c1e4a2b9d3f4e6a8b0c1d2e3f4a5b61";
	/** 李强, organisation 1. */
	private static final String LI_QIANG = "3f9b2d7e5a1c4b8e9d0f2a4c6e8b1d72";
	/** The three students who bought the class: 陈思思, 赵一鸣, 孙悦. */
	private static final String CHEN = "b2c3d4e5f6a7481930415b6c7d8e9f02";
	/**
	 * UUIDs of seed students; storeClass and storeLesson put them into a lesson's studentUuids.
	 */
	private static final String ZHAO = "c3d4e5f6a7b8492a3b4c5d6e7f8091a3";
	private static final String SUN = "d4e5f6a7b8c94a3b4c5d6e7f8091a2b4";
	/** 刘小明 and 吴昊: one-to-one students. */
	private static final String LIU = "a1b2c3d4e5f6471829304a5b6c7d8e01";
	private static final String WU = "f6a7b8c9d0e14c5d6e7f8091a2b3c4d6";

	/**
	 * The shared stub server from AppTestSupport; every store helper below holds its data monitor
	 * while changing lessons.
	 */
	private StubServer server;
	/**
	 * Deep copies, so changes a test makes to the stored lesson objects do not reach what
	 * putLessonsBack puts back.
	 */
	private List<JsonObject> seedLessons;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		seedLessons = new ArrayList<JsonObject>();
		synchronized (server.data()) {
			for (JsonObject lesson : server.data().lessons()) {
				// deepCopy matters here: tests such as
				// editKeepsStudentsAndLessonsWhoseAttendanceWasTaken change seed-shaped objects in
				// place.
				seedLessons.add(lesson.deepCopy());
			}
		}
		// Logs in first, so the app's session fields and stored user hold the class's teacher
		// before any screen is opened.
		logIn();
		// Clears toasts left by the login, so the assertions that read the latest toast see only
		// this test's messages.
		ShadowToast.reset();
	}

	@After
	public void putLessonsBack() {
		synchronized (server.data()) {
			// Clears the list and refills it in place rather than replacing it, so the server
			// keeps using the same list object.
			server.data().lessons().clear();
			server.data().lessons().addAll(seedLessons);
		}
	}

	// ---- S5 add a class series ----

	@Test
	public void addAClassSeriesFromTheTimetable() {
		// 28 days on at 07:00; with every-week repetition the two lessons fall on the same weekday
		// one week apart.
		LocalDateTime begin = LocalDate.now().plusDays(28).atTime(7, 0);
		AddCourseManyAct add = openAddClass();
		fillClassForm(add, begin, "2", "102教室", "陈思思", "赵一鸣");
		// The picked students come back to the form as one text, their names joined with the
		// Chinese enumeration comma.
		assertEquals("陈思思、赵一鸣", ((EditText) add.findViewById(R.id.stuName_Et)).getText().toString());
		add.findViewById(R.id.tv_Confirm).performClick();
		// The form finishes only after the server has stored the series, so the queries below see
		// the new lessons.
		waitFor(add::isFinishing);
		// The toast reports the number of lessons stored: 2, the count typed into the form.
		assertEquals("排课成功，共2节", ShadowToast.getTextOfLatestToast());
		for (int week = 0; week < 2; week++) {
			JsonObject row = rowAt(begin.toLocalDate().plusWeeks(week), "07:00");
			assertNotNull("week " + week, row);
			assertEquals("奥数提高班", row.get("courseName").getAsString());
			assertEquals("102教室", row.get("room").getAsString());
			// timeEnd is the begin plus 90 minutes in epoch seconds, the length of a class lesson;
			// e.g. 07:00 gives an end of 08:30 that day.
			assertEquals(seconds(begin.plusWeeks(week).plusMinutes(90)), row.get("timeEnd").getAsLong());
			assertEquals("[陈思思, 赵一鸣]", students(row).keySet().toString());
		}
		// No third lesson: the count of 2 limits the series.
		assertNull(rowAt(begin.toLocalDate().plusWeeks(2), "07:00"));
	}

	@Test
	public void addAClassSeriesWeeklyAfterTryingEveryOtherWeek() {
		LocalDateTime begin = LocalDate.now().plusDays(28).atTime(7, 0);
		AddCourseManyAct add = openAddClass();
		fillClassForm(add, begin, "2", null, "陈思思");
		// Switching to every other week and back again must leave the form on weekly, so two
		// lessons appear in consecutive weeks.
		add.findViewById(R.id.tv_DoubleWeek).performClick();
		add.findViewById(R.id.tv_EveryWeek).performClick();
		add.findViewById(R.id.tv_Confirm).performClick();
		waitFor(add::isFinishing);
		assertNotNull(rowAt(begin.toLocalDate(), "07:00"));
		assertNotNull(rowAt(begin.toLocalDate().plusWeeks(1), "07:00"));
	}

	@Test
	public void addRefusesAnIncompleteFormTooFewHoursAndATeacherClash() {
		LocalDateTime begin = LocalDate.now().plusDays(29).atTime(10, 0);
		// A one-to-one lesson of the same teacher at 10:00 for an hour, so any class lesson at
		// 10:00 that day clashes with it.
		storeLesson(1, LIU, begin, 60);
		AddCourseManyAct add = openAddClass();
		// The empty form is refused without a request; the toast is read at once.
		add.findViewById(R.id.tv_Confirm).performClick();
		assertEquals("请补全排课信息", ShadowToast.getTextOfLatestToast());
		// 孙悦 bought 20 hours of the class and took 2; the class's seed lessons take more.
		int left = 20 - 2 - openLessons(SUN);
		// Asks for one lesson more than the student has left; e.g. with 4 open lessons, left = 20
		// - 2 - 4 = 14 and the form asks for 15.
		fillClassForm(add, begin, String.valueOf(left + 1), null, "孙悦");
		add.findViewById(R.id.tv_Confirm).performClick();
		// The refusal names the student and the number still allowed, so this string is built from
		// the same left value.
		waitFor(() -> ("孙悦剩余课时不足（还可排" + left + "节）").equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.et_RowLesson)).setText("1");
		// With one lesson the hours suffice, so the next refusal comes from the 10:00 one-to-one
		// lesson: a teacher time clash.
		add.findViewById(R.id.tv_Confirm).performClick();
		waitFor(() -> "设置老师时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		// The stored one-to-one lesson is untouched and remains the teacher's only lesson that
		// day.
		assertEquals("刘小明", rowAt(begin.toLocalDate(), "10:00").get("studentName").getAsString());
		assertEquals(1, rowsAt(TEACHER, begin.toLocalDate()).size());
	}

	// ---- S13 roll call ----

	@Test
	public void rollCallFromTheTimetable() {
		// Ten seconds from now, so the roll call lies inside the window the timetable allows;
		// rollCallIsRefusedOutsideTheWindow uses 45 minutes ahead, which is refused.
		LocalDateTime begin = LocalDateTime.now().withNano(0).plusSeconds(10);
		JsonObject lesson = storeClass(begin, 1, CHEN, ZHAO, SUN).get(0);
		// The timetable labels a lesson button with the course name, a newline and the start time
		// as HH:mm.
		CheckWorkAct check = start(CheckWorkAct.class, fromClassLesson(R.id.bt_many_kaoq, "奥数提高班\n" + hhmm(begin)));
		ListView list = (ListView) check.findViewById(R.id.lv_checkData);
		// One row per student of the stored lesson: three.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		tapRow(list, "陈思思");
		tapRow(list, "赵一鸣");
		check.findViewById(R.id.check_attendance_ll).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation lists the ticked students in the order they were tapped.
		assertEquals("是否要给 陈思思、赵一鸣考勤为\"出勤\"", shadowOf(confirm).getMessage().toString());
		// In this dialog the negative button is the one that goes ahead, as the checks that follow
		// show.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The success prompt closes by itself and the students still to be called come back.
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Both the prompt's timer and the last parent notice close it and reload the list.
		settle();
		// Only the student not yet called is left in the list.
		assertEquals("孙悦", rows(list).trim());
		Map<String, Integer> after = students(lesson);
		// handleType 2 marks the two students called present, while the third stays at 0.
		assertEquals(2, (int) after.get("陈思思"));
		assertEquals(2, (int) after.get("赵一鸣"));
		assertEquals(0, (int) after.get("孙悦"));
		// The lesson's timeSigned becomes non-zero once any attendance has been taken.
		assertTrue(rowAt(begin.toLocalDate(), hhmm(begin)).get("timeSigned").getAsLong() > 0);

		// Calling the last student absent leaves nobody to call, and the screen finishes.
		tapRow(list, "孙悦");
		check.findViewById(R.id.check_absenteeism_ll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(check::isFinishing);
		// 4 is the handleType for absent.
		assertEquals(4, (int) students(lesson).get("孙悦"));
	}

	@Test
	public void rollCallIsRefusedOutsideTheWindow() {
		// 45 minutes ahead, outside the window in which the timetable allows a roll call.
		LocalDateTime begin = LocalDateTime.now().withNano(0).plusMinutes(45);
		JsonObject lesson = storeClass(begin, 1, CHEN, ZHAO).get(0);
		MainActivity main = timetable();
		AppTestSupport.turnTo(main, begin.toLocalDate());
		// lessonPage finds the week page that holds the button, so the panel's views are searched
		// only on that page.
		View page = lessonPage(main, "奥数提高班\n" + hhmm(begin));
		lessonButton(page, "奥数提高班\n" + hhmm(begin)).performLongClick();
		// The early-lesson prompt text, read from the app's resources rather than written out
		// here.
		String early = main.getString(R.string.attendance_prompt2);
		// The panel may open only after data arrives, so the button is tapped on each pass once
		// the panel is visible, until the early prompt shows.
		waitFor(() -> {
			if (page.findViewById(R.id.rl_courseEdit1).getVisibility() == View.VISIBLE) {
				page.findViewById(R.id.bt_many_kaoq).performClick();
			}
			return early.equals(ShadowToast.getTextOfLatestToast());
		});
		// The timetable refused locally: no roll-call screen was started.
		assertNull(shadowOf(main).getNextStartedActivity());

		// The review screens start the roll call without the timetable's check: the server refuses.
		CheckWorkAct check = start(CheckWorkAct.class, new Intent().putExtra("userUuid", TEACHER)
				.putExtra("scheduleUuid", lesson.get("scheduleUuid").getAsString()));
		// Opened directly with the teacher and the lesson's UUID, so the timetable's time check is
		// skipped and the request reaches the server.
		ListView list = (ListView) check.findViewById(R.id.lv_checkData);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Select-all ticks both students, and the title button shows the count in parentheses.
		check.findViewById(R.id.ll_checkWork).performClick();
		assertEquals("确定（2）", ((Button) check.findViewById(R.id.titleRightButton)).getText().toString());
		check.findViewById(R.id.check_leave_ll).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The server's refusal comes back as a toast carrying its error code, 35.
		waitFor(() -> "操作失败，错误码(35)".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal left attendance and the lesson's timeSigned unchanged.
		assertEquals(0, (int) students(lesson).get("陈思思"));
		assertEquals(0, rowAt(begin.toLocalDate(), hhmm(begin)).get("timeSigned").getAsLong());
	}

	// ---- S14 edit a class lesson ----

	@Test
	public void removeStudentsFromTheLessonOrTheSeries() {
		// Three weekly lessons from today at 07:00 with all three students.
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 3, CHEN, ZHAO, SUN);
		EditManyCourseAct edit = start(EditManyCourseAct.class, fromClassLesson(R.id.bt_many_edit, "奥数提高班\n07:00"));
		ListView list = (ListView) edit.findViewById(R.id.many_editStuLv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// A student whose attendance has not been taken shows the not-taken state under their
		// name.
		assertTrue(rows(list), rows(list).contains("孙悦\n未考勤"));
		tapRow(list, "孙悦");
		// This button removes the ticked student from this lesson only: the second lesson still
		// has all three students.
		edit.findViewById(R.id.many_editBt1).performClick();
		// In this confirmation the positive button is the one that goes ahead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("删除学生成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[陈思思, 赵一鸣]", students(series.get(0)).keySet().toString());
		assertEquals("[陈思思, 赵一鸣, 孙悦]", students(series.get(1)).keySet().toString());

		tapRow(list, "赵一鸣");
		// This button removes the student from this lesson and all later ones in the series, as
		// the three lessons checked below show.
		edit.findViewById(R.id.many_editBt2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("[陈思思]", students(series.get(0)).keySet().toString());
		assertEquals("[陈思思, 孙悦]", students(series.get(1)).keySet().toString());
		assertEquals("[陈思思, 孙悦]", students(series.get(2)).keySet().toString());
	}

	@Test
	public void deleteTheLessonOrTheRestOfTheSeries() {
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 3, CHEN, ZHAO, SUN);
		EditManyCourseAct edit = start(EditManyCourseAct.class, fromClassLesson(R.id.bt_many_edit, "奥数提高班\n07:00"));
		assertEquals("奥数提高班", ((TextView) edit.findViewById(R.id.titleText)).getText().toString());
		// This button deletes this one lesson; next week's lesson of the series stays.
		edit.findViewById(R.id.many_editBt6).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(edit::isFinishing);
		assertEquals("课程删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(rowAt(LocalDate.now(), "07:00"));
		assertNotNull(rowAt(LocalDate.now().plusWeeks(1), "07:00"));

		// Opened directly with a Course built from the second lesson, so the delete-rest button
		// acts from that lesson on.
		EditManyCourseAct rest = start(EditManyCourseAct.class, new Intent().putExtra("courseInfo", courseOf(series.get(1))));
		// This button deletes the lesson it was opened with and the later lessons of its series,
		// matched by serialNumber.
		rest.findViewById(R.id.many_editBt7).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(rest::isFinishing);
		assertNull(rowAt(LocalDate.now().plusWeeks(1), "07:00"));
		assertNull(rowAt(LocalDate.now().plusWeeks(2), "07:00"));
		// The class's seed lessons (another series) stay.
		assertNotNull(rowAt(LocalDate.now().plusWeeks(1), "19:00"));
	}

	@Test
	public void editKeepsStudentsAndLessonsWhoseAttendanceWasTaken() {
		// One lesson with two students, then the first student is marked present straight in the
		// store.
		JsonObject lesson = storeClass(LocalDate.now().atTime(7, 0), 1, CHEN, ZHAO).get(0);
		synchronized (server.data()) {
			JsonObject signs = new JsonObject();
			JsonObject present = new JsonObject();
			// The sign time is the lesson's start and attendanceType 0; the row then reads
			// present.
			present.addProperty("timeSigned", seconds(LocalDate.now().atTime(7, 0)));
			present.addProperty("attendanceType", 0);
			signs.add(CHEN, present);
			lesson.add("attendances", signs);
			lesson.addProperty("timeSigned", seconds(LocalDate.now().atTime(7, 0)));
		}
		EditManyCourseAct edit = start(EditManyCourseAct.class, fromClassLesson(R.id.bt_many_edit, "奥数提高班\n07:00"));
		ListView list = (ListView) edit.findViewById(R.id.many_editStuLv);
		waitFor(() -> list.getAdapter() != null && rows(list).contains("陈思思\n出勤"));
		tapRow(list, "陈思思");
		// Tapping a student whose attendance was taken is refused, so nothing gets ticked.
		assertEquals("不允许操作已考勤的学生", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.many_editBt1).performClick();
		// With nothing ticked, remove is refused before any dialog.
		assertEquals("请选择学员", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.many_editBt6).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete is refused after the confirmation, so the refusal toast is awaited; the
		// screen stays open.
		waitFor(() -> "已考勤的课程不能修改".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
		assertEquals("[陈思思, 赵一鸣]", students(lesson).keySet().toString());
	}

	// ---- S15 add students to the series ----

	@Test
	public void addStudentsToTheSeries() {
		// Three weekly lessons with two students, leaving the third student to add.
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 3, CHEN, ZHAO);
		EditManyCourseAct edit = start(EditManyCourseAct.class, fromClassLesson(R.id.bt_many_edit, "奥数提高班\n07:00"));
		ListView students = (ListView) edit.findViewById(R.id.many_editStuLv);
		waitFor(() -> students.getAdapter() != null && students.getAdapter().getCount() == 2);
		edit.findViewById(R.id.many_editBt3).performClick();
		// The add button starts the picker for a result, and the picker is built from that started
		// Intent.
		SelectedCourseStuAct add = start(SelectedCourseStuAct.class, shadowOf(edit).getNextStartedActivity());
		// The label shows the 3 lessons of the series from this one on.
		assertEquals("课时（排课序列剩余排课3节）", ((TextView) add.findViewById(R.id.select_stuTv)).getText().toString());
		ListView list = (ListView) add.findViewById(R.id.lv_checkData);
		// Those in the class already are left out.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Counts the third student's unattended class lessons in the store, including the seed's
		// lessons of the class.
		int open = openLessons(SUN);
		// The row shows hours left, lessons scheduled but not yet held and the price; e.g. 4 open
		// lessons give 14 left.
		assertTrue(rows(list), rows(list).trim().startsWith("孙悦-剩余课时" + (20 - 2 - open) + "节-已排未上" + open + "节-80.0元/节"));
		tapRow(list, "孙悦");
		((EditText) add.findViewById(R.id.select_stuEt)).setText("4");
		// 4 exceeds the 3 lessons left in the series, so the picker refuses without a request.
		add.findViewById(R.id.titleRightButton).performClick();
		assertEquals("输入的课时不能大于排课序列剩余排课", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.select_stuEt)).setText("2");
		// 2 lessons add the student to the first two lessons of the series only.
		add.findViewById(R.id.titleRightButton).performClick();
		waitFor(add::isFinishing);
		assertEquals("添加学员成功", ShadowToast.getTextOfLatestToast());
		// The picker finishes with result code 10, which is what the edit screen receives.
		assertEquals(10, shadowOf(add).getResultCode());
		assertEquals("[陈思思, 赵一鸣, 孙悦]", students(series.get(0)).keySet().toString());
		assertEquals("[陈思思, 赵一鸣, 孙悦]", students(series.get(1)).keySet().toString());
		// The third lesson is left as it was.
		assertEquals("[陈思思, 赵一鸣]", students(series.get(2)).keySet().toString());
	}

	@Test
	public void addAllStudentsLeftToTheSeries() {
		// Two lessons with one student, so the picker lists the other two class students.
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 2, CHEN);
		SelectedCourseStuAct add = start(SelectedCourseStuAct.class, fromEdit(R.id.many_editBt3));
		ListView list = (ListView) add.findViewById(R.id.lv_checkData);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The select-all row ticks every student in the list.
		add.findViewById(R.id.ll_checkWork).performClick();
		for (int i = 0; i < 2; i++) {
			// getView with no convertView builds each row afresh, so its check box reflects the
			// adapter's state.
			assertTrue(((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.cb_check_item)).isChecked());
		}
		((EditText) add.findViewById(R.id.select_stuEt)).setText("1");
		// 1 lesson adds both students to the first lesson only.
		add.findViewById(R.id.titleRightButton).performClick();
		waitFor(add::isFinishing);
		assertEquals("[陈思思, 赵一鸣, 孙悦]", students(series.get(0)).keySet().toString());
		assertEquals("[陈思思]", students(series.get(1)).keySet().toString());
	}

	// ---- S16 move one student ----

	@Test
	public void moveOneStudentToAnotherLessonOfTheClass() {
		JsonObject from = storeClass(LocalDate.now().atTime(7, 0), 1, CHEN, ZHAO).get(0);
		LocalDateTime later = LocalDate.now().plusDays(1).atTime(8, 0);
		JsonObject to = storeClass(later, 1, SUN).get(0);
		// oneStudent ticks the student on the edit screen and returns the Intent of the
		// one-student change screen.
		ChangeCourseAct change = start(ChangeCourseAct.class, oneStudent("赵一鸣"));
		assertEquals("赵一鸣", ((TextView) change.findViewById(R.id.tv_StudentName)).getText().toString());
		change.findViewById(R.id.tv_CourseTime).performClick();
		// The time drop-down lists the class's lessons as the date and the 90-minute span; e.g.
		// 08:00 shows as 08:00-09:30.
		pick(change, "mPopupWindowList", later.toLocalDate() + " 08:00-09:30");
		change.findViewById(R.id.tv_Confirm).performClick();
		waitFor(change::isFinishing);
		assertEquals("调课成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[陈思思]", students(from).keySet().toString());
		// The student moved joins the other lesson after the student already there.
		assertEquals("[孙悦, 赵一鸣]", students(to).keySet().toString());
		// The day query's students count follows the move: 2.
		assertEquals(2, rowAt(later.toLocalDate(), "08:00").get("students").getAsInt());
	}

	@Test
	public void moveRefusesAStudentClashAndATeacherWithoutTheClass() {
		JsonObject from = storeClass(LocalDate.now().atTime(7, 0), 1, CHEN, ZHAO).get(0);
		LocalDateTime later = LocalDate.now().plusDays(1).atTime(8, 0);
		storeClass(later, 1, SUN);
		// 赵一鸣 has 李强's English lesson then.
		JsonObject english = storeLesson(2, ZHAO, later.plusMinutes(30), 60);
		set(english, "teacherUuid", LI_QIANG);
		ChangeCourseAct change = start(ChangeCourseAct.class, oneStudent("赵一鸣"));
		change.findViewById(R.id.tv_CourseTime).performClick();
		pick(change, "mPopupWindowList", later.toLocalDate() + " 08:00-09:30");
		change.findViewById(R.id.tv_Confirm).performClick();
		// The English lesson at 08:30 to 09:30 overlaps 08:00 to 09:30, so the move is refused as
		// a student time clash.
		waitFor(() -> "设置学生时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing moved: the first lesson still holds both students.
		assertEquals("[陈思思, 赵一鸣]", students(from).keySet().toString());

		// Turns on changing the teacher, then picks the other teacher from the teacher drop-down.
		change.findViewById(R.id.iv_TeacherCheck).performClick();
		change.findViewById(R.id.rl_Teacher).performClick();
		pick(change, "mPopupWindowList", "李强");
		change.findViewById(R.id.tv_CourseTime).performClick();
		// The other teacher has no lesson of this course to move into, so opening the time list is
		// refused.
		waitFor(() -> "该老师没有这门课的可选时间".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- S17 change the whole class ----

	@Test
	public void changeTheWholeClassFromThisLessonOn() {
		storeClass(LocalDate.now().atTime(7, 0), 3, CHEN, ZHAO, SUN);
		// The edit screen's button that starts the whole-class change screen.
		ChangeCourseMuchAct change = start(ChangeCourseMuchAct.class, fromEdit(R.id.many_editBt5));
		// The screen shows the number of students rather than names.
		assertEquals("3人", ((TextView) change.findViewById(R.id.tv_StudentName)).getText().toString());
		// Applies the change to this lesson and every later lesson of the series.
		change.findViewById(R.id.iv_ChangeAll).performClick();
		pickTime(change, R.id.tv_CourseTime, LocalDate.now().atTime(12, 0));
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		// This screen keeps its room drop-down in a field other than the add form's mPw.
		pick(change, "mListPopup", "101教室");
		change.findViewById(R.id.tv_Confirm).performClick();
		ListView preview = (ListView) change.findViewById(R.id.ml_ListCourseTime);
		// Confirm first fills a preview list with one row per lesson to be changed: three.
		waitFor(() -> preview.getAdapter() != null && preview.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, change.findViewById(R.id.rl_CourseTime).getVisibility());
		// No preview row failed, so committing may go ahead.
		assertFalse(rows(preview), rows(preview).contains("失败"));
		change.findViewById(R.id.tv_ListCommit).performClick();
		waitFor(change::isFinishing);
		assertEquals("调课设置成功", ShadowToast.getTextOfLatestToast());
		for (int week = 0; week < 3; week++) {
			// All three lessons moved from 07:00 to 12:00 in the new room and kept their three
			// students.
			assertNull(rowAt(LocalDate.now().plusWeeks(week), "07:00"));
			JsonObject row = rowAt(LocalDate.now().plusWeeks(week), "12:00");
			assertEquals("101教室", row.get("room").getAsString());
			assertEquals(3, row.get("students").getAsInt());
		}
	}

	@Test
	public void changeOneClassLessonRefusesARoomClash() {
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 2, CHEN, ZHAO, SUN);
		LocalDateTime to = LocalDate.now().plusDays(1).atTime(12, 0);
		set(set(storeLesson(2, WU, to, 60), "teacherUuid", LI_QIANG), "roomId", 1);
		ChangeCourseMuchAct change = start(ChangeCourseMuchAct.class, fromEdit(R.id.many_editBt5));
		// Changes this one lesson only; the preview below has a single row.
		change.findViewById(R.id.iv_ChangeSingle).performClick();
		pickTime(change, R.id.tv_CourseTime, to);
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		pick(change, "mListPopup", "101教室");
		change.findViewById(R.id.tv_Confirm).performClick();
		ListView preview = (ListView) change.findViewById(R.id.ml_ListCourseTime);
		// The preview marks the row failed for the room clash.
		waitFor(() -> preview.getAdapter() != null && rows(preview).contains("失败"));
		assertEquals(1, preview.getAdapter().getCount());
		change.findViewById(R.id.tv_ListCommit).performClick();
		// Committing a failed preview is refused with a room time clash toast.
		waitFor(() -> "设置教室时间冲突".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening the room list builds a new popup, so the test waits until the field holds a
		// different object before picking.
		PopupWindow rooms = field(change, "mListPopup");
		change.findViewById(R.id.rl_CourseClassroom).performClick();
		waitFor(() -> field(change, "mListPopup") != rooms);
		pick(change, "mListPopup", "102教室");
		change.findViewById(R.id.tv_Confirm).performClick();
		// With the other room the preview row succeeds.
		waitFor(() -> rows(preview).contains("成功"));
		change.findViewById(R.id.tv_ListCommit).performClick();
		waitFor(change::isFinishing);
		assertEquals("102教室", rowAt(to.toLocalDate(), "12:00").get("room").getAsString());
		// The second lesson of the series keeps its place and id, because only one lesson was
		// changed.
		assertEquals(series.get(1).get("scheduleId").getAsInt(),
				rowAt(LocalDate.now().plusWeeks(1), "07:00").get("scheduleId").getAsInt());
	}

	// ---- S18 postpone ----

	@Test
	public void postponeTheWholeClassByPeriods() {
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 2, CHEN, ZHAO, SUN);
		// Picking the all-students row of the panel's picker starts the postpone screen for the
		// whole class.
		MuchPostPoneAct postpone = start(MuchPostPoneAct.class, fromStudentPicker("奥数提高班\n07:00", "全部学生"));
		assertEquals("3人", ((TextView) postpone.findViewById(R.id.tv_StudentName)).getText().toString());
		// With no weeks chosen the postpone is refused without a request.
		postpone.findViewById(R.id.tv_PostPone).performClick();
		assertEquals("请选择顺延的周数", ShadowToast.getTextOfLatestToast());
		// The plus button adds one week.
		postpone.findViewById(R.id.iv_CourseAdd).performClick();
		postpone.findViewById(R.id.tv_PostPone).performClick();
		waitFor(postpone::isFinishing);
		// Both lessons of the series moved, as the toast's count of 2 says.
		assertEquals("顺延成功，共2节", ShadowToast.getTextOfLatestToast());
		assertNull(rowAt(LocalDate.now(), "07:00"));
		// Each lesson keeps its scheduleId while moving a week on: the first lesson now sits on
		// week one, the second on week two.
		assertEquals(series.get(0).get("scheduleId").getAsInt(),
				rowAt(LocalDate.now().plusWeeks(1), "07:00").get("scheduleId").getAsInt());
		assertEquals(series.get(1).get("scheduleId").getAsInt(),
				rowAt(LocalDate.now().plusWeeks(2), "07:00").get("scheduleId").getAsInt());
	}

	@Test
	public void postponeOneStudentsLessonPastTheSeries() {
		List<JsonObject> series = storeClass(LocalDate.now().atTime(7, 0), 2, CHEN, ZHAO, SUN);
		MuchPostPoneAct postpone = start(MuchPostPoneAct.class, fromStudentPicker("奥数提高班\n07:00", "孙悦"));
		assertEquals("孙悦", ((TextView) postpone.findViewById(R.id.tv_StudentName)).getText().toString());
		// The screen loads the student's lessons in the series and shows the count, 2.
		waitFor(() -> "2节".equals(((TextView) postpone.findViewById(R.id.tv_courseNumber)).getText().toString()));
		postpone.findViewById(R.id.tv_PostPone).performClick();
		waitFor(postpone::isFinishing);
		assertEquals("顺延成功", ShadowToast.getTextOfLatestToast());
		// The student leaves the first lesson and a new one-student lesson is stored a week after
		// the series' last lesson.
		assertEquals("[陈思思, 赵一鸣]", students(series.get(0)).keySet().toString());
		assertEquals("[陈思思, 赵一鸣, 孙悦]", students(series.get(1)).keySet().toString());
		JsonObject added = rowAt(LocalDate.now().plusWeeks(2), "07:00");
		assertEquals("孙悦", added.get("studentName").getAsString());
		assertEquals(1, added.get("students").getAsInt());
		// The new lesson shares the series' serialNumber, so it counts as part of the series.
		assertEquals(series.get(0).get("serialNumber").getAsString(), added.get("serialNumber").getAsString());
	}

	@Test
	public void postponeRefusesATeacherClash() {
		// One class lesson today at 07:00; the postpone by one week lands on next week's 07:00.
		storeClass(LocalDate.now().atTime(7, 0), 1, CHEN, ZHAO);
		// A one-to-one lesson of the same teacher next week from 07:30 overlaps the postponed
		// 07:00 to 08:30 lesson.
		storeLesson(1, LIU, LocalDate.now().plusWeeks(1).atTime(7, 30), 60);
		MuchPostPoneAct postpone = start(MuchPostPoneAct.class, fromStudentPicker("奥数提高班\n07:00", "全部学生"));
		postpone.findViewById(R.id.iv_CourseAdd).performClick();
		postpone.findViewById(R.id.tv_PostPone).performClick();
		waitFor(() -> "设置老师时间冲突".equals(ShadowToast.getTextOfLatestToast()));
		// Refused: today's lesson has not moved.
		assertNotNull(rowAt(LocalDate.now(), "07:00"));
	}

	// ---- where the jobs start ----

	private static void logIn() {
		// A fresh login screen: the seed class teacher logs in and the home screen must be
		// started.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText("13800000001");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** The home screen's timetable, once this week's lessons are shown. */
	private static MainActivity timetable() {
		// A new home screen each call; its timetable queries the server again, so lessons stored
		// in the test are shown.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// Opens the timetable tab.
		main.findViewById(R.id.main_tab_course).performClick();
		// Waits for the seed class's 19:00 button, a sign that this week's lessons have loaded.
		waitFor(() -> lessonButtonOrNull(main.getWindow().getDecorView(), "奥数提高班\n19:00") != null);
		// Takes every Intent started so far, so later getNextStartedActivity calls see only the
		// job's screen.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the tabs start none of the screens the jobs look for
		}
		return main;
	}

	/** Long-presses the class lesson on the timetable and taps a button of its panel: the Intent it sends. */
	private static Intent fromClassLesson(int panelButton, String lesson) {
		// Builds a new home screen each time, so a test that opens several jobs goes through the
		// timetable once per job.
		MainActivity main = timetable();
		View page = lessonPage(main, lesson);
		lessonButton(page, lesson).performLongClick();
		// The panel opens once the class's students arrive, and acts once the organisations have.
		waitFor(() -> {
			if (page.findViewById(R.id.rl_courseEdit1).getVisibility() == View.VISIBLE) {
				page.findViewById(panelButton).performClick();
			}
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		return shadowOf(main).getNextStartedActivity();
	}

	/** The edit screen of today's 07:00 class lesson, from the timetable; then its button: the Intent. */
	private Intent fromEdit(int button) {
		// The edit screen's list must be filled before the button acts on today's 07:00 lesson.
		EditManyCourseAct edit = start(EditManyCourseAct.class, fromClassLesson(R.id.bt_many_edit, "奥数提高班\n07:00"));
		ListView list = (ListView) edit.findViewById(R.id.many_editStuLv);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		edit.findViewById(button).performClick();
		return shadowOf(edit).getNextStartedActivity();
	}

	/** From the edit screen of today's 07:00 class lesson: the student ticked, 调课 for one student. */
	private Intent oneStudent(String name) {
		// The named student's row must be in the list before it can be tapped.
		EditManyCourseAct edit = start(EditManyCourseAct.class, fromClassLesson(R.id.bt_many_edit, "奥数提高班\n07:00"));
		ListView list = (ListView) edit.findViewById(R.id.many_editStuLv);
		waitFor(() -> list.getAdapter() != null && rows(list).contains(name));
		tapRow(list, name);
		edit.findViewById(R.id.many_editBt4).performClick();
		return shadowOf(edit).getNextStartedActivity();
	}

	/** Long-presses the class lesson, taps 顺延, then the row of the student picker: the Intent. */
	private static Intent fromStudentPicker(String lesson, String row) {
		// The postpone button opens a student picker on the timetable page, not a new screen.
		MainActivity main = timetable();
		View page = lessonPage(main, lesson);
		lessonButton(page, lesson).performLongClick();
		waitFor(() -> {
			if (page.findViewById(R.id.rl_courseEdit1).getVisibility() == View.VISIBLE) {
				page.findViewById(R.id.bt_many_shy).performClick();
			}
			return page.findViewById(R.id.much_studentRl).getVisibility() == View.VISIBLE;
		});
		tapRow((ListView) page.findViewById(R.id.much_studentLv), row);
		// Tapping a row closes the picker and starts the postpone screen with the chosen students.
		assertEquals(View.GONE, page.findViewById(R.id.much_studentRl).getVisibility());
		return shadowOf(main).getNextStartedActivity();
	}

	private static AddCourseManyAct openAddClass() {
		MainActivity main = timetable();
		View page = lessonPage(main, "奥数提高班\n19:00");
		// A long-press on the page's empty content area opens the add menu.
		page.findViewById(R.id.frameContent).performLongClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_frog).getVisibility());
		page.findViewById(R.id.add_courseManyBt).performClick();
		// The add menu's class button starts the form for a one-to-many series.
		return start(AddCourseManyAct.class, shadowOf(main).getNextStartedActivity());
	}

	/** Organisation 1, the class, the students (picked in SelectedStuAct), begin, every week, lessons, the room (null: none). */
	private static void fillClassForm(AddCourseManyAct add, LocalDateTime begin, String lessons, String room, String... names) {
		// The organisation list arrives in the background, so the field is tapped on each pass
		// until its drop-down holds the organisation.
		waitFor(() -> {
			add.findViewById(R.id.rl_OrgName).performClick();
			return ClassJobsTest.<PopupWindow>field(add, "mPw") != null
					&& popupTexts(popup(add, "mPw")).contains("启明教育（海淀校区）");
		});
		pick(add, "mPw", "启明教育（海淀校区）");
		// Picking the organisation asks for its classes.
		pick(add, "mPw", "奥数提高班");
		// The students field starts the student picker for a result.
		add.findViewById(R.id.stuName_Et).performClick();
		Intent request = shadowOf(add).getNextStartedActivity();
		SelectedStuAct select = start(SelectedStuAct.class, request);
		ListView list = (ListView) select.findViewById(R.id.lv_checkData);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		for (String name : names) {
			tapRow(list, name);
		}
		select.findViewById(R.id.titleRightButton).performClick();
		assertTrue(select.isFinishing());
		// Hands the picker's result to the form as onActivityResult would; the two activities were
		// built apart, so nothing else delivers it.
		shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// Runs the main looper once, so the form handles the result before the time is set.
		waitFor(() -> true);
		pickTime(add, R.id.tv_ClassTime, begin);
		add.findViewById(R.id.tv_EveryWeek).performClick();
		((EditText) add.findViewById(R.id.et_RowLesson)).setText(lessons);
		// With no room given, the form's room is left unset.
		if (room != null) {
			PopupWindow before = field(add, "mPw");
			add.findViewById(R.id.rl_Classroom).performClick();
			// Opening the room list replaces the popup in mPw, so the pick waits for the new
			// object.
			waitFor(() -> field(add, "mPw") != before);
			pick(add, "mPw", room);
		}
	}

	/** Waits until no background request of the app has run for a while. */
	private static void settle() {
		// AsyncTask's shared pool, read as a ThreadPoolExecutor for its active count and queue.
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		waitFor(() -> {
			// A pass counts as quiet only with no active task and an empty queue; any busy pass
			// resets the count to 0.
			quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
			// Five quiet passes in a row end the wait, each pass sleeping 20 ms after idling the
			// main looper.
			return quiet[0] >= 5;
		});
	}

	// ---- views ----

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// A null Intent means the step before started no screen.
		assertNotNull("nothing was started", intent);
		// An Intent without a component gets the expected class, so the check below holds for it.
		if (intent.getComponent() == null) {
			intent.setClassName(org.robolectric.RuntimeEnvironment.getApplication(), type.getName());
		}
		// An Intent for another activity fails here rather than building the wrong screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The texts of all rows of a list, one a line. */
	private static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		// Builds every row from the adapter rather than from the list's children, so rows off
		// screen are read as well.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/**
	 * Depth-first, each TextView's text followed by a newline; Buttons are TextViews, so their
	 * texts count too.
	 */
	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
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

	/** Taps the first row of the list whose texts (the row's check box has none) start with the text. */
	private static void tapRow(ListView list, String text) {
		// The row passed to performItemClick is built afresh, and its position is also passed as
		// its id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).trim().startsWith(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// Fails with the list's texts, so the message shows which rows were there.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/**
	 * Depth-first, returning the first Button whose whole text equals the label.
	 */
	private static Button lessonButtonOrNull(View root, String text) {
		if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
			return (Button) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button found = lessonButtonOrNull(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button lessonButton(View root, String text) {
		// Waits for the button to appear, then looks it up once more.
		waitFor(() -> lessonButtonOrNull(root, text) != null);
		return lessonButtonOrNull(root, text);
	}

	/** The timetable page (a week) that shows the lesson. */
	private static View lessonPage(MainActivity main, String lesson) {
		View view = lessonButton(main.getWindow().getDecorView(), lesson);
		// Climbs from the button until a view whose subtree holds the edit panel, which is the
		// week page that shows the lesson.
		while (view.findViewById(R.id.rl_courseEdit1) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField sees only fields declared on the runtime class itself, not
			// inherited ones.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// The cast is unchecked: a wrong T shows up as a ClassCastException where the value is
			// used.
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView popup(Activity activity, String popupField) {
		PopupWindow pw = field(activity, popupField);
		// The popup's list is found by its lv_Popup id inside the content view.
		return (ListView) pw.getContentView().findViewById(R.id.lv_Popup);
	}

	private static List<String> popupTexts(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Reads each row's tv_PopupItem text from a freshly built row view.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_PopupItem)).getText().toString());
		}
		return texts;
	}

	/** Taps the row of the drop-down the screen keeps in that field, once it shows the text. */
	private static void pick(Activity activity, String popupField, String text) {
		// Waits until the popup field is set and its list shows the text.
		waitFor(() -> ClassJobsTest.<PopupWindow>field(activity, popupField) != null
				&& popupTexts(popup(activity, popupField)).contains(text));
		ListView list = popup(activity, popupField);
		// The first row whose text is exactly the given one.
		int i = popupTexts(list).indexOf(text);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Opens the date and time pickers from the field, sets them and confirms. */
	private static void pickTime(Activity activity, int field, LocalDateTime at) {
		activity.findViewById(field).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.date_selectLL).getVisibility());
		((DatePicker) activity.findViewById(R.id.date_picker)).updateDate(at.getYear(), at.getMonthValue() - 1, at.getDayOfMonth());
		// The picker snaps a minute off its 5-minute grid whenever hour or minute changes.
		TimePicker time = (TimePicker) activity.findViewById(R.id.time_picker);
		// Minute, hour, then minute again: changing the hour snaps the minute, so it is set again
		// last.
		time.setMinute(at.getMinute());
		time.setHour(at.getHour());
		time.setMinute(at.getMinute());
		// The confirm button writes the picked date and time into the field.
		activity.findViewById(R.id.time_confirmBt).performClick();
	}

	// ---- the server's store and its queries ----

	/** Stores a weekly series of the class 奥数提高班 (course 3, 90 minutes, 多媒体教室) with these students. */
	private List<JsonObject> storeClass(LocalDateTime begin, int count, String... students) {
		List<JsonObject> series = new ArrayList<JsonObject>();
		// One serialNumber shared by every lesson of the series; the C prefix and a random UUID
		// keep it apart from the T-numbered one-off lessons.
		String serial = "C" + UUID.randomUUID();
		synchronized (server.data()) {
			// lesson() has already added each object to the store, and the fields set after it
			// change the stored object itself.
			for (int i = 0; i < count; i++) {
				JsonObject l = lesson(3, begin.plusWeeks(i), 90, students);
				l.addProperty("serialNumber", serial);
				// method 2 and roomId 3 replace the one-to-one defaults lesson() sets.
				l.addProperty("method", 2);
				l.addProperty("roomId", 3);
				series.add(l);
			}
		}
		return series;
	}

	/** Stores a one-to-one lesson of 王丽 in organisation 1, no room. */
	private JsonObject storeLesson(int courseId, String student, LocalDateTime begin, int minutes) {
		// lesson() adds to the store, so the monitor is held around it.
		synchronized (server.data()) {
			return lesson(courseId, begin, minutes, student);
		}
	}

	/**
	 * Builds a lesson with every field the server reads and adds it to the store; callers must
	 * hold the store's monitor.
	 */
	private JsonObject lesson(int courseId, LocalDateTime begin, int minutes, String... students) {
		JsonObject l = new JsonObject();
		// The next free scheduleId of the lesson list, taken from the server's data.
		int id = server.data().nextInt("lessons", "scheduleId");
		l.addProperty("scheduleId", id);
		l.addProperty("scheduleUuid", UUID.randomUUID().toString().replace("-", ""));
		// A one-off lesson's serialNumber is T and its id, so each forms a series of its own.
		l.addProperty("serialNumber", "T" + id);
		l.addProperty("courseId", courseId);
		l.addProperty("orgId", 1);
		l.addProperty("teacherUuid", TEACHER);
		JsonArray uuids = new JsonArray();
		for (String s : students) {
			uuids.add(s);
		}
		l.add("studentUuids", uuids);
		l.addProperty("method", 1);
		l.addProperty("roomId", 0);
		// Times are stored as epoch seconds in the system zone.
		l.addProperty("timeBegin", seconds(begin));
		l.addProperty("timeEnd", seconds(begin.plusMinutes(minutes)));
		l.addProperty("timeSigned", 0);
		l.addProperty("status", 4);
		l.addProperty("sign", 1);
		l.addProperty("homeworkId", 0);
		l.addProperty("remark", "");
		l.addProperty("attendance", true);
		l.addProperty("isLive", false);
		l.addProperty("operatable", true);
		l.addProperty("leaveType", "");
		l.addProperty("content", "");
		l.addProperty("isHandle", 0);
		// Added to the live list, so the server's queries see it at once.
		server.data().lessons().add(l);
		return l;
	}

	private JsonObject set(JsonObject lesson, String field, Object value) {
		synchronized (server.data()) {
			// Values other than Number are cast to String, so any other type throws
			// ClassCastException.
			if (value instanceof Number) {
				lesson.addProperty(field, (Number) value);
			} else {
				lesson.addProperty(field, (String) value);
			}
		}
		return lesson;
	}

	/** The class lesson as the timetable hands it on. */
	private static Course courseOf(JsonObject lesson) {
		// Fills only what the edit screen needs to act on a class lesson: ids, series, times and
		// the names shown.
		Course c = new Course();
		c.setScheduleId(lesson.get("scheduleId").getAsInt());
		c.setScheduleUuid(lesson.get("scheduleUuid").getAsString());
		c.setSerialNumber(lesson.get("serialNumber").getAsString());
		c.setOrgId(1);
		c.setCourseId(3);
		// Epoch seconds cast to int, the type Course's setters take.
		c.setTimeBegin((int) lesson.get("timeBegin").getAsLong());
		c.setTimeEnd((int) lesson.get("timeEnd").getAsLong());
		c.setCourseName("奥数提高班");
		c.setOrgName("启明教育（海淀校区）");
		c.setTeacherName("王丽");
		c.setRoom("多媒体教室");
		return c;
	}

	private static long seconds(LocalDateTime at) {
		// Epoch seconds in the system zone, the unit of the stored timeBegin and timeEnd.
		return at.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	private static String hhmm(LocalDateTime at) {
		// Zero-padded, as the timetable labels show times; e.g. 7:05 becomes 07:05.
		return String.format("%02d:%02d", at.getHour(), at.getMinute());
	}

	private JsonObject post(String path, JsonObject body) {
		try {
			// A plain HTTP POST of the JSON body to the stub server, the way the app's own
			// requests reach it.
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				// The whole answer is read and parsed as one JSON object.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (java.io.IOException e) {
			// Any network failure fails the test.
			throw new AssertionError(e);
		}
	}

	/** The student's class lessons not attended yet (each takes an hour of the 20 bought). */
	private int openLessons(String student) {
		int n = 0;
		synchronized (server.data()) {
			for (JsonObject l : server.data().lessons()) {
				// Only the class's course 3 and lessons with no sign time count, as in the
				// hours-left arithmetic above.
				if (l.get("courseId").getAsInt() == 3 && l.get("timeSigned").getAsLong() == 0
						&& l.get("studentUuids").toString().contains(student)) {
					n++;
				}
			}
		}
		return n;
	}

	/** The class's students as the edit screen's query lists them: name → handleType (0 not taken, 1 leave, 2 present, 4 absent). */
	private Map<String, Integer> students(JsonObject lesson) {
		JsonObject body = new JsonObject();
		body.addProperty("scheduleUuid", lesson.get("scheduleUuid").getAsString());
		JsonObject answer = post("/app/schedule/scheduleInfo", body);
		assertTrue(answer.toString(), answer.get("success").getAsBoolean());
		// LinkedHashMap keeps the server's order, so comparing keySet().toString() also checks the
		// order of names.
		Map<String, Integer> found = new LinkedHashMap<String, Integer>();
		for (JsonElement row : answer.getAsJsonObject("data").getAsJsonArray("studentScheduleInfoList")) {
			found.put(row.getAsJsonObject().get("studentName").getAsString(), row.getAsJsonObject().get("handleType").getAsInt());
		}
		return found;
	}

	/** The teacher's lessons of the day, as the timetable's day query answers. */
	private JsonArray rowsAt(String teacher, LocalDate day) {
		JsonObject body = new JsonObject();
		body.addProperty("clientType", 2);
		body.addProperty("userUuid", teacher);
		body.addProperty("date", day.toString());
		JsonObject answer = post("/AppSvr/DayCourses/", body);
		// code 1 is the answer the day query must give before its courses are read.
		assertEquals(1, answer.get("code").getAsInt());
		return answer.getAsJsonArray("courses");
	}

	/** 王丽's lesson of the day beginning at "HH:mm", or null. */
	private JsonObject rowAt(LocalDate day, String begin) {
		// The first lesson of the day whose start, in the system zone, matches HH:mm; seconds are
		// ignored, so a roll-call lesson ten seconds ahead is still found.
		for (JsonElement row : rowsAt(TEACHER, day)) {
			LocalTime at = Instant.ofEpochSecond(row.getAsJsonObject().get("timeBegin").getAsLong())
					.atZone(ZoneId.systemDefault()).toLocalTime();
			if (String.format("%02d:%02d", at.getHour(), at.getMinute()).equals(begin)) {
				return row.getAsJsonObject();
			}
		}
		// null when no lesson begins then, which the delete and move tests rely on.
		return null;
	}
}
