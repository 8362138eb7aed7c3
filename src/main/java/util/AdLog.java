/*
 * Thin wrappers over android.util.Log.d: one logs under the fixed TAG, and the other two take a
 * caller-given tag and behave the same way.
 */
package util;

import android.util.Log;

/**
 * 广告 SDK 日志
 */
public class AdLog {

    public static final String TAG = "HT_AD";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
