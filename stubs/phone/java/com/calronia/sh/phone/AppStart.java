/*
 * The app's start on the stand-in phone (see Phone): README's start command runs it alone with
 * mvn -Dtest=AppStart. It points the app at the server named by the setting wkx.server, brings a
 * stand-in bracelet near, launches the launcher activity and saves its screen to target/screen.png
 * (or the file named by wkx.png).
 */
package com.calronia.sh.phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.bracelet.Bracelet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Phone.pointAt(System.getProperty(Phone.SERVER_SETTING, "http://127.0.0.1:8086"));
		Phone.setUp();
		new Bracelet("C0:FF:EE:00:00:01", "SHB2026000000000001A").near();
		Activity shown = Phone.launch();
		File png = new File(System.getProperty("wkx.png", "target/screen.png"));
		Phone.screenshot(shown, png);
		System.out.println("started " + shown.getClass().getName() + ", screen saved to " + png.getAbsolutePath());
	}
}
