/*
 * Looks up this process in ActivityManager's running-process list and logs an error unless its
 * importance is IMPORTANCE_FOREGROUND. It only logs, so callers cannot act on the result.
 */
package check;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

import debug.LogUtil;

public class BackgroundChecker {
    public static final String TAG = LogUtil.TAG_PREFIX + ".BackgroundChecker";

    /**
     * Logs when this app's process is not in the foreground.
     */
    public static void check(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        boolean foreground = false;
        // A null list, or a list with no entry for this pid, leaves foreground false and so logs
        // the error.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    foreground = info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    break;
                }
            }
        }
        if (!foreground) {
            LogUtil.e(TAG, "app is not in foreground");
        }
    }
}
