/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.utils;

import com.lyn.wkxannotationlib.app.LynApplication;

public class WkxPathManager {
	/** The one file the avatar flows write, replaced each time. */
	public static String getDownloadImagePath() {
		return Utils.getFilePath() + "BlueToothApp/image/download.jpg";
	}

	/** The app's external cache folder, ending with "/"; a new builder on each call. */
	public static StringBuilder getExternalRootFilesCachePath() {
		return new StringBuilder(LynApplication.getContext().getExternalCacheDir().getPath()).append('/');
	}
}
