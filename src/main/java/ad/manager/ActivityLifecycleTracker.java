/*
 * Filters app-wide activity lifecycle callbacks down to the one activity whose local class name
 * equals activityClassName and forwards them to an ActivityStateListener. It also counts started
 * activities across the whole app to detect returns to the foreground. That state lives in static
 * SessionStats fields: startedActivityCount rises in onActivityStarted and falls in
 * onActivityStopped, backgroundTime is set when the count reaches zero, and lastStopTime is set
 * when the tracked activity stops. ForegroundListener fires only on a start that finds zero
 * started activities after a background period longer than a network-dependent interval.
 */
package ad.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ht.adsdk.core.config.SessionStats;
import util.AdLog;
import util.NetworkUtil;

/**
 * 将指定 Activity 的生命周期回调转发给监听器
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "HT_AD_" + ActivityLifecycleTracker.class.getSimpleName();
    /**
     * Compared against getLocalClassName, which gives the class name relative to the application
     * package, so the configured value must use that same form.
     */
    public final String activityClassName;
    public ActivityStateListener listener;
    public ForegroundListener foregroundListener;

    public ActivityLifecycleTracker(String activityClassName,
                                    ActivityStateListener listener,
                                    ForegroundListener foregroundListener) {
        this.activityClassName = activityClassName;
        this.listener = listener;
        this.foregroundListener = foregroundListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            this.listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            this.listener.onDestroy(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            this.listener.onPause(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            this.listener.onResume(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity.getLocalClassName().equals(activityClassName)) {
            this.listener.onStart(activity);

            // 离开超过 3 分钟后回到前台，重新计算累计时长
            if (SessionStats.lastStopTime > 0
                    && System.currentTimeMillis() - SessionStats.lastStopTime > 3 * 60 * 1000) {
                AdLog.log("离开游戏时间过长，重新计算累计时长");
                SessionStats.sessionStartTime = System.currentTimeMillis();
            }
        }

        // Background period needed before a foreground callback: 1000 ms on Wi-Fi, 10000 ms
        // otherwise.
        final long foregroundInterval = NetworkUtil.isWifi() ? 1000 : 10000;
        // The check runs before the increment below, so a count of 0 means no activity was started
        // before this one. Example on mobile: backgroundTime 1000, start at 12000 gives 11000 >
        // 10000, so onForeground fires.
        if (SessionStats.startedActivityCount.get() == 0
                && System.currentTimeMillis() - SessionStats.backgroundTime > foregroundInterval) {
            this.foregroundListener.onForeground(activity);
        }

        // Counted for every activity in the app, not only the tracked one.
        SessionStats.startedActivityCount.getAndIncrement();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count drops before the zero check below, so that check sees the state after this
        // stop.
        SessionStats.startedActivityCount.getAndDecrement();
        if (activity.getLocalClassName().equals(activityClassName)) {
            this.listener.onStop(activity);

            // 记录最后一次stop的时间
            SessionStats.lastStopTime = System.currentTimeMillis();
        }
        // With no started activities left, the app counts as backgrounded from this moment.
        if (SessionStats.startedActivityCount.get() == 0) {
            SessionStats.backgroundTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    /**
     * Receives the activity whose start brought the app back to the foreground, which may be any
     * activity.
     */
    public interface ForegroundListener {
        void onForeground(Activity context);
    }

    public interface ActivityStateListener {
        void onDestroy(Activity activity);

        void onStart(Activity activity);

        void onPause(Activity activity);

        void onStop(Activity activity);

        void onResume(Activity activity);

        void onCreate(Activity activity);
    }

}
