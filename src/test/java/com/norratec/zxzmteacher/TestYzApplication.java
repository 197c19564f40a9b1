package com.norratec.zxzmteacher;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.norratec.zxzmteacher.utils.YzApplication;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's Application in the tests (robolectric.properties names it). Robolectric leaves every
 * screen a test opened in front: after each test the screens still resumed are paused, as leaving
 * the app pauses them, so that what they run while shown (the home tab's slideshow timer) stops
 * and posts nothing into the next test's start. Picasso's loads run on a pool of the tests', and
 * a test ends when they have finished: Picasso reports a decoded and then a resized picture to
 * its statistics thread, whose queue Robolectric empties between tests, and a resize counted
 * without its decode divides by zero there (an uncaught exception: the app's crash handler exits).
 * Likewise a test ends when the app's requests (AsyncTask's pool) have finished: a reply that came
 * after Robolectric emptied the main looper would be handled in the next test's start, before its
 * application exists.
 */
public class TestYzApplication extends YzApplication implements TestLifecycleApplication {

	private static final ThreadPoolExecutor PICTURES = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			Picasso.setSingletonInstance(new Picasso.Builder(this).executor(PICTURES).build());
		} catch (IllegalStateException setByAnEarlierTest) {
			// Picasso keeps one instance for the whole run of a sandbox
		}
	}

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
		ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			quiet = idle(PICTURES) && idle(requests) ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static boolean idle(ThreadPoolExecutor pool) {
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
	}
}
