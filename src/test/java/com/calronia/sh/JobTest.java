package com.calronia.sh;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calronia.sh.phone.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * A job run from the app's start: the stand-in server in this JVM on a free port, the app pointed
 * at it and the phone set up as the start class does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected StandInServer server;

	@Before
	public void startPhoneAndServer() throws Exception {
		server = new StandInServer(0, Files.createTempDirectory("standin").toFile());
		server.start();
		Phone.pointAt(server.address());
		Phone.setUp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the server answers on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	/** Waits until a toast with this text shows. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A user's pause between two taps, longer than the app's double-tap guard. */
	protected static void pause() throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void tap(Activity activity, int id) throws InterruptedException {
		pause();
		assertTrue("view " + id + " taps", activity.findViewById(id).performClick());
		ShadowLooper.idleMainLooper();
	}

	/** The activity the given one started last, created as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue("started " + (intent == null ? "nothing" : intent.getComponent().getClassName()),
				intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
