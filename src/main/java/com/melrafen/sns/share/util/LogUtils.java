/*
 * Writes error-level log lines under one fixed tag, optionally prefixed by a caller tag.
 */
package com.melrafen.sns.share.util;

import android.util.Log;

public class LogUtils {

    public static void logError(String data) {
        Log.e("SampleSnsSharePlugin", data);
    }

    public static void logTagged(String tag, String data) {
        // Tag "X" and data "y" log "[X]y".
        Log.e("SampleSnsSharePlugin", "[" + tag + "]" + data);
    }
}
