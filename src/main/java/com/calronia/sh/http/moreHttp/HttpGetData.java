/*
 * Fetches the version-check reply from the configured host and parses it into an Update.
 */
package com.calronia.sh.http.moreHttp;

import com.calronia.sh.entity.Update;
import com.calronia.sh.http.ApiClient;
import com.calronia.sh.util.Constants;

public class HttpGetData {
	/**
	 * 检查版本更新
	 */
	public static Update checkVersion() {
		// The URL is the host and request-path constants joined directly, with no separator added.
		String url = Constants.HTTPHOST + Constants.HOSTREQUEST;
		String result = ApiClient.http_get(url);
		return Update.parse(result);
	}
}
