/*
 * Keeps the application Context in a static field for other utilities, so init must run before
 * getContext or it returns null.
 */
package util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

/**
 * 保存应用 Context 供各工具类使用
 */
public class AppInitHelper {

    private static Context context;

    /**
     * @return whether this is the app's main process (named after the package)
     */
    public static boolean init(Application application) {
        context = application.getApplicationContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = Process.myPid();
        // Matches this pid among running processes, and only the process named exactly as the
        // package counts as main, so a differently named process or no match gives false.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return false;
    }

    public static Context getContext() {
        return context;
    }
}
