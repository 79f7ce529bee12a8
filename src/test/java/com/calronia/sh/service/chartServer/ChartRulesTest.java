/*
 * Checks ChartService's date helpers and bucket fillers and SleepChartService's weekly ordering,
 * using fixed dates and rows that rows() builds from key and value pairs.
 */
package com.calronia.sh.service.chartServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The date ranges and the buckets the charts rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChartRulesTest {
	private final ChartService charts = new ChartService();

	private static Date day(String yyyyMMdd) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
	}

	@Test
	public void aWeekRunsMondayToSundayAndASundayEndsItsWeek() throws Exception {
		// 2025-01-05 is a Sunday, so its week starts on Monday 2024-12-30, across the year;
		// showWeek gives the year only on the first day.
		assertArrayEquals(new String[] { "2024-12-30", "2025-01-05" }, charts.convertWeekByDate(day("2025-01-05")));
		assertArrayEquals(new String[] { "2024年12月30日", "01月05日" }, charts.showWeek(day("2024-12-30")));
		assertEquals(day("2025-01-06"), charts.addDays("2024-12-30", 7));
	}

	@Test
	public void aMonthGivesItsFirstAndLastDayAndItsLength() throws Exception {
		// 2024 is a leap year, so February ends on the 29th and has 29 days.
		assertArrayEquals(new String[] { "2024-02-01", "2024-02-29", "29" }, charts.showMonth(day("2024-02-15")));
	}

	@Test
	public void serverBucketsFillHourWeekdayAndDaySlots() {
		float[] hours = new float[24];
		hours[23] = 7;
		// Key 23 lands in the last of 24 hour slots.
		assertArrayEquals(hours, charts.dataByDay(rows("23", "7")), 0);
		// Sunday's key 0 goes last: 0 with 40 fills slot 6, 1 with 10 slot 0, 4 with 5 slot 3.
		assertArrayEquals(new float[] { 10, 0, 0, 5, 0, 0, 40 }, charts.dataByWeek(rows("0", "40", "1", "10", "4", "5")), 0);
		float[] days = new float[30];
		days[0] = 3;
		// Day 1 fills slot 0; day 31 lies beyond a 30-day month and is dropped.
		assertArrayEquals(days, charts.dataByMonth(rows("1", "3", "31", "9"), 30), 0);
	}

	@Test
	public void sleepOfAWeekWithSundayFirstAndGapsTakesSevenSlotsSundayLast() {
		Object[] sunday = { "0", 600, null }, tuesday = { "2", 300, null };
		List<Object[]> week = new SleepChartService().dataByWeek(new ArrayList<Object[]>(Arrays.asList(sunday, tuesday)));
		// Slots run Monday to Sunday: Tuesday lands in slot 1, Sunday in slot 6, and days without
		// data stay null.
		assertEquals(Arrays.asList(null, tuesday, null, null, null, null, sunday), week);
	}

	/**
	 * Pairs consecutive arguments into {key, value} rows.
	 */
	private static List<String[]> rows(String... keysAndValues) {
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			rows.add(new String[] { keysAndValues[i], keysAndValues[i + 1] });
		return rows;
	}
}
