/*
 * Stand-in for the phone that hosts the app: under Robolectric it does what the device and its
 * user do and no more - the setting that points the app at its server, the runtime permissions
 * the user grants, the SD card that is in, the app's bound service that the system creates and
 * hands over, the process reported in the foreground while the app is shown, the launcher's start
 * of the app, and a picture of the screen. Robolectric keeps one JVM for many starts, so setUp
 * also clears what a new process of the app would not remember. The phone's Bluetooth is on, and
 * the radio hears the stand-in bracelets (standin.bracelet.Bracelet) that a test or the start class
 * brings near.
 */
package com.calronia.sh.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.calronia.sh.util.Constants;
import com.selnorex.bleutils.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;

import standin.bracelet.Bracelet;

public class Phone {
	/** The setting naming the stand-in server, e.g. http://127.0.0.1:8086 */
	public static final String SERVER_SETTING = "wkx.server";

	/** Points the app at the server: its API under /wkxsh, its images under /my/. */
	public static void pointAt(String server) {
		Constants.HTTPHOST = server + "/wkxsh";
		Constants.HTTPIMGHOST = server + "/my/";
	}

	/** The app's static caches that a new process starts without (class, field, first value). */
	private static final Object[][] PROCESS_MEMORY = {
			{ "com.calronia.sh.util.ConfigurationVariable", "userLogin", null },
			{ "com.calronia.sh.util.ConfigurationVariable", "loginUser", null },
			{ "com.calronia.sh.db.BlueDB", "blueDB", null },
			{ "com.calronia.sh.activity.ContentActivity", "instance", null },
			{ "com.calronia.sh.util.TimeBomb", "instance", null },
			{ "com.lyn.wkxannotationlib.app.LynActivityManager", "instance", null },
			{ "com.lyn.wkxannotationlib.utils.Utils", "lastClickTime", 0L },
			{ "android.support.v4.content.LocalBroadcastManager", "mInstance", null },
			{ "com.selnorex.bleutils.BluetoothLeService", "isConnected", false },
			{ "com.selnorex.bleutils.BluetoothLeService", "isEnable_time", false },
			{ "com.selnorex.bleutils.BluetoothLeService", "successiveTimeouts", 0 },
			{ "com.selnorex.bleutils.BluetoothLeService", "mDeviceAddress", "" },
			{ "com.selnorex.bleutils.BluetoothLeService", "REG_SN", "" },
			{ "com.calronia.sh.util.DataParser", "sign", -1 },
			{ "com.calronia.sh.util.DataParser", "lastSleepTime", 0 },
	};

	/** The service of the last setUp, whose timer thread would have died with its process. */
	private static BluetoothLeService bluetoothService;

	/** Grants the manifest's permissions, mounts the SD card, shows the app's process in the foreground and readies its bound service. */
	public static void setUp() throws Exception {
		if (bluetoothService != null)
			bluetoothService.real_close();
		for (Object[] f : PROCESS_MEMORY) {
			Field field = Class.forName((String) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, f[2]);
		}
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
		// The system creates the app's bound service in its process and hands its binder over.
		Service ble = Robolectric.setupService(BluetoothLeService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
				ble.onBind(new Intent(app, BluetoothLeService.class)));
		bluetoothService = (BluetoothLeService) ble;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card is in
		Bracelet.reset();
	}

	/** Starts the launcher activity as the home screen does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity;
		try {
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Saves what the activity's window shows as a PNG. */
	public static void screenshot(Activity activity, File png) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
