/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Pattern;

public class Utils {
	private static final String TAG = "Utils";
	private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
	private static long lastClickTime;

	/** true for null, blank and the text "null". */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	/** true when the last accepted click is less than intervalMs ago; else this click is recorded. */
	public static synchronized boolean isFastDoubleClick(long intervalMs) {
		long now = SystemClock.uptimeMillis();
		if (lastClickTime != 0 && now - lastClickTime < intervalMs) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/** Whether the event's screen position falls on the view. */
	public static boolean isEvenAboveView(View v, MotionEvent ev) {
		if (v == null) {
			return false;
		}
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		float x = ev.getRawX(), y = ev.getRawY();
		return x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight();
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNO(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static View LoadXmlView(Context context, int layoutRes) {
		return LayoutInflater.from(context).inflate(layoutRes, null);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** Decodes the file down-sampled to about w x h; exact crops it to w x h. null if undecodable. */
	public static Bitmap decodeBitmap(String path, int w, int h, boolean exact) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, options);
		if (bmp == null || !exact) {
			return bmp;
		}
		return ThumbnailUtils.extractThumbnail(bmp, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** Turns the bitmap upright by the EXIF orientation of the file at path. */
	public static Bitmap matrixBitmap(Bitmap bmp, String path) {
		if (bmp == null) {
			return null;
		}
		int degrees = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			Log.w(TAG, "no EXIF in " + path);
		}
		if (degrees == 0) {
			return bmp;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
	}

	/** Creates the file and its folders where absent, and returns it. */
	public static File creatFile(String path) {
		File file = new File(path);
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "cannot create " + path, e);
		}
		return file;
	}

	public static boolean creatFilePath(String dir) {
		File file = new File(dir);
		return file.isDirectory() || file.mkdirs();
	}

	/** The storage root, ending with "/". */
	public static String getFilePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public static void picSelect(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void photoPic(Activity activity, File out, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The file of a picked or cropped picture: the returned "data" bitmap saved to a file, else
	 * the file of the returned Uri.
	 */
	public static String getPicPath(Intent data, Activity activity) throws Exception {
		Bitmap bmp = data.getParcelableExtra("data");
		if (bmp != null) {
			File file = creatFile(getFilePath() + "BlueToothApp/image/crop.jpg");
			uploadFileComp(bmp, file);
			return file.getPath();
		}
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Free bytes on external storage. */
	public static long getSDFreeSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	/** Writes the bitmap as JPEG over the file. */
	public static void uploadFileComp(Bitmap bmp, File file) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
