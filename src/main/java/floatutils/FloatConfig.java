/*
 * Decides whether the floating window may show by combining an in-memory enable switch with the
 * user's persisted closed flag from FloatPrefs.
 */
package floatutils;

import android.content.Context;

/**
 * 浮窗开关
 */
public class FloatConfig {
    /**
     * Whether this app shows the float at all. On by default.
     */
    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The float may be shown when it is enabled and the user has not closed it.
     */
    public static boolean canShowFloat(Context context) {
        return isEnabled() && !FloatPrefs.isFloatClosed(context);
    }
}
