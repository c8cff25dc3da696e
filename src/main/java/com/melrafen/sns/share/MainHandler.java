/*
 * Supplies a Handler bound to the main looper; each call makes a new one.
 */
package com.melrafen.sns.share;

import android.os.Handler;
import android.os.Looper;

/**
 * Gives a Handler on the main looper, where replies to Flutter are posted.
 */
public class MainHandler {

    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
