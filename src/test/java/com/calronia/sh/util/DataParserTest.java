/*
 * Feeds hand-written frames to DataParser.pasrseData1 and checks what it leaves behind: the
 * broadcasts Robolectric records, and the static detailedData, bs and sleepCount. setUp logs in a
 * user so that the parser can stamp records with the user's id. It also creates a
 * BluetoothLeService to take the commands the parser sends back. The parser's state is static, so
 * the test empties detailedData before it reads detail records by index.
 */
package com.calronia.sh.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calronia.sh.db.BlueDataSleep;
import com.calronia.sh.db.BlueDetailedData;
import com.calronia.sh.entity.UserBaiscInfo;
import com.calronia.sh.phone.Phone;
import com.selnorex.bleutils.BluetoothLeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The rules the sync rests on: the bracelet's frames as the parser reads them, and the distance. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {
	/** A service with no bracelet connected: the follow-up commands the parser sends go nowhere. */
	private BluetoothLeService service;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		UserBaiscInfo user = new UserBaiscInfo();
		// The user id 7 reappears on each detail record asserted below.
		user.parseJsonData("{\"userId\":7,\"userSex\":\"1\",\"height\":\"160\"}");
		ConfigurationVariable.setLoginUserInfo(user);
		service = Robolectric.buildService(BluetoothLeService.class).create().get();
	}

	@After
	public void tearDown() {
		service.real_close();
	}

	@Test
	public void framesGiveTotalsRecordsAndSleepLengths() {
		// Together the two total frames yield exactly one broadcast, carrying steps 7500 and cal
		// 300000.
		parse("6E 01 0F 4C 1D 00 00 E0 93 04 00 00 00 00 00 00 00 00 00 8F");
		parse("6E 01 0F 4C 1D 00 00 E0 93 04 00 10 99 E1 65 00 00 00 00 8F");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(7500, sent.get(0).getIntExtra("steps", 0));
		assertEquals(300000, sent.get(0).getIntExtra("cal", 0));

		// detailedData is static, so it is emptied to make index 0 the first detail frame below.
		DataParser.detailedData.clear();
		parse("6E 01 05 10 99 E1 65 B8 0B 00 00 C0 D4 01 00 00 00 00 00 00 8F");
		parse("6E 01 05 20 A7 E1 65 94 11 00 00 C0 D4 01 00 00 00 00 8F");
		BlueDetailedData nine = DataParser.detailedData.get(0);
		// The user id comes from the login in setUp, not from the frame.
		assertEquals("2024-03-01 09:00:00|3000.0|120000.0|1.99|7", nine.getDateTime() + "|" + nine.getStep() + "|"
				+ nine.getCal() + "|" + nine.getDistance() + "|" + nine.getUserId());
		assertEquals("2024-03-01 10:00:00", DataParser.detailedData.get(1).getDateTime());

		parse("6E 01 15 03 00 00 00 8F");
		parse("6E 01 13 10 70 0C E1 65 8F");
		parse("6E 01 13 00 B0 44 E1 65 8F");
		parse("6E 01 13 11 E8 75 E1 65 8F");
		// sleepCount is 3, one per sleep frame parsed after the count frame.
		assertEquals(3, DataParser.sleepCount);
		StringBuilder sleep = new StringBuilder();
		for (BlueDataSleep s : DataParser.bs)
			sleep.append(s.getTime()).append('|').append(s.getType()).append('|').append(s.getTimeLength()).append('\n');
		// The marker entries carry length 0; the middle entry's 14400 is the four hours since the
		// 23:00 entry before it.
		assertEquals("2024-02-29 23:00:00|16|0\n2024-03-01 03:00:00|0|14400\n2024-03-01 06:30:00|17|0\n", sleep.toString());

		// The frame's 20 characters come back as the watchId extra.
		parse("6E 01 04 53 48 42 32 30 32 36 30 30 30 30 30 30 30 30 31 41 32 42 33 8F");
		assertEquals("SHB2026000000001A2B3", last().getStringExtra("watchId"));
		parse("6E 01 01 06 00 8F");
		// The last frame here leads to the UPDATE_DETAILEDDATA broadcast.
		assertEquals("com.example.bluetoothapp.action.UPDATE_DETAILEDDATA", last().getAction());
	}

	@Test
	public void distanceComesFromStepsHeightAndSexInKilometres() {
		// Sex changes the result: at 10000 steps and 170 cm, sex 0 gives 7.02 km and sex 1 gives
		// 7.06.
		assertEquals(7.02f, DataParser.getDistance(10000, 170, 0), 0);
		assertEquals(7.06f, DataParser.getDistance(10000, 170, 1), 0);
		assertEquals("7.02", Tools.convertKilometre(DataParser.getDistance(10000, 170, 0)));
		// Zero steps gives 0, which convertKilometre formats as "0.0", not "0.00".
		assertEquals("0.0", Tools.convertKilometre(DataParser.getDistance(0, 170, 0)));
	}

	private void parse(String hex) {
		String[] parts = hex.split(" ");
		byte[] frame = new byte[parts.length];
		for (int i = 0; i < parts.length; i++)
			frame[i] = (byte) Integer.parseInt(parts[i], 16);
		DataParser.pasrseData1(frame, service);
	}

	private static Intent last() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}
}
