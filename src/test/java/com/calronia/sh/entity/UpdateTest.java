package com.calronia.sh.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateTest {

	@Test
	public void parseReadsTheVersionAndRejectsAnUnreadableReply() {
		Update update = Update.parse("{\"versionCode\":\"2\",\"versionName\":\"2.0\",\"updateLog\":\"修复\","
				+ "\"apkUrl\":\"http://127.0.0.1:1/wkxsh/apk.action\"}");
		assertEquals(2, update.getVersionCode());
		assertEquals("2.0", update.getVersionName());
		assertEquals("0", update.getIsNeed());
		assertEquals("http://127.0.0.1:1/wkxsh/apk.action", update.getApkUrl());

		// ApiClient.http_get gives these without a usable reply; the check then shows its failure dialog.
		for (String reply : new String[] { "", "http_net_exception" }) {
			try {
				Update.parse(reply);
				fail("parsed " + reply);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
