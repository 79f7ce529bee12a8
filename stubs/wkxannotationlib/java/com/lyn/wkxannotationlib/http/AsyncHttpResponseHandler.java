/*
 * Stand-in for the library com.lyn.wkxannotationlib, the app maker's own library, which no
 * registry serves. Only the members the app calls, written from its callers.
 */
package com.lyn.wkxannotationlib.http;

import org.apache.http.Header;

/**
 * The callbacks of one request, called on the thread that runs it: onStart, then onSuccess or
 * onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler {
	public void onStart() {
	}

	public void onSuccess(int statusCode, Header[] headers, String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onProgress(long totalSize, long currentSize, long speed) {
	}

	public void onFinish() {
	}
}
