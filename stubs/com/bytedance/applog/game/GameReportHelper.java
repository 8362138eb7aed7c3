// Stand-in for the Bytedance AppLog game SDK (com.bytedance.applog.game.GameReportHelper): only
// onEventLogin, which logs the call.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {

    public static final String TAG = "GameReportHelper";

    public static void onEventLogin(String method, boolean isSuccess) {
        // Only logs here, whereas the AppLog SDK reports a login event.
        Log.d(TAG, "onEventLogin method=" + method + " success=" + isSuccess);
    }
}
