/*
 * Robolectric tests that open each screen straight from an Intent carrying the extras its callers
 * would put, drive it through its views, and check what it shows and what reached the stub server.
 * Tests that send anything first log in, then store a shifted copy of a seed lesson (and for some
 * a review) through storeLesson and storeReview. After each test, takeOutStoredLessons removes
 * those lessons, the reviews and pushes tied to them, and the uploaded files listed in files.
 * setUp clears the static lists the homework screens share, since several tests assert their exact
 * sizes. The helpers open, started, tap, popup and confirm make the taps and screen changes a
 * device would make, and pickInAlbum with the Pictures provider plays the device's media store.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.picture;
import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.norratec.zxzmteacher.activity.AlbumActivity;
import com.norratec.zxzmteacher.activity.FindTodayKCActivity;
import com.norratec.zxzmteacher.activity.GalleryActivity;
import com.norratec.zxzmteacher.activity.HisHomeworkDatumActivity;
import com.norratec.zxzmteacher.activity.HisNewWorkDatumActivity;
import com.norratec.zxzmteacher.activity.HistoryHomeworkActivity;
import com.norratec.zxzmteacher.activity.HomeworkSelectPictureActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainPointAct;
import com.norratec.zxzmteacher.activity.NewHWEditMuchParentAct;
import com.norratec.zxzmteacher.activity.NewHomeworkEditActivity;
import com.norratec.zxzmteacher.activity.NewModifyCrucesActivity;
import com.norratec.zxzmteacher.activity.NewWorkEditActivity;
import com.norratec.zxzmteacher.activity.NewWriteCrucesAct;
import com.norratec.zxzmteacher.activity.NewWriteCrucesActivity;
import com.norratec.zxzmteacher.activity.PhotoPagerActivity;
import com.norratec.zxzmteacher.activity.PlayRecordActivity;
import com.norratec.zxzmteacher.activity.RecordActivity;
import com.norratec.zxzmteacher.activity.SeeHomeworkActivity;
import com.norratec.zxzmteacher.activity.VideoHomeworkAct;
import com.norratec.zxzmteacher.activity.WorkAddDialogActivity;
import com.norratec.zxzmteacher.activity.WorkDetailActivity;
import com.norratec.zxzmteacher.activity.WorkEditActivity;
import com.norratec.zxzmteacher.activity.WorkNotesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.entity.ActivityVo;
import com.norratec.zxzmteacher.entity.Course;
import com.norratec.zxzmteacher.entity.CourseInfo;
import com.norratec.zxzmteacher.entity.HomeworkComp;
import com.norratec.zxzmteacher.entity.HomeworkInfo;
import com.norratec.zxzmteacher.entity.ImageItem;
import com.norratec.zxzmteacher.entity.Sections;
import com.norratec.zxzmteacher.entity.StudentDetails;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.utils.image.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The older screens that nothing in the app starts any more: each is opened by the
 * Intent with the extras its callers would put, as 王丽 (13800000001), against the stub server.
 * Sends go to lessons and reviews the test stores and takes out again, so that the seed the other
 * tests read stays as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	/**
	 * Credentials logIn types on the login screen; it first writes the password onto the server's
	 * teacher record, so the pair always matches whatever another test left there.
	 */
	private static final String PHONE = "13800000001";
	private static final String PASSWORD = "123456";
	private static final String WANG_LI = "7c1e4a2b9d3f4e6a8b0c1d2e3f4a5b61";
	/** 刘小明: 小学数学（一对一） (course 1) with 王丽. */
	private static final String LIU_XIAOMING = "a1b2c3d4e5f6471829304a5b6c7d8e01";
	/** 陈思思: 小学数学（一对一） (course 1) and 奥数提高班 (course 3) with 王丽. */
	private static final String CHEN_SISI = "b2c3d4e5f6a7481930415b6c7d8e9f02";

	/**
	 * Set fresh in setUp; every store, lookup and teardown step goes through its data().
	 */
	private StubServer server;
	/** The lessons this test stored (their reviews and pushes go with them). */
	private final List<JsonObject> stored = new ArrayList<JsonObject>();
	/** The files this test stored as uploads (a sent review's pictures go with the review). */
	private final List<String> files = new ArrayList<String>();

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// Several tests compare getTextOfLatestToast with an exact string, so a toast left from an
		// earlier test must not be read as this one's.
		ShadowToast.reset();
		// These collections and counters are static on the app's classes, so anything an earlier
		// test added would still be there; the section tests assert exact sizes such as one
		// section or zero selected bitmaps.
		YzConstant.sendHomeworks.clear();
		YzConstant.imgObjMap.clear();
		Bimp.tempSelectBitmap.clear();
		// Set back to 0 because the write-section tests assert it ends at 0 after a section is
		// finished.
		Bimp.max = 0;
		// The media-store provider reads this static list on every query, so pictures put by an
		// earlier test would show up in this test's album.
		Pictures.paths.clear();
	}

	@After
	public void takeOutStoredLessons() {
		// Holds the data object's monitor for the whole take-out, so other code that synchronizes
		// on the same object sees the lessons, reviews and pushes removed together.
		synchronized (server.data()) {
			for (JsonObject lesson : stored) {
				String uuid = lesson.get("scheduleUuid").getAsString();
				List<Integer> ids = new ArrayList<Integer>();
				// Iterates over a copy because the loop removes from the live list; removing while
				// iterating the list itself would break the iteration.
				for (JsonObject review : new ArrayList<JsonObject>(server.data().list("reviews"))) {
					if (uuid.equals(review.get("scheduleUuid").getAsString())) {
						// The review's homeworkId is kept because pushes are tied to a homework
						// id, not to a schedule uuid; the push loop below needs these ids.
						ids.add(review.get("homeworkId").getAsInt());
						server.data().list("reviews").remove(review);
						// and the pictures the send uploaded
						for (JsonElement sent : review.getAsJsonArray("homeworks")) {
							for (JsonElement key : sent.getAsJsonObject().getAsJsonArray("pictures")) {
								server.data().storeFile(key.getAsString(), null);
							}
						}
					}
				}
				// Matched by the ids gathered above, so only notices sent for this lesson's
				// reviews are removed; a copy is walked for the same reason as the reviews loop.
				for (JsonObject push : new ArrayList<JsonObject>(server.data().list("pushes"))) {
					if (ids.contains(push.get("homeworkId").getAsInt())) {
						server.data().list("pushes").remove(push);
					}
				}
				// The lesson is taken out only after its reviews were found through its
				// scheduleUuid.
				server.data().lessons().remove(lesson);
			}
			// Pictures stored by uploadedPicture, including those of sections, which no review's
			// picture list names.
			files.forEach(key -> server.data().storeFile(key, null));
		}
	}

	// ---- helpers ----

	/** Logs in as 王丽 on the login screen (the password set on the server first: other tests change it). */
	private void logIn() {
		// Sets the password before the screen opens, since other tests change it on the same
		// server record.
		server.data().teacherByPhone(PHONE).addProperty("password", PASSWORD);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
		login.findViewById(R.id.login_button).performClick();
		// The login request runs against the server asynchronously, so the test waits until the
		// screen has recorded the start of the next screen.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// the home screen it starts is not opened here
		shadowOf(login).getNextStartedActivity();
		shadowOf(login).getNextStartedActivityForResult();
	}

	private static Intent intent(Class<? extends Activity> screen) {
		// An explicit Intent naming the screen class, so no intent resolution is involved.
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start and resume and makes the window visible, so the returned
		// screen has loaded its views and any first request it makes on resume.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen an Intent names, opened from it. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T open(Intent intent) {
		try {
			// Resolves the class from the component's name, as for the Intent a screen built for
			// startActivityForResult; the unchecked cast leaves the caller to pick the right type.
			return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			// A component naming an unknown class fails the test instead of being declared by
			// every caller.
			throw new AssertionError(e);
		}
	}

	/** The screen a screen started last, which must be the one named. */
	private static Intent started(Activity from, Class<? extends Activity> screen) {
		// Takes the start off the record, so two calls in a row check two different starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		// Compared by class name because the Intent only carries the component.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity screen, int id) {
		// Throws if the id names no view or a view that is not a TextView, which fails the test at
		// the lookup.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a cell of a grid or a row of a list (its view built by the adapter). */
	private static void tap(AdapterView<?> list, int position) {
		// The cell is built fresh with no view to reuse, so the tap works without the grid having
		// laid out its children.
		View cell = list.getAdapter().getView(position, null, list);
		// performItemClick calls the screen's item listener with the same position and id a real
		// tap would pass.
		list.performItemClick(cell, position, list.getAdapter().getItemId(position));
	}

	/** The popup window the screen showed last. */
	private static View popup() {
		// Read from the application, which records the last popup shown by any screen; a popup
		// from an earlier step would still be returned if the screen showed none.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", window);
		// The content view holds the popup's buttons, such as the photo and camera entries the
		// tests tap.
		return window.getContentView();
	}

	/** Taps the positive button of the alert dialog on screen. */
	private static void confirm() {
		// Fails with a cast error if the last dialog is not an AlertDialog, and the next line
		// fails if it was already dismissed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The send screens only send after this button, so every send test calls confirm before
		// waiting for the success toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The device's media store: the pictures in Pictures.paths. */
	public static final class Pictures extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; the tests fill this
		 * list and each query reads it.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One column, the file path, is all the cursor offers; every query returns every path,
			// whatever the uri, projection, selection or order asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/**
		 * The other operations change nothing and return null or 0.
		 */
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

	/** Puts pictures on the device and picks the first ones in the album the screen opened. */
	private void pickInAlbum(Activity from, String... names) throws IOException {
		// The files are written by AppTestSupport.picture and their paths put in the list before
		// the album opens and queries the store.
		for (String name : names) {
			Pictures.paths.add(picture(name));
		}
		// Registers the provider under the media store's authority, so the album's queries reach
		// Pictures.
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		// The album is the screen the calling screen started; opening it runs its query over the
		// paths above.
		AlbumActivity album = open(started(from, AlbumActivity.class));
		AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.select_picture_grid);
		// The first names.length cells are tapped, one per picture just added, in order; with two
		// names cells 0 and 1 are picked.
		for (int i = 0; i < names.length; i++) {
			tap(grid, i);
		}
		// The title's right button ends the pick; the assertion checks the album closed itself.
		album.findViewById(R.id.titleRightButton).performClick();
		assertTrue(album.isFinishing());
	}

	/** A book picked with its chapters, as the chapter picker hands it on. */
	private static Sections book() {
		// A section as the chapter picker hands it on: book data and two chapters, no note.
		Sections section = new Sections();
		section.setBookName("小学数学 三年级上册");
		section.setAuthor("人民教育出版社");
		section.setIsbn("9787107100011");
		// Empty cover address, so no cover load is involved.
		section.setCoverURL("");
		section.setChapters(new ArrayList<String>(Arrays.asList("第一单元 时、分、秒", "第二单元 万以内的加法和减法")));
		// A mutable list, because a test adds the picture path into it before putting the section
		// into the shared list.
		section.setPictureURLs(new ArrayList<String>());
		return section;
	}

	/**
	 * Stores a copy of a seed lesson of 王丽's, moved {@code days} days earlier (a day no seed
	 * lesson of its students has), not reviewed; taken out again after the test.
	 */
	private JsonObject storeLesson(int seedScheduleId, int scheduleId, int days) {
		// deepCopy keeps the seed lesson itself unchanged; only the copy is edited and stored.
		JsonObject lesson = server.data().lesson(seedScheduleId).deepCopy();
		lesson.addProperty("scheduleId", scheduleId);
		// A uuid made unique by the new schedule id, e.g. 1612 is appended to the fixed prefix;
		// the teardown and review() find everything by this uuid.
		lesson.addProperty("scheduleUuid", "01de16000000400080000000000" + scheduleId);
		// Both times move back by whole days in seconds: with days 4 that is 4 × 86400 = 345600
		// seconds, so the lesson lies in the past and has been held.
		lesson.addProperty("timeBegin", lesson.get("timeBegin").getAsLong() - days * 86400L);
		lesson.addProperty("timeEnd", lesson.get("timeEnd").getAsLong() - days * 86400L);
		// The copy is made unsigned, with status 4 and no homework, so the seed's review state
		// does not carry over; storeReview and the screens change these fields later.
		lesson.addProperty("timeSigned", 0);
		lesson.addProperty("status", 4);
		lesson.addProperty("homeworkId", 0);
		// Added to the server's lessons and to stored at once, so the teardown always finds what
		// was added.
		server.data().lessons().add(lesson);
		stored.add(lesson);
		return lesson;
	}

	/** The stored review of a lesson for a student ("" = a class lesson's class part), or null. */
	private JsonObject review(JsonObject lesson, String studentUuid) {
		// Returns the first review whose schedule uuid and student uuid both match; the class part
		// of a class lesson is the one stored with an empty student uuid.
		for (JsonObject review : server.data().list("reviews")) {
			// Compares the two JSON values themselves, which Gson treats as equal when they hold
			// the same string.
			if (review.get("scheduleUuid").equals(lesson.get("scheduleUuid"))
					&& review.get("studentUuid").getAsString().equals(studentUuid)) {
				return review;
			}
		}
		return null;
	}

	/** The stored lessons of a student in a course that have begun. */
	private int begunLessons(String studentUuid, int courseId) {
		// Now is read once, so every lesson is compared with the same instant.
		long now = Instant.now().getEpochSecond();
		int n = 0;
		for (JsonObject lesson : server.data().lessons()) {
			// A lesson counts when it is of the course, has begun, and the JSON text of its
			// student list contains the uuid; this is the number of rows the record screen's list
			// should reach.
			if (lesson.get("courseId").getAsInt() == courseId && lesson.get("timeBegin").getAsLong() <= now
					&& lesson.get("studentUuids").toString().contains(studentUuid)) {
				n++;
			}
		}
		return n;
	}

	/** A small picture stored on the server as an uploaded file; its address. */
	private String uploadedPicture(String key) throws IOException {
		// The key gets the bytes of a small picture file, so a screen that loads the address gets
		// a real image.
		server.data().storeFile(key, java.nio.file.Files.readAllBytes(new File(picture("upload.png")).toPath()));
		// Recorded so the teardown removes this file even when no review names it, as for a
		// section's pictures.
		files.add(key);
		// The address the screens load and pass on to the photo pager; the tests compare it with
		// the pager's first address.
		return server.baseUrl() + "/qiniu/file/" + key;
	}

	/**
	 * Stores 王丽's review of a stored one-to-one lesson, as a send would have left it: the four
	 * stars, a note and a picture; the homework's sections when given.
	 */
	private JsonObject storeReview(JsonObject lesson, String note, String pictureKey, JsonArray sections) throws IOException {
		// One attachment as a send leaves it: the note, empty voice fields, one picture given both
		// as key and address, and no videos.
		JsonObject attachment = new JsonObject();
		attachment.addProperty("note", note);
		attachment.addProperty("voice", "");
		attachment.addProperty("voiceURL", "");
		JsonArray keys = new JsonArray();
		keys.add(pictureKey);
		attachment.add("pictures", keys);
		JsonArray urls = new JsonArray();
		urls.add(uploadedPicture(pictureKey));
		attachment.add("pictureURLs", urls);
		attachment.add("videos", new JsonArray());
		JsonObject review = new JsonObject();
		// A homework id from the server's counter for the reviews list, so it is distinct from the
		// ids already stored there.
		review.addProperty("homeworkId", server.data().nextInt("reviews", "homeworkId"));
		review.addProperty("scheduleUuid", lesson.get("scheduleUuid").getAsString());
		// Only the first student of the lesson, which fits the one-to-one lessons this is used
		// for.
		review.addProperty("studentUuid", lesson.getAsJsonArray("studentUuids").get(0).getAsString());
		review.addProperty("multi", false);
		// The lesson's begin time as a local date in the system's zone, the same derivation
		// homeworkRow uses for the work date.
		review.addProperty("date", java.time.Instant.ofEpochSecond(lesson.get("timeBegin").getAsLong())
				.atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
		// Set one hour (3600 seconds) after the lesson ends.
		review.addProperty("setTime", lesson.get("timeEnd").getAsLong() + 3600);
		review.addProperty("feedbackTime", 0);
		// The grades are 2 + i % 4: grade1 = 3, grade2 = 4, grade3 = 5, grade4 = 2, which total
		// 14, the star count the review detail shows.
		for (int i = 1; i <= 4; i++) {
			review.addProperty("grade" + i, 2 + i % 4);
		}
		JsonArray homeworks = new JsonArray();
		homeworks.add(attachment);
		review.add("homeworks", homeworks);
		review.add("feedback", new JsonArray());
		review.add("messages", new JsonArray());
		// Without sections the review gets an empty list rather than none.
		review.add("sections", sections == null ? new JsonArray() : sections);
		server.data().list("reviews").add(review);
		// Links the lesson to its review and sets status 7, as a finished send does; the teardown
		// later finds the review by the lesson's uuid.
		lesson.addProperty("homeworkId", review.get("homeworkId").getAsInt());
		lesson.addProperty("status", 7);
		return review;
	}

	/** A student's purchase of a course (the hours the record shows). */
	private JsonObject purchase(String studentUuid, int courseId) {
		// The hours the record screen shows come from this purchase, so the expected texts are
		// read from the server rather than written into the test.
		for (JsonElement p : server.data().student(studentUuid).getAsJsonArray("purchases")) {
			if (p.getAsJsonObject().get("courseId").getAsInt() == courseId) {
				return p.getAsJsonObject();
			}
		}
		// A student without a purchase of the course fails the test here rather than later with a
		// null.
		throw new AssertionError("no purchase of course " + courseId);
	}

	// ---- RecordActivity ----

	/**
	 * 课时消耗记录: a student's subjects with their hours and the lessons held of the first one;
	 * another subject shows its own hours and lessons.
	 */
	@Test
	public void recordShowsAStudentsHoursAndLessonsBySubject() {
		// The record screen asks the server for data, so a logged-in session is needed first.
		logIn();
		StudentDetails student = new StudentDetails();
		student.setUuid(CHEN_SISI);
		student.setName("陈思思");
		Intent intent = intent(RecordActivity.class);
		// The screen reads the student from the "stuInfo" extra; only uuid and name are set.
		intent.putExtra("stuInfo", student);
		RecordActivity record = open(RecordActivity.class, intent);
		ListView list = (ListView) record.findViewById(R.id.record_lv_containaer);
		// Counted before waiting, so the expected number of rows is fixed at the start.
		int held = begunLessons(CHEN_SISI, 1);
		// Header and footer views are subtracted so only lesson rows are counted; the wait ends
		// when the list equals the begun lessons of course 1.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == held);
		System.out.println(AppTestSupport.dump(record));

		RadioGroup subjects = (RadioGroup) record.findViewById(R.id.record_rg_container);
		// One radio button per purchased course, in the order of the expected names below.
		assertEquals(2, subjects.getChildCount());
		assertEquals("小学数学（一对一）", ((TextView) subjects.getChildAt(0)).getText().toString());
		assertEquals("奥数提高班", ((TextView) subjects.getChildAt(1)).getText().toString());
		JsonObject math = purchase(CHEN_SISI, 1);
		int been = math.get("passedHours").getAsInt();
		int total = math.get("purchasedHours").getAsInt();
		assertEquals("已上课时：" + been, text(record, R.id.tv_class_been));
		// Remaining hours are purchased minus passed, e.g. 40 bought and 12 passed would show 28.
		assertEquals("剩余课时：" + (total - been), text(record, R.id.tv_class_remain));
		assertEquals("总课时：" + total, text(record, R.id.tv_class_total));
		assertTrue(AppTestSupport.dump(record).contains("小学数学（一对一）"));

		// The second subject loads course 3; the wait below ends when its own count of begun
		// lessons is listed.
		subjects.getChildAt(1).performClick();
		int classHeld = begunLessons(CHEN_SISI, 3);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == classHeld);
		JsonObject olympiad = purchase(CHEN_SISI, 3);
		// The total and remaining texts must change to the course 3 purchase, showing the screen
		// did not keep the first subject's numbers.
		assertEquals("总课时：" + olympiad.get("purchasedHours").getAsInt(), text(record, R.id.tv_class_total));
		assertEquals("剩余课时：" + (olympiad.get("purchasedHours").getAsInt() - olympiad.get("passedHours").getAsInt()),
				text(record, R.id.tv_class_remain));
		assertTrue(AppTestSupport.dump(record).contains("奥数提高班"));
		assertEquals(View.VISIBLE, record.findViewById(R.id.record_lv_containaer).getVisibility());
	}

	// ---- WorkDetailActivity, WorkNotesActivity, VideoHomeworkAct ----

	/** 作业详情: the assignment handed in as "vo" (its date, the student, the text). */
	@Test
	public void workDetailShowsTheAssignmentItIsGiven() {
		// The only data the screen shows is this "vo" extra; no login or server is needed.
		ActivityVo vo = new ActivityVo();
		vo.setDate("2026-12-01");
		vo.setBaby_name("刘小明");
		vo.setConnect("背诵乘法口诀，做练习册第12页");
		Intent intent = intent(WorkDetailActivity.class);
		intent.putExtra("vo", vo);
		WorkDetailActivity detail = open(WorkDetailActivity.class, intent);
		System.out.println(AppTestSupport.dump(detail));
		// The title is the date with its dashes turned into slashes, followed by two spaces and
		// the word for homework.
		assertEquals("2026/12/01  作业", text(detail, R.id.titleText));
		assertEquals("2026/12/01", text(detail, R.id.work_publish_date));
		assertEquals("刘小明", text(detail, R.id.work_baby));
		assertEquals("背诵乘法口诀，做练习册第12页", text(detail, R.id.work_connect));
		// Back only closes the screen; isFinishing shows finish() was called.
		detail.findViewById(R.id.backButton).performClick();
		assertTrue(detail.isFinishing());
	}

	/** 作业笔记: with no notes the screen shows the prompt with its add button, not the list. */
	@Test
	public void workNotesShowsThePromptToAddANote() {
		// Opened with no extras and no stored notes, which is the case that shows the prompt.
		WorkNotesActivity notes = open(WorkNotesActivity.class, intent(WorkNotesActivity.class));
		System.out.println(AppTestSupport.dump(notes));
		assertEquals("作业笔记", text(notes, R.id.titleText));
		// List and prompt are exclusive: the list is gone while the prompt shows.
		assertEquals(View.GONE, notes.findViewById(R.id.notes_linear_list).getVisibility());
		assertEquals(View.VISIBLE, notes.findViewById(R.id.notes_linear_tishi).getVisibility());
		assertTrue(notes.findViewById(R.id.notes_add_btn).isShown());
		notes.findViewById(R.id.backButton).performClick();
		assertTrue(notes.isFinishing());
	}

	/** The video review form: the lesson, four ratings, the note and the send button. */
	@Test
	public void videoHomeworkShowsTheReviewForm() {
		// Opened with no extras, as no caller puts any for this form.
		VideoHomeworkAct form = open(VideoHomeworkAct.class, intent(VideoHomeworkAct.class));
		System.out.println(AppTestSupport.dump(form));
		// The screen is expected to have the sound directory on disk once it is open.
		assertTrue(new File(YzConstant.USER_SOUND_PATH).isDirectory());
		RatingBar grade = (RatingBar) form.findViewById(R.id.work_ratingbar_1);
		grade.setRating(4);
		// A rating set in code is kept exactly, with no rounding to a step.
		assertEquals(4f, grade.getRating(), 0f);
		((EditText) form.findViewById(R.id.main_point_tv_content)).setText("节奏稳定");
		assertTrue(form.findViewById(R.id.send_workBt).isShown());
		// The dump of the view tree contains the typed note, showing the field is part of the
		// visible form.
		assertTrue(AppTestSupport.dump(form).contains("节奏稳定"));
	}

	// ---- PlayRecordActivity ----

	/** A recorded video on the device plays from its first frame and the play button comes back at its end. */
	@Test
	public void playRecordPlaysALocalVideo() throws IOException {
		// The video lives in the app's files directory; its few bytes only make the file exist.
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}
		// Playback comes from the media info registered for this path: 3000 ms long with no
		// preparing delay, which lets the test drive the clock.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
		Intent intent = intent(PlayRecordActivity.class);
		intent.putExtra("recordPath", video.getPath());
		PlayRecordActivity play = open(PlayRecordActivity.class, intent);
		View record = play.findViewById(R.id.iv_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		// The record button starts playback; idling the main looper runs the posted start.
		record.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// During playback both the play button and the preview image are hidden.
		assertEquals(View.GONE, record.getVisibility());
		assertEquals(View.GONE, play.findViewById(R.id.iv_preview).getVisibility());
		// Advancing 4 seconds passes the 3000 ms length, so completion fires and the play button
		// shows again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, record.getVisibility());
		play.findViewById(R.id.iv_back).performClick();
		assertTrue(play.isFinishing());
	}

	// ---- NewWriteCrucesAct, NewWriteCrucesActivity with AlbumActivity and GalleryActivity ----

	/**
	 * 要点 for a picked book: a picture from the album and a note; 完成 adds the section to the
	 * homework being assigned, its pictures kept under the section's index.
	 */
	@Test
	public void writeCrucesActAddsASectionWithNoteAndPicture() throws IOException {
		Intent intent = intent(NewWriteCrucesAct.class);
		intent.putExtra("sections", book());
		// A controller is kept so the test can run the lifecycle steps a return from the album
		// would cause.
		ActivityController<NewWriteCrucesAct> controller = Robolectric.buildActivity(NewWriteCrucesAct.class, intent).setup();
		NewWriteCrucesAct write = controller.get();
		System.out.println(AppTestSupport.dump(write));
		assertEquals("要点", text(write, R.id.titleText));
		AdapterView<?> grid = (AdapterView<?>) write.findViewById(R.id.write_cruces_grid);
		// A fresh section shows a single cell, the one that opens the popup for adding pictures.
		assertEquals(1, grid.getAdapter().getCount());
		tap(grid, 0);
		popup().findViewById(R.id.photo_popup).performClick();
		// The album picks one picture and closes; the screen does not see it until it is shown
		// again.
		pickInAlbum(write, "a.png");
		// Pausing, stopping and restarting the screen, as on return from the album, makes it read
		// the picked picture; the grid then grows to the picture plus the add cell.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> grid.getAdapter().getCount() == 2);

		((EditText) write.findViewById(R.id.write_cruces_content)).setText("背熟时间单位换算");
		write.findViewById(R.id.titleRightButton).performClick();
		// The done button opens a dialog, and its finish button is what adds the section.
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.homework_finish_bt).performClick();
		assertTrue(write.isFinishing());
		// The section is appended to the shared list the assigning screen reads.
		assertEquals(1, YzConstant.sendHomeworks.size());
		Sections section = YzConstant.sendHomeworks.get(0);
		assertEquals("背熟时间单位换算", section.getNote());
		assertEquals(1, section.getPictureURLs().size());
		// The picture address kept is a path of a file on disk.
		assertTrue(new File(section.getPictureURLs().get(0)).isFile());
		// The picture items are kept under the key built from the section's index, 0 here, so the
		// modify screen can find them.
		assertEquals(1, YzConstant.imgObjMap.get("0_ident").size());
		// The selected bitmaps and their count are cleared once the section is added, so the next
		// section starts empty.
		assertEquals(0, Bimp.tempSelectBitmap.size());
		assertEquals(0, Bimp.max);
	}

	/**
	 * The other copy of 要点: two pictures from the album, the gallery pages through them and
	 * deletes one; 完成 adds the section with the picture left, and a second section starts
	 * with none.
	 */
	@Test
	public void writeCrucesActivityAddsASectionAfterTheGalleryDeletesAPicture() throws IOException {
		Intent intent = intent(NewWriteCrucesActivity.class);
		intent.putExtra("sections", book());
		ActivityController<NewWriteCrucesActivity> controller = Robolectric.buildActivity(NewWriteCrucesActivity.class, intent).setup();
		NewWriteCrucesActivity write = controller.get();
		AdapterView<?> grid = (AdapterView<?>) write.findViewById(R.id.write_cruces_grid);
		// The single add cell opens the popup; the album then picks two pictures.
		tap(grid, 0);
		popup().findViewById(R.id.photo_popup).performClick();
		pickInAlbum(write, "a.png", "b.png");
		controller.pause().stop().restart().start().resume();
		// Two pictures plus the add cell make three cells.
		waitFor(() -> grid.getAdapter().getCount() == 3);

		// Cell 1 is the second picture; the gallery opens at it, so its title reads 2 of 2.
		tap(grid, 1);
		ActivityController<GalleryActivity> galleryScreen = Robolectric.buildActivity(GalleryActivity.class,
				started(write, GalleryActivity.class)).setup();
		GalleryActivity gallery = galleryScreen.get();
		System.out.println(AppTestSupport.dump(gallery));
		assertEquals("2/2", text(gallery, R.id.titleText));
		// The title's right button deletes the shown picture; with one left the title reads 1 of
		// 1.
		gallery.findViewById(R.id.titleRightButton).performClick();
		assertEquals("1/1", text(gallery, R.id.titleText));
		gallery.findViewById(R.id.backButton).performClick();
		// the finished screen goes, as on a device (left, its pager is laid out again over the emptied list)
		galleryScreen.pause().stop().destroy();
		// Shown again, the screen drops the deleted picture: one picture plus the add cell.
		controller.pause().stop().restart().start().resume();
		waitFor(() -> grid.getAdapter().getCount() == 2);

		((EditText) write.findViewById(R.id.write_cruces_content)).setText("口算每天十道");
		write.findViewById(R.id.titleRightButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.homework_finish_bt).performClick();
		// Exactly one section, with only the picture left after the delete.
		assertEquals(1, YzConstant.sendHomeworks.size());
		assertEquals("口算每天十道", YzConstant.sendHomeworks.get(0).getNote());
		assertEquals(1, YzConstant.sendHomeworks.get(0).getPictureURLs().size());
		assertEquals(1, YzConstant.imgObjMap.get("0_ident").size());

		// the next section's screen starts empty (it used to spin forever: the count it grows to
		// was left above the emptied list)
		NewWriteCrucesActivity next = open(NewWriteCrucesActivity.class, intent);
		AdapterView<?> nextGrid = (AdapterView<?>) next.findViewById(R.id.write_cruces_grid);
		waitFor(() -> nextGrid.getAdapter().getCount() == 1);
		assertEquals(0, Bimp.max);
	}

	// ---- NewModifyCrucesActivity ----

	/** 修改要点 of the first section: its book and pictures shown, the new note replaces the section in place. */
	@Test
	public void modifyCrucesActivityChangesTheSectionInPlace() throws IOException {
		// The section is prepared as a finished write screen would leave it: a note, one picture
		// path in the section, and the same item under the index key.
		Sections section = book();
		section.setNote("背熟时间单位换算");
		ImageItem item = new ImageItem();
		item.setImagePath(picture("a.png"));
		// The new path equals the original, as for a picture that was not edited.
		item.setNewImagePath(item.getImagePath());
		section.getPictureURLs().add(item.getNewImagePath());
		YzConstant.sendHomeworks.add(section);
		YzConstant.imgObjMap.put("0_ident", new ArrayList<ImageItem>(Arrays.asList(item)));

		Intent intent = intent(NewModifyCrucesActivity.class);
		intent.putExtra("section", section);
		// The screen reads the section itself and its position in the shared list; position 0
		// matches key 0_ident.
		intent.putExtra("position", 0);
		NewModifyCrucesActivity modify = open(NewModifyCrucesActivity.class, intent);
		System.out.println(AppTestSupport.dump(modify));
		assertEquals("小学数学 三年级上册", text(modify, R.id.modify_bookName));
		// Chapters are shown in one text; containing the second chapter shows more than the first
		// was listed.
		assertTrue(text(modify, R.id.modify_chapter).contains("第二单元 万以内的加法和减法"));
		assertEquals("背熟时间单位换算", text(modify, R.id.write_cruces_content));
		AdapterView<?> grid = (AdapterView<?>) modify.findViewById(R.id.write_cruces_grid);
		// One stored picture plus the add cell.
		waitFor(() -> grid.getAdapter().getCount() == 2);

		((EditText) modify.findViewById(R.id.write_cruces_content)).setText("背熟时间单位换算，会换算");
		modify.findViewById(R.id.titleRightButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.homework_finish_bt).performClick();
		assertTrue(modify.isFinishing());
		// Still one section: the change replaced entry 0 instead of appending a new one.
		assertEquals(1, YzConstant.sendHomeworks.size());
		assertEquals("背熟时间单位换算，会换算", YzConstant.sendHomeworks.get(0).getNote());
		assertEquals(1, YzConstant.sendHomeworks.get(0).getPictureURLs().size());
		assertEquals(0, Bimp.tempSelectBitmap.size());
	}

	/** A section that came from the chapter picker has no pictures stored yet: the screen still opens. */
	@Test
	public void modifyCrucesActivityOpensASectionWithoutStoredPictures() {
		// No items are put under 0_ident, which is the case this test checks.
		YzConstant.sendHomeworks.add(book());
		Intent intent = intent(NewModifyCrucesActivity.class);
		intent.putExtra("section", YzConstant.sendHomeworks.get(0));
		intent.putExtra("position", 0);
		NewModifyCrucesActivity modify = open(NewModifyCrucesActivity.class, intent);
		AdapterView<?> grid = (AdapterView<?>) modify.findViewById(R.id.write_cruces_grid);
		// With no stored pictures the grid holds only the add cell.
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("小学数学 三年级上册", text(modify, R.id.modify_bookName));
	}

	/** A camera photo is kept at its grid cell's size on each 要点 screen, not at the camera's. */
	@Test
	public void aCameraPhotoIsKeptAtItsGridCellsSize() throws IOException {
		// The camera path needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The camera writes to a uri from another test's media provider, which maps it to a file
		// this test can fill.
		Robolectric.setupContentProvider(MediaJobsTest.Media.class, MediaStore.AUTHORITY);
		YzConstant.sendHomeworks.add(book());
		// The same three steps run on each of the three section screens; each receives every extra
		// any of them reads.
		for (Class<? extends Activity> screen : Arrays.asList(NewWriteCrucesAct.class, NewWriteCrucesActivity.class,
				NewModifyCrucesActivity.class)) {
			Intent intent = intent(screen);
			intent.putExtra("sections", book());
			intent.putExtra("section", YzConstant.sendHomeworks.get(0));
			intent.putExtra("position", 0);
			Activity write = open(screen, intent);
			tap((AdapterView<?>) write.findViewById(R.id.write_cruces_grid), 0);
			popup().findViewById(R.id.camera_popup).performClick();
			// The capture request is taken off the record; its output uri is where a camera would
			// save the photo.
			Intent capture = shadowOf(write).getNextStartedActivityForResult().intent;
			Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// an eight-megapixel photo
			try (FileOutputStream out = new FileOutputStream(MediaJobsTest.Media.file(output))) {
				// 3264 × 2448 pixels is 7,990,272, about eight megapixels, written as JPEG at
				// quality 90.
				Bitmap.createBitmap(3264, 2448, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// No data Intent: the screen must read the photo from the output uri it asked for.
			shadowOf(write).receiveResult(capture, Activity.RESULT_OK, null);
			// remove(0) reads the kept bitmap and also empties the shared list for the next screen
			// in the loop.
			Bitmap kept = Bimp.tempSelectBitmap.remove(0).getBitmap();
			// Both sides must be at most 400 pixels; the message names the screen and the size
			// when it fails.
			assertTrue(screen.getSimpleName() + ": " + kept.getWidth() + "x" + kept.getHeight(),
					kept.getWidth() <= 400 && kept.getHeight() <= 400);
		}
	}

	// ---- MainPointAct ----

	/** 要点 (the third copy): the note and the pictures picked; 完成 adds the section. */
	@Test
	public void mainPointAddsASectionWithNoteAndPictures() throws IOException {
		Intent intent = intent(MainPointAct.class);
		intent.putExtra("sections", book());
		MainPointAct point = open(MainPointAct.class, intent);
		System.out.println(AppTestSupport.dump(point));
		assertEquals("要点", text(point, R.id.title_bar_tv_title));
		AdapterView<?> grid = (AdapterView<?>) point.findViewById(R.id.main_point_gv_pic);
		// One cell, the add cell, before any pick.
		assertEquals(1, grid.getAdapter().getCount());
		// a device gives the screen's first field the focus when it opens (the host stand-in does
		// not), and the screen hides that view's keyboard before its popup
		View field = point.findViewById(R.id.main_point_tv_content);
		field.requestFocus();
		shadowOf(point).setCurrentFocus(field);
		tap(grid, 0);
		popup().findViewById(R.id.photo_popup).performClick();
		// This screen picks with a picture selector started for a result, not with the album.
		Intent pick = shadowOf(point).getNextStartedActivityForResult().intent;
		assertEquals(HomeworkSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		Intent picked = new Intent();
		// The selector hands back the picked paths under "intent_selected_picture".
		picked.putExtra("intent_selected_picture", new ArrayList<String>(Arrays.asList(picture("a.png"), picture("b.png"))));
		shadowOf(point).receiveResult(pick, Activity.RESULT_OK, picked);
		// Two pictures plus the add cell give three cells right after the result, without a
		// restart.
		assertEquals(3, grid.getAdapter().getCount());

		((EditText) point.findViewById(R.id.main_point_tv_content)).setText("两位数加减法口算");
		point.findViewById(R.id.title_bar_tv_done).performClick();
		// The same finish dialog as on the other section screens adds the section.
		ShadowDialog.getLatestDialog().findViewById(R.id.homework_finish_bt).performClick();
		assertTrue(point.isFinishing());
		assertEquals(1, YzConstant.sendHomeworks.size());
		assertEquals("两位数加减法口算", YzConstant.sendHomeworks.get(0).getNote());
		assertEquals(2, YzConstant.sendHomeworks.get(0).getPictureURLs().size());
	}

	// ---- NewHWEditMuchParentAct ----

	/** 课堂点评 of a class lesson (the class part): a note and a picture, sent and stored. */
	@Test
	public void classReviewForTheParentsIsSentWithNoteAndPicture() throws IOException {
		logIn();
		// A copy of seed lesson 1012 moved 4 days back, so it is held and has no review.
		JsonObject lesson = storeLesson(1012, 1612, 4);
		Course course = new Course();
		course.setScheduleUuid(lesson.get("scheduleUuid").getAsString());
		// Course 3 is the class course, so the review is stored for the class part with an empty
		// student uuid.
		course.setCourseId(3);
		course.setCourseName("奥数提高班");
		course.setOrgId(lesson.get("orgId").getAsInt());
		course.setOrgName("启明教育（海淀校区）");
		// The times are narrowed to int because that is what this entity's setters take.
		course.setTimeBegin(lesson.get("timeBegin").getAsInt());
		course.setTimeEnd(lesson.get("timeEnd").getAsInt());
		course.setHomeworkId(0);
		Intent intent = intent(NewHWEditMuchParentAct.class);
		// The "course" extra tells the screen the lesson was held; with it the cover stays gone.
		intent.putExtra("course", "已上");
		intent.putExtra("courseInfo", course);
		NewHWEditMuchParentAct review = open(NewHWEditMuchParentAct.class, intent);
		System.out.println(AppTestSupport.dump(review));
		assertEquals("课堂点评", text(review, R.id.titleText));
		assertEquals("奥数提高班", text(review, R.id.course_name));
		assertEquals(View.GONE, review.findViewById(R.id.rl_cover).getVisibility());

		// The picture button needs camera permission first, even when the photo entry is picked.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		View field = review.findViewById(R.id.main_point_tv_content);
		field.requestFocus();
		// Focus is set as on a device, as the screen hides the focused view's keyboard before
		// showing its popup.
		shadowOf(review).setCurrentFocus(field);
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
		assertEquals(HomeworkSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		Intent picked = new Intent();
		picked.putExtra("intent_selected_picture", new ArrayList<String>(Arrays.asList(picture("board.png"))));
		shadowOf(review).receiveResult(pick, Activity.RESULT_OK, picked);
		((EditText) review.findViewById(R.id.main_point_tv_content)).setText("鸡兔同笼三种解法都讲了");
		review.findViewById(R.id.send_workBt).performClick();
		confirm();
		// The send runs against the server in the background; the success toast marks its end.
		waitFor(() -> "点评内容发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(review.isFinishing());

		// The class part of the review is stored with an empty student uuid.
		JsonObject part = review(lesson, "");
		assertNotNull(part);
		JsonObject sent = part.getAsJsonArray("homeworks").get(0).getAsJsonObject();
		assertEquals("鸡兔同笼三种解法都讲了", sent.get("note").getAsString());
		assertEquals(1, sent.getAsJsonArray("pictures").size());
		// The picture key in the stored review points at a file the send uploaded.
		assertNotNull(server.data().file(sent.getAsJsonArray("pictures").get(0).getAsString()));
		// The lesson now points at the new review's homework id.
		assertEquals(part.get("homeworkId").getAsInt(), lesson.get("homeworkId").getAsInt());
	}

	/** A lesson not held yet is covered: tapping the cover says so, and nothing can be sent. */
	@Test
	public void classReviewForTheParentsOfALessonNotHeldIsCovered() {
		logIn();
		Course course = new Course();
		course.setCourseName("奥数提高班");
		// The lesson begins one day (86400 seconds) from now and ends an hour later (90000 - 86400
		// = 3600).
		course.setTimeBegin((int) (Instant.now().getEpochSecond() + 86400));
		course.setTimeEnd((int) (Instant.now().getEpochSecond() + 90000));
		Intent intent = intent(NewHWEditMuchParentAct.class);
		// Marks the lesson as not held, which shows the cover and hides send.
		intent.putExtra("course", "未上");
		intent.putExtra("courseInfo", course);
		NewHWEditMuchParentAct review = open(NewHWEditMuchParentAct.class, intent);
		assertEquals(View.GONE, review.findViewById(R.id.send_workBt).getVisibility());
		review.findViewById(R.id.rl_cover).performClick();
		// Tapping the cover shows an alert whose message says lessons not held cannot be reviewed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("还没上的课不能点评哦~", shadowOf(dialog).getMessage().toString());
	}

	// ---- HisNewWorkDatumActivity ----

	/**
	 * 点评详情 of a review from a student's history (the row the history list built from the
	 * server): the stars and their total, the note, the picture, which opens large.
	 */
	@Test
	public void reviewDetailShowsAHistoryReviewAndOpensItsPicture() throws IOException {
		logIn();
		// Seed 1014 moved 2 days back; the review is then stored for it directly on the server.
		JsonObject lesson = storeLesson(1014, 1614, 2);
		JsonObject stored = storeReview(lesson, "应用题先画线段图", "older/detail.png", null);
		StudentDetails student = new StudentDetails();
		student.setUuid(LIU_XIAOMING);
		student.setName("刘小明");
		Intent history = intent(HistoryHomeworkActivity.class);
		history.putExtra("stuInfo", student);
		HistoryHomeworkActivity list = open(HistoryHomeworkActivity.class, history);
		// A one-cell array lets the wait lambda hand the found row out.
		HomeworkInfo[] row = new HomeworkInfo[1];
		waitFor(() -> {
			// The pull-to-refresh view wraps the real list; rows are searched each time the wait
			// checks.
			AdapterView<?> rows = ((PullToRefreshListView) list.findViewById(R.id.historyhomework_list)).getRefreshableView();
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				Object item = rows.getAdapter().getItem(i);
				// The row whose homework id is the stored review's; other rows may be headers or
				// other reviews.
				if (item instanceof HomeworkInfo && ((HomeworkInfo) item).getHomeworkId() == stored.get("homeworkId").getAsInt()) {
					row[0] = (HomeworkInfo) item;
				}
			}
			return row[0] != null;
		});

		Intent intent = intent(HisNewWorkDatumActivity.class);
		// The row the history screen built from the server is passed on unchanged, so the detail
		// reads the same fields as when opened from the list.
		intent.putExtra("work", row[0]);
		HisNewWorkDatumActivity detail = open(HisNewWorkDatumActivity.class, intent);
		System.out.println(AppTestSupport.dump(detail));
		assertEquals("点评详情", text(detail, R.id.titleText));
		assertEquals("刘小明", text(detail, R.id.history_homework_teaname));
		assertEquals("应用题先画线段图", text(detail, R.id.history_homework_message));
		// The stars total 3 + 4 + 5 + 2 = 14, the grades storeReview stored.
		assertEquals("14颗", text(detail, R.id.history_homework_ratingbar_num));
		assertEquals("没有录音", text(detail, R.id.history_homework_play_text));
		AdapterView<?> grid = (AdapterView<?>) detail.findViewById(R.id.history_homework_grid);
		// One cell for the one stored picture.
		assertEquals(1, grid.getAdapter().getCount());
		tap(grid, 0);
		Intent large = started(detail, PhotoPagerActivity.class);
		// The pager gets the uploaded picture's address as its first entry.
		assertEquals(server.baseUrl() + "/qiniu/file/older/detail.png", large.getStringArrayExtra("PhotoURLs")[0]);
	}

	// ---- HisHomeworkDatumActivity with SeeHomeworkActivity ----

	/**
	 * 作业 (the older homework view): the homework's books with their chapters; a book opens
	 * 作业 of that section with its chapters, note and picture.
	 */
	@Test
	public void homeworkDatumListsTheBooksAndASectionOpensWithItsNoteAndPicture() throws IOException {
		logIn();
		JsonObject lesson = storeLesson(1014, 1615, 2);
		// One section as the server stores it, with an empty voice address and one uploaded
		// picture.
		JsonObject section = new JsonObject();
		section.addProperty("bookName", "小学数学 三年级上册");
		section.addProperty("author", "人民教育出版社");
		section.addProperty("isbn", "9787107100011");
		section.addProperty("coverURL", "");
		JsonArray chapters = new JsonArray();
		chapters.add("第一单元 时、分、秒");
		chapters.add("第二单元 万以内的加法和减法");
		section.add("chapters", chapters);
		section.addProperty("note", "每天口算十道");
		JsonArray pictureURLs = new JsonArray();
		pictureURLs.add(uploadedPicture("older/section.png"));
		section.add("pictureURLs", pictureURLs);
		section.addProperty("voiceURL", "");
		JsonArray sections = new JsonArray();
		sections.add(section);
		// The review itself has an empty note and its own picture; the test reads only the
		// section.
		JsonObject stored = storeReview(lesson, "", "older/review.png", sections);

		// the homework as the older screens read it from the server (TeacherLastHomeworkActivity's fields)
		HomeworkInfo work = new HomeworkInfo();
		work.setHomeworkId(stored.get("homeworkId").getAsInt());
		work.setStudentName("刘小明");
		work.setStudentIconURL("");
		work.setCourseName("小学数学（一对一）");
		work.setGrade1(stored.get("grade1").getAsInt());
		work.setGrade2(stored.get("grade2").getAsInt());
		work.setGrade3(stored.get("grade3").getAsInt());
		work.setGrade4(stored.get("grade4").getAsInt());
		List<Sections> secList = new ArrayList<Sections>();
		for (int i = 0; i < stored.getAsJsonArray("sections").size(); i++) {
			JsonObject s = stored.getAsJsonArray("sections").get(i).getAsJsonObject();
			Sections one = new Sections();
			one.setBookName(s.get("bookName").getAsString());
			one.setAuthor(s.get("author").getAsString());
			one.setIsbn(s.get("isbn").getAsString());
			one.setCoverURL(s.get("coverURL").getAsString());
			List<String> names = new ArrayList<String>();
			for (int j = 0; j < s.getAsJsonArray("chapters").size(); j++) {
				names.add(s.getAsJsonArray("chapters").get(j).getAsString());
			}
			one.setChapters(names);
			one.setNote(s.get("note").getAsString());
			// Only the first picture address is copied, the section's only one.
			one.setPictureURLs(new ArrayList<String>(Arrays.asList(s.getAsJsonArray("pictureURLs").get(0).getAsString())));
			one.setVoiceURL(s.get("voiceURL").getAsString());
			secList.add(one);
		}
		work.setSecList(secList);

		Intent intent = intent(HisHomeworkDatumActivity.class);
		intent.putExtra("work", work);
		HisHomeworkDatumActivity datum = open(HisHomeworkDatumActivity.class, intent);
		System.out.println(AppTestSupport.dump(datum));
		assertEquals("作业", text(datum, R.id.titleText));
		assertEquals("刘小明", text(datum, R.id.work_edit_stuname));
		// The second star bar shows the review's grade2, 4.
		assertEquals(work.getGrade2(), (int) ((RatingBar) datum.findViewById(R.id.work_ratingbar_2)).getRating());
		ListView books = (ListView) datum.findViewById(R.id.work_edit_lsit);
		assertEquals(1, books.getAdapter().getCount());
		assertEquals("小学数学 三年级上册", text(books.getAdapter().getView(0, null, books), R.id.textbook_name));
		// Tapping the book starts the section view.
		tap(books, 0);

		SeeHomeworkActivity see = open(started(datum, SeeHomeworkActivity.class));
		System.out.println(AppTestSupport.dump(see));
		assertEquals("小学数学 三年级上册", text(see, R.id.modify_bookName));
		// The chapters are joined with a line break, one per line.
		assertEquals("第一单元 时、分、秒\n第二单元 万以内的加法和减法", text(see, R.id.modify_chapter));
		assertEquals("每天口算十道", text(see, R.id.write_cruces_content));
		// With an empty voice address the recording row is expected hidden.
		assertEquals(View.GONE, see.findViewById(R.id.modify_play_record_linear).getVisibility());
		AdapterView<?> grid = (AdapterView<?>) see.findViewById(R.id.write_cruces_grid);
		tap(grid, 0);
		// The section's picture opens the pager with its uploaded address.
		Intent large = started(see, PhotoPagerActivity.class);
		assertEquals(server.baseUrl() + "/qiniu/file/older/section.png", large.getStringArrayExtra("PhotoURLs")[0]);
	}

	// ---- NewHomeworkEditActivity ----

	/**
	 * 课堂点评 (the older single-student review) from the Intent today's lessons build: stars, a
	 * note and a picture; 发送 uploads the picture, stores the review and tells the parents.
	 */
	@Test
	public void olderReviewIsSentWithStarsNoteAndPicture() throws IOException {
		logIn();
		JsonObject lesson = storeLesson(1014, 1616, 2);
		// The today screen only builds the Intent here; boundForNewPage is called with a row
		// instead of a tap on its list.
		FindTodayKCActivity today = open(FindTodayKCActivity.class, intent(FindTodayKCActivity.class));
		// the row of today's lessons, as the list builds it from /AppSvr/DayCourses/
		CourseInfo row = new CourseInfo();
		row.setCourseId(1);
		row.setCourseName("小学数学（一对一）");
		row.setStudentName("刘小明");
		row.setStudentUuid(LIU_XIAOMING);
		row.setStudentIconURL("");
		row.setOrgId(lesson.get("orgId").getAsInt());
		row.setOrgName("启明教育（海淀校区）");
		row.setTimeBegin(lesson.get("timeBegin").getAsLong());
		row.setTimeEnd(lesson.get("timeEnd").getAsLong());
		row.setHomeworkId(0);
		// The row carries course, student and lesson times as the today list would fill them, with
		// no homework yet.
		today.boundForNewPage(row);
		NewHomeworkEditActivity review = open(started(today, NewHomeworkEditActivity.class));
		System.out.println(AppTestSupport.dump(review));
		assertEquals("课堂点评", text(review, R.id.titleText));
		assertEquals("刘小明", text(review, R.id.work_edit_stuname));
		assertEquals("小学数学（一对一）", text(review, R.id.course_name));

		// no stars: nothing is sent
		review.findViewById(R.id.titleRightButton).performClick();
		// Without stars the send is refused with a toast.
		assertEquals("评完星才可以发送作业！", ShadowToast.getTextOfLatestToast());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		review.findViewById(R.id.sendpic_linear).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		Intent pick = shadowOf(review).getNextStartedActivityForResult().intent;
		assertEquals(HomeworkSelectPictureActivity.class.getName(), pick.getComponent().getClassName());
		Intent picked = new Intent();
		picked.putExtra("intent_selected_picture", new ArrayList<String>(Arrays.asList(picture("homework.png"))));
		// One picked picture comes back as the selector's result.
		shadowOf(review).receiveResult(pick, Activity.RESULT_OK, picked);
		// All four star bars are set to 4, so grade3 below must be 4.
		for (int id : new int[] { R.id.work_ratingbar_1, R.id.work_ratingbar_2, R.id.work_ratingbar_3, R.id.work_ratingbar_4 }) {
			((RatingBar) review.findViewById(id)).setRating(4);
		}
		((EditText) review.findViewById(R.id.main_point_tv_content)).setText("分数的意义理解到位");
		review.findViewById(R.id.titleRightButton).performClick();
		confirm();
		waitFor(() -> "点评内容发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(review.isFinishing());

		JsonObject sent = review(lesson, LIU_XIAOMING);
		assertNotNull(sent);
		assertEquals(4, sent.get("grade3").getAsInt());
		JsonObject comment = sent.getAsJsonArray("homeworks").get(0).getAsJsonObject();
		assertEquals("分数的意义理解到位", comment.get("note").getAsString());
		assertNotNull(server.data().file(comment.getAsJsonArray("pictures").get(0).getAsString()));
		int homeworkId = sent.get("homeworkId").getAsInt();
		assertEquals(homeworkId, lesson.get("homeworkId").getAsInt());
		// The notice to the parents may reach the server after the toast, so the test waits for
		// the push with this homework id.
		waitFor(() -> server.data().find("pushes", "homeworkId", homeworkId) != null);
	}

	// ---- WorkEditActivity with WorkAddDialogActivity ----

	/** The homework row the homework tab builds for a student's lesson (FragmentWork). */
	private static HomeworkComp homeworkRow(JsonObject lesson, String studentUuid, String name, int homeworkId) {
		// A homework row as the homework tab builds it, with the date derived like storeReview's
		// date so both agree.
		HomeworkComp work = new HomeworkComp();
		work.setUuid(studentUuid);
		work.setName(name);
		work.setIconURL("");
		work.setOrgId(lesson.get("orgId").getAsInt());
		work.setOrgName("启明教育（海淀校区）");
		work.setCourseId(lesson.get("courseId").getAsInt());
		work.setCourseName("小学数学（一对一）");
		work.setScheduleUuid(lesson.get("scheduleUuid").getAsString());
		work.setStartTime(lesson.get("timeBegin").getAsLong());
		work.setEndTime(lesson.get("timeEnd").getAsLong());
		work.setWorkDate(java.time.Instant.ofEpochSecond(lesson.get("timeBegin").getAsLong())
				.atZone(java.time.ZoneId.systemDefault()).toLocalDate().toString());
		work.setHomeworkId(homeworkId);
		return work;
	}

	/**
	 * 编辑作业 (the oldest homework editor) of a reviewed lesson: its stars come from the server;
	 * an item picked in 添加作业 (an own book name and a note) is added, the stars changed, and
	 * 发送 stores the homework and tells the parents.
	 */
	@Test
	public void workEditLoadsTheStarsAddsAnItemAndSends() throws IOException {
		logIn();
		JsonObject lesson = storeLesson(1014, 1618, 2);
		// A stored review whose grade3 is 5, which the editor must load.
		JsonObject stored = storeReview(lesson, "上次的点评", "older/work.png", null);
		Intent intent = intent(WorkEditActivity.class);
		intent.putExtra("work", homeworkRow(lesson, LIU_XIAOMING, "刘小明", stored.get("homeworkId").getAsInt()));
		WorkEditActivity edit = open(WorkEditActivity.class, intent);
		// The rating bar is looked up from the window's root, as it is not reached from the
		// activity's content lookup alone.
		RatingBar grade3 = (RatingBar) edit.findViewById(R.id.work_tabpager).getRootView().findViewById(R.id.work_ratingbar_3);
		// The stars arrive from the server asynchronously; the wait ends when grade3 shows the
		// stored 5.
		waitFor(() -> grade3.getRating() == stored.get("grade3").getAsInt());
		System.out.println(AppTestSupport.dump(edit));
		assertEquals("编辑作业", text(edit, R.id.titleText));
		assertEquals("刘小明", text(edit, R.id.work_edit_stu_name));
		assertEquals("《小学数学（一对一）》", text(edit, R.id.work_edit_stu_content));

		// The second tab holds the add button for homework items.
		edit.findViewById(R.id.work_tab_2).performClick();
		edit.getWindow().getDecorView().findViewById(R.id.work_add).performClick();
		Intent add = shadowOf(edit).getNextStartedActivityForResult().intent;
		// The add screen is opened from the very Intent the editor started for a result.
		WorkAddDialogActivity dialog = open(add);
		System.out.println(AppTestSupport.dump(dialog));
		assertEquals("书名", text(dialog, R.id.work_add_title));
		// The edit entry opens a dialog for an own book name.
		dialog.findViewById(R.id.work_dialog_edit).performClick();
		Dialog own = ShadowDialog.getLatestDialog();
		((EditText) own.findViewById(R.id.my_setting_nickname)).setText("钢琴基础教程 第二册");
		own.findViewById(R.id.my_setting_confirm).performClick();
		ListView books = (ListView) dialog.getWindow().getDecorView().findViewById(R.id.work_add_dialog_list_1);
		// 最近使用, 自定义, the own entry, 系统库
		assertEquals(4, books.getAdapter().getCount());
		// Entry 2 is the own book just typed.
		tap(books, 2);
		assertEquals("钢琴基础教程 第二册", text(dialog, R.id.work_add_show_text1));
		assertEquals("曲目", text(dialog, R.id.work_add_title));
		// Seven clicks on the right arrow move from the tune step to the notes step.
		for (int i = 1; i < 8; i++) {
			dialog.findViewById(R.id.work_dialog_reght_img).performClick();
		}
		assertEquals("注意事项", text(dialog, R.id.work_add_title));
		View note = dialog.getWindow().getDecorView().findViewById(R.id.work_add_dialog_edittext);
		((EditText) note).setText("慢速练习左手");
		dialog.getWindow().getDecorView().findViewById(R.id.work_add_dialog_complete).performClick();
		assertTrue(dialog.isFinishing());
		// The add screen's result code and Intent are handed to the editor as its activity result.
		shadowOf(edit).receiveResult(add, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		ListView items = (ListView) edit.getWindow().getDecorView().findViewById(R.id.work_dialog_list);
		// One item, the book with its note.
		assertEquals(1, items.getAdapter().getCount());
		View item = items.getAdapter().getView(0, null, items);
		assertTrue(text(item, R.id.show_work_content).contains("钢琴基础教程 第二册"));
		assertEquals("慢速练习左手", text(item, R.id.show_work_pointsForAttention));
		grade3.setRating(5);
		((EditText) edit.getWindow().getDecorView().findViewById(R.id.work_teacher_message)).setText("请家长陪练");
		edit.findViewById(R.id.titleRightButton).performClick();
		confirm();
		waitFor(() -> "作业发送成功".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(edit::isFinishing);

		JsonObject sent = review(lesson, LIU_XIAOMING);
		// The same homework id: the editor updated the stored review instead of storing a new one.
		assertEquals(stored.get("homeworkId"), sent.get("homeworkId"));
		assertEquals(5, sent.get("grade3").getAsInt());
		JsonObject section = sent.getAsJsonArray("sections").get(0).getAsJsonObject();
		// This editor stores the book under "book", not "bookName".
		assertEquals("钢琴基础教程 第二册", section.get("book").getAsString());
		assertEquals("慢速练习左手", section.get("note").getAsString());
		// the parents' notice (the older push form, the student only) reached the server
		assertEquals(LIU_XIAOMING, server.data().find("pushes", "homeworkId", sent.get("homeworkId").getAsInt()).get("studentUuid").getAsString());

		// opened again, the item comes back from the server
		WorkEditActivity again = open(WorkEditActivity.class, intent);
		ListView loaded = (ListView) again.getWindow().getDecorView().findViewById(R.id.work_dialog_list);
		waitFor(() -> loaded.getAdapter().getCount() == 1);
		assertTrue(text(loaded.getAdapter().getView(0, null, loaded), R.id.show_work_content).contains("钢琴基础教程 第二册"));
		assertEquals(5f, ((RatingBar) again.getWindow().getDecorView().findViewById(R.id.work_ratingbar_3)).getRating(), 0f);
	}

	/** 添加作业 refuses to finish with nothing picked. */
	@Test
	public void workAddDialogNeedsOnePick() {
		WorkAddDialogActivity dialog = open(WorkAddDialogActivity.class, intent(WorkAddDialogActivity.class));
		// Eight clicks walk through every step without picking anything.
		for (int i = 0; i < 8; i++) {
			dialog.findViewById(R.id.work_dialog_reght_img).performClick();
		}
		dialog.getWindow().getDecorView().findViewById(R.id.work_add_dialog_complete).performClick();
		assertEquals("请至少选择一项！", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the refusal.
		assertFalse(dialog.isFinishing());
	}

	// ---- NewWorkEditActivity ----

	/**
	 * 布置作业 (the older copy): the picked book is listed; with stars 发送 stores the homework;
	 * opened again for that homework, the book comes back from the server.
	 */
	@Test
	public void olderAssignmentSendsThePickedBookAndReadsItBack() {
		logIn();
		JsonObject lesson = storeLesson(1014, 1619, 2);
		// The picked book is read from the shared list, as the chapter picker leaves it.
		YzConstant.sendHomeworks.add(book());
		Intent intent = intent(NewWorkEditActivity.class);
		// Homework id 0: a new homework for the lesson.
		intent.putExtra("work", homeworkRow(lesson, LIU_XIAOMING, "刘小明", 0));
		NewWorkEditActivity assign = open(NewWorkEditActivity.class, intent);
		System.out.println(AppTestSupport.dump(assign));
		assertEquals("布置作业", text(assign, R.id.titleText));
		assertEquals("刘小明", text(assign, R.id.work_edit_stuname));
		ListView books = (ListView) assign.findViewById(R.id.work_edit_lsit);
		assertEquals(1, books.getAdapter().getCount());
		assertEquals("小学数学 三年级上册", text(books.getAdapter().getView(0, null, books), R.id.textbook_name));
		((RadioGroup) assign.findViewById(R.id.work_edit_radio)).check(R.id.work_edit_radiobutton_2);
		((RatingBar) assign.findViewById(R.id.work_ratingbar_1)).setRating(5);
		// The send needs at least one star, so grade1 is set to 5 before it.
		assign.findViewById(R.id.titleRightButton).performClick();
		confirm();
		waitFor(() -> "作业发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(assign.isFinishing());
		JsonObject sent = review(lesson, LIU_XIAOMING);
		assertEquals(5, sent.get("grade1").getAsInt());
		// This editor stores the book under "bookName".
		assertEquals("小学数学 三年级上册", sent.getAsJsonArray("sections").get(0).getAsJsonObject().get("bookName").getAsString());

		// Cleared so the reopened screen can only get the book from the server.
		YzConstant.sendHomeworks.clear();
		// Replaces the "work" extra with a row naming the sent homework.
		intent.putExtra("work", homeworkRow(lesson, LIU_XIAOMING, "刘小明", sent.get("homeworkId").getAsInt()));
		NewWorkEditActivity again = open(NewWorkEditActivity.class, intent);
		ListView loaded = (ListView) again.findViewById(R.id.work_edit_lsit);
		// The book list fills asynchronously from the server.
		waitFor(() -> loaded.getAdapter().getCount() == 1);
		assertEquals("小学数学 三年级上册", text(loaded.getAdapter().getView(0, null, loaded), R.id.textbook_name));
		assertEquals(5f, ((RatingBar) again.findViewById(R.id.work_ratingbar_1)).getRating(), 0f);
	}
}
