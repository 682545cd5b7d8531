/*
 * Gate for Android logging. Both methods read the shared static DEBUG flag on every call, so
 * clearing it silences them at once.
 */
package kr.ac.vallavo.portal.common;

import android.util.Log;

/**
 * Debug log that writes only while DEBUG is set (PotalApp turns it off at start).
 */
public class LogEx {
    public static boolean DEBUG = true;
    private static final String TAG = "Portal";

    /**
     * Logs under the fixed tag, while i takes its tag from the caller.
     */
    public static void e(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }
}
