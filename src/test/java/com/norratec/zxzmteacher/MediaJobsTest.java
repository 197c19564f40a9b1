package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.hzw.graffiti.GraffitiActivity;
import cn.hzw.graffiti.GraffitiParams;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mabeijianxi.smallvideorecord2.MediaRecorderActivity;
import com.norratec.zxzmteacher.activity.CameraPicture;
import com.norratec.zxzmteacher.activity.HomeworkSelectPictureActivity;
import com.norratec.zxzmteacher.activity.ImageShowActivity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.NewHomeworkEditAct;
import com.norratec.zxzmteacher.activity.PhotoPagerActivity;
import com.norratec.zxzmteacher.activity.PlayTeacherRecordActivity;
import com.norratec.zxzmteacher.activity.VideoPlayerActivity;
import com.norratec.zxzmteacher.activity.VideoPlayerActivity1;
import com.norratec.zxzmteacher.utils.DateUtil;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.LazyViewPager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/**
 * Media on lesson reviews: H5a pictures, H5b voice, H5c video, P2 view, download and annotate
 * photos, P3 watch an uploaded lesson video. The reviews are opened from the timetable, as in
 * ReviewJobsTest.
 */
@RunWith(BosTestRunner.class)
public class MediaJobsTest {

	/** 王丽, the seed teacher whose lessons these are. */
	private static final String PHONE = "13800000001";
	/** Yesterday 16:00, one-to-one with 陈思思, not reviewed. */
	private static final String LESSON_1001 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1001";
	/** Four days ago 09:00, one-to-one with 刘小明, reviewed (605, the course 4 stars). */
	private static final String LESSON_1013 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1013";
	/** Five days ago 14:00, one-to-one with 刘小明, not reviewed. */
	private static final String LESSON_1014 = "5e0c1a2b3c4d4e5f8a9b0c1d2e3f1014";

	/**
	 * Shared server from AppTestSupport; tests read and edit its data() directly, and some edits
	 * are made while holding data()'s monitor.
	 */
	private StubServer server;
	/** The stored lists a review changes, as they were before the test. */
	private Map<String, List<JsonObject>> before;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// Clears toasts left by earlier tests, so getTextOfLatestToast only sees this test's
		// messages.
		ShadowToast.reset();
		// Granted up front so the camera, microphone and storage steps are not held at a
		// permission check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// the device has its storage card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Taken before anything runs so restore() can undo sent reviews; uploaded files, BOS
		// objects and teacher records are not in this snapshot.
		before = AppTestSupport.snapshot("lessons", "reviews", "pushes");
	}

	/** Puts back what the test sent, for the other tests (the uploads each test takes out itself). */
	@After
	public void restore() {
		AppTestSupport.restore(before);
	}

	// ---- helpers ----

	/**
	 * The device's media store: its pictures, and the files it was asked to scan (Intent has a
	 * camera's output file scanned and hands the camera the file's content address instead).
	 */
	public static final class Media extends ContentProvider {
		/**
		 * Paths listed for MediaStore.Images.Media.EXTERNAL_CONTENT_URI, each reported as
		 * image/jpeg; static, so a test clears and refills it before registering the provider.
		 */
		static final List<String> pictures = new ArrayList<String>();
		/** Videos: content://media/external/video/media/N is the N-th {path, MIME type}. */
		static final List<String[]> videos = new ArrayList<String[]>();
		/**
		 * Paths passed to call("scan_file"), in order; the N-th is handed out as the Files content
		 * address with id N, which file(Uri) maps back.
		 */
		static final List<String> scanned = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every answer has the two columns DATA and MIME_TYPE, whatever projection was asked
			// for; an address matching neither branch gets an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE });
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (String path : pictures) {
					cursor.addRow(new Object[] { path, "image/jpeg" });
				}
			} else if (uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/")) {
				// Ids are 1-based: .../video/media/3 reads videos.get(2); an id past the end of
				// the list throws IndexOutOfBoundsException.
				cursor.addRow(videos.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
			}
			return cursor;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Only scan_file is answered; any other method gets an empty Bundle.
			if ("scan_file".equals(method)) {
				scanned.add(arg);
				// The id is the list size after adding, so the first scanned file gets .../file/1
				// and the second .../file/2.
				out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", scanned.size()));
			}
			return out;
		}

		/** The file behind a content address the store gave out. */
		static File file(Uri uri) {
			// Reverses call(): id 1 is scanned.get(0); only addresses this provider handed out can
			// be mapped.
			return new File(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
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

	/** A small JPEG in the app's files folder. */
	private static File picture(String name, int width) throws Exception {
		// A later call with the same name overwrites the file.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		// A black width×8 image; tests give each file its own width so the bytes differ and byte
		// comparisons can tell which file reached the server.
		ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Logs in as 王丽 and opens the home screen. */
	private MainActivity home() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Login is asynchronous; peek leaves the Intent queued so the next line can take it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the login's Intent, and MainActivity is built from it so
		// whatever the login put in it reaches the home screen.
		return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** The review of a one-to-one lesson, opened from the timetable (as ReviewJobsTest does). */
	private ActivityController<NewHomeworkEditAct> review(String scheduleUuid) {
		// Each call logs in afresh, so reopening a lesson gives a new MainActivity and a new
		// rating screen.
		MainActivity main = home();
		main.findViewById(R.id.main_tab_course).performClick();
		JsonObject lesson = server.data().lessonByUuid(scheduleUuid);
		long begin = lesson.get("timeBegin").getAsLong();
		// Weeks count from this week's Monday; floorDiv puts past days in earlier weeks, e.g. a
		// lesson five days ago seen on a Tuesday is 4 days before Monday and floorDiv(-4, 7) = -1.
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		long weeks = Math.floorDiv(ChronoUnit.DAYS.between(monday, day(begin)), 7);
		waitFor(() -> main.findViewById(R.id.vp_Course) != null);
		LazyViewPager pager = (LazyViewPager) main.findViewById(R.id.vp_Course);
		// The page index is 1000 plus the week difference, so that example lands on page 999;
		// false skips the scroll animation.
		pager.setCurrentItem(1000 + (int) weeks, false);
		String text = label(lesson);
		// lessons of that week showing the same text lie left to right by day
		int rank = 0;
		for (JsonObject other : server.data().lessons()) {
			long otherBegin = other.get("timeBegin").getAsLong();
			// Counts earlier lessons of the same teacher in the same week with an identical label;
			// a rank of 2 means two such buttons lie left of this one.
			if (other != lesson && otherBegin < begin && text.equals(label(other))
					&& lesson.get("teacherUuid").equals(other.get("teacherUuid"))
					&& Math.floorDiv(ChronoUnit.DAYS.between(monday, day(otherBegin)), 7) == weeks) {
				rank++;
			}
		}
		// Copied into an effectively final local so the lambda below can read it.
		int index = rank;
		List<Button> buttons = new ArrayList<Button>();
		waitFor(() -> {
			buttons.clear();
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Only the child whose left edge equals the pager's scroll position is the page on
				// screen; neighbouring pages the pager keeps built are skipped.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					find(pager.getChildAt(i), text, buttons);
				}
			}
			// Polls until the page on screen holds at least index + 1 matching buttons.
			return buttons.size() > index;
		});
		// Buttons are placed by left margin, so sorting by it restores day order and index picks
		// the rank-th one.
		buttons.sort(Comparator.comparingInt(b -> ((ViewGroup.MarginLayoutParams) b.getLayoutParams()).leftMargin));
		buttons.get(index).performClick();
		// Consumes the Intent the click started; it must be the rating screen, which is then built
		// from it.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(NewHomeworkEditAct.class.getName(), started.getComponent().getClassName());
		ActivityController<NewHomeworkEditAct> review = Robolectric.buildActivity(NewHomeworkEditAct.class, started).setup();
		// a review sent before is loaded first (it has stars)
		TextView stars = (TextView) review.get().findViewById(R.id.sun_ratingTv);
		// A lesson with homeworkId 0 has no earlier review and returns at once; otherwise this
		// waits until the star total is no longer the zero text.
		waitFor(() -> lesson.get("homeworkId").getAsInt() == 0 || !"总星：0".equals(stars.getText().toString()));
		return review;
	}

	/**
	 * Lesson times are epoch seconds; converted in the JVM's default zone, the same zone
	 * LocalDate.now() uses in review().
	 */
	private static LocalDate day(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** What the timetable shows on a lesson: the student (a class: the course) and the begin. */
	private String label(JsonObject lesson) {
		// Lessons with method 2 show the course name; any other method shows the first student's
		// name.
		String name = lesson.get("method").getAsInt() == 2
				? server.data().course(lesson.get("courseId").getAsInt()).get("courseName").getAsString()
				: server.data().student(lesson.get("studentUuids").getAsJsonArray().get(0).getAsString()).get("name").getAsString();
		// E.g. a 16:00 lesson reads "<name>\n16:00", which find() compares with the button's whole
		// text.
		return name + "\n" + DateUtil.formatTimeToDateString(lesson.get("timeBegin").getAsInt(), "HH:mm");
	}

	/**
	 * Depth-first walk collecting Buttons whose whole text equals the label; isShown also needs
	 * every ancestor visible, so buttons on hidden views are left out.
	 */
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

	/**
	 * Runs the full create, start and resume lifecycle before returning the activity.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The Intent the screen started last, of the expected screen. */
	private static Intent started(Activity activity, Class<?> type) {
		// getNextStartedActivity removes the Intent from the queue, so successive calls check
		// successive starts in order.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The popup window the screen showed last (picture, video or voice). */
	private static View popup() {
		// The latest popup shown anywhere in the application, not only by the given screen.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no popup", window);
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	/** Confirms the latest alert dialog (its positive button). */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Rates the lesson, sends the review and waits until the screen closes. */
	private static void send(NewHomeworkEditAct review) {
		((RatingBar) review.findViewById(R.id.work_ratingbar_1)).setRating(4);
		// The click opens a confirmation dialog that confirm() accepts; the screen finishing marks
		// the send as done.
		review.findViewById(R.id.send_workBt).performClick();
		confirm();
		waitFor(review::isFinishing);
		assertEquals("点评内容发送成功", ShadowToast.getTextOfLatestToast());
	}

	/** The comment of the lesson's review as the server keeps it. */
	private JsonObject comment(String scheduleUuid) {
		// Goes from the lesson to its homeworkId, to the reviews record with that id, to the first
		// entry of its homeworks array; the teacher's reply in P2 is entry 1.
		int homeworkId = server.data().lessonByUuid(scheduleUuid).get("homeworkId").getAsInt();
		return server.data().find("reviews", "homeworkId", homeworkId).getAsJsonArray("homeworks").get(0).getAsJsonObject();
	}

	/**
	 * Each element must be a JSON string for getAsString.
	 */
	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<String>();
		array.forEach(e -> list.add(e.getAsString()));
		return list;
	}

	// ---- H5a ----

	@Test
	public void h5aPicturesFromThePhoneAndTheCameraGoWithTheReview() throws Exception {
		// Media.pictures is static and h5aNoMoreThanNinePictures fills it with ten files, so it is
		// cleared first.
		Media.pictures.clear();
		for (int i = 1; i <= 3; i++) {
			Media.pictures.add(picture("phone" + i + ".jpg", 10 + i).getPath());
		}
		// Registers the provider under MediaStore's authority, so the app's media queries and file
		// scans reach Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		NewHomeworkEditAct review = review(LESSON_1014).get();
		GridView grid = (GridView) review.findViewById(R.id.main_point_gv_pic);

		// two of the phone's pictures
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		Intent pickIntent = started(review, HomeworkSelectPictureActivity.class);
		HomeworkSelectPictureActivity pick = open(HomeworkSelectPictureActivity.class, pickIntent);
		GridView phone = (GridView) pick.findViewById(R.id.select_picture_grid);
		// Three pictures give four cells: position 0 is the extra cell (the camera, as
		// h5aNoMoreThanNinePictures shows) and positions 1 to 3 are pictures.
		assertEquals(4, phone.getAdapter().getCount());
		// Positions 1 and 3 select Media.pictures.get(0) and get(2), the two checked after
		// sending.
		phone.performItemClick(null, 1, 1);
		phone.performItemClick(null, 3, 3);
		assertEquals("完成(2/9)", ((TextView) pick.findViewById(R.id.titleRightButton)).getText().toString());
		pick.findViewById(R.id.titleRightButton).performClick();
		// Robolectric does not route results between separately built activities, so the picker's
		// result is handed to the rating screen here.
		shadowOf(review).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// The grid has two cells besides the pictures, so two pictures make four and the camera
		// shot makes five.
		waitFor(() -> grid.getAdapter().getCount() == 4);

		// one from the camera
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.camera_popup).performClick();
		Intent cameraIntent = started(review, CameraPicture.class);
		CameraPicture camera = open(CameraPicture.class, cameraIntent);
		// CameraPicture asks the system camera for a shot, with the output address it got from
		// Media.call("scan_file").
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Takes the camera's part: writes a picture into the file behind the output address before
		// reporting RESULT_OK.
		Files.copy(picture("shot.jpg", 30).toPath(), Media.file(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// The camera screen finishes itself once the capture result arrives.
		assertTrue(camera.isFinishing());
		shadowOf(review).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		waitFor(() -> grid.getAdapter().getCount() == 5);

		// sent: each picture uploaded (ResUpToken, then the upload), its key in the review
		String photo = shadowOf(camera).getResultIntent().getStringExtra(CameraPicture.IMAGE_PATH);
		send(review);
		JsonObject sent = comment(LESSON_1014);
		List<String> keys = strings(sent.getAsJsonArray("pictures"));
		// Three keys: the two picked pictures and the camera shot.
		assertEquals(3, keys.size());
		for (String path : new String[] { Media.pictures.get(0), Media.pictures.get(2), photo }) {
			byte[] bytes = Files.readAllBytes(new File(path).toPath());
			// No order of keys is assumed; each local file must match some uploaded file byte for
			// byte.
			assertTrue(path, keys.stream().anyMatch(key -> Arrays.equals(bytes, server.data().file(key))));
		}

		// opened again: the server's pictures; one deleted, the review sent again
		NewHomeworkEditAct again = review(LESSON_1014).get();
		GridView shown = (GridView) again.findViewById(R.id.main_point_gv_pic);
		// Five cells again, the three pictures now loaded from the server.
		waitFor(() -> shown.getAdapter().getCount() == 5);
		// The stored URLs are the server's /qiniu/file/ addresses of the keys, in the same order.
		assertEquals(strings(sent.getAsJsonArray("pictureURLs")), serverUrls(keys));
		// Long-clicking position 2, the first picture, asks for confirmation before removing it.
		shown.getOnItemLongClickListener().onItemLongClick(shown, null, 2, 2);
		confirm();
		waitFor(() -> shown.getAdapter().getCount() == 4);
		send(again);
		// Sending again deletes the removed picture's upload, and the comment keeps the other two
		// keys in order.
		waitFor(() -> server.data().file(keys.get(0)) == null);
		assertEquals(keys.subList(1, 3), strings(comment(LESSON_1014).getAsJsonArray("pictures")));
		// Uploads are outside the @Before snapshot, so the test clears each key by storing null.
		keys.forEach(k -> server.data().storeFile(k, null));
	}

	/**
	 * Checks the limit of nine pictures in the picker, on its camera cell, and on the rating
	 * screen's picture button.
	 */
	@Test
	public void h5aNoMoreThanNinePictures() throws Exception {
		Media.pictures.clear();
		// Ten pictures, one more than the picker accepts.
		for (int i = 1; i <= 10; i++) {
			Media.pictures.add(picture("many" + i + ".jpg", 10 + i).getPath());
		}
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		NewHomeworkEditAct review = review(LESSON_1014).get();
		review.findViewById(R.id.open_startPic_image).performClick();
		popup().findViewById(R.id.photo_popup).performClick();
		Intent pickIntent = started(review, HomeworkSelectPictureActivity.class);
		HomeworkSelectPictureActivity pick = open(HomeworkSelectPictureActivity.class, pickIntent);
		GridView phone = (GridView) pick.findViewById(R.id.select_picture_grid);
		for (int i = 1; i <= 10; i++) {
			// Positions 1 to 10 select every picture; only the first nine are kept.
			phone.performItemClick(null, i, i);
		}
		// the tenth is refused, and so is the camera
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(9/9)", ((TextView) pick.findViewById(R.id.titleRightButton)).getText().toString());
		// Reset so the next toast can only come from the position-0 click, and the null start
		// below shows no camera screen opened.
		ShadowToast.reset();
		phone.performItemClick(null, 0, 0);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pick).getNextStartedActivity());
		pick.findViewById(R.id.titleRightButton).performClick();
		shadowOf(review).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

		// nine on the review: its picture button refuses more
		GridView grid = (GridView) review.findViewById(R.id.main_point_gv_pic);
		// Nine pictures plus the two other cells make eleven.
		waitFor(() -> grid.getAdapter().getCount() == 11);
		// Dismissed first, so the check below can only find a showing popup if the button opens a
		// new one.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		review.findViewById(R.id.open_startPic_image).performClick();
		assertEquals("一次最多只能上传9张图片!长按图片删除后再添加", ShadowToast.getTextOfLatestToast());
		assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	// ---- H5b ----

	/**
	 * The microphone: Robolectric's MediaRecorder, which also leaves what it recorded in the
	 * output file when it stops (AAC at 48 kbit/s: 6000 bytes a second, in an MPEG-4 box), and
	 * tells the device's player how long it plays. Stopped at once, with nothing recorded, it
	 * fails as Android's does ("stop failed."), leaving the file empty.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Uptime at start(); stop() takes the elapsed milliseconds from it, so the recording
		 * length follows how far a test moved the looper clock.
		 */
		private long started;

		/**
		 * Keeps the parent's state handling and records when recording began.
		 */
		@Implementation
		@Override
		protected void start() {
			// The parent call keeps ShadowMediaRecorder's own state in step with the recorder's
			// calls.
			super.start();
			started = SystemClock.uptimeMillis();
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			// E.g. idle(6) between start and stop gives 6000 ms.
			int millis = (int) (SystemClock.uptimeMillis() - started);
			if (millis == 0) {
				// Deleting then creating leaves an empty file even if something was written there
				// before.
				new File(getOutputPath()).delete();
				try {
					new File(getOutputPath()).createNewFile();
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
				throw new RuntimeException("stop failed.");
			}
			// A 16-byte ftyp box, an 8-byte mdat header and 6 bytes per millisecond: 6000 ms gives
			// 16 + 8 + 36000 = 36024 bytes, the payload all zeros.
			ByteBuffer file = ByteBuffer.allocate(16 + 8 + millis * 6);
			// ftyp box: size 16, its type and brand, then a zero version field.
			file.putInt(16).put("ftypM4A ".getBytes(StandardCharsets.US_ASCII)).putInt(0);
			// The mdat size counts its own 8-byte header plus the payload.
			file.putInt(8 + millis * 6).put("mdat".getBytes(StandardCharsets.US_ASCII));
			try {
				Files.write(new File(getOutputPath()).toPath(), file.array());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// Registers the length under the file's path, so a MediaPlayer given that path
			// completes after millis; the second argument is a zero preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getOutputPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
		}
	}

	/**
	 * Moves the main looper's clock forward and runs every task due in that span; timers and
	 * playback completion in these tests advance only through it.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * A recording made in the popup, played there, sent, and played again from the server's copy
	 * after reopening.
	 */
	@Test
	@Config(shadows = Microphone.class)
	public void h5bRecordAVoiceSendItAndPlayItBack() throws Exception {
		NewHomeworkEditAct review = review(LESSON_1001).get();
		review.findViewById(R.id.open_startRecord_image).performClick();
		View recorder = popup();
		TextView state = (TextView) recorder.findViewById(R.id.record_text_popup);
		assertEquals("点击开始录音", state.getText().toString());
		recorder.findViewById(R.id.record_img_start).performClick();
		assertEquals("点击完成录音", state.getText().toString());
		// Six seconds of clock move the recorder's timer and give a 6000 ms recording.
		idle(6);
		assertEquals("00:06", ((TextView) recorder.findViewById(R.id.record_time_text_popup)).getText().toString());
		recorder.findViewById(R.id.record_img_stop).performClick();
		assertEquals("录音完成", state.getText().toString());

		// played back in the recorder
		recorder.findViewById(R.id.record_img_play).performClick();
		assertEquals("正在播放录音", state.getText().toString());
		// Seven seconds outlast the 6000 ms playback, so completion has been reported.
		idle(7);
		assertEquals("播放完成", state.getText().toString());
		recorder.findViewById(R.id.record_finish_popup).performClick();
		GridView grid = (GridView) review.findViewById(R.id.main_point_gv_pic);
		// Two cells: the video cell at position 0 and the recording at position 1.
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("点击播放录音", ((TextView) grid.getChildAt(1).findViewById(R.id.homework_voiceStateTv)).getText().toString());

		// sent: the recording uploaded, its key in the review
		send(review);
		JsonObject sent = comment(LESSON_1001);
		String key = sent.get("voice").getAsString();
		// The uploaded bytes must equal a file in the app's sound folder, the recording Microphone
		// wrote.
		assertTrue(holds(YzConstant.USER_SOUND_PATH, server.data().file(key)));
		assertEquals(server.baseUrl() + "/qiniu/file/" + key, sent.get("voiceURL").getAsString());
		// The upload is outside the snapshot, so it is cleared here.
		server.data().storeFile(key, null);

		// opened again: the server's recording plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sent.get("voiceURL").getAsString()), new ShadowMediaPlayer.MediaInfo(6000, 0));
		NewHomeworkEditAct again = review(LESSON_1001).get();
		GridView shown = (GridView) again.findViewById(R.id.main_point_gv_pic);
		waitFor(() -> shown.getChildCount() == 2);
		TextView voice = (TextView) shown.getChildAt(1).findViewById(R.id.homework_voiceStateTv);
		assertEquals("点击播放录音", voice.getText().toString());
		shown.performItemClick(shown.getChildAt(1), 1, 1);
		assertEquals("正在播放", voice.getText().toString());
		// After 7 s the 6000 ms play has ended and the cell's label is back.
		idle(7);
		assertEquals("点击播放录音", voice.getText().toString());
	}

	/**
	 * A recording stopped with no time passed must make the send fail rather than store it.
	 */
	@Test
	@Config(shadows = Microphone.class)
	public void h5bARecordingWithNothingRecordedIsNotSent() {
		// No clock time passes between start and stop below, so Microphone's stop() throws and
		// leaves an empty file.
		NewHomeworkEditAct review = review(LESSON_1014).get();
		review.findViewById(R.id.open_startRecord_image).performClick();
		View recorder = popup();
		// stopped at once: the screen has no shortest length (RECORD_TIME_MIN is not used), but
		// the recorder has nothing, and the upload of the empty file is refused
		recorder.findViewById(R.id.record_img_start).performClick();
		recorder.findViewById(R.id.record_img_stop).performClick();
		assertEquals("录音完成", ((TextView) recorder.findViewById(R.id.record_text_popup)).getText().toString());
		recorder.findViewById(R.id.record_finish_popup).performClick();
		((RatingBar) review.findViewById(R.id.work_ratingbar_1)).setRating(3);
		review.findViewById(R.id.send_workBt).performClick();
		confirm();
		// The failed upload leaves the screen open.
		waitFor(() -> "上传录音出错".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(review.isFinishing());
		JsonObject lesson = server.data().lessonByUuid(LESSON_1014);
		// Either nothing was stored for this lesson, or the stored comment has an empty voice key.
		assertTrue(lesson.get("homeworkId").getAsInt() == 0 || comment(LESSON_1014).get("voice").getAsString().isEmpty());
	}

	// ---- H5c ----

	/** A lesson video of the review (its first grid cell): the cell's text. */
	private static String videoCell(GridView grid) {
		// Reads the state label of position 0's child view, which exists only while the cell is
		// laid out.
		return ((TextView) grid.getChildAt(0).findViewById(R.id.homework_videoStateTv)).getText().toString();
	}

	/**
	 * A video recorded in the app, played from the phone, sent to BOS, then deleted from the
	 * reopened lesson and the change sent.
	 */
	@Test
	public void h5cRecordAVideoSendItPlayItAndDeleteIt() throws Exception {
		ActivityController<NewHomeworkEditAct> screen = review(LESSON_1013);
		NewHomeworkEditAct review = screen.get();
		GridView grid = (GridView) review.findViewById(R.id.main_point_gv_pic);
		// LESSON_1013 already has a 4-star review; the rating reaching 4 shows it has loaded.
		waitFor(() -> ((RatingBar) review.findViewById(R.id.work_ratingbar_1)).getRating() == 4);
		assertEquals("没有录制视频", videoCell(grid));

		// the recorder, then its preview screen: 使用视频
		review.findViewById(R.id.iv_record).performClick();
		popup().findViewById(R.id.video_popup1).performClick();
		Intent recorderIntent = shadowOf(review).getNextStartedActivity();
		assertEquals(MediaRecorderActivity.class.getName(), recorderIntent.getComponent().getClassName());
		// Put in the background while the recorder is in front; the restart and resume below bring
		// it back the same way.
		screen.pause().stop();
		MediaRecorderActivity recorder = open(MediaRecorderActivity.class, recorderIntent);
		// The recorder starts its preview screen when built; VIDEO_URI carries the path of the
		// recorded file.
		VideoPlayerActivity preview = open(VideoPlayerActivity.class, started(recorder, VideoPlayerActivity.class));
		String video = preview.getIntent().getStringExtra(MediaRecorderActivity.VIDEO_URI);
		assertEquals("使用视频", ((TextView) preview.findViewById(R.id.titleRightButton)).getText().toString());
		preview.findViewById(R.id.titleRightButton).performClick();
		assertTrue(preview.isFinishing());
		screen.restart().resume();
		waitFor(() -> "点击观看视频".equals(videoCell(grid)));

		// played from the phone
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		VideoPlayerActivity1 player = open(VideoPlayerActivity1.class, started(review, VideoPlayerActivity1.class));
		// The phone's copy is played: the recorded path reaches the player both as recordPath and
		// as the VideoView's path.
		assertEquals(video, player.getIntent().getStringExtra("recordPath"));
		assertEquals(video, shadowOf((VideoView) player.findViewById(R.id.video_player1_view)).getVideoPath());
		assertFalse(player.isFinishing());

		// sent: the video goes to BOS, its key into the review
		send(review);
		List<String> videos = strings(comment(LESSON_1013).getAsJsonArray("videos"));
		assertEquals(1, videos.size());
		String key = videos.get(0);
		// Only the shape 2-1013-<digits>.mp4 is checked, not the digits.
		assertTrue(key, key.matches("2-1013-[0-9]+\\.mp4"));
		byte[] bytes = Files.readAllBytes(new File(video).toPath());
		// The bucket is polled until its object equals the local recording byte for byte.
		waitFor(() -> Arrays.equals(bytes, server.data().bosObject("kaka-com", key)));

		// opened again: the uploaded video; deleted, and the review sent again
		NewHomeworkEditAct again = review(LESSON_1013).get();
		GridView shown = (GridView) again.findViewById(R.id.main_point_gv_pic);
		waitFor(() -> ((RatingBar) again.findViewById(R.id.work_ratingbar_1)).getRating() == 4);
		assertEquals("点击观看视频", videoCell(shown));
		shown.getChildAt(0).findViewById(R.id.delete_video).performClick();
		assertEquals("确定删除这段视频吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		waitFor(() -> "没有录制视频".equals(videoCell(shown)));
		// Deleting removes both the BOS object and the local recording.
		waitFor(() -> server.data().bosObject("kaka-com", key) == null);
		assertFalse(new File(video).exists());
		send(again);
		// The re-sent comment has an empty videos array.
		assertEquals(0, comment(LESSON_1013).getAsJsonArray("videos").size());
	}

	/** Picks the phone's n-th video for the review (the system's picker answering its Intent). */
	private static void pickVideo(NewHomeworkEditAct review, int n) {
		review.findViewById(R.id.iv_record).performClick();
		popup().findViewById(R.id.video_popup2).performClick();
		// ACTION_GET_CONTENT goes to the system picker; the test answers for it with a Media video
		// address.
		Intent pick = shadowOf(review).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(review).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(n))));
	}

	/**
	 * A phone video is checked for length and type, then compressed and sent.
	 */
	@Test
	public void h5cAVideoFromThePhoneIsCompressedAndSent() throws Exception {
		File lesson = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lesson.mp4");
		// 2048 zero bytes with no duration registered, the one video accepted below.
		Files.write(lesson.toPath(), new byte[2048]);
		File film = new File(RuntimeEnvironment.getApplication().getFilesDir(), "film.mp4");
		Files.write(film.toPath(), new byte[4096]);
		// 181000 ms is one second past three minutes (180000 ms), so this film is refused.
		ShadowMediaMetadataRetriever.addMetadata(film.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "181000");
		Media.videos.clear();
		Media.videos.add(new String[] { film.getPath(), "video/mp4" });
		// Listed with MIME type image/jpeg, so the screen rejects it as not a video.
		Media.videos.add(new String[] { picture("still.jpg", 12).getPath(), "image/jpeg" });
		Media.videos.add(new String[] { lesson.getPath(), "video/mp4" });
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		NewHomeworkEditAct review = review(LESSON_1001).get();
		GridView grid = (GridView) review.findViewById(R.id.main_point_gv_pic);

		// longer than three minutes, or not a video: refused as the screen says
		pickVideo(review, 1);
		assertEquals("选择的视频不能超过3分钟", ShadowToast.getTextOfLatestToast());
		pickVideo(review, 2);
		assertEquals("选择的不是视频或者视频地址为空！", ShadowToast.getTextOfLatestToast());
		assertEquals("没有录制视频", videoCell(grid));

		// a lesson video: compressed (a copy in the app's video folder), then sent to BOS
		pickVideo(review, 3);
		// Both the compression toast and the cell's new label are awaited.
		waitFor(() -> "压缩视频完成！".equals(ShadowToast.getTextOfLatestToast()) && "点击观看视频".equals(videoCell(grid)));
		// A file holding the same 2048 bytes must be in the compressor's output folder.
		assertTrue(holds(YzConstant.USER_SILICOMPRESSOR, new byte[2048]));
		send(review);
		String key = comment(LESSON_1001).getAsJsonArray("videos").get(0).getAsString();
		waitFor(() -> Arrays.equals(new byte[2048], server.data().bosObject("kaka-com", key)));
		// BOS objects are not snapshotted, so the test removes its own.
		server.data().deleteBosObject("kaka-com", key);
	}

	/**
	 * A teacher video length of 5 must stop the recorder from opening.
	 */
	@Test
	public void h5cTheRecorderNeedsAVideoLengthOverFiveSeconds() {
		// Set before login so the rating screen starts with a video length of 5.
		server.data().teacherByPhone(PHONE).addProperty("videoLength", 5);
		try {
			NewHomeworkEditAct review = review(LESSON_1014).get();
			review.findViewById(R.id.iv_record).performClick();
			popup().findViewById(R.id.video_popup1).performClick();
			assertEquals("视频录制时间最少设置5秒", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(review).getNextStartedActivity());
		} finally {
			// Removed in finally because teacher records are outside the @Before snapshot.
			server.data().teacherByPhone(PHONE).remove("videoLength");
		}
	}

	// ---- P2 ----

	/** Stores a picture as an upload of the server's (the parents' app, an avatar) and gives its key. */
	private String upload(File picture) throws IOException {
		// The key is "up-" plus the file name, so two files of the same name share one key.
		String key = "up-" + picture.getName();
		server.data().storeFile(key, Files.readAllBytes(picture.toPath()));
		return key;
	}

	/**
	 * Parents' photos paged, downloaded, annotated in the graffiti editor, and sent back in the
	 * teacher's reply.
	 */
	@Test
	public void p2ViewDownloadAndAnnotateTheParentsPhotos() throws Exception {
		// the parents sent two photos with their feedback on 刘小明's reviewed lesson
		List<String> keys = Arrays.asList(upload(picture("parent1.jpg", 21)), upload(picture("parent2.jpg", 22)));
		// 605 is the homeworkId of LESSON_1013's review, as that constant's comment says.
		JsonObject review = server.data().find("reviews", "homeworkId", 605);
		// Edits the shared data under its monitor, the same lock the other direct edits in this
		// file take.
		synchronized (server.data()) {
			JsonObject feedback = review.getAsJsonArray("feedback").get(0).getAsJsonObject();
			JsonArray pictures = new JsonArray();
			JsonArray urls = new JsonArray();
			keys.forEach(pictures::add);
			serverUrls(keys).forEach(urls::add);
			feedback.add("pictures", pictures);
			feedback.add("pictureURLs", urls);
		}
		ActivityController<NewHomeworkEditAct> screen = review(LESSON_1013);
		NewHomeworkEditAct teacher = screen.get();
		GridView parents = (GridView) teacher.findViewById(R.id.parent_back_picGV);
		// Two photos make four cells in the parents' grid; position 3 below is the second photo.
		waitFor(() -> parents.getAdapter() != null && parents.getAdapter().getCount() == 4);

		// the second photo, paged
		parents.performItemClick(null, 3, 3);
		Intent pagerIntent = started(teacher, PhotoPagerActivity.class);
		// Paused and stopped while the pager is in front, then restarted further down.
		screen.pause().stop();
		PhotoPagerActivity pager = open(PhotoPagerActivity.class, pagerIntent);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		// Item 1 shows the pager opened on the second of the two photos.
		assertEquals(1, pages.getCurrentItem());
		assertEquals(2, pages.getAdapter().getCount());
		assertTrue(AppTestSupport.dump(pager).contains("2 / 2"));

		// 编辑: downloaded, then drawn on in the graffiti editor, which hands the picture back
		assertEquals(View.VISIBLE, pager.findViewById(R.id.pic_editBt).getVisibility());
		pager.findViewById(R.id.pic_editBt).performClick();
		// The editor's Intent appears only after the download, so it is awaited.
		waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
		Intent graffitiIntent = started(pager, GraffitiActivity.class);
		GraffitiParams params = (GraffitiParams) graffitiIntent.getSerializableExtra(GraffitiActivity.KEY_PARAMS);
		// The download is saved under a name ending in the key plus .jpg, and must decode as a
		// bitmap.
		assertTrue(params.mImagePath, params.mImagePath.endsWith(keys.get(1) + ".jpg"));
		assertNotNull(BitmapFactory.decodeFile(params.mImagePath));
		GraffitiActivity graffiti = open(GraffitiActivity.class, graffitiIntent);
		// The editor is only built, not drawn on; its result goes to the pager, which must then
		// show the edited picture.
		shadowOf(pager).receiveResult(graffitiIntent, shadowOf(graffiti).getResultCode(), shadowOf(graffiti).getResultIntent());
		assertEquals(View.VISIBLE, pager.findViewById(R.id.pic_showIv).getVisibility());
		pager.findViewById(R.id.pic_finishBt).performClick();
		assertTrue(pager.isFinishing());

		// the annotated photo joins the teacher's reply, which is sent
		screen.restart().resume();
		GridView reply = (GridView) teacher.findViewById(R.id.teacher_backGv);
		// Three cells in the reply grid once the annotated photo has joined it.
		waitFor(() -> reply.getAdapter().getCount() == 3);
		teacher.findViewById(R.id.teacher_sendBt).performClick();
		confirm();
		waitFor(teacher::isFinishing);
		assertEquals("回复内容发送成功", ShadowToast.getTextOfLatestToast());
		// The reply is stored as the second homeworks entry; entry 0 stays the teacher's earlier
		// comment.
		JsonObject sent = review.getAsJsonArray("homeworks").get(1).getAsJsonObject();
		List<String> replyKeys = strings(sent.getAsJsonArray("pictures"));
		assertEquals(1, replyKeys.size());
		// The uploaded bytes equal the editor's save file, mSavePath.
		assertArrayEquals(Files.readAllBytes(new File(params.mSavePath).toPath()), server.data().file(replyKeys.get(0)));
		assertEquals(serverUrls(replyKeys), strings(sent.getAsJsonArray("pictureURLs")));
		// Both parents' uploads and the reply's upload are cleared, as files are outside the
		// snapshot.
		for (String key : Arrays.asList(keys.get(0), keys.get(1), replyKeys.get(0))) {
			server.data().storeFile(key, null);
		}
	}

	/**
	 * The teacher's own photo opens full size from the profile tab and closes on a tap.
	 */
	@Test
	public void p2TheTeachersPhotoFullSize() throws Exception {
		String key = upload(picture("avatar.jpg", 40));
		JsonObject me = server.data().teacherByPhone(PHONE);
		synchronized (server.data()) {
			me.addProperty("iconKey", key);
			me.addProperty("iconURL", serverUrls(Arrays.asList(key)).get(0));
		}
		try {
			MainActivity main = home();
			main.findViewById(R.id.main_tab_my).performClick();
			// teacherInfo is static and set once the profile loads; both it and the photo view
			// must exist before the click.
			waitFor(() -> YzConstant.teacherInfo != null && main.findViewById(R.id.my_img) != null);
			main.findViewById(R.id.my_img).performClick();
			Intent intent = started(main, ImageShowActivity.class);
			// The full-size screen gets the iconURL as the img_show extra.
			assertEquals(me.get("iconURL").getAsString(), intent.getStringExtra("img_show"));
			ImageShowActivity show = open(ImageShowActivity.class, intent);
			PhotoView photo = (PhotoView) show.findViewById(R.id.show_image);
			// Picasso hands its pictures over in batches, a moment apart: the clock has to move
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				// Width 40 is the uploaded picture's width, so the drawable shown came from that
				// picture.
				return photo.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 40;
			});
			// a tap anywhere closes it
			show.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			assertTrue(show.isFinishing());
		} finally {
			// The icon fields are reset and the file removed, as teacher records and files are
			// outside the @Before snapshot.
			synchronized (server.data()) {
				me.addProperty("iconKey", "");
				me.addProperty("iconURL", "");
				server.data().storeFile(key, null);
			}
		}
	}

	// ---- P3 ----

	/** A video file (MPEG-4) playing for the given time: ftyp, a moov holding only mvhd, an empty mdat. */
	private static byte[] clip(int millis) {
		// 148 bytes: a 24-byte ftyp, a 116-byte moov and an 8-byte empty mdat.
		ByteBuffer b = ByteBuffer.allocate(24 + 116 + 8);
		// ftyp: size, type and major brand, minor version, then the compatible brands isom and
		// mp41.
		b.putInt(24).put(ascii("ftypisom")).putInt(0x200).put(ascii("isommp41"));
		// After mvhd's header come version and flags, creation and modification times, timescale
		// 1000 and the duration, so the duration is in milliseconds: clip(3000) lasts 3 s.
		b.putInt(116).put(ascii("moov")).putInt(108).put(ascii("mvhd")).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(millis);
		// The rest of mvhd's 108 bytes stay zero; jumping to offset 24 + 116 = 140 skips them.
		b.position(24 + 116);
		b.putInt(8).put(ascii("mdat"));
		return b.array();
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * A one-element JSON array holding the value.
	 */
	private static JsonArray array(String value) {
		JsonArray a = new JsonArray();
		a.add(value);
		return a;
	}

	/** Where the player keeps a video it fetched from BOS. */
	private static File fetched(String key) {
		// A folder under external storage, which setUp reports as mounted.
		return new File(Environment.getExternalStorageDirectory() + "/yzjy/tempVideo/", key);
	}

	/**
	 * Uploaded videos from both sides: the teacher's on mobile data, replayed from the phone, and
	 * the parents' saved and played on Wi-Fi.
	 */
	@Test
	public void p3WatchAnUploadedLessonVideo() throws Exception {
		// 刘小明's review holds a video the teacher sent, and one the parents sent back
		String teacherKey = "2-1013-1797000000000.mp4";
		String parentKey = "3-1013-1797000000001.mp4";
		server.data().putBosObject("kaka-com", teacherKey, clip(3000));
		server.data().putBosObject("kaka-com", parentKey, clip(2000));
		JsonObject review = server.data().find("reviews", "homeworkId", 605);
		JsonObject sent = review.getAsJsonArray("homeworks").get(0).getAsJsonObject();
		JsonObject feedback = review.getAsJsonArray("feedback").get(0).getAsJsonObject();
		synchronized (server.data()) {
			sent.add("videos", array(teacherKey));
			feedback.add("videos", array(parentKey));
		}
		try {
			NewHomeworkEditAct teacher = review(LESSON_1013).get();
			GridView grid = (GridView) teacher.findViewById(R.id.main_point_gv_pic);
			waitFor(() -> ((RatingBar) teacher.findViewById(R.id.work_ratingbar_1)).getRating() == 4);
			assertEquals("点击观看视频", videoCell(grid));
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			Intent watch = started(teacher, PlayTeacherRecordActivity.class);
			assertEquals(teacherKey, watch.getStringExtra("recordPath"));

			// on mobile data: asked first, then fetched from BOS and played
			ActivityController<PlayTeacherRecordActivity> screen = Robolectric.buildActivity(PlayTeacherRecordActivity.class, watch).setup();
			PlayTeacherRecordActivity player = screen.get();
			// The save button is hidden for the teacher's own video and shown for the parents' one
			// below.
			assertEquals(View.GONE, player.findViewById(R.id.save_videoBt).getVisibility());
			// Robolectric's default active network is mobile data, so playing asks first.
			player.findViewById(R.id.iv_record).performClick();
			assertEquals("检测到您正在使用3G/4G网络,建议在wifi环境下播放，确定要使用流量播放?",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			confirm();
			waitFor(() -> player.findViewById(R.id.iv_preview).getVisibility() == View.GONE);
			// The fetched file matches the BOS object byte for byte.
			assertArrayEquals(clip(3000), Files.readAllBytes(fetched(teacherKey).toPath()));
			assertEquals(View.GONE, player.findViewById(R.id.iv_record).getVisibility());
			// The 3000 ms clip ends after three seconds of clock, and the play button shows again.
			idle(3);
			assertEquals(View.VISIBLE, player.findViewById(R.id.iv_record).getVisibility());
			screen.pause().stop().destroy();

			// watched again: the copy on the phone plays, with no question and no download
			server.data().deleteBosObject("kaka-com", teacherKey);
			// Reset so a null latest dialog below shows that none was opened.
			ShadowAlertDialog.reset();
			PlayTeacherRecordActivity again = open(PlayTeacherRecordActivity.class, watch);
			again.findViewById(R.id.iv_record).performClick();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(View.GONE, again.findViewById(R.id.iv_preview).getVisibility());

			// the parents' video on Wi-Fi: saved, and played without a question
			ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			// Wi-Fi from here on, so the parents' video plays without the mobile-data question.
			shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			GridView parents = (GridView) teacher.findViewById(R.id.parent_back_picGV);
			// Position 0 of the parents' grid is their video.
			parents.performItemClick(null, 0, 0);
			Intent parentWatch = started(teacher, PlayTeacherRecordActivity.class);
			assertEquals("video_parent", parentWatch.getStringExtra("video_ident"));
			PlayTeacherRecordActivity parent = open(PlayTeacherRecordActivity.class, parentWatch);
			assertEquals(View.VISIBLE, parent.findViewById(R.id.save_videoBt).getVisibility());
			parent.findViewById(R.id.save_videoBt).performClick();
			waitFor(() -> "视频已保存".equals(ShadowToast.getTextOfLatestToast()));
			assertArrayEquals(clip(2000), Files.readAllBytes(fetched(parentKey).toPath()));
			parent.findViewById(R.id.iv_record).performClick();
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			waitFor(() -> parent.findViewById(R.id.iv_preview).getVisibility() == View.GONE);
		} finally {
			synchronized (server.data()) {
				// Restores empty video arrays; teacherKey was removed from BOS in the test, and
				// parentKey is removed next.
				sent.add("videos", new JsonArray());
				feedback.add("videos", new JsonArray());
			}
			server.data().deleteBosObject("kaka-com", parentKey);
		}
	}

	/** Whether a file in the folder holds exactly these bytes. */
	private static boolean holds(String folder, byte[] bytes) throws IOException {
		// Returns true on the first file whose whole content equals bytes; file names are not
		// checked.
		for (File f : new File(folder).listFiles()) {
			if (Arrays.equals(bytes, Files.readAllBytes(f.toPath()))) {
				return true;
			}
		}
		return false;
	}

	/** The addresses of uploaded files. */
	private List<String> serverUrls(List<String> keys) {
		List<String> urls = new ArrayList<String>();
		// Each key becomes baseUrl + "/qiniu/file/" + key, the form the tests expect in
		// pictureURLs and voiceURL.
		keys.forEach(key -> urls.add(server.baseUrl() + "/qiniu/file/" + key));
		return urls;
	}
}
