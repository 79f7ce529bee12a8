package com.calronia.sh.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opened inside the WebView and lets network images load once the page is shown (the
 * activity detail blocks them while its HTML loads).
 */
public class webViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		view.getSettings().setBlockNetworkImage(false);
		super.onPageFinished(view, url);
	}
}
