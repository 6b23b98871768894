// Stand-in for the ad SDK's logger: written from AdHelper's calls.
package com.mibera.sdk.helper;

import android.util.Log;

public final class Logger {
    private static final String TAG = "AdSdk";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }

    public static void log(String tag, Throwable t) {
        Log.w(TAG, tag, t);
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}
