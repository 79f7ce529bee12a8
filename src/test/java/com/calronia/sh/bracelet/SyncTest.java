/*
 * Drives the main screen's sync button against a bracelet object primed with step, sleep and
 * battery records, then checks what the app shows, what it writes to its own tables and what
 * reaches the server object. bracelet() sets up the common records, and each test varies one
 * condition: an extra day, being out of range, a lost frame, a failed connection, a comma locale,
 * empty targets or two users. Waits go by the app's toasts, the shown totals and counts of server
 * log lines.
 */
package com.calronia.sh.bracelet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.WindowManager;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.app.WKXApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import standin.bracelet.Bracelet;
import standin.server.StandInServer;

/** The Action tab: sync with the bracelet, today's totals, other days. */
public class SyncTest extends BraceletJobTest {
	/**
	 * Taken once per test instance; every date the tests build or expect is relative to it.
	 */
	private final LocalDate today = LocalDate.now();

	/** Two hours of steps today and a night's sleep of 7 h 30 (4 h deep, 3 h 30 light); battery level 15. */
	private Bracelet bracelet() {
		Bracelet bracelet = new Bracelet("C0:FF:EE:00:00:01", DN).near();
		bracelet.battery = 15;
		// Two sport records of 3000 and 4500 steps with 120000 and 180000 as calories, and three
		// sleep records whose lengths come from the gaps between them.
		return bracelet.record(today.atTime(9, 0), 3000, 120000).record(today.atTime(10, 0), 4500, 180000)
				.sleep(today.minusDays(1).atTime(23, 0), 16).sleep(today.atTime(3, 0), 0).sleep(today.atTime(6, 30), 1);
	}

	@Test
	public void syncStoresUploadsAndShowsTodaysTotals() throws Exception {
		Bracelet bracelet = bracelet();
		StandInServer.User user = user("13800000021", DN);
		ContentActivity main = login(user, ContentActivity.class);
		tap(main, R.id.synchrodata);
		// The success toast can come before the totals are redrawn, so the calories are awaited
		// separately.
		await(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()), 15);
		await(() -> "300.0".equals(text(main, R.id.calorie)), 5);

		assertEquals(today + " 今天", text(main, R.id.date));
		// 3000 + 4500 steps; calories show as 300000 / 1000 = 300.0 and distance as 2.11 + 3.16 =
		// 5.27.
		assertEquals("7500.0", text(main, R.id.step_number));
		assertEquals("5.27", text(main, R.id.moving_distance));
		// Sleep is shown in hours: 4 + 3.5 = 7.50.
		assertEquals("7.50", text(main, R.id.sleep_time));
		assertEquals("74%", text(main, R.id.power));
		assertEquals(today + " 09:00:00|3000|2.11|120000|0\n" + today + " 10:00:00|4500|3.16|180000|0\n",
				rows("select date_time, step, round(distance, 2), cal, isupload from blue_detailed_data order by date_time"));
		assertEquals(today + "|74|7500|5.27|300|7.5\n",
				rows("select date_time, power, step, round(distance, 2), cal, sleep from blue_data_statistics"));
		// Each sleep length is the gap from the record before: 23:00 to 03:00 is 14400 s, 03:00 to
		// 06:30 is 12600 s, and the first record has 0.
		assertEquals(today.minusDays(1) + " 23:00:00|16|0\n" + today + " 03:00:00|0|14400\n" + today + " 06:30:00|1|12600\n",
				rows("select s_time, s_type, s_time_length from blue_data_sleep where s_is_upload = 0 order by s_time"));
		// The server received both sport records and all three sleep records.
		assertEquals(2, server.bracelets.sport.get(user.id).size());
		assertEquals(3, server.bracelets.sleep.get(user.id).size());
		List<String> commands = new ArrayList<String>();
		for (String c : bracelet.received)
			commands.add(c.startsWith("6E 01 15") || c.startsWith("6E 01 0C") ? c.substring(0, 8) : c);
		assertEquals(Arrays.asList("6E 01 34 00 8F", "6E 01 15", "6E 01 0C", "6E 01 0F 8F", "6E 01 0B 8F",
				"6E 01 12 01 8F", "6E 01 06 8F", "6E 01 12 02 8F", "6E 01 31 8F", "6E 01 32 04 8F", "6E 01 32 01 8F",
				"6E 01 32 02 8F", "6E 01 32 03 8F"), commands);
	}

	@Test
	public void dateBackAndForwardShowThatDaysTotalsUpToToday() throws Exception {
		// An extra record for yesterday at 18:00 gives that day its own totals.
		bracelet().record(today.minusDays(1).atTime(18, 0), 2000, 80000);
		ContentActivity main = login(user("13800000022", DN), ContentActivity.class);
		tap(main, R.id.synchrodata);
		await(() -> "300.0".equals(text(main, R.id.calorie)), 20);
		// the sync ends by asking the server for today's totals and sleep again
		await(() -> server.logLines().stream().filter(l -> l.contains("querySleep.action {dateTime=" + today)).count() == 2, 5);
		pause();

		main.findViewById(R.id.backward).performClick();
		assertEquals(today.minusDays(1).toString(), text(main, R.id.date));
		// 2000 steps, distance 1.4 and 80000 / 1000 = 80.0 calories, with no sleep that day.
		String[] yesterday = { "2000.0", "1.4", "80.0", "0.00" };
		assertArrayEquals(yesterday, totals(main));
		// The totals must stay the same after the two server queries for yesterday have been
		// answered.
		await(() -> server.logLines().stream().filter(l -> l.contains("dateTime=" + today.minusDays(1))).count() == 2, 5);
		pause();
		assertArrayEquals(yesterday, totals(main));

		main.findViewById(R.id.forward).performClick();
		assertEquals(today + " 今天", text(main, R.id.date));
		assertEquals("5.27", text(main, R.id.moving_distance));
		await(() -> "300.0".equals(text(main, R.id.calorie)), 5);
		assertArrayEquals(new String[] { "7500.0", "5.27", "300.0", "7.50" }, totals(main));
		// Going forward past today is refused with a prompt, and the date stays.
		tap(main, R.id.forward);
		assertEquals("没有更多数据啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(today + " 今天", text(main, R.id.date));
	}

	@Test
	public void syncWithTheBraceletOutOfRangeGivesTheAppsPrompt() throws Exception {
		Bracelet bracelet = bracelet();
		// Out of range, nothing is stored and no command reaches the bracelet.
		bracelet.inRange = false;
		ContentActivity main = login(user("13800000023", DN), ContentActivity.class);
		tap(main, R.id.synchrodata);
		await(() -> "未发现您的设备！您的设备是否与其他手机连接！".equals(ShadowToast.getTextOfLatestToast()), 20);
		assertEquals("", rows("select * from blue_detailed_data"));
		assertEquals(0, bracelet.received.size());
	}

	@Test
	public void aLostDetailFrameFailsTheSyncBeforeAnythingIsStored() throws Exception {
		Bracelet bracelet = bracelet();
		// One detail frame is dropped, so the sync stops with 6E 01 06 8F as the bracelet's last
		// command, before the sleep requests.
		bracelet.lostDetailFrames = 1;
		StandInServer.User user = user("13800000024", DN);
		ContentActivity main = login(user, ContentActivity.class);
		tap(main, R.id.synchrodata);
		await(() -> "同步失败！".equals(ShadowToast.getTextOfLatestToast()), 15);
		assertEquals("6E 01 06 8F", bracelet.received.get(bracelet.received.size() - 1));
		assertEquals("", rows("select * from blue_detailed_data") + rows("select * from blue_data_sleep"));
		// The server never got a sport list for this user.
		assertEquals(null, server.bracelets.sport.get(user.id));
	}

	@Test
	public void aFailedConnectionIsRetriedAndTheServiceClosesItAtItsEnd() throws Exception {
		Bracelet bracelet = bracelet();
		bracelet.failedConnections = 1;
		ContentActivity main = login(user("13800000027", DN), ContentActivity.class);
		tap(main, R.id.synchrodata);
		await(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()), 15);
		// Each dialog shown during the sync uses the ordinary application window type.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
		assertTrue(bracelet.connected());
		// The link stays open after the sync until the app's Bluetooth service is destroyed.
		WKXApplication.getInstance().mBluetoothLeService.onDestroy();
		assertFalse(bracelet.connected());
	}

	@Test
	public void sleepWithoutItsStartRecordUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The German default locale writes decimals with a comma; the shown sleep must still read
		// 3.50.
		Locale.setDefault(Locale.GERMANY);
		try {
			// No 23:00 record this time, so the 03:00 record starts the night with length 0 and
			// only 06:30's 12600 s, 3.5 h, counts.
			new Bracelet("C0:FF:EE:00:00:02", DN).near().record(today.atTime(9, 0), 3000, 120000)
					.sleep(today.atTime(3, 0), 0).sleep(today.atTime(6, 30), 1);
			ContentActivity main = login(user("13800000026", DN), ContentActivity.class);
			tap(main, R.id.synchrodata);
			await(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()), 15);
			await(() -> "3.50".equals(text(main, R.id.sleep_time)), 5);
			await(() -> server.logLines().stream().filter(l -> l.contains("querySleep")).count() >= 2, 5);
			pause(); // the server's figures for today, queried again after the upload
			assertEquals("3.50", text(main, R.id.sleep_time));
			assertEquals(today + " 03:00:00|0|0\n" + today + " 06:30:00|1|12600\n",
					rows("select s_time, s_type, s_time_length from blue_data_sleep order by s_time"));
		} finally {
			// Restored in finally so later tests run under the previous locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void targetsLeftEmptyOnTheServerAreStoredAsNone() throws Exception {
		StandInServer.User user = user("13800000025", DN);
		// All four targets are set to empty strings before the login fetches them.
		server.bracelets.targets.put(user.id, new HashMap<String, String>());
		for (String key : new String[] { "stepNum", "distance", "calorie", "sleep" })
			server.bracelets.targets.get(user.id).put(key, "");
		login(user, ContentActivity.class);
		await(() -> server.logLines().stream().anyMatch(l -> l.contains("querySportT")), 5);
		pause();
		// Empty targets are stored as 0 for steps, distance and calories and as null for sleep.
		assertEquals("0|0|0|null\n", rows("select t_goal_steps, t_goal_dis, t_goal_cal, t_goal_sleep from target"));
	}

	@Test
	public void twoUsersSyncingOnOnePhoneTheSameDayEachKeepTheirRows() throws Exception {
		bracelet();
		StandInServer.User first = user("13800000028", DN), second = user("13800000029", DN);
		for (StandInServer.User user : Arrays.asList(first, second)) {
			ContentActivity main = login(user, ContentActivity.class);
			// Clearing the toast keeps the first user's success toast from ending the second
			// user's wait at once.
			ShadowToast.reset();
			tap(main, R.id.synchrodata);
			await(() -> "同步成功！".equals(ShadowToast.getTextOfLatestToast()), 15);
			new Instrumentation().callActivityOnDestroy(main); // the user logs out
		}
		String each = "|2|7500\n";
		// Each user keeps two detail rows totalling 7500 steps and one statistics row of their
		// own.
		assertEquals(first.id + each + second.id + each,
				rows("select user_id, count(*), sum(step) from blue_detailed_data group by user_id order by user_id"));
		assertEquals(first.id + "|7500\n" + second.id + "|7500\n",
				rows("select user_id, step from blue_data_statistics order by user_id"));
	}

	/** Steps, distance, calories and sleep as the Action tab shows them. */
	private static String[] totals(ContentActivity main) {
		// Steps, distance, calories, sleep: the order the expected arrays in the date test use.
		return new String[] { text(main, R.id.step_number), text(main, R.id.moving_distance), text(main, R.id.calorie),
				text(main, R.id.sleep_time) };
	}
}
