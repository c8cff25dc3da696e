// Stand-in for the URS login SDK's logger: writes to android.util.Log.
package com.netease.loginapi;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NELog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** The throwable's stack trace as text. */
    public static String stackWriter(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
