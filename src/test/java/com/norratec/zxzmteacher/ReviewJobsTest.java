package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norratec.zxzmteacher.activity.CameraPicture;
import com.norratec.zxzmteacher.activity.CommentActivity;
import com.norratec.zxzmteacher.activity.FindTeacherActivity;
import com.norratec.zxzmteacher.activity.FindTeacherDatumActivity;
import com.norratec.zxzmteacher.activity.HistoryHomeworkActivity;
import com.norratec.zxzmteacher.activity.HomeworkSelectPictureActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.NewHWEditMuchStudentAct;
import com.norratec.zxzmteacher.activity.NewHWEditMuchStudentAct1;
import com.norratec.zxzmteacher.activity.NewHWMuchStudent;
import com.norratec.zxzmteacher.activity.NewHomeworkEditAct;
import com.norratec.zxzmteacher.activity.NewHomeworkEditMuchAct;
import com.norratec.zxzmteacher.activity.NewHomeworkShareAct;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.widget.CalendarView;
import com.norratec.zxzmteacher.widget.LazyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Lesson reviews: H1 review a one-to-one lesson and send it, H2 review a class lesson, H3 review
 * one student of a class, H4 reply to one parent, H6 share a review, H9 the reviewed and
 * to-be-reviewed lists, H10 a student's review history.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest {

	/** 王丽, the seed teacher whose lessons these are. */
	private static final String PHONE = "13800000001";
	/** Yesterday 16:00, one-to-one with 陈思思, not reviewed yet. */
	private static final String LESSON_1001 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1001";
	/** Two days ago 16:00, the class 奥数提高班, reviewed (601); 赵一鸣's parents sent feedback. */
	private static final String LESSON_1011 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1011";
	/** Three days ago 19:00, the class 奥数提高班, not reviewed yet. */
	private static final String LESSON_1012 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1012";
	/** Four days ago 09:00, one-to-one with 刘小明, reviewed (605). */
	private static final String LESSON_1013 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1013";
	/** Five days ago 14:00, one-to-one with 刘小明, not reviewed (no test sends its review). */
	private static final String LESSON_1014 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1014";
	/** Tomorrow 16:00, one-to-one with 陈思思. */
	private static final String LESSON_1004 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1004";

	private StubServer server;
	/** The last review lists screen opened, to pause and resume it. */
	private ActivityController<CommentActivity> commentsScreen;
	/** The stored lists a review changes, as they were before the test. */
	private Map<String, List<JsonObject>> before;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		ShadowToast.reset();
		before = AppTestSupport.snapshot("lessons", "reviews", "pushes");
	}

	/** Puts back what the test sent, for the other tests. */
	@After
	public void restore() {
		AppTestSupport.restore(before);
	}

	// ---- helpers ----

	/** Logs in as 王丽 and opens the home screen. */
	private MainActivity home() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private JsonObject lesson(String scheduleUuid) {
		return server.data().lessonByUuid(scheduleUuid);
	}

	/**
	 * The timetable tab, turned to the lesson's week; taps the lesson and returns the Intent it
	 * starts.
	 */
	private Intent tapLesson(String scheduleUuid) {
		MainActivity main = home();
		main.findViewById(R.id.main_tab_course).performClick();
		JsonObject lesson = lesson(scheduleUuid);
		long begin = lesson.get("timeBegin").getAsLong();
		LocalDate day = Instant.ofEpochSecond(begin).atZone(ZoneId.systemDefault()).toLocalDate();
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		long weeks = Math.floorDiv(ChronoUnit.DAYS.between(monday, day), 7);
		waitFor(() -> main.findViewById(R.id.vp_Course) != null);
		LazyViewPager pager = (LazyViewPager) main.findViewById(R.id.vp_Course);
		pager.setCurrentItem(1000 + (int) weeks, false);
		String text = label(lesson);
		// lessons of that week showing the same text lie left to right by day
		int rank = 0;
		for (JsonObject other : server.data().lessons()) {
			long otherBegin = other.get("timeBegin").getAsLong();
			if (other != lesson && otherBegin < begin && text.equals(label(other))
					&& lesson.get("teacherUuid").equals(other.get("teacherUuid"))
					&& Math.floorDiv(ChronoUnit.DAYS.between(monday, Instant.ofEpochSecond(otherBegin)
							.atZone(ZoneId.systemDefault()).toLocalDate()), 7) == weeks) {
				rank++;
			}
		}
		int index = rank;
		List<Button> buttons = new ArrayList<Button>();
		waitFor(() -> {
			buttons.clear();
			for (int i = 0; i < pager.getChildCount(); i++) {
				// the page on screen; the pager keeps its neighbours laid out beside it
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					find(pager.getChildAt(i), text, buttons);
				}
			}
			return buttons.size() > index;
		});
		buttons.sort(Comparator.comparingInt(b -> ((ViewGroup.MarginLayoutParams) b.getLayoutParams()).leftMargin));
		buttons.get(index).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertNotNull("the lesson starts nothing", started);
		return started;
	}

	/** What the timetable shows on a lesson: the student (a class: the course) and the begin. */
	private String label(JsonObject lesson) {
		String name = lesson.get("method").getAsInt() == 2
				? server.data().course(lesson.get("courseId").getAsInt()).get("courseName").getAsString()
				: server.data().student(lesson.get("studentUuids").getAsJsonArray().get(0).getAsString()).get("name").getAsString();
		return name + "\n" + DateUtil.formatTimeToDateString(lesson.get("timeBegin").getAsInt(), "HH:mm");
	}

	/** The visible buttons showing exactly the text. */
	private static void find(View view, String text, List<Button> found) {
		if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
			found.add((Button) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				find(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Confirms the latest alert dialog (its positive button). */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// ---- H1 ----

	@Test
	public void h1ReviewAOneToOneLessonAndSendIt() {
		Intent intent = tapLesson(LESSON_1001);
		assertEquals(NewHomeworkEditAct.class.getName(), intent.getComponent().getClassName());
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, intent);
		waitFor(() -> true);
		assertEquals("陈思思", text(review, R.id.work_edit_stuname));
		assertEquals(View.GONE, review.findViewById(R.id.rl_cover).getVisibility());

		// no star: refused as the screen says
		((EditText) review.findViewById(R.id.main_point_tv_content)).setText("今天的练习完成得很好。");
		review.findViewById(R.id.send_workBt).performClick();
		assertEquals("评完星才可以发送作业！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lesson(LESSON_1001).get("homeworkId").getAsInt());

		((RatingBar) review.findViewById(R.id.work_ratingbar_1)).setRating(4);
		((RatingBar) review.findViewById(R.id.work_ratingbar_3)).setRating(5);
		assertEquals("总星：9", text(review, R.id.sun_ratingTv));
		review.findViewById(R.id.send_workBt).performClick();
		confirm();
		waitFor(() -> review.isFinishing());
		assertEquals("点评内容发送成功", ShadowToast.getTextOfLatestToast());

		JsonObject lesson = lesson(LESSON_1001);
		int homeworkId = lesson.get("homeworkId").getAsInt();
		assertTrue(homeworkId > 0);
		assertEquals(7, lesson.get("status").getAsInt());
		waitFor(() -> server.data().list("pushes").stream().anyMatch(p -> p.get("homeworkId").getAsInt() == homeworkId
				&& "b2c3d4e5f6a7481930415b6c7d8e9f02".equals(p.get("studentUuid").getAsString())));

		// opened again from the timetable: the sent review comes back
		NewHomeworkEditAct again = open(NewHomeworkEditAct.class, tapLesson(LESSON_1001));
		waitFor(() -> "今天的练习完成得很好。".equals(text(again, R.id.main_point_tv_content)));
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.work_ratingbar_1)).getRating(), 0f);
		assertEquals(5f, ((RatingBar) again.findViewById(R.id.work_ratingbar_3)).getRating(), 0f);
		assertEquals("总星：9", text(again, R.id.sun_ratingTv));
		assertEquals(View.VISIBLE, again.findViewById(R.id.titleShareImage).getVisibility());
	}

	@Test
	public void h1ALessonNotYetHeldShowsItsCover() {
		Intent intent = tapLesson(LESSON_1004);
		assertEquals("未上", intent.getStringExtra("course"));
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, intent);
		assertEquals(View.VISIBLE, review.findViewById(R.id.rl_cover).getVisibility());
		review.findViewById(R.id.rl_cover).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还没上的课不能点评哦~", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void h1ASendTheServerRefusesShowsItsCodeAndKeepsTheScreen() {
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, tapLesson(LESSON_1014));
		// the organisation deletes the lesson while the review is being written
		JsonObject lesson = lesson(LESSON_1014);
		int index = server.data().lessons().indexOf(lesson);
		server.data().lessons().remove(index);
		try {
			((RatingBar) review.findViewById(R.id.work_ratingbar_2)).setRating(3);
			review.findViewById(R.id.send_workBt).performClick();
			confirm();
			waitFor(() -> "发送点评内容失败！错误码(41)".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(review.isFinishing());
		} finally {
			server.data().lessons().add(index, lesson);
		}
		assertEquals(0, lesson.get("homeworkId").getAsInt());
	}

	@Test
	public void h1AReviewOpenedFromTodaysCoursesKeepsItsLesson() {
		home();
		JsonObject lesson = lesson(LESSON_1013);
		CourseInfo today = new CourseInfo();
		today.setScheduleUuid(LESSON_1013);
		today.setStudentUuid(lesson.getAsJsonArray("studentUuids").get(0).getAsString());
		today.setOrgId(lesson.get("orgId").getAsInt());
		today.setCourseId(lesson.get("courseId").getAsInt());
		today.setHomeworkId(lesson.get("homeworkId").getAsInt());
		today.setTimeBegin(lesson.get("timeBegin").getAsLong());
		today.setTimeEnd(lesson.get("timeEnd").getAsLong());
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, new Intent(RuntimeEnvironment.getApplication(),
				NewHomeworkEditAct.class).putExtra("courseInfo", today).putExtra("todayCourse", -1));
		waitFor(() -> ((RatingBar) review.findViewById(R.id.work_ratingbar_1)).getRating() > 0);
		review.findViewById(R.id.titleShareImage).performClick();
		assertEquals(LESSON_1013, shadowOf(review).getNextStartedActivity().getStringExtra("scheduleUuid"));
	}

	/** The popup window the screen showed last (picture, video or voice). */
	private static View popup() {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", window);
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	@Test
	public void h1TheMediaButtonsOpenTheirScreens() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, tapLesson(LESSON_1013));
		// pictures: the camera, or the picture picker
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.camera_popup).performClick();
		assertEquals(CameraPicture.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		assertEquals(HomeworkSelectPictureActivity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		// video: a video from the gallery
		review.findViewById(R.id.iv_record).performClick();
		popup().findViewById(R.id.video_popup2).performClick();
		Intent pick = shadowOf(review).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		// voice: the recorder
		review.findViewById(R.id.open_startRecord_image).performClick();
		assertEquals(View.VISIBLE, popup().findViewById(R.id.record_img_start).getVisibility());
		assertEquals("点击开始录音", ((TextView) popup().findViewById(R.id.record_text_popup)).getText().toString());

		// the class review's picture button, the same way
		NewHomeworkEditMuchAct much = classReview(LESSON_1011);
		// a device gives the screen's first field the focus when it opens (target SDK below 28; the
		// host stand-in does not), and the class screen hides that view's keyboard before a popup
		View field = much.findViewById(R.id.main_point_tv_content);
		field.requestFocus();
		shadowOf(much).setCurrentFocus(field);
		much.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		assertEquals(HomeworkSelectPictureActivity.class.getName(), shadowOf(much).getNextStartedActivity().getComponent().getClassName());
	}

	// ---- H2 ----

	/** The class review screen opened from the timetable, its first-time guide and share tip put away. */
	private NewHomeworkEditMuchAct classReview(String scheduleUuid) {
		Intent intent = tapLesson(scheduleUuid);
		assertEquals(NewHomeworkEditMuchAct.class.getName(), intent.getComponent().getClassName());
		NewHomeworkEditMuchAct much = open(NewHomeworkEditMuchAct.class, intent);
		waitFor(() -> text(much, R.id.class_stu_num).contains("共3人"));
		much.findViewById(R.id.rl_firstLead).performClick();
		if (much.findViewById(R.id.rl_share_pro).getVisibility() == View.VISIBLE) {
			much.findViewById(R.id.iv_share_img).performClick();
		}
		return much;
	}

	@Test
	public void h2ReviewAClassLessonAndSendIt() {
		NewHomeworkEditMuchAct much = classReview(LESSON_1012);
		assertEquals("奥数提高班", text(much, R.id.course_name));
		assertEquals(View.GONE, much.findViewById(R.id.much_parent_relative).getVisibility());
		((EditText) much.findViewById(R.id.main_point_tv_content)).setText("今天练习了行程问题。");
		((RatingBar) much.findViewById(R.id.work_ratingbar_2)).setRating(5);
		much.findViewById(R.id.send_workBt).performClick();
		assertEquals(much.getString(R.string.editFinish_isSend), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		waitFor(() -> much.isFinishing());
		assertEquals(much.getString(R.string.commentContent_error1), ShadowToast.getTextOfLatestToast());

		JsonObject lesson = lesson(LESSON_1012);
		assertTrue(lesson.get("homeworkId").getAsInt() > 0);
		assertEquals(7, lesson.get("status").getAsInt());

		// opened again: the class part comes back, with the class's students
		NewHomeworkEditMuchAct again = classReview(LESSON_1012);
		waitFor(() -> "今天练习了行程问题。".equals(text(again, R.id.main_point_tv_content)));
		assertEquals(5f, ((RatingBar) again.findViewById(R.id.work_ratingbar_2)).getRating(), 0f);
		assertEquals(View.VISIBLE, again.findViewById(R.id.titleShareImage).getVisibility());
	}

	@Test
	public void h2TheStudentListAndAReplyToAParent() {
		NewHomeworkEditMuchAct much = classReview(LESSON_1011);
		waitFor(() -> "今天讲了鸡兔同笼，大家都很积极。".equals(text(much, R.id.main_point_tv_content)));
		assertEquals("总星：18", text(much, R.id.sun_ratingTv));

		much.findViewById(R.id.much_stu_relative).performClick();
		ListView students = (ListView) much.findViewById(R.id.much_stu_list);
		waitFor(() -> students.getChildCount() == 3);
		String screen = AppTestSupport.dump(much);
		assertTrue(screen, screen.contains("陈思思") && screen.contains("赵一鸣") && screen.contains("孙悦"));

		// the parents' feedback: only 赵一鸣's parents sent some; the teacher replies to them
		much.findViewById(R.id.much_parent_relative).performClick();
		ListView parents = (ListView) much.findViewById(R.id.much_parent_list);
		waitFor(() -> parents.getChildCount() == 1);
		View row = parents.getChildAt(0);
		assertEquals("孩子回家把错题又做了一遍，谢谢老师。", ((TextView) row.findViewById(R.id.item_parent_contentTV)).getText().toString());
		long fed = server.data().find("reviews", "homeworkId", 603).get("feedbackTime").getAsLong();
		assertEquals(DateUtil.friendly_time(fed * 1000L), ((TextView) row.findViewById(R.id.item_parent_timeTV)).getText().toString());
		row.findViewById(R.id.much_parent_msgIV).performClick();
		assertEquals(View.VISIBLE, much.findViewById(R.id.feedback_msg_relative).getVisibility());

		much.findViewById(R.id.feedback_msg_sendBT).performClick();
		assertEquals(much.getString(R.string.sendInfo_empty), ShadowToast.getTextOfLatestToast());

		((EditText) much.findViewById(R.id.feedback_msg_sendET)).setText("第三题先画线段图。");
		much.findViewById(R.id.feedback_msg_sendBT).performClick();
		waitFor(() -> "第三题先画线段图。".equals(((TextView) parents.getChildAt(0).findViewById(R.id.item_parent_HFcontentTV)).getText().toString()));
		assertEquals("王丽", ((TextView) parents.getChildAt(0).findViewById(R.id.item_parent_HFTV)).getText().toString());
		JsonObject review = server.data().find("reviews", "homeworkId", 603);
		JsonObject last = review.getAsJsonArray("messages").get(review.getAsJsonArray("messages").size() - 1).getAsJsonObject();
		assertEquals("第三题先画线段图。", last.get("message").getAsString());
		assertEquals(2, last.get("userType").getAsInt());
	}

	// ---- H3 ----

	/** 学生独评 of the class lesson: the class's students; taps one and returns the Intent it starts. */
	private Intent tapStudent(String scheduleUuid, String name) {
		NewHomeworkEditMuchAct much = classReview(scheduleUuid);
		much.findViewById(R.id.work_stuNumRl).performClick();
		Intent toStudents = shadowOf(much).getNextStartedActivity();
		assertEquals(NewHWMuchStudent.class.getName(), toStudents.getComponent().getClassName());
		NewHWMuchStudent students = open(NewHWMuchStudent.class, toStudents);
		ListView list = (ListView) students.findViewById(R.id.work_studentLv);
		waitFor(() -> list.getChildCount() == 3);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.much_studentName)).getText().toString())) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		Intent toStudent = shadowOf(students).getNextStartedActivity();
		assertNotNull(name + " not listed", toStudent);
		return toStudent;
	}

	@Test
	public void h3ReviewOneStudentOfAClass() {
		Intent intent = tapStudent(LESSON_1011, "孙悦");
		assertEquals(NewHWEditMuchStudentAct1.class.getName(), intent.getComponent().getClassName());
		NewHWEditMuchStudentAct1 review = open(NewHWEditMuchStudentAct1.class, intent);
		waitFor(() -> true);
		assertEquals("孙悦", text(review, R.id.work_edit_stuname));

		// nothing written and no star: refused
		review.findViewById(R.id.send_workBt).performClick();
		assertEquals("请编辑点评内容！", ShadowToast.getTextOfLatestToast());

		((EditText) review.findViewById(R.id.main_point_tv_content)).setText("孙悦今天听讲认真。");
		((RatingBar) review.findViewById(R.id.work_ratingbar_4)).setRating(5);
		review.findViewById(R.id.send_workBt).performClick();
		confirm();
		waitFor(() -> review.isFinishing());
		assertEquals("点评内容发送成功", ShadowToast.getTextOfLatestToast());

		String sunYue = "d4e5f6a7b8c94a3b4c5d6e7f8091a2b4";
		JsonObject own = ownReview(LESSON_1011, sunYue);
		assertEquals(5, own.get("grade4").getAsInt());
		int homeworkId = own.get("homeworkId").getAsInt();
		assertEquals(601, lesson(LESSON_1011).get("homeworkId").getAsInt());
		waitFor(() -> server.data().list("pushes").stream().anyMatch(p -> p.get("homeworkId").getAsInt() == homeworkId
				&& sunYue.equals(p.get("studentUuid").getAsString())));

		// 学生独评 again: 孙悦 now has her own review, which the screen loads
		NewHWEditMuchStudentAct1 again = open(NewHWEditMuchStudentAct1.class, tapStudent(LESSON_1011, "孙悦"));
		waitFor(() -> "孙悦今天听讲认真。".equals(text(again, R.id.main_point_tv_content)));
		assertEquals("总星：5", text(again, R.id.sun_ratingTv));
	}

	@Test
	public void h3AStudentsReviewSendsItsPictureAsAPicture() throws IOException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		NewHWEditMuchStudentAct1 review = open(NewHWEditMuchStudentAct1.class, tapStudent(LESSON_1011, "孙悦"));
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
		assertEquals(HomeworkSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(review).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("intent_selected_picture", new ArrayList<String>(List.of(AppTestSupport.picture("board.png")))));
		((EditText) review.findViewById(R.id.main_point_tv_content)).setText("孙悦的草稿很整齐。");
		review.findViewById(R.id.send_workBt).performClick();
		confirm();
		waitFor(() -> review.isFinishing());

		JsonObject sent = ownReview(LESSON_1011, "d4e5f6a7b8c94a3b4c5d6e7f8091a2b4").getAsJsonArray("homeworks").get(0).getAsJsonObject();
		assertEquals(0, sent.getAsJsonArray("videos").size());
		assertEquals(1, sent.getAsJsonArray("pictures").size());
		String key = sent.getAsJsonArray("pictures").get(0).getAsString();
		assertNotNull(server.data().file(key));
		server.data().storeFile(key, null);
	}

	/** The student's own review of the class lesson, as the server keeps it. */
	private JsonObject ownReview(String scheduleUuid, String studentUuid) {
		JsonObject own = null;
		for (JsonObject r : server.data().list("reviews")) {
			if (scheduleUuid.equals(r.get("scheduleUuid").getAsString()) && studentUuid.equals(r.get("studentUuid").getAsString())) {
				own = r;
			}
		}
		assertNotNull(own);
		return own;
	}

	// ---- H4 ----

	@Test
	public void h4ReplyToOneParentAndCorrectTheStudentsReview() {
		NewHomeworkEditMuchAct much = classReview(LESSON_1011);
		much.findViewById(R.id.much_stu_relative).performClick();
		ListView students = (ListView) much.findViewById(R.id.much_stu_list);
		waitFor(() -> students.getChildCount() == 3);
		for (int i = 0; i < students.getChildCount(); i++) {
			if ("赵一鸣".equals(((TextView) students.getChildAt(i).findViewById(R.id.much_studentName)).getText().toString())) {
				students.performItemClick(students.getChildAt(i), i, i);
			}
		}
		Intent intent = shadowOf(much).getNextStartedActivity();
		assertEquals(NewHWEditMuchStudentAct.class.getName(), intent.getComponent().getClassName());
		NewHWEditMuchStudentAct student = open(NewHWEditMuchStudentAct.class, intent);
		assertEquals("赵一鸣", text(student, R.id.student_name));
		assertEquals("一鸣计算要再细心些。", text(student, R.id.main_point_tv_content));
		assertEquals("孩子回家把错题又做了一遍，谢谢老师。", text(student, R.id.much_parent_backContentTv));

		// a message to the parents
		student.findViewById(R.id.feedback_msg_replyIV).performClick();
		assertEquals(View.VISIBLE, student.findViewById(R.id.feedback_msg_relative).getVisibility());
		((EditText) student.findViewById(R.id.feedback_msg_sendET)).setText("错题本做得很好。");
		student.findViewById(R.id.feedback_msg_sendBT).performClick();
		ListView thread = (ListView) student.findViewById(R.id.much_parent_list);
		waitFor(() -> thread.getVisibility() == View.VISIBLE && thread.getChildCount() == 1);
		assertEquals("错题本做得很好。", ((TextView) thread.getChildAt(0).findViewById(R.id.feedback_contentTV)).getText().toString());
		assertEquals("王丽", ((TextView) thread.getChildAt(0).findViewById(R.id.feedback_parent_nameTV)).getText().toString());
		JsonObject review = server.data().find("reviews", "homeworkId", 603);
		JsonObject last = review.getAsJsonArray("messages").get(review.getAsJsonArray("messages").size() - 1).getAsJsonObject();
		assertEquals("错题本做得很好。", last.get("message").getAsString());

		// the student's review corrected and sent again
		assertEquals(student.getString(R.string.newlySend_comment), text(student, R.id.send_workBt));
		((EditText) student.findViewById(R.id.main_point_tv_content)).setText("一鸣计算进步了，继续保持。");
		student.findViewById(R.id.send_workBt).performClick();
		confirm();
		waitFor(() -> student.isFinishing());
		assertEquals(student.getString(R.string.commentContent_error1), ShadowToast.getTextOfLatestToast());
		assertEquals("一鸣计算进步了，继续保持。", review.getAsJsonArray("homeworks").get(0).getAsJsonObject().get("note").getAsString());
		assertEquals(4, review.get("grade1").getAsInt());
	}

	// ---- H6 ----

	/** The share screen opened by the review screen's share button, with the extras it puts. */
	private NewHomeworkShareAct share(Activity review) {
		waitFor(() -> review.findViewById(R.id.titleShareImage).getVisibility() == View.VISIBLE
				&& ((RatingBar) review.findViewById(R.id.work_ratingbar_1)).getRating() > 0);
		review.findViewById(R.id.titleShareImage).performClick();
		Intent intent = shadowOf(review).getNextStartedActivity();
		assertEquals(NewHomeworkShareAct.class.getName(), intent.getComponent().getClassName());
		return open(NewHomeworkShareAct.class, intent);
	}

	/** The text the share button hands to the system's share chooser. */
	private static String sharedText(NewHomeworkShareAct share) {
		share.findViewById(R.id.share_button).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void h6ShareAReview() {
		// a one-to-one review
		NewHomeworkShareAct one = share(open(NewHomeworkEditAct.class, tapLesson(LESSON_1013)));
		assertEquals("分数加减法掌握得不错，应用题要多读题。", text(one, R.id.share_note));
		assertEquals("总星：18", text(one, R.id.share_sum));
		assertEquals("课时：6/40", text(one, R.id.share_hours));
		String shared = sharedText(one);
		assertTrue(shared, shared.startsWith("王丽老师的课堂点评\n总星：18") && shared.contains("分数加减法掌握得不错，应用题要多读题。"));

		// a class review
		NewHomeworkShareAct all = share(classReview(LESSON_1011));
		assertEquals("今天讲了鸡兔同笼，大家都很积极。", text(all, R.id.share_note));
		assertEquals("总星：18", text(all, R.id.share_sum));
		shared = sharedText(all);
		assertTrue(shared, shared.startsWith("王丽老师的课堂点评") && shared.contains("今天讲了鸡兔同笼，大家都很积极。"));

		// a class student's own review
		NewHomeworkShareAct own = share(open(NewHWEditMuchStudentAct1.class, tapStudent(LESSON_1011, "陈思思")));
		assertEquals("思思课上主动发言，解题思路清楚。", text(own, R.id.share_note));
		assertEquals("总星：19", text(own, R.id.share_sum));
	}

	// ---- H9 ----

	/** The home tab's course-review row: the review lists, opened on a tab (待评价 or 已评价). */
	private CommentActivity comments(int tab) {
		MainActivity main = home();
		waitFor(() -> main.findViewById(R.id.class_reviews_linear) != null);
		main.findViewById(R.id.class_reviews_linear).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
		commentsScreen = Robolectric.buildActivity(CommentActivity.class, intent).setup();
		CommentActivity comments = commentsScreen.get();
		comments.findViewById(tab).performClick();
		return comments;
	}

	/** The shown tab's review list, once it has rows. */
	private static PullToRefreshListView list(CommentActivity comments) {
		waitFor(() -> rows((PullToRefreshListView) comments.findViewById(R.id.pl_recentComment)) > 0);
		return (PullToRefreshListView) comments.findViewById(R.id.pl_recentComment);
	}

	/** The rows the list holds, without its header and footer. */
	private static int rows(PullToRefreshListView list) {
		Adapter adapter = list.getRefreshableView().getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? 0 : adapter.getCount();
	}

	/** Opens the tab's date box and taps the day twice on its calendar: a range of that one day. */
	private static void pickDay(CommentActivity comments, LocalDate day) {
		comments.findViewById(R.id.rl_seletDate).performClick();
		CalendarView calendar = (CalendarView) comments.findViewById(R.id.view_CalendarView);
		waitFor(() -> calendar.getWidth() > 0);
		// the calendar shows this month, from the Sunday of its first week, six weeks of seven days
		LocalDate first = LocalDate.now().withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		if (day.isBefore(first)) {
			comments.findViewById(R.id.iv_arrowLeft).performClick();
			first = LocalDate.now().minusMonths(1).withDayOfMonth(1).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
		}
		int cell = (int) ChronoUnit.DAYS.between(first, day);
		// below the row of weekday names, 0.7 of a day's height
		float width = (calendar.getWidth() - calendar.getPaddingLeft() - calendar.getPaddingRight()) / 7f;
		float height = (calendar.getHeight() - calendar.getPaddingTop() - calendar.getPaddingBottom()) / 6.7f;
		float x = calendar.getPaddingLeft() + width * (cell % 7 + 0.5f);
		float y = calendar.getPaddingTop() + height * (0.7f + cell / 7 + 0.5f);
		// two taps: a finger put down and lifted on the same spot
		AppTestSupport.drag(calendar, x, y, x, y);
		AppTestSupport.drag(calendar, x, y, x, y);
	}

	/** Taps the review list's row whose title starts with the text; returns the Intent it starts. */
	private static Intent tapRow(Activity activity, int titleId, String title) {
		// looked up each time: the tab's page replaces the other one after a while
		return tapRow(activity, () -> ((PullToRefreshListView) activity.findViewById(R.id.pl_recentComment))
				.getRefreshableView(), titleId, title);
	}

	/** Taps the list's row whose title starts with the text, scrolling to it; returns the Intent it starts. */
	private static Intent tapRow(Activity activity, Supplier<ListView> lists, int titleId, String title) {
		ListView[] list = new ListView[1];
		View[] row = new View[1];
		int[] next = { 0 };
		waitFor(() -> {
			list[0] = lists.get();
			for (int i = 0; i < list[0].getChildCount(); i++) {
				TextView text = (TextView) list[0].getChildAt(i).findViewById(titleId);
				if (text != null && text.getText().toString().startsWith(title)) {
					row[0] = list[0].getChildAt(i);
					return true;
				}
			}
			// not on screen: scroll on, a row at a time
			list[0].setSelection(next[0]++ % Math.max(1, list[0].getCount()));
			return false;
		});
		int position = list[0].getPositionForView(row[0]);
		list[0].performItemClick(row[0], position, list[0].getItemIdAtPosition(position));
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void h9TheToBeReviewedList() {
		CommentActivity comments = comments(R.id.rb_Nocomment);
		// 刘小明's lesson five days ago is not reviewed: it opens the one-to-one review
		Intent intent = tapRow(comments, R.id.tv_name, "刘小明");
		assertEquals(NewHomeworkEditAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(-1, intent.getIntExtra("tobecomment", 0));
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, intent);
		assertEquals("刘小明", text(review, R.id.work_edit_stuname));
		assertEquals("小学数学（一对一）", text(review, R.id.course_name));
		assertEquals(View.GONE, review.findViewById(R.id.rl_cover).getVisibility());
	}

	@Test
	public void h9TheReviewedList() {
		CommentActivity comments = comments(R.id.rb_commented);
		// the class review of two days ago opens the class review screen
		Intent intent = tapRow(comments, R.id.tv_nameCourse, "奥数提高班（陈思思等3人）");
		assertEquals(NewHomeworkEditMuchAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(-1, intent.getIntExtra("recentcomment", 0));
		NewHomeworkEditMuchAct much = open(NewHomeworkEditMuchAct.class, intent);
		waitFor(() -> "今天讲了鸡兔同笼，大家都很积极。".equals(text(much, R.id.main_point_tv_content)));

		// 刘小明's one-to-one review opens the one-to-one review screen
		intent = tapRow(comments, R.id.tv_nameCourse, "刘小明-小学数学（一对一）");
		assertEquals(NewHomeworkEditAct.class.getName(), intent.getComponent().getClassName());
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, intent);
		waitFor(() -> "分数加减法掌握得不错，应用题要多读题。".equals(text(review, R.id.main_point_tv_content)));
		assertEquals("总星：18", text(review, R.id.sun_ratingTv));
	}

	/** Pulls the list down; the pull fails with the toast and ends. */
	private static void pullFails(PullToRefreshListView list, String toast) {
		ShadowToast.reset();
		AppTestSupport.pullDown(list);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse("the pull still spins", list.isRefreshing());
	}

	@Test
	public void h9APullThatFailsEnds() {
		for (int tab : new int[] { R.id.rb_Nocomment, R.id.rb_commented }) {
			PullToRefreshListView list = list(comments(tab));
			// no answer: the server is down
			System.setProperty(HttpUrl.SERVER_BASE, "http://127.0.0.1:1");
			try {
				pullFails(list, "服务器出错");
			} finally {
				System.setProperty(HttpUrl.SERVER_BASE, server.baseUrl());
			}
			// a refusal: the teacher's account is gone meanwhile
			List<JsonObject> teachers = server.data().teachers();
			int index = teachers.indexOf(server.data().teacherByPhone(PHONE));
			JsonObject teacher = teachers.remove(index);
			try {
				pullFails(list, "操作失败，错误码(21)");
			} finally {
				teachers.add(index, teacher);
			}
		}
	}

	@Test
	public void h9LeavingTheReviewedTabBeforeAFailedReplyIsNoCrash() {
		CommentActivity comments = comments(R.id.rb_Nocomment);
		list(comments);
		System.setProperty(HttpUrl.SERVER_BASE, "http://127.0.0.1:1");
		try {
			ShadowToast.reset();
			comments.findViewById(R.id.rb_commented).performClick();
			comments.getSupportFragmentManager().executePendingTransactions();
			// back on the other tab before the reviewed list's failed reply is handled
			comments.findViewById(R.id.rb_Nocomment).performClick();
			comments.getSupportFragmentManager().executePendingTransactions();
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("服务器出错", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty(HttpUrl.SERVER_BASE, server.baseUrl());
		}
	}

	/** A tall screen: the drags of AppTestSupport.pullUp start on the list's rows. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void h9APickedDayAfterPagingIsPagedFromItsStart() {
		// fifteen lessons of five days ago to review, fifteen reviews of the lesson four days ago
		for (int i = 0; i < 14; i++) {
			JsonObject copy = lesson(LESSON_1014).deepCopy();
			copy.addProperty("scheduleUuid", LESSON_1014 + i);
			server.data().lessons().add(copy);
			JsonObject review = server.data().find("reviews", "homeworkId", 605).deepCopy();
			review.addProperty("homeworkId", 700 + i);
			server.data().list("reviews").add(review);
		}
		for (int tab : new int[] { R.id.rb_Nocomment, R.id.rb_commented }) {
			CommentActivity comments = comments(tab);
			PullToRefreshListView list = list(comments);
			AppTestSupport.pullUp(comments, list);
			waitFor(() -> !list.isRefreshing() && rows(list) > 10);
			pickDay(comments, LocalDate.now().minusDays(tab == R.id.rb_Nocomment ? 5 : 4));
			waitFor(() -> rows(list) == 10);
			AppTestSupport.pullUp(comments, list);
			waitFor(() -> !list.isRefreshing());
			assertEquals(15, rows(list));
		}
	}

	@Test
	public void h9TheReviewedListReloadsThePickedDay() {
		CommentActivity comments = comments(R.id.rb_commented);
		PullToRefreshListView list = list(comments);
		assertEquals(2, rows(list));
		pickDay(comments, LocalDate.now().minusDays(4));
		waitFor(() -> rows(list) == 1);
		// back from the review screen after a send, which sets the flag
		comments.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("isSendWork", true).commit();
		commentsScreen.pause().resume();
		waitFor(() -> rows(list) > 0);
		assertEquals(1, rows(list));
	}

	@Test
	public void h9APickedDayShowsItsRowsBeforeTheDateBoxCloses() {
		for (int tab : new int[] { R.id.rb_Nocomment, R.id.rb_commented }) {
			CommentActivity comments = comments(tab);
			PullToRefreshListView list = list(comments);
			pickDay(comments, LocalDate.now().minusDays(tab == R.id.rb_Nocomment ? 5 : 4));
			waitFor(() -> rows(list) == 1);
			// the main thread goes on: the day's row shows under the open box, which closes a second later
			View box = comments.findViewById(R.id.ll_DateBox);
			assertEquals(View.VISIBLE, box.getVisibility());
			AppTestSupport.frame(comments, 1000);
			assertEquals(View.GONE, box.getVisibility());
		}
	}

	@Test
	public void h9OnlyLiveLessonsShowTheLiveBadge() {
		// the class lesson of three days ago is taught live; fourteen more of five days ago are not
		lesson(LESSON_1012).addProperty("isLive", true);
		for (int i = 0; i < 14; i++) {
			JsonObject copy = lesson(LESSON_1014).deepCopy();
			copy.addProperty("scheduleUuid", LESSON_1014 + i);
			server.data().lessons().add(copy);
		}
		CommentActivity comments = comments(R.id.rb_Nocomment);
		ListView view = list(comments).getRefreshableView();
		// to the end and back, a row at a time: a row's view is used again for another lesson
		int count = view.getCount();
		for (int i = 0; i < 2 * count; i++) {
			view.setSelection(i < count ? i : 2 * count - 1 - i);
			AppTestSupport.frame(comments, 20);
			for (int child = 0; child < view.getChildCount(); child++) {
				TextView name = (TextView) view.getChildAt(child).findViewById(R.id.tv_name);
				if (name != null) {
					assertEquals(name.getText().toString(), name.getText().toString().startsWith("奥数提高班"),
							view.getChildAt(child).findViewById(R.id.isLive_statusTv).getVisibility() == View.VISIBLE);
				}
			}
		}
	}

	// ---- H10 ----

	/** 发现 → 我的学生 → the student → 历史点评: the student's review history. */
	private HistoryHomeworkActivity history(String name) {
		MainActivity main = home();
		main.findViewById(R.id.main_tab_find).performClick();
		waitFor(() -> main.findViewById(R.id.find_teacher_linear) != null);
		main.findViewById(R.id.find_teacher_linear).performClick();
		Activity students = open(FindTeacherActivity.class, shadowOf(main).getNextStartedActivity());
		Intent toProfile = tapRow(students, () -> (ListView) students.findViewById(R.id.find_teacher_list),
				R.id.find_teacher_name, name);
		FindTeacherDatumActivity profile = open(FindTeacherDatumActivity.class, toProfile);
		profile.findViewById(R.id.history_homework_relative).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(HistoryHomeworkActivity.class.getName(), intent.getComponent().getClassName());
		return open(HistoryHomeworkActivity.class, intent);
	}

	@Test
	public void h10AStudentsReviewHistory() {
		// 刘小明's one-to-one review opens the one-to-one screen, read only
		HistoryHomeworkActivity liu = history("刘小明");
		assertEquals("刘小明", text(liu, R.id.titleText));
		Intent intent = tapRow(liu, () -> ((PullToRefreshListView) liu.findViewById(R.id.historyhomework_list)).getRefreshableView(),
				R.id.tv_nameCourse, "刘小明-小学数学（一对一）");
		assertEquals(NewHomeworkEditAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(-1, intent.getIntExtra("history_homework", 0));
		NewHomeworkEditAct review = open(NewHomeworkEditAct.class, intent);
		waitFor(() -> "分数加减法掌握得不错，应用题要多读题。".equals(text(review, R.id.main_point_tv_content)));
		assertEquals("总星：18", text(review, R.id.sun_ratingTv));
		assertEquals(View.GONE, review.findViewById(R.id.open_stateRl1).getVisibility());
		assertFalse(review.findViewById(R.id.send_workBt).isShown());

		// 陈思思's class lesson: the class review opens the class screen, read only
		HistoryHomeworkActivity chen = history("陈思思");
		intent = tapRow(chen, () -> ((PullToRefreshListView) chen.findViewById(R.id.historyhomework_list)).getRefreshableView(),
				R.id.tv_nameCourse, "奥数提高班（陈思思等3人）");
		assertEquals(NewHomeworkEditMuchAct.class.getName(), intent.getComponent().getClassName());
		NewHomeworkEditMuchAct much = open(NewHomeworkEditMuchAct.class, intent);
		waitFor(() -> "今天讲了鸡兔同笼，大家都很积极。".equals(text(much, R.id.main_point_tv_content)));
		assertEquals(View.GONE, much.findViewById(R.id.open_stateMuchRl).getVisibility());
	}
}
