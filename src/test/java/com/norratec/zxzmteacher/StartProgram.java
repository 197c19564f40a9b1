package com.norratec.zxzmteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start (README): the launcher of the manifest under Robolectric, against the stub
 * server; prints what the screen shows. Given -Dphone and -Dpassword it logs in and prints the
 * screen that follows. Not a test: surefire runs it only when named with -Dtest=StartProgram.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		System.out.println("stub server: " + AppTestSupport.server().baseUrl());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		Activity login = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name)
				.asSubclass(Activity.class), main).setup().get();
		System.out.println(AppTestSupport.dump(login));

		String phone = System.getProperty("phone");
		String password = System.getProperty("password");
		if (phone == null || password == null) {
			return;
		}
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println("login refused: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("login opens " + next.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		AppTestSupport.waitFor(() -> true);
		System.out.println(AppTestSupport.dump(home));
	}
}
