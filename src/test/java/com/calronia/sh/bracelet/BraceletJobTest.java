package com.calronia.sh.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.calronia.sh.JobTest;
import com.calronia.sh.R;
import com.calronia.sh.db.BlueDB;
import com.calronia.sh.phone.Phone;
import com.lyn.wkxannotationlib.utils.data.MD5EncryptUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * A job of the bracelet area from the app's start: a user registered on the stand-in server,
 * logged in through the login screen; the phone's clock runs while the test waits.
 */
public abstract class BraceletJobTest extends JobTest {
	/** Device number of the stand-in bracelet the users bind. */
	protected static final String DN = "SHB2026000000001A2B3";

	/** A user with a completed profile (male, 30, 170 cm, 60 kg) and this bracelet bound ("" none). */
	protected StandInServer.User user(String phone, String equipmentNumber) {
		StandInServer.User user = server.addUser(phone, MD5EncryptUtils.encrypt("secret1"));
		String[] fields = { "nicName", "跑者", "userSex", "0", "userAge", "30", "height", "170", "weight", "60",
				"icoAddr", "", "isDetailSet", "1", "equipmentNumber", equipmentNumber, "equipmentModel",
				equipmentNumber.isEmpty() ? "" : "SHB" + equipmentNumber.substring(15) };
		for (int i = 0; i < fields.length; i += 2)
			user.fields.put(fields[i], fields[i + 1]);
		return user;
	}

	/** Starts the app, logs in as the user and returns the screen the login leads to. */
	protected <T extends Activity> T login(StandInServer.User user, Class<T> screen) throws Exception {
		Activity login = Phone.launch();
		type(login, R.id.login_phone, user.phone);
		type(login, R.id.login_password, "secret1");
		tap(login, R.id.login_enter);
		return opened(screen, 10);
	}

	/** Runs the phone (main looper and its clock, 10 ms a step) until the condition holds. */
	protected static void await(Callable<Boolean> condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
		}
	}

	/** Waits for the app to start the next screen and creates it as the system would. */
	protected static <T extends Activity> T opened(Class<T> screen, int seconds) throws Exception {
		final Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				seconds);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The rows of a query on the app's database, each row's columns joined by "|". */
	protected static String rows(String sql) {
		StringBuilder out = new StringBuilder();
		Cursor c = BlueDB.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
		assertNotNull(c);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				out.append(i == 0 ? "" : "|").append(c.getString(i));
			out.append('\n');
		}
		c.close();
		return out.toString();
	}
}
