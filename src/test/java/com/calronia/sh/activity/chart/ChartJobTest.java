/*
 * Builds one scene per test: a bracelet with sport and sleep records, targets, and earlier uploads
 * on the test server. It then logs in, syncs, and opens a chart from the Action tab. Each chart
 * change goes through show, which counts the server's logged chart queries before a tap and waits
 * until one more has been answered and handled on the main looper. forwardAndBackAtOnce and
 * openAndClose start queries whose answers must change nothing. The assertions read the chart
 * view's private data array by reflection, along with the summary texts.
 */
package com.calronia.sh.activity.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.calronia.sh.R;
import com.calronia.sh.activity.ContentActivity;
import com.calronia.sh.bracelet.BraceletJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import standin.bracelet.Bracelet;
import standin.server.StandInServer;

/**
 * The charts from the Action tab's tiles, on data synced from the bracelet (today, yesterday and a
 * week two weeks back with gaps) and on data uploaded earlier for a month two months back.
 */
public class ChartJobTest extends BraceletJobTest {
	/**
	 * Every date is relative to the real current date, so the expected week and month slots move
	 * with the calendar.
	 */
	private final LocalDate today = LocalDate.now();
	/** The Monday of the week two weeks back: data on Monday, Tuesday, Thursday and Sunday. */
	private final LocalDate week = today.with(DayOfWeek.MONDAY).minusWeeks(2);
	/** The first day of the month two months back: data only on the server. */
	private final LocalDate month = today.withDayOfMonth(1).minusMonths(2);
	/**
	 * Size of the month array and index base of its last-day record.
	 */
	private final int monthDays = month.lengthOfMonth();
	private StandInServer.User user;
	private ContentActivity main;

	/** Logs in a user with targets (10000 steps, 10 km, 500 kcal, 8 h), syncs the bracelet and opens a tile's chart. */
	private <T extends Activity> T open(int tile, Class<T> screen) throws Exception {
		Bracelet bracelet = new Bracelet("C0:FF:EE:00:00:06", DN).near();
		// Today, 3000 steps at 09:00 and 4500 at 10:00 make 7500, which is 75% of the 10000
		// target; yesterday has 2000 at 18:00. The third number is the calorie figure, which the
		// summary shows divided by 1000: 120000 + 180000 gives 300.0, or 60% of 500.
		bracelet.record(today.atTime(9, 0), 3000, 120000).record(today.atTime(10, 0), 4500, 180000)
				.record(today.minusDays(1).atTime(18, 0), 2000, 80000).record(week.atTime(8, 0), 1000, 40000)
				.record(week.plusDays(1).atTime(8, 0), 2000, 90000).record(week.plusDays(3).atTime(8, 0), 500, 20000)
				.record(week.plusDays(6).atTime(8, 0), 4000, 160000);
		// Today's night of 150, 180 and 30 minutes shows as 2:30 3:0 0:30.
		night(bracelet, today, 150, 180, 30);
		// The week two back gets nights on Monday, Wednesday and Sunday, summing to 360, 660 and
		// 70 minutes, which show as 6:0 11:0 1:10.
		night(bracelet, week, 120, 240, 20);
		night(bracelet, week.plusDays(2), 60, 300, 10);
		night(bracelet, week.plusDays(6), 180, 120, 40);
		user = user("13800000061", DN);
		server.bracelets.targets.put(user.id, strings("stepNum", "10000", "distance", "10", "calorie", "500", "sleep", "8"));
		// Month records exist only on the server: 1500 + 2500 + 5000 = 9000 steps, 1.05 + 1.76 +
		// 3.00 = 5.81 distance and 360000 calories, shown as 360.0.
		upload(server.bracelets.sport, "dateTime", month.atTime(8, 0), "stepNum", "1500", "distance", "1.05", "calorie", "60000.0");
		upload(server.bracelets.sport, "dateTime", month.plusDays(2).atTime(8, 0), "stepNum", "2500", "distance", "1.76", "calorie", "100000.0");
		upload(server.bracelets.sport, "dateTime", month.plusDays(monthDays - 1).atTime(8, 0), "stepNum", "5000", "distance", "3.00", "calorie", "200000.0");
		// The count is in seconds: 7200 of type 0, 3600 of type 1 and 900 of type 2 show as 2:0
		// 1:0 0:15 in the month view.
		upload(server.bracelets.sleep, "time", month.plusDays(1).atTime(3, 0), "type", "0", "count", "7200");
		upload(server.bracelets.sleep, "time", month.plusDays(1).atTime(4, 0), "type", "1", "count", "3600");
		upload(server.bracelets.sleep, "time", month.plusDays(19).atTime(5, 0), "type", "2", "count", "900");
		main = login(user, ContentActivity.class);
		tap(main, R.id.synchrodata);
		// 19 sleep records: four entries for each of the four synced nights plus the three
		// uploaded above.
		await(() -> server.bracelets.sleep.get(user.id).size() == 19, 20);
		return show(main, tile, screen);
	}

	/** A night on that day from 00:30: deep, light and awake minutes. */
	private static void night(Bracelet bracelet, LocalDate day, int deep, int light, int awake) {
		LocalDateTime at = day.atTime(0, 30);
		// Four entries per night: at 00:30 and then after the deep, the light and the awake
		// minutes, with the marks 16, 0, 1 and 2; each assignment to at moves the time on.
		bracelet.sleep(at, 16).sleep(at = at.plusMinutes(deep), 0).sleep(at = at.plusMinutes(light), 1)
				.sleep(at.plusMinutes(awake), 2);
	}

	/** A record the user uploaded earlier from another phone. */
	private void upload(Map<Long, SortedMap<String, Map<String, Object>>> store, String timeKey, LocalDateTime at,
			String... fields) {
		// Copied into an Object map so the formatted time can be added next to the string fields.
		Map<String, Object> record = new HashMap<String, Object>(strings(fields));
		record.put(timeKey, at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		// Records are keyed by their time text in a synchronized sorted map, since the server
		// answers on other threads; a second upload at the same time replaces the first.
		store.computeIfAbsent(user.id, id -> Collections.synchronizedSortedMap(new TreeMap<String, Map<String, Object>>()))
				.put((String) record.get(timeKey), record);
	}

	private static Map<String, String> strings(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Reads pairs two at a time; an odd number of arguments throws on the last key.
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	/** Taps (a radio button's click tells no listener) and waits until the chart's query is answered and the answer handled. */
	private <T extends Activity> T show(Activity screen, int id, Class<T> opens) throws Exception {
		// Counted before the tap, so only the query this tap starts is awaited.
		long asked = queries();
		pause();
		screen.findViewById(id).performClick();
		// A null class means the tap stays on the same screen; otherwise it waits for the started
		// activity to be created.
		T shown = opens == null ? null : opened(opens, 5);
		answered(asked + 1);
		return shown;
	}

	/** Waits until this many chart queries are answered and the answers handled. */
	private void answered(long count) throws Exception {
		await(() -> queries() >= count, 5);
		// The count rises when the server logs the query; these 40 idle passes of 5 ms give the
		// app time to handle the answer on the main looper.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Taps forward, then backward before the first answer is handled. */
	private void forwardAndBackAtOnce(Activity chart) throws Exception {
		long asked = queries();
		pause();
		chart.findViewById(R.id.forward).performClick();
		// Both taps happen before any answer is handled, so the forward answer arrives after the
		// chart has moved back again.
		chart.findViewById(R.id.backward).performClick();
		answered(asked + 2);
	}

	/** Opens a tile's chart and closes it before its query is answered. */
	private void openAndClose(int tile, Class<? extends Activity> screen) throws Exception {
		long asked = queries();
		pause();
		main.findViewById(tile).performClick();
		// Creates and destroys the started chart at once, so its query is answered for a screen
		// that is already closed.
		Robolectric.buildActivity(screen, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().destroy();
		answered(asked + 1);
	}

	private void show(Activity screen, int id) throws Exception {
		show(screen, id, null);
	}

	/** Switches to the week or month view and goes two weeks or months back. */
	private void twoBack(Activity chart, int view) throws Exception {
		show(chart, view);
		show(chart, R.id.backward);
		show(chart, R.id.backward);
	}

	private long queries() {
		// Counts every chart query of the four kinds by matching all server log lines on each
		// call.
		return server.logLines().stream().filter(l -> l.matches(".*Action!query(StepNumber|Distance|Calorie|Sleep).*")).count();
	}

	/** The data the chart on the screen draws. */
	private static Object drawn(Activity screen) throws Exception {
		View chart = ((ViewGroup) screen.findViewById(R.id.chart_frame)).getChildAt(0);
		// The private field data holds the plotted values: 24 hourly slots for a day, 7 for a week
		// and one per day for a month.
		Field data = chart.getClass().getDeclaredField("data");
		data.setAccessible(true);
		return data.get(chart);
	}

	private static String summary(Activity chart) {
		// Label, total and target share joined with "|", for example 总步数|7500.0|75%.
		return text(chart, R.id.bracelet_data) + "|" + text(chart, R.id.bracelet_value) + "|" + text(chart, R.id.target_value);
	}

	private static float[] slots(int size, Object... slotsAndValues) {
		float[] data = new float[size];
		for (int i = 0; i < slotsAndValues.length; i += 2)
			data[(Integer) slotsAndValues[i]] = ((Number) slotsAndValues[i + 1]).floatValue();
		return data;
	}

	@Test
	public void stepsByHourDayWeekAndMonthAndBackAndForward() throws Exception {
		ChartActivity chart = open(R.id.steps_chart, ChartActivity.class);
		assertEquals(today + " 今天", text(chart, R.id.date));
		assertArrayEquals(slots(24, 9, 3000, 10, 4500), (float[]) drawn(chart), 0);
		assertEquals("总步数|7500.0|75%", summary(chart));

		show(chart, R.id.backward);
		assertEquals(today.minusDays(1) + " ", text(chart, R.id.date));
		assertArrayEquals(slots(24, 18, 2000), (float[]) drawn(chart), 0);
		assertEquals("总步数|2000.0|20%", summary(chart));
		show(chart, R.id.forward);
		assertEquals(today + " 今天", text(chart, R.id.date));
		assertEquals("总步数|7500.0|75%", summary(chart));
		// Uses tap rather than show because going forward from today starts no query and only
		// shows a toast.
		tap(chart, R.id.forward);
		assertEquals("没有更多数据啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(today + " 今天", text(chart, R.id.date));

		show(chart, R.id.button_middle);
		// The week view puts today's total in its weekday's slot, Monday being 0.
		assertEquals(7500, ((float[]) drawn(chart))[today.getDayOfWeek().getValue() - 1], 0);
		show(chart, R.id.backward);
		show(chart, R.id.backward);
		assertEquals(week.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日-"))
				+ week.plusDays(6).format(DateTimeFormatter.ofPattern("MM月dd日")), text(chart, R.id.date));
		// Wednesday, Friday and Saturday stay 0, which are the week's gaps.
		assertArrayEquals(slots(7, 0, 1000, 1, 2000, 3, 500, 6, 4000), (float[]) drawn(chart), 0);
		assertEquals("总步数|7500.0|75%", summary(chart));

		show(chart, R.id.button_right);
		assertEquals(7500, ((float[]) drawn(chart))[today.getDayOfMonth() - 1], 0);
		show(chart, R.id.backward);
		show(chart, R.id.backward);
		assertEquals(month.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(chart, R.id.date));
		assertArrayEquals(slots(monthDays, 0, 1500, 2, 2500, monthDays - 1, 5000), (float[]) drawn(chart), 0);
		assertEquals("总步数|9000.0|75%", summary(chart));

		show(chart, R.id.button_left);
		assertEquals(today + " 今天", text(chart, R.id.date));
		assertArrayEquals(slots(24, 9, 3000, 10, 4500), (float[]) drawn(chart), 0);

		// Switching views again brings back the week and month two back, the periods last shown.
		show(chart, R.id.button_middle);
		assertArrayEquals(slots(7, 0, 1000, 1, 2000, 3, 500, 6, 4000), (float[]) drawn(chart), 0);
		show(chart, R.id.button_right);
		assertEquals(month.format(DateTimeFormatter.ofPattern("yyyy年MM月")), text(chart, R.id.date));
		assertArrayEquals(slots(monthDays, 0, 1500, 2, 2500, monthDays - 1, 5000), (float[]) drawn(chart), 0);
	}

	@Test
	public void anAnswerForADayLeftOrAChartClosedChangesNothing() throws Exception {
		ChartActivity chart = open(R.id.steps_chart, ChartActivity.class);
		show(chart, R.id.backward);
		show(chart, R.id.backward);
		forwardAndBackAtOnce(chart);
		// Two steps back lands on the day before yesterday, which has no data; the forward answer
		// that arrived late left it unchanged.
		assertEquals(today.minusDays(2) + " ", text(chart, R.id.date));
		assertEquals("总步数|0.0|0%", summary(chart));
		tap(chart, R.id.my_back);
		openAndClose(R.id.steps_chart, ChartActivity.class);

		SleepChartActivity sleep = show(main, R.id.sleep, SleepChartActivity.class);
		show(sleep, R.id.backward);
		forwardAndBackAtOnce(sleep);
		assertEquals("0:0 0:0 0:0 0%", sleep(sleep));
		openAndClose(R.id.sleep, SleepChartActivity.class);
	}

	@Test
	public void distanceAndCaloriesWithTheirOwnTotals() throws Exception {
		ChartActivity chart = open(R.id.distance, ChartActivity.class);
		// 3000 and 4500 steps give 2.11 and 3.16, totalling 5.27, shown as 53% of the 10 target.
		assertArrayEquals(slots(24, 9, 2.11, 10, 3.16), (float[]) drawn(chart), 0.001f);
		assertEquals("总距离|5.27|53%", summary(chart));
		twoBack(chart, R.id.button_middle);
		// Summed as floats, the week total prints as 5.2599998.
		assertEquals("总距离|5.2599998|53%", summary(chart));
		twoBack(chart, R.id.button_right);
		assertEquals("总距离|5.81|53%", summary(chart));
		tap(chart, R.id.my_back);

		chart = show(main, R.id.cal_chart, ChartActivity.class);
		assertArrayEquals(slots(24, 9, 120000, 10, 180000), (float[]) drawn(chart), 0);
		assertEquals("总卡路里|300.0|60%", summary(chart));
		show(chart, R.id.backward);
		assertEquals("总卡路里|80.0|16%", summary(chart));
		twoBack(chart, R.id.button_right);
		assertEquals("总卡路里|360.0|16%", summary(chart));
	}

	@Test
	public void sleepByDayWeekWithGapsAndMonth() throws Exception {
		SleepChartActivity chart = open(R.id.sleep, SleepChartActivity.class);
		assertEquals(today + " 今天", text(chart, R.id.date));
		assertEquals("2:30 3:0 0:30 75%", sleep(chart));

		twoBack(chart, R.id.button_middle);
		// The nights of the week two back added together.
		assertEquals("6:0 11:0 1:10 75%", sleep(chart));
		twoBack(chart, R.id.button_right);
		assertEquals("2:0 1:0 0:15 75%", sleep(chart));

		show(chart, R.id.button_left);
		assertEquals("2:30 3:0 0:30 75%", sleep(chart));
		show(chart, R.id.backward);
		// Yesterday has no night, so every figure is zero.
		assertEquals("0:0 0:0 0:0 0%", sleep(chart));
		show(chart, R.id.forward);
		assertEquals(today + " 今天", text(chart, R.id.date));
		tap(chart, R.id.forward);
		assertEquals("没有更多数据啦！", ShadowToast.getTextOfLatestToast());

		show(chart, R.id.backward);
		show(chart, R.id.button_middle);
		assertEquals(week.format(DateTimeFormatter.ofPattern("yyyy年MM月dd日-"))
				+ week.plusDays(6).format(DateTimeFormatter.ofPattern("MM月dd日")), text(chart, R.id.date));
		// The week and month views come back at the periods chosen before, and the share stays at
		// the 0% of the empty yesterday shown last.
		assertEquals("6:0 11:0 1:10 0%", sleep(chart));
		show(chart, R.id.button_right);
		assertEquals("2:0 1:0 0:15 0%", sleep(chart));
		show(chart, R.id.button_left);
		// The day view returns to yesterday, the day it was left on.
		assertEquals(today.minusDays(1).toString(), text(chart, R.id.date));
	}

	/** Deep, light and awake hours:minutes and the target share, as the sleep panel shows them. */
	private static String sleep(Activity chart) {
		return text(chart, R.id.deep_sl_time) + ":" + text(chart, R.id.deep_sl_minute) + " " + text(chart, R.id.shallow_sl_time)
				+ ":" + text(chart, R.id.shallow_sl_minute) + " " + text(chart, R.id.sober_times) + ":"
				+ text(chart, R.id.sober_minute) + " " + text(chart, R.id.target_value);
	}
}
