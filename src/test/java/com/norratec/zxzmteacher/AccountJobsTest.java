/*
 * Drives the account screens under Robolectric against the shared stub server. Each test opens an
 * activity with an Intent, types into its fields and clicks a button, then reads what the screen
 * started, toasted or showed in a dialog. The helpers `started` and `logIn` pump the main looper
 * through waitFor until a request has been answered, so the asserts run only after the app has
 * handled the server's reply. The registration and reset tests change the server's teachers; the
 * @After method undoes both changes so every test sees the seed accounts.
 */
package com.norratec.zxzmteacher;

import static com.norratec.zxzmteacher.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.norratec.zxzmteacher.activity.BackPassWord1Activity;
import com.norratec.zxzmteacher.activity.BackPassWord2Activity;
import com.norratec.zxzmteacher.activity.BackPassWord3Activity;
import com.norratec.zxzmteacher.activity.BackPassWord4Activity;
import com.norratec.zxzmteacher.activity.LoginActivity;
import com.norratec.zxzmteacher.activity.LoginPromptActivity;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.activity.RegisterActivity;
import com.norratec.zxzmteacher.activity.RegisterNewActivity_1;
import com.norratec.zxzmteacher.activity.RegisterNewActivity_2;
import com.norratec.zxzmteacher.utils.YzConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A1 log in, A2 register, A3 reset a forgotten password, A7 the one-page form, A8 the prompt. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Shared with the other test classes through AppTestSupport, so anything a test stores in its
	 * data stays there unless the test undoes it.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Besides returning the server, this waits for leftover background tasks and clears the
		// app's static session fields, so each test starts logged out.
		server = AppTestSupport.server();
	}

	/** Takes out the teacher a registration stored and gives 李强 back the password a reset changed. */
	@After
	public void putTeachersBack() {
		// Holds the store's monitor while changing it, as the other helpers here do when they
		// touch the server's lists.
		synchronized (server.data()) {
			// The phone the registration test signs up; removing its teacher lets that test
			// register the same phone again on a later run.
			server.data().teachers().remove(server.data().teacherByPhone("13711112222"));
			// Gives the reset test's account its seed password back, so a later logIn with the old
			// password behaves as before the reset.
			server.data().teacherByPhone("13800000002").addProperty("password", "abc123");
		}
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// click listeners are in place when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity the screen started, once the request it sent has been answered. */
	private static Intent started(Activity activity) {
		// peek leaves the Intent queued so the next line can take it; taking it also keeps a later
		// call from seeing the same Intent again.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Sets the text directly without key events, so only the field's value changes.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no AlertDialog has been shown; otherwise the message of the most recent one,
		// read through its shadow.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Returns the Intent the login screen started, or null when it refused with a toast instead;
	 * each call builds a fresh LoginActivity.
	 */
	private static Intent logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, password);
		// Clears the last toast so that a toast from an earlier call cannot end the wait below
		// before this attempt is answered.
		ShadowToast.reset();
		login.findViewById(R.id.login_button).performClick();
		// Either outcome ends the wait: a started screen on success, a toast on refusal.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void launcherIsTheLoginScreenWithItsFieldsAndButtons() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Asks the package manager which activity answers a launcher Intent for this package, as
		// the manifest declares it, and takes the first match.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
		LoginActivity login = open(LoginActivity.class, main);
		// dump writes an empty field as its hint in parentheses, so the two fields show up as
		// their hints.
		String screen = AppTestSupport.dump(login);
		assertTrue(screen, screen.contains("(手机号)") && screen.contains("(密码)") && screen.contains("登录")
				&& screen.contains("注册账号") && screen.contains("忘记密码"));
		// These two links start their screens without a request, so the started Intents can be
		// read at once without waitFor.
		login.findViewById(R.id.login_register).performClick();
		assertEquals(RegisterNewActivity_1.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.login_forget).performClick();
		assertEquals(BackPassWord1Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logInStoresTheSessionAndOpensTheHomeScreen() {
		// A seed account: logging in must end at the home screen.
		Intent next = logIn("13800000001", "123456");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String uuid = server.data().teacherByPhone("13800000001").get("userUuid").getAsString();
		android.content.SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
		assertEquals(uuid, sp.getString("userUuid", ""));
		assertEquals("王丽", sp.getString("teacher_name", ""));
		// 30 * 60 = 1800, half an hour in seconds, is the value the login is expected to store
		// under tea_before.
		assertEquals(30 * 60, sp.getInt("tea_before", 0));
		// The session is also held in static fields of YzConstant, which AppTestSupport.server()
		// clears before each test.
		assertEquals(uuid, YzConstant.userUuid);
		assertEquals(uuid, YzConstant.respLoginPack.getUserUuid());
	}

	@Test
	public void logInRefusesAWrongPasswordAnUnknownPhoneAndEmptyFields() {
		// Each refusal returns null from logIn and leaves its reason in the latest toast: wrong
		// password, unknown phone, empty phone, empty password.
		assertNull(logIn("13800000001", "wrong"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(logIn("13900000000", "123456"));
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertNull(logIn("", "123456"));
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// A password of one space must count as empty, so the check has to trim the text before
		// testing for empty.
		assertNull(logIn("13800000001", " "));
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithTheTextedCodeThenLogIn() {
		// The same phone putTeachersBack removes again after the test.
		String phone = "13711112222";
		RegisterNewActivity_1 page1 = open(RegisterNewActivity_1.class, new Intent());
		type(page1, R.id.new_register_phone, phone);
		((CheckBox) page1.findViewById(R.id.new_register_checkbox)).setChecked(true);
		// The first page sends the phone to the server, which texts a code; the second page opens
		// only after that request is answered.
		page1.findViewById(R.id.register_button_1).performClick();
		Intent toPage2 = started(page1);
		assertEquals(RegisterNewActivity_2.class.getName(), toPage2.getComponent().getClassName());

		RegisterNewActivity_2 page2 = open(RegisterNewActivity_2.class, toPage2);
		// The first page passes the phone on to the second, which shows it already filled in.
		assertEquals(phone, ((EditText) page2.findViewById(R.id.new_register_phone)).getText().toString());
		type(page2, R.id.new_register_name, "赵老师");
		type(page2, R.id.new_register_pass, "zhao123");
		((CheckBox) page2.findViewById(R.id.new_register_checkbox)).setChecked(true);
		// Types a code certain to be wrong: whichever of the two six-digit strings differs from
		// the last code the server texted to this phone.
		type(page2, R.id.new_register_security, "000000".equals(server.data().lastCode(phone)) ? "111111" : "000000");
		page2.findViewById(R.id.register_button_12).performClick();
		// The wrong code leaves the app on the same page with the code-error dialog, so the retry
		// below can use that page again.
		waitFor(() -> page2.getString(R.string.code_error).equals(dialogMessage()));

		// lastCode reads from the stub server's data the code it last sent to the phone, as if
		// read from the text message.
		type(page2, R.id.new_register_security, server.data().lastCode(phone));
		page2.findViewById(R.id.register_button_12).performClick();
		Intent back = started(page2);
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

		// The Intent back to the login screen carries the new phone, which then shows in the phone
		// field.
		LoginActivity login = open(LoginActivity.class, back);
		assertEquals(phone, ((EditText) login.findViewById(R.id.login_phone)).getText().toString());
		// The new account logs in at once with the password chosen on the second page.
		assertEquals(MainActivity.class.getName(), logIn(phone, "zhao123").getComponent().getClassName());

		// the same phone again: the server answers 23
		RegisterNewActivity_1 again = open(RegisterNewActivity_1.class, new Intent());
		type(again, R.id.new_register_phone, phone);
		((CheckBox) again.findViewById(R.id.new_register_checkbox)).setChecked(true);
		again.findViewById(R.id.register_button_1).performClick();
		// The already-registered message arrives in a dialog once the server has answered.
		waitFor(() -> "该手机号已注册".equals(dialogMessage()));
	}

	@Test
	public void registerRefusesWithoutTheAgreementOrWithABadPhone() {
		RegisterNewActivity_1 page1 = open(RegisterNewActivity_1.class, new Intent());
		type(page1, R.id.new_register_phone, "13711113333");
		page1.findViewById(R.id.register_button_1).performClick();
		// The agreement is checked before the phone, and both checks are read right after the
		// click without waiting, so they are expected to happen without a request.
		assertEquals("请同意用户协议", dialogMessage());
		((CheckBox) page1.findViewById(R.id.new_register_checkbox)).setChecked(true);
		type(page1, R.id.new_register_phone, "12345");
		page1.findViewById(R.id.register_button_1).performClick();
		assertEquals("手机号不合法！", dialogMessage());
		// Neither refused attempt started the second page.
		assertNull(shadowOf(page1).getNextStartedActivity());
	}

	@Test
	public void resetAForgottenPasswordThenLogInWithTheNewOne() {
		// The seed teacher whose password putTeachersBack resets to abc123.
		String phone = "13800000002";
		BackPassWord1Activity step1 = open(BackPassWord1Activity.class, new Intent());
		type(step1, R.id.back_password_phone, phone);
		// Step one asks the server to text a code to the phone before it moves on.
		step1.findViewById(R.id.back_password_bt).performClick();
		Intent toStep2 = started(step1);
		assertEquals(BackPassWord2Activity.class.getName(), toStep2.getComponent().getClassName());

		BackPassWord2Activity step2 = open(BackPassWord2Activity.class, toStep2);
		// The code the server last texted to the phone, read from its data.
		type(step2, R.id.back_passwork_code, server.data().lastCode(phone));
		step2.findViewById(R.id.back_password_bt_2).performClick();
		Intent toStep3 = started(step2);
		assertEquals(BackPassWord3Activity.class.getName(), toStep3.getComponent().getClassName());

		BackPassWord3Activity step3 = open(BackPassWord3Activity.class, toStep3);
		type(step3, R.id.back_passwork_newpass, "newpass1");
		type(step3, R.id.back_passwork_confir_newpass, "newpass1");
		// Both password fields hold the same new password, so step three's request goes ahead.
		step3.findViewById(R.id.back_passwrod_bt_3).performClick();
		Intent toStep4 = started(step3);
		assertEquals(BackPassWord4Activity.class.getName(), toStep4.getComponent().getClassName());

		BackPassWord4Activity step4 = open(BackPassWord4Activity.class, toStep4);
		// The success page's button returns to the login screen without a request.
		step4.findViewById(R.id.back_password_success).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(step4).getNextStartedActivity().getComponent().getClassName());

		// After the reset the old password is refused and the new one logs in.
		assertNull(logIn(phone, "abc123"));
		assertEquals(MainActivity.class.getName(), logIn(phone, "newpass1").getComponent().getClassName());
	}

	@Test
	public void resetRefusesAnUnknownPhone() {
		BackPassWord1Activity step1 = open(BackPassWord1Activity.class, new Intent());
		type(step1, R.id.back_password_phone, "13600000000");
		step1.findViewById(R.id.back_password_bt).performClick();
		// An unknown phone is refused with a toast once the server has answered, and no step two
		// is started.
		waitFor(() -> "用户名不存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(step1).getNextStartedActivity());
	}

	@Test
	public void onePageRegisterFormSendsNothingAndLinksToThePasswordReset() {
		// The number of stored teachers before the form is sent, compared again after the dialog
		// closes.
		int teachers = server.data().teachers().size();
		RegisterActivity form = open(RegisterActivity.class, new Intent());
		type(form, R.id.register_name, "钱老师");
		type(form, R.id.register_account, "13711114444");
		type(form, R.id.register_password, "qian123");
		((CheckBox) form.findViewById(R.id.register_checkbox)).setChecked(true);
		form.findViewById(R.id.register_button).performClick();
		// Waits until the most recent dialog the screen opened is no longer showing, which is when
		// the button's work is over.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The teacher count has not changed, so the one-page form stored no one.
		assertEquals(teachers, server.data().teachers().size());
		form.findViewById(R.id.register_wangjimima).performClick();
		assertEquals(BackPassWord1Activity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginPromptClosesOnItsButton() {
		LoginPromptActivity prompt = open(LoginPromptActivity.class, new Intent());
		prompt.findViewById(R.id.login_pro_bt).performClick();
		// The prompt's button finishes the activity.
		assertTrue(prompt.isFinishing());
	}
}
