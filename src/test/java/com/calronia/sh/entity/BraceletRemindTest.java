package com.calronia.sh.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BraceletRemindTest {

	@Test
	public void parsesTheReminderArrayAndAnEmptyTextAsNoReminders() throws Exception {
		List<BraceletRemind> list = BraceletRemind.parseJsonData("[{\"id\":12,\"time\":\"07:30\",\"type\":\"2\","
				+ "\"days\":\"1,3,7\",\"switch\":1},{\"id\":\"13\",\"time\":\"22:05\",\"type\":5,\"days\":\"6\",\"switch\":\"0\"}]");
		assertEquals(2, list.size());
		assertEquals("12", list.get(0).getId());
		assertEquals("07:30", list.get(0).getTime());
		assertEquals("2", list.get(0).getType());
		assertEquals("1,3,7", list.get(0).getDays());
		assertEquals(1, list.get(0).getSw());
		assertEquals("5", list.get(1).getType());
		assertEquals(0, list.get(1).getSw());

		assertTrue(BraceletRemind.parseJsonData("").isEmpty());
	}
}
