/*
 * Builds BlueAboutUs directly, checks its version label, and follows the agreement link into
 * MoerTermsforusage, built from the intent the about screen started. It checks that the terms
 * WebView loads the private page under Constants.HTTPHOST, and that each screen's back button
 * finishes it.
 */
package com.calronia.sh.activity.moreUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.calronia.sh.R;
import com.calronia.sh.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueAboutUsTest {

	@Test
	public void aboutUsShowsVersionOpensTermsAndGoesBack() {
		BlueAboutUs about = Robolectric.buildActivity(BlueAboutUs.class).setup().get();
		String version = ((TextView) about.findViewById(R.id.version)).getText().toString();
		// the fixed label, then the manifest's versionName
		assertTrue(version, version.length() > 3 && version.endsWith("手环1.0"));

		about.findViewById(R.id.about_agreement).performClick();
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(MoerTermsforusage.class.getName(), next.getComponent().getClassName());

		// Building from the started intent gives the terms screen the same extras the app would
		// pass it.
		MoerTermsforusage terms = Robolectric.buildActivity(MoerTermsforusage.class, next).setup().get();
		WebView web = (WebView) terms.findViewById(R.id.webViewproblem);
		assertEquals(Constants.HTTPHOST + "/pages/private/private.jsp", shadowOf(web).getLastLoadedUrl());
		terms.findViewById(R.id.my_back).performClick();
		assertTrue(terms.isFinishing());

		about.findViewById(R.id.my_back).performClick();
		assertTrue(about.isFinishing());
	}
}
