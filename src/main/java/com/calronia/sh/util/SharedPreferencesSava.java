/*
 * Reads and writes values in a private SharedPreferences file through one shared instance, with
 * the file and key named on each call. Every write is committed synchronously. Objects go through
 * Java serialization and then Base64 text, so getObject can rebuild a stored value only while its
 * class still deserializes; on any failure it returns null, the same as an absent key.
 */
package com.calronia.sh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Values kept in the named SharedPreferences file under plain keys; objects are stored as their
 * Java serialization in Base64.
 */
public class SharedPreferencesSava {
	private static final String TAG = "SharedPreferencesSava";
	private static SharedPreferencesSava instance;

	/**
	 * Creates the single instance on first use; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized SharedPreferencesSava getInstance() {
		if (instance == null)
			instance = new SharedPreferencesSava();
		return instance;
	}

	private SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** A null value removes the key. */
	public void savaObject(Context context, String name, String key, Object value) {
		SharedPreferences.Editor edit = prefs(context, name).edit();
		if (value == null) {
			edit.remove(key);
		} else {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				// writeObject throws NotSerializableException, an IOException, when the value or
				// anything it references is not Serializable.
				out.writeObject(value);
				out.close();
				edit.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
			} catch (IOException e) {
				Log.e(TAG, "cannot save " + key, e);
				// Returning before commit leaves the value already stored under the key untouched.
				return;
			}
		}
		edit.commit();
	}

	/** null when absent or unreadable. */
	public Object getObject(Context context, String name, String key) {
		String text = prefs(context, name).getString(key, null);
		if (text == null)
			return null;
		try {
			// Bad Base64 text, a class that no longer matches, or a read error is caught below and
			// returned as null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + key, e);
			return null;
		}
	}

	public void savaStringValue(Context context, String name, String key, String value) {
		prefs(context, name).edit().putString(key, value).commit();
	}

	/** "" when absent. */
	public String getStringValue(Context context, String name, String key) {
		// Uses the two-argument getString, so a key last stored by savaIntValue throws
		// ClassCastException here rather than giving "".
		return prefs(context, name).getString(key, "");
	}

	public void savaIntValue(Context context, String name, String key, int value) {
		prefs(context, name).edit().putInt(key, value).commit();
	}
}
