/*
 * Drives the teacher app's Me-tab screens under Robolectric against a StubServer whose data the
 * tests read and change directly, checking both what each screen shows and what the server holds
 * afterwards. Each test makes its own teacher with newTeacher and usually logs in through meTab.
 * It then walks from screen to screen: started takes the Intent a screen launched, and open builds
 * the target activity from it. Robolectric does not launch started activities by itself, so
 * results are handed back by hand with receiveResult. Shared state lives in static YzConstant
 * fields, SharedPreferences and the server data. setUp clears the cached profile and snapshots the
 * children list; the @After method removes the test's teachers, their avatar files and any added
 * children.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.MyAddBabyActivity;
import com.norratec.zxzmteacher.activity.MyBabyDatumActivity;
import com.norratec.zxzmteacher.activity.MyDatumActivity;
import com.norratec.zxzmteacher.activity.MyDatumNameAct;
import com.norratec.zxzmteacher.activity.PersonalProfileActivity;
import com.norratec.zxzmteacher.activity.PhotoPagerActivity;
import com.norratec.zxzmteacher.activity.SelectPictureActivity;
import com.norratec.zxzmteacher.activity.SettingsAboutActivity;
import com.norratec.zxzmteacher.activity.SettingsActivity;
import com.norratec.zxzmteacher.activity.TeacherAlbumActivity;
import com.norratec.zxzmteacher.activity.UserAgreementActivity;
import com.norratec.zxzmteacher.entity.ActivityVo;
import com.norratec.zxzmteacher.receiver.AlarmReceiver;
import com.norratec.zxzmteacher.receiver.AlarmYesterdayReceiver;
import com.norratec.zxzmteacher.utils.YzConstant;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The "Me" tab's jobs: U2 avatar, name, sex and birthday; U3 teaching experience, certificates,
 * personal statement; A5 settings; P1 the personal album; U5 the child records.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Static, so it keeps counting across tests in the same JVM; its last digit separates teachers
	 * made in the same clock window.
	 */
	private static int phones;

	private final Context app = RuntimeEnvironment.getApplication();
	private StubServer server;
	/** The teachers this test stored, and the children's list as it was: put back after the test. */
	private final List<JsonObject> teachers = new ArrayList<JsonObject>();
	private List<JsonObject> children;

	@Before
	public void setUp() {
		server = AppTestSupport.server();
		// a fresh start of the app: nothing cached from another teacher
		YzConstant.teacherInfo = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		// A copy, not the live list, so children added during the test can be told apart from the
		// seed ones afterwards.
		children = new ArrayList<JsonObject>(server.data().list("children"));
	}

	@After
	public void takeOutTheTestsTeachers() {
		// Holds the data object's monitor for the whole clean-up so it does not interleave with
		// other code locking the same object.
		synchronized (server.data()) {
			for (JsonObject t : teachers) {
				// An empty key means no avatar was uploaded, so there is no file to drop.
				if (!t.get("iconKey").getAsString().isEmpty()) {
					server.data().storeFile(t.get("iconKey").getAsString(), null);
				}
				server.data().teachers().remove(t);
			}
			// Keeps only the children present at setUp, dropping those added during the test, such
			// as the one u5 creates.
			server.data().list("children").retainAll(children);
		}
	}

	/** A teacher of this test alone (the seed teachers stay as they are for the other tests). */
	private JsonObject newTeacher(String name) {
		// Builds "1366" plus seven digits: the clock modulo a million, times ten, plus the
		// counter's last digit (% binds before +). For example, a clock ending 123456 with phones
		// becoming 3 gives 1234563, so the phone is 13661234563.
		String phone = String.format("1366%07d", Math.floorMod(System.currentTimeMillis(), 1000000L) * 10 + ++phones % 10);
		// The tests read server-side edits through this same JsonObject, which shows the server
		// changes it in place; that is also why removing it by reference works in the @After
		// method.
		JsonObject teacher = server.data().addTeacher(phone, "pass123", name, "");
		teachers.add(teacher);
		return teacher;
	}

	private static String text(Activity activity, int id) {
		// EditText is a TextView, so this also reads input fields.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails here if the screen navigated somewhere else, rather than building the wrong
		// activity from a foreign Intent.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the activity started last. */
	private static Intent started(Activity activity) {
		// The next screen may be started only after an asynchronous server reply, hence the wait.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// getNext consumes the Intent, so each one is returned once; a second call waits for the
		// following launch.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void toastIs(String expected) {
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		// Clearing it makes the next toastIs wait for a new toast instead of matching this one
		// again.
		ShadowToast.reset();
	}

	private static void touch(View row) {
		long now = SystemClock.uptimeMillis();
		// Sends only a finger-down at (1,1), with no up event. It is used on the rows the tests
		// open with a touch instead of a click.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Logs in and opens the Me tab; its controller, to bring the tab back to the front. */
	private ActivityController<MainActivity> meTab(JsonObject teacher, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone, teacher.get("phone").getAsString());
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button).performClick();
		// MainActivity is built from the Intent the login screen started, so a failed login shows
		// up as a timeout in started.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(login)).setup();
		main.get().findViewById(R.id.main_tab_my).performClick();
		String name = teacher.get("name").getAsString();
		// The profile arrives asynchronously, so this waits until the tab's name view exists and
		// shows the teacher's name.
		waitFor(() -> main.get().findViewById(R.id.my_name) != null && name.equals(text(main.get(), R.id.my_name)));
		return main;
	}

	/** MyDatumNameAct from its caller's Intent: types the value, taps 完成, hands its result back. */
	private static void editField(Activity caller, Intent intent, String value) {
		MyDatumNameAct edit = open(MyDatumNameAct.class, intent);
		type(edit, R.id.my_datum_name_text, value);
		edit.findViewById(R.id.titleFinishButton).performClick();
		waitFor(edit::isFinishing);
		// The request Intent is passed back so the shadow can match it to the caller's
		// startActivityForResult request.
		shadowOf(caller).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/** A picture on the phone, of its own size (so that no two upload the same bytes). */
	private static File picture(String name, int width) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A blank width×6 JPEG in the cache dir; the Pictures provider later lists these files by
		// path.
		ImageIO.write(new BufferedImage(width, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void u2EditAvatarNameSexAndBirthdayFromTheMeTab() throws Exception {
		JsonObject teacher = newTeacher("钱老师");
		ActivityController<MainActivity> main = meTab(teacher, "pass123");
		main.get().findViewById(R.id.my_linear).performClick();
		MyDatumActivity datum = open(MyDatumActivity.class, started(main.get()));
		// The account row shows the login phone.
		assertEquals(teacher.get("phone").getAsString(), text(datum, R.id.my_datum_account));

		// name: an empty one is refused as the screen says, a new one is saved
		datum.findViewById(R.id.my_datum_nickname_linear).performClick();
		Intent nameIntent = started(datum);
		MyDatumNameAct edit = open(MyDatumNameAct.class, nameIntent);
		assertEquals("钱老师", text(edit, R.id.my_datum_name_text));
		// Two spaces count as empty: the toast appears and the screen stays open.
		type(edit, R.id.my_datum_name_text, "  ");
		edit.findViewById(R.id.titleFinishButton).performClick();
		toastIs("输入不能为空");
		assertFalse(edit.isFinishing());
		// Opens a fresh MyDatumNameAct from the same Intent, because the first one is still open
		// after the refusal.
		editField(datum, nameIntent, "周老师");
		assertEquals("周老师", text(datum, R.id.my_datum_nickname));
		assertEquals("周老师", teacher.get("name").getAsString());
		// The server derives the pinyin initials: 周老师 (zhou lao shi) gives "zls".
		assertEquals("zls", teacher.get("pinyin").getAsString());

		// sex
		touch(datum.findViewById(R.id.my_datum_sex_relative));
		// List item 1 is stored as sex 2 and shown as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> teacher.get("sex").getAsInt() == 2);
		assertEquals("女", text(datum, R.id.my_datum_sex));

		// birthday
		touch(datum.findViewById(R.id.my_datum_brithday_relative));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(1990, 4, 7);
		// DatePicker months are zero-based, so (1990, 4, 7) is 7 May and the server stores
		// "1990-05-07".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990-05-07".equals(teacher.get("birthday").getAsString()));

		// avatar from the gallery: the picker writes the cropped picture where the screen asks
		datum.findViewById(R.id.my_datum_img_relative).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = started(datum);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick Intent carries an EXTRA_OUTPUT file Uri; the test writes the cropped 54×54
		// picture there itself.
		File cropped = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(54, 54, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
		// The result Intent is empty: the screen reads the picture from the output path it chose.
		shadowOf(datum).receiveResult(pick, Activity.RESULT_OK, new Intent());
		waitFor(() -> !teacher.get("iconKey").getAsString().isEmpty());
		toastIs("头像修改成功");
		String key = teacher.get("iconKey").getAsString();
		assertNotNull(server.data().file(key));
		// The icon URL is the server base plus "/qiniu/file/" plus the stored key.
		assertEquals(server.baseUrl() + "/qiniu/file/" + key, teacher.get("iconURL").getAsString());

		// the Me tab shows the change, also when it asks TeacherInfo afresh
		datum.findViewById(R.id.backButton).performClick();
		YzConstant.teacherInfo = null;
		// With the cached profile cleared, pause and resume make the Me tab fetch TeacherInfo
		// again, so the check covers server data and not just the screen's own copy.
		main.pause().resume();
		waitFor(() -> YzConstant.teacherInfo != null && "周老师".equals(text(main.get(), R.id.my_name)));
		assertEquals(2, YzConstant.teacherInfo.getSex());
		assertEquals("1990-05-07", YzConstant.teacherInfo.getBirthday());
		assertEquals(teacher.get("iconURL").getAsString(), YzConstant.teacherInfo.getIconURL());
	}

	@Test
	public void u2LeavingTheMeTabBeforeTheProfileArrives() {
		JsonObject teacher = newTeacher("钱老师");
		ActivityController<MainActivity> main = meTab(teacher, "pass123");
		FragmentManager fm = main.get().getSupportFragmentManager();
		main.get().findViewById(R.id.main_tab_find).performClick();
		// Runs the tab switch now instead of leaving the fragment transaction queued.
		fm.executePendingTransactions();
		YzConstant.teacherInfo = null;
		main.get().findViewById(R.id.main_tab_my).performClick();
		fm.executePendingTransactions();
		// the Me tab asks TeacherInfo afresh and is left before the answer
		main.get().findViewById(R.id.main_tab_find).performClick();
		fm.executePendingTransactions();
		// Waits for the reply that was requested while the tab was visible.
		waitFor(() -> YzConstant.teacherInfo != null);
		// Runs whatever the reply posted to the main thread while the Me tab is away.
		shadowOf(Looper.getMainLooper()).idle();
		// back on the tab, the profile it fetched is shown
		main.get().findViewById(R.id.main_tab_my).performClick();
		waitFor(() -> "钱老师".equals(text(main.get(), R.id.my_name)));
	}

	@Test
	public void u3EditTeachingExperienceCertificatesAndPersonalStatement() {
		JsonObject teacher = newTeacher("孙老师");
		ActivityController<MainActivity> main = meTab(teacher, "pass123");
		main.get().findViewById(R.id.my_linear).performClick();
		MyDatumActivity datum = open(MyDatumActivity.class, started(main.get()));
		datum.findViewById(R.id.personal_profile_linear).performClick();
		PersonalProfileActivity profile = open(PersonalProfileActivity.class, started(datum));

		// Each row pairs the clickable row with the view that shows its value; fields and titles
		// line up by index.
		int[][] rows = { { R.id.my_datum_awarded_relative, R.id.my_datum_awarded },
				{ R.id.my_datum_major_relative, R.id.my_datum_major },
				{ R.id.my_datum_introduction_relative, R.id.my_datum_introduction } };
		String[] fields = { "awarded", "major", "introduction" };
		String[] titles = { "教学经验", "资历证书", "个人说明" };
		for (int i = 0; i < rows.length; i++) {
			profile.findViewById(rows[i][0]).performClick();
			Intent intent = started(profile);
			assertEquals(fields[i], intent.getStringExtra("ident"));
			String value = titles[i] + "：八年小学数学";
			// This first instance only checks the title; editField opens its own instance from the
			// same Intent.
			MyDatumNameAct edit = open(MyDatumNameAct.class, intent);
			assertEquals(titles[i], text(edit, R.id.titleText));
			editField(profile, intent, value);
			assertEquals(value, text(profile, rows[i][1]));
			assertEquals(value, teacher.get(fields[i]).getAsString());
		}
	}

	@Test
	public void a5SettingsRemindersPasswordPhoneAboutAndLogout() {
		JsonObject teacher = newTeacher("李老师");
		ActivityController<MainActivity> main = meTab(teacher, "pass123");
		main.get().findViewById(R.id.my_settings_linear).performClick();
		SettingsActivity settings = open(SettingsActivity.class, started(main.get()));
		// The default lead time before a lesson is 2 hours 0 minutes.
		assertEquals("上课前2小时0分钟", text(settings, R.id.settings_today_remind_tv));

		// reminder times: the lead time goes to AlarmReceiver, the evening time sets its alarm
		int fetches = todayFetches();
		settings.findViewById(R.id.settings_today_remind_ll).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(0, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 0:45 is saved as "00:45" and shown as 0 hours 45 minutes.
		assertEquals("00:45", app.getSharedPreferences("config", 0).getString("setting_today_remind", ""));
		assertEquals("上课前0小时45分钟", text(settings, R.id.settings_today_remind_tv));
		assertEquals(fetches + 1, todayFetches());
		settings.findViewById(R.id.settings_yesterday_remind_ll).performClick();
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(20, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("每天20:15", text(settings, R.id.settings_yesterday_remind_tv));
		Calendar at = Calendar.getInstance();
		// Only the hour and minute are checked; the date the alarm falls on is left out.
		at.setTimeInMillis(eveningAlarm().getTriggerAtMs());
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, at.get(Calendar.MINUTE));

		// password
		settings.findViewById(R.id.settings_password_ll).performClick();
		type(settings, R.id.settings_old_password, "pass123");
		type(settings, R.id.settings_new_password, "newpass1");
		type(settings, R.id.settings_new_password2, "newpass1");
		// Drops any earlier toast so toastIs waits for the password reply.
		ShadowToast.reset();
		settings.findViewById(R.id.settings_password_bt).performClick();
		toastIs("密码修改成功");
		assertEquals("newpass1", teacher.get("password").getAsString());

		// phone: a code to the new number, then the change
		String newPhone = "1355" + teacher.get("phone").getAsString().substring(4);
		settings.findViewById(R.id.settings_phone_ll).performClick();
		type(settings, R.id.settings_new_phone, newPhone);
		settings.findViewById(R.id.settings_phone_code_bt).performClick();
		toastIs("验证码已发送");
		// The code the server recorded for the new number, typed as the user would.
		type(settings, R.id.settings_phone_code, server.data().lastCode(newPhone));
		settings.findViewById(R.id.settings_phone_bt).performClick();
		toastIs("手机号修改成功");
		assertEquals(newPhone, teacher.get("phone").getAsString());
		assertEquals(newPhone, app.getSharedPreferences("userInfo", 0).getString("userPhone", ""));

		// about → user agreement
		settings.findViewById(R.id.settings_about_ll).performClick();
		SettingsAboutActivity about = open(SettingsAboutActivity.class, started(settings));
		about.findViewById(R.id.settings_about_useragreement).performClick();
		assertEquals(UserAgreementActivity.class.getName(), started(about).getComponent().getClassName());

		// log out: back to the login screen, the session gone; the new phone and password log in
		settings.findViewById(R.id.settings_logout_bt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent toLogin = started(settings);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The login screen clears the task, so Back cannot return to the logged-out screens.
		assertTrue((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", app.getSharedPreferences("userInfo", 0).getString("userUuid", ""));
		assertNull(YzConstant.userUuid);
		// Logs in with the new password under the teacher's now-changed phone.
		meTab(teacher, "newpass1");
	}

	/** Broadcasts sent to AlarmReceiver (it fetches the day's lessons and sets their reminders). */
	private static int todayFetches() {
		int n = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Only explicit broadcasts naming AlarmReceiver count; those without a component are
			// skipped.
			n += sent.getComponent() != null && sent.getComponent().getClassName().equals(AlarmReceiver.class.getName()) ? 1 : 0;
		}
		return n;
	}

	private ScheduledAlarm eveningAlarm() {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// The scheduled PendingIntent's saved Intent shows which receiver the alarm fires.
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(AlarmYesterdayReceiver.class.getName())) {
				return alarm;
			}
		}
		// Fails the test with a message when no alarm targets AlarmYesterdayReceiver.
		throw new AssertionError("no evening alarm");
	}

	@Test
	public void a5PasswordAndPhoneRefusals() {
		JsonObject teacher = newTeacher("吴老师");
		meTab(teacher, "pass123");
		// Built without an Intent; it relies on the session meTab left behind.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.settings_password_ll).performClick();
		// Opens both the password and the phone panels before typing into either.
		settings.findViewById(R.id.settings_phone_ll).performClick();
		type(settings, R.id.settings_old_password, "wrong1");
		type(settings, R.id.settings_new_password, "newpass1");
		type(settings, R.id.settings_new_password2, "newpass2");
		settings.findViewById(R.id.settings_password_bt).performClick();
		// The wrong old password and the mismatch are both present, yet the mismatch is reported,
		// so it is checked first.
		toastIs("两次输入的密码不一致！");
		type(settings, R.id.settings_new_password2, "newpass1");
		settings.findViewById(R.id.settings_password_bt).performClick();
		toastIs("原密码错误");
		assertEquals("pass123", teacher.get("password").getAsString());

		// Five digits is refused as a malformed number before any code is sent.
		type(settings, R.id.settings_new_phone, "12345");
		settings.findViewById(R.id.settings_phone_code_bt).performClick();
		toastIs("请输入正确的手机号！");
		type(settings, R.id.settings_new_phone, "13800000002");
		settings.findViewById(R.id.settings_phone_code_bt).performClick();
		// A number the stub data already holds is refused.
		toastIs("该手机号已注册");
		String free = "1344" + teacher.get("phone").getAsString().substring(4);
		type(settings, R.id.settings_new_phone, free);
		settings.findViewById(R.id.settings_phone_code_bt).performClick();
		toastIs("验证码已发送");
		// Types whichever of two fixed codes differs from the one sent, so the check always fails.
		type(settings, R.id.settings_phone_code, "000000".equals(server.data().lastCode(free)) ? "111111" : "000000");
		settings.findViewById(R.id.settings_phone_bt).performClick();
		toastIs("验证码错误");
		assertFalse(free.equals(teacher.get("phone").getAsString()));
		// Removes the pending code so it does not stay in the shared server data.
		server.data().clearCode(free);
	}

	/** The device's pictures, as the media store lists them. */
	public static class Pictures extends ContentProvider {
		/**
		 * Static and set by each test before it registers the provider.
		 */
		static String[] paths = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores the Uri, projection, selection and order and returns one DATA row per path;
			// an empty array gives an empty cursor.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The picker only reads, so insert, delete and update do nothing.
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
	public void p1UploadOpenAndDeleteAlbumPhotos() throws Exception {
		// Widths 8, 9 and 10 make three files with different bytes.
		Pictures.paths = new String[] { picture("p1.jpg", 8).getPath(), picture("p2.jpg", 9).getPath(), picture("p3.jpg", 10).getPath() };
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		JsonObject teacher = newTeacher("郑老师");
		ActivityController<MainActivity> main = meTab(teacher, "pass123");
		main.get().findViewById(R.id.my_photo_linear).performClick();
		ActivityController<TeacherAlbumActivity> albumScreen = Robolectric.buildActivity(TeacherAlbumActivity.class,
				started(main.get())).setup();
		TeacherAlbumActivity album = albumScreen.get();
		GridView grid = (GridView) album.findViewById(R.id.gv_albums);

		// upload two of the phone's pictures
		album.findViewById(R.id.title_bar_ib_upload).performClick();
		Intent pickIntent = started(album);
		// The album is empty, so 0 photos are already stored.
		assertEquals(0, pickIntent.getIntExtra("photo_size", -1));
		SelectPictureActivity pick = open(SelectPictureActivity.class, pickIntent);
		GridView pictures = (GridView) pick.findViewById(R.id.select_picture_grid);
		assertEquals(3, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 2, 2);
		// The label shows the selection over the room left: 2 of 30 - 0.
		assertEquals("上传(2/30)", text(pick, R.id.titleRightButton));
		pick.findViewById(R.id.titleRightButton).performClick();
		waitFor(pick::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// A null result Intent; pause and resume below make the album list itself again from the
		// server.
		shadowOf(album).receiveResult(pickIntent, Activity.RESULT_OK, null);
		albumScreen.pause().resume();
		waitFor(() -> grid.getAdapter().getCount() == 2);

		// open one
		grid.performItemClick(null, 1, 1);
		Intent pager = started(album);
		assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
		// Tapping grid item 1 opens the pager at position 1 with both URLs.
		assertEquals(1, pager.getIntExtra("position", -1));
		String[] urls = pager.getStringArrayExtra("PhotoURLs");
		assertEquals(2, urls.length);
		assertTrue(urls[1], urls[1].startsWith(server.baseUrl() + "/qiniu/file/"));
		Robolectric.buildActivity(PhotoPagerActivity.class, pager).setup();

		// delete both: the file goes, the album empties
		for (int left = 1; left >= 0; left--) {
			// The key is the URL's last path segment; with left at 1 and then 0 this takes urls[0]
			// and then urls[1].
			String key = urls[1 - left].substring(urls[1 - left].lastIndexOf('/') + 1);
			// Always long-presses item 0, because after the first deletion the remaining photo
			// moves to the front.
			grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Copied into a final local so the lambda can use it.
			int count = left;
			waitFor(() -> grid.getAdapter().getCount() == count && server.data().file(key) == null);
			// the screen lists the album once more after a deletion, with the request map the next
			// long press fills: let it finish first, as a user's next press would
			long settled = System.currentTimeMillis() + 500;
			// A fixed half-second wait, since nothing the test can see marks when that re-listing
			// is done.
			waitFor(() -> System.currentTimeMillis() > settled);
		}
		// No album entry for this teacher is left on the server.
		assertTrue(server.data().list("teacherPhotos").stream()
				.noneMatch(p -> p.get("teacherUuid").equals(teacher.get("userUuid"))));
	}

	@Test
	public void p1ThePickerStopsAtThirtyPhotos() throws Exception {
		Pictures.paths = new String[] { picture("q1.jpg", 8).getPath(), picture("q2.jpg", 9).getPath() };
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		SelectPictureActivity pick = open(SelectPictureActivity.class,
				new Intent(app, SelectPictureActivity.class).putExtra("photo_size", 29));
		GridView pictures = (GridView) pick.findViewById(R.id.select_picture_grid);
		pictures.performItemClick(null, 0, 0);
		pictures.performItemClick(null, 1, 1);
		// The second tap goes past 30 - 29 = 1, so it is refused and only the first stays
		// selected.
		toastIs("最多上传30张图片，还能上传1张");
		assertEquals("上传(1/1)", text(pick, R.id.titleRightButton));
	}

	@Test
	public void u5AddAChildAndShowAChildsRecord() {
		String parent = newTeacher("孙老师").get("userUuid").getAsString();
		// The add screen takes the parent from the stored userUuid; commit writes it before the
		// screen opens.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userUuid", parent).commit();
		MyAddBabyActivity add = open(MyAddBabyActivity.class, new Intent(app, MyAddBabyActivity.class));
		// The checks run in order: name, then gender, then birthday, and each empty one stops the
		// save with its own toast.
		add.findViewById(R.id.add_baby_success).performClick();
		toastIs("宝贝名字不能为空");
		type(add, R.id.add_baby_name_edit, "小明");
		add.findViewById(R.id.add_baby_success).performClick();
		toastIs("宝贝性别不能为空");
		touch(add.findViewById(R.id.add_baby_gender_edit));
		// List item 0 is 男.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("男", text(add, R.id.add_baby_gender_edit));
		add.findViewById(R.id.add_baby_success).performClick();
		toastIs("宝贝生日不能为空");
		touch(add.findViewById(R.id.add_baby_brithday_edit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2016, 8, 1);
		// Month 8 is September with a zero-based DatePicker, giving "2016-09-01".
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2016-09-01".equals(text(add, R.id.add_baby_brithday_edit)));
		type(add, R.id.add_baby_school_edit, "实验小学");
		int before = server.data().list("children").size();
		add.findViewById(R.id.add_baby_success).performClick();
		waitFor(add::isFinishing);
		// The new child is appended, so it sits at the index equal to the size before saving.
		JsonObject child = server.data().list("children").get(before);
		assertEquals("小明", child.get("name").getAsString());
		assertEquals("2016-09-01", child.get("birthday").getAsString());
		assertEquals("实验小学", child.get("school").getAsString());
		assertEquals(parent, child.get("parentUUid").getAsString());

		ActivityVo vo = new ActivityVo();
		vo.setBaby_name("小明");
		vo.setBabyBrithday("2016-09-01");
		vo.setPersonalSM("喜欢数学");
		// The record screen reads the child from this static field, so the field must be set
		// before the screen opens.
		YzConstant.activityVo = vo;
		MyBabyDatumActivity datum = open(MyBabyDatumActivity.class, new Intent(app, MyBabyDatumActivity.class));
		assertEquals("小明", text(datum, R.id.baby_datum_name));
		// The age depends on today's date, so only the 岁 suffix is checked.
		assertTrue(text(datum, R.id.baby_datum_age).endsWith("岁"));
		assertEquals("个人说明：喜欢数学", text(datum, R.id.baby_datum_present));
	}
}
