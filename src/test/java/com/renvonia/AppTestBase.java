package com.renvonia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvonia.ui.Main;
import com.renvonia.ui.Splash;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the app as a phone would: activities are started from the intents that the app itself sends. */
@RunWith(AppTestBase.Runner.class)
// Robolectric's Conscrypt provider breaks the JDK's TLS that the in-process server's https uses
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {

	/**
	 * Loads the server replacement once for the whole run, and org.apache.http from the class path
	 * (httpclient, listed before android-all in the pom): android-all holds an older
	 * SSLSocketFactory that the https calls (login, own ads) fail on.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// These packages stay out of Robolectric's instrumented loader. The trailing dot
			// limits each match to that package.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.")
					.doNotAcquirePackage("stubserver.").build();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts the server only if it is not yet running in this run.
		StubServer.ensureRunning();
		// each test class starts from the data file's ads, whatever the classes before it published
		StubServer.reset();
	}

	/** The app object that every screen shares. */
	public static RenvoNiaApp app() {
		return RenvoNiaApp.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the app's threads and delayed posts run until the condition holds, at most 20 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Uses the wall clock, since idleFor below moves the looper's clock forward.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// A condition that holds is still seen once past the deadline, before this fails.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The sleep gives the app's own threads real time. idleFor then runs posts that
				// are due up to 100 ms ahead.
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the next activity that the app starts and brings it up from that intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		Intent i = nextIntent();
		assertNotNull(i.getComponent());
		try {
			Class<?> c = Class.forName(i.getComponent().getClassName());
			// A subclass of expected is also accepted.
			if (!expected.isAssignableFrom(c)) {
				fail("started " + c.getName() + ", expected " + expected.getName());
			}
			// Started from the app's own intent, so its extras reach the activity.
			return (T) start((Class<T>) c, i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next intent that the app starts an activity with. */
	public static Intent nextIntent() {
		final Intent[] found = new Intent[1];
		// getNextStartedActivity consumes the intent, so it is kept in found to be returned.
		waitUntil("an activity to start", () -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Opens the app from its launcher and follows Splash to Main. */
	public static Main launchToMain() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Splash.class.getName());
		start(Splash.class, launcher);
		return next(Main.class);
	}

	/** A tap: touch down and up on the view, as the zone tiles read it. */
	public static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up at (1, 1), 50 ms apart, for views that react to touches rather than clicks.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		// performClick fires only the click listener. The zone tiles read touches and need tap.
		v.performClick();
		idle();
	}

	/** Hands the activity the result of the activity that it started for a result. */
	public static void answer(Activity a, int resultCode, Intent data) {
		ShadowActivity s = shadowOf(a);
		// Consumes the pending start for a result, so a second answer to one start fails here.
		ShadowActivity.IntentForResult r = s.getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		s.receiveResult(r.intent, resultCode, data);
		idle();
	}

	/** All text that the view tree shows, in order, one line a view. */
	public static String screenText(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	public static String screenText(Activity a) {
		return screenText(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views add no line.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
