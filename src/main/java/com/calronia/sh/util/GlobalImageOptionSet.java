package com.calronia.sh.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options of the image loader for activity pictures and avatars. The int of each getter is
 * the corner radius in px (0 keeps the corners square); images are cached in memory and on disk.
 */
public class GlobalImageOptionSet {

	public static DisplayImageOptions getActOption(int radius) {
		return build(radius);
	}

	public static DisplayImageOptions getHeadImg(int radius) {
		return build(radius);
	}

	private static DisplayImageOptions build(int radius) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
		if (radius > 0)
			builder.displayer(new RoundedBitmapDisplayer(radius));
		return builder.build();
	}
}
