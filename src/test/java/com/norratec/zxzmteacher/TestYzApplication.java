package com.norratec.zxzmteacher;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.norratec.zxzmteacher.utils.YzApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's Application in the tests (robolectric.properties names it). Robolectric leaves every
 * screen a test opened in front: after each test the screens still resumed are paused, as leaving
 * the app pauses them, so that what they run while shown (the home tab's slideshow timer) stops
 * and posts nothing into the next test's start.
 */
public class TestYzApplication extends YzApplication implements TestLifecycleApplication {

	@Override
	public void beforeTest(Method method) {
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		for (Activity activity : new ArrayList<Activity>(
				ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED))) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		}
	}
}
