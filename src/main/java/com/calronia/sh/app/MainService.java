package com.calronia.sh.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started with the application; it keeps the process alive and
 * binds nothing.
 */
public class MainService extends Service {

	public static void startMainService(Context context) {
		context.startService(new Intent(context, MainService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
