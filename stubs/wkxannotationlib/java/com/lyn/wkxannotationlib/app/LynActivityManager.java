/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The stack of the app's open activities; the base activities push and pop themselves. */
public class LynActivityManager {
	private static LynActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized LynActivityManager getScreenManager() {
		if (instance == null) {
			instance = new LynActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	/** Removes that instance wherever it stands. */
	public void popActivity(Activity activity) {
		activities.remove(activity);
	}

	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public boolean isCurrentActivity(Class<?> cls) {
		Activity current = currentActivity();
		return current != null && current.getClass().equals(cls);
	}

	public void removeAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
