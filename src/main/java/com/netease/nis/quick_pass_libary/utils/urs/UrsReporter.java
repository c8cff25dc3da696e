/*
 * Reports one token request's outcome to the URS REPORT endpoint as a fire-and-forget GET whose
 * query carries the app id, number, elapsed time, success flag, network type, code and message.
 */
package com.netease.nis.quick_pass_libary.utils.urs;

import android.net.Uri;

import com.netease.nis.quick_pass_libary.utils.HttpUtil;

/**
 * Sends the outcome of a token request to the URS service. The answer is not used.
 */
public class UrsReporter {
    /**
     * One shared callback drops both success and error, so a failed report never reaches the
     * caller.
     */
    private static final HttpUtil.ResponseCallBack IGNORE = new HttpUtil.ResponseCallBack() {
        @Override
        public void onSuccess(String body) {
        }

        @Override
        public void onError(int code, String msg) {
        }
    };

    public static void report(String appId, String mobile, long elapsedMillis, boolean success,
                              int networkType, int code, String message) {
        // appendQueryParameter percent-encodes each value, so a message with spaces or '&' stays
        // one parameter; the numbers and the flag go as decimal or true/false text.
        String url = Uri.parse(UrsEndpoint.REPORT.getUrl()).buildUpon()
                .appendQueryParameter("appId", appId)
                .appendQueryParameter("mobile", mobile)
                .appendQueryParameter("time", String.valueOf(elapsedMillis))
                .appendQueryParameter("success", String.valueOf(success))
                .appendQueryParameter("netType", String.valueOf(networkType))
                .appendQueryParameter("code", String.valueOf(code))
                .appendQueryParameter("message", message)
                .build().toString();
        HttpUtil.doGetRequest(url, IGNORE);
    }
}
