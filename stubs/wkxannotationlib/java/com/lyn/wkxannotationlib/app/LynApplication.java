/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lyn.wkxannotationlib.utils.netutils.NetUtil;

/** Base application: keeps the context for the library and reports network changes. */
public class LynApplication extends Application {
	private static Context appContext;
	/** true: the library logs its requests. */
	public static boolean debug;

	public static Context getContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	public void initApplication(boolean debug) {
		LynApplication.debug = debug;
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				NetUtil.netType type = NetUtil.getNetType(context);
				if (type == NetUtil.netType.NONE) {
					onDisConnect();
				} else {
					onConnect(type);
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	protected void onConnect(NetUtil.netType type) {
	}

	protected void onDisConnect() {
	}
}
