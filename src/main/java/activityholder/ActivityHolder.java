/*
 * Holds one static reference to the front activity, which SdkManager sets. Readers get null until
 * the first set.
 */
package activityholder;

import android.app.Activity;

/**
 * The activity in front, set by SdkManager.
 */
public class ActivityHolder {
    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
