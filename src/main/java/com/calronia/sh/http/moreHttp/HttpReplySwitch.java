/*
 * Parses the status of a reply-switch request and maps it to a result code the caller can switch
 * on.
 */
package com.calronia.sh.http.moreHttp;

import android.os.Handler;

import com.calronia.sh.http.HttpDataConnet;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpReplySwitch extends HttpDataConnet {

    /**
     * Stays empty when the reply has no "status", which isResult counts as "fail".
     */
    private String status = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public HttpReplySwitch(Handler handler, int httpCmd) {
        super(handler, httpCmd);
    }

    @Override
    public void responDataParse(Object... param) {
        String jsStr = (String) param[1];
        try {
            JSONObject jo = new JSONObject(jsStr);
            // A missing key or malformed body is caught and printed, which keeps the previous
            // status.
            status = jo.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 for "success" and 2 for "loginError". "fail" and every other value return 1.
     * Matching is exact and case-sensitive, so "Success" returns 1.
     */
    public int isResult() {
        int flag = 1;
        if (status.equals("success")) {
            flag = 0;
        } else if (status.equals("fail")) {
            flag = 1;
        } else if (status.equals("loginError")) {
            flag = 2;
        }
        return flag;
    }
}
