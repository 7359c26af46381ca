/*
 * Writes info-level log lines under one fixed tag; i() ignores the debug constant.
 */
package com.alnora.android.push.utils;

import android.util.Log;

public class L {
    private static final String TAG = "AndroidPush";
    public static final boolean debug = false;

    public static void i(String str) {
        Log.i(TAG, str);
    }
}
