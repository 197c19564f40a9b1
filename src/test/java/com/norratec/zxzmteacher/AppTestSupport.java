package com.norratec.zxzmteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norratec.zxzmteacher.activity.MainActivity;
import com.norratec.zxzmteacher.utils.HttpUrl;
import com.norratec.zxzmteacher.utils.YzConstant;
import com.norratec.zxzmteacher.widget.LazyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Security;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * What the tests share: the stub server (started once, the app's server setting pointed at it),
 * the BKS key-store type that Android has built in, waiting for the main looper, and a text dump
 * of a screen.
 */
public final class AppTestSupport {

	private static StubServer server;
	/** The day the server started: the seed's lessons lie on days counted from it. */
	private static LocalDate serverDay;

	private AppTestSupport() {
	}

	/**
	 * Starts the stub server once and points the app at it. Each test is a fresh start of the app:
	 * what the previous test left running finishes first, and no session is cached. A test begins
	 * on the day it ends (not in a day's last minute) and with the seed's days counted from that
	 * day: a run that goes past midnight starts the server again.
	 */
	public static synchronized StubServer server() {
		settle();
		YzConstant.teacherInfo = null;
		YzConstant.respLoginPack = null;
		YzConstant.userUuid = null;
		YzConstant.msgContentList = null;
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		while (LocalTime.now().isAfter(LocalTime.of(23, 59))) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		if (server != null && !LocalDate.now().equals(serverDay)) {
			server.stop();
			server = null;
		}
		if (server == null) {
			serverDay = LocalDate.now();
			try {
				server = StubServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
		System.setProperty(HttpUrl.SERVER_BASE, server.baseUrl());
		return server;
	}

	/** Deep copies of the server's named lists, as they are before a test changes them. */
	public static synchronized Map<String, List<JsonObject>> snapshot(String... names) {
		Map<String, List<JsonObject>> before = new HashMap<String, List<JsonObject>>();
		for (String name : names) {
			List<JsonObject> copy = new ArrayList<JsonObject>();
			for (JsonObject o : server.data().list(name)) {
				copy.add(o.deepCopy());
			}
			before.put(name, copy);
		}
		return before;
	}

	/** Puts the server's lists back as a snapshot holds them, for the other tests. */
	public static synchronized void restore(Map<String, List<JsonObject>> before) {
		synchronized (server.data()) {
			for (Map.Entry<String, List<JsonObject>> list : before.entrySet()) {
				server.data().list(list.getKey()).clear();
				server.data().list(list.getKey()).addAll(list.getValue());
			}
		}
	}

	/** Turns the home timetable to the week of the day (a lesson an hour away may lie in the next or the last week). */
	public static void turnTo(MainActivity main, LocalDate day) {
		LazyViewPager pager = main.findViewById(R.id.vp_Course);
		pager.setCurrentItem(1000 + (int) ChronoUnit.WEEKS.between(LocalDate.now().with(DayOfWeek.MONDAY), day.with(DayOfWeek.MONDAY)), false);
	}

	/** Waits until no background task of the app has run for a while. */
	private static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		waitFor(() -> {
			quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
			return quiet[0] >= 5;
		});
	}

	/** Runs the main looper until the condition holds (background requests finish meanwhile). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for the time and draws a frame, as the screen would (animations advance). */
	public static void frame(Activity activity, long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A finger put down at (x0, y0), moved in steps to (x1, y1) and lifted. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		int steps = 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= steps; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + (steps + 1) * 50, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/** Scrolls the pull-to-refresh list to its end and pulls it up once more (the next page). */
	public static void pullUp(Activity activity, PullToRefreshListView list) {
		ListView inner = list.getRefreshableView();
		for (int i = 0; i < 6 && inner.getLastVisiblePosition() < inner.getCount() - 1; i++) {
			drag(list, 100, 400, 100, 0);
			frame(activity, 500);
		}
		drag(list, 100, 400, 100, 0);
	}

	/** Pulls the pull-to-refresh list down from its top (the first page again). */
	public static void pullDown(PullToRefreshListView list) {
		drag(list, 100, 10, 100, 410);
	}

	/** A small picture file in the app's files folder: what a picker answers with. */
	public static String picture(String name) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** The visible texts of a screen, one view a line. */
	public static String dump(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		dump(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "check"
					: view.isClickable() ? "button" : "text";
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (shown.length() > 0 || !"text".equals(kind)) {
				out.append("  [").append(kind).append("] ").append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}
}
