/*
 * A base class that wires an ad SDK into the app. init stores the Application, loads AdConfig,
 * registers an ActivityLifecycleTracker built from the subclass's listeners and pre-initialises
 * UMConfigure; initAnalytics later completes the analytics setup. The class holds one optional
 * field per ad unit and fans lifecycle events out to them. Resume and pause go to the units that
 * support them plus the MusicManager, while destroy goes to every non-null unit and is followed by
 * timer cancellation and music release. startAdSession starts a session and a repeating Timer that
 * calls the subclass's onTimerTick every 5 seconds.
 */
package ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.SessionStats;
import com.ht.adsdk.core.music.MusicManager;
import com.umeng.commonsdk.UMConfigure;

import java.util.Timer;
import java.util.TimerTask;

import ad.nativead.ActivityCallback;
import adapi.AdDisplayable;
import adunit.BannerAd;
import adunit.FeedAd;
import adapi.FloatAd;
import adunit.FullScreenAd;
import adunit.GameAd;
import adunit.InterstitialAd;
import adunit.RewardAd;
import adunit.SplashAd;
import adunit.VideoAd;

import util.AdLog;
import util.AppInitHelper;
import util.DeviceUtil;
import util.NetworkUtil;

/**
 * 广告 SDK 管理器抽象基类
 * 子类实现 onTimerTick / createLifecycleListener / createForegroundListener 实现平台差异化
 */
public abstract class AdManager {

    public static final String TAG = "HT_AD_" + AdManager.class.getSimpleName();

    /**
     * Set by init. initAnalytics, checkAdAvailable and unregisterLifecycle dereference it, so
     * calling them before init throws NullPointerException.
     */
    public Application application;
    public ActivityCallback activityListener;
    public ActivityLifecycleTracker lifecycleCallbacks;
    /**
     * timer and timerTask are created together by startTimer and nulled together by cancelTimer;
     * null means nothing is scheduled.
     */
    public Timer timer;
    public TimerTask timerTask;
    /**
     * Holds the result of AppInitHelper.init; this class only stores it.
     */
    public boolean initialized;

    /**
     * None of the ad unit fields is assigned in this class. Every lifecycle fan-out below checks
     * each one for null before using it.
     */
    public InterstitialAd interstitialAd;
    public InterstitialAd interstitialAd2;
    public FullScreenAd fullScreenAd;
    public FullScreenAd rewardVideoAd;
    public AdDisplayable nativeAd;
    public BannerAd bannerAd;
    public BannerAd drawAd;
    public FeedAd feedAd;
    public SplashAd splashAd;
    public SplashAd popupAd;
    public RewardAd rewardAd;
    public VideoAd videoAd;
    public FloatAd floatAd;
    public GameAd gameAd;

    // ==================== 初始化 ====================

    /**
     * 初始化SDK
     *
     * @param application
     * @param activityCallback  Activity listener callback
     */
    public void init(Application application, ActivityCallback activityCallback) {
        this.application = application;
        this.activityListener = activityCallback;
        // Config must load first, because the tracker below reads AdConfig.mainActivityName and
        // UMConfigure reads umengAppKey and channel.
        AdConfig.load(application.getApplicationContext());
        // 注册 Activity 生命周期回调
        this.lifecycleCallbacks = new ActivityLifecycleTracker(
                AdConfig.mainActivityName,
                createLifecycleListener(),
                createForegroundListener()
        );
        // From here on, lifecycle callbacks arrive for every activity in the app, and the tracker
        // filters them.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        ad.manager2.AdManager.getInstance().setApplication(application);
        this.initialized = AppInitHelper.init(application);
        // Only preInit runs here; the full UMConfigure.init call happens in initAnalytics.
        UMConfigure.preInit(application.getApplicationContext(), AdConfig.umengAppKey, AdConfig.channel);
    }

    public void initSdk(Application application) {
        // Unlike init, this only delegates to AdConfig.init and sets no fields of this class.
        AdConfig.init(application);
    }

    // 初始化统计
    public void initAnalytics(Context context) {
        // Reads the application stored by init, so init must run first.
        DeviceUtil.init(application.getApplicationContext());
        // Starts the session clock, which ActivityLifecycleTracker also restarts after a long
        // absence.
        SessionStats.sessionStartTime = System.currentTimeMillis();
        AdConfig.setup(application.getApplicationContext());
        UMConfigure.init(application.getApplicationContext(), AdConfig.umengAppKey, AdConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        DeviceUtil.report(application.getApplicationContext());
    }

    public void initAnalytics(Context context, boolean isNetworkInit) {
        DeviceUtil.init(application.getApplicationContext());
        SessionStats.sessionStartTime = System.currentTimeMillis();
        // Same sequence as the one-argument overload, except that config setup goes through
        // setupWithNetwork with isNetworkInit.
        AdConfig.setupWithNetwork(application.getApplicationContext(), isNetworkInit);
        UMConfigure.init(application.getApplicationContext(), AdConfig.umengAppKey, AdConfig.channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        DeviceUtil.report(application.getApplicationContext());
    }

    public boolean isActivityAllowed(Activity activity) {
        // Accepts every activity here; the method is not final, so a subclass can narrow it.
        return true;
    }

    // ==================== 子类必须实现的抽象方法 ====================
    public abstract void onTimerTick();

    /**
     * 广告请求总开关
     */
    public boolean checkAdAvailable() {
        // Without a network connection, no ads are requested on any channel.
        if (!NetworkUtil.isAvailable()) {
            return false;
        }

        // A restricted device blocks ads only for two channel values, one exact match and any
        // channel starting with a given prefix; every other channel falls through to true.
        if (DeviceUtil.isRestricted(application.getApplicationContext())) {
            if ("toutiao".equals(AdConfig.channel) ||
                    AdConfig.channel.startsWith("bytedance")) {
                AdLog.log("ad not init, channel: " + AdConfig.channel);
                return false;
            }
        }
        return true;
    }

    public void notifyResumed(Activity activity) {
        // Forwards only to the app's callback; the ad units are resumed separately in
        // onActivityResume.
        if (activityListener != null) {
            activityListener.onResumed(activity);
        }
    }

    public void onActivityResume(Activity activity) {
        // Only the five units that support resume are touched; interstitial, banner, feed and the
        // rest are left as they are.
        if (splashAd != null) {
            splashAd.resume();
        }
        if (popupAd != null) {
            popupAd.resume();
        }
        if (floatAd != null) {
            floatAd.resume();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.resume();
        }
        if (fullScreenAd != null) {
            fullScreenAd.resume();
        }

        // 恢复声音
        MusicManager.getInstance().resume();
    }

    public void notifyPaused(Activity activity) {
        // Forwards only to the app's callback; the ad units are paused separately in
        // onActivityPause.
        if (activityListener != null) {
            activityListener.onPaused(activity);
        }
    }

    public void onActivityPause(Activity activity) {
        if (splashAd != null) {
            splashAd.pause();
        }
        if (popupAd != null) {
            popupAd.pause();
        }
        if (floatAd != null) {
            floatAd.pause();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.pause();
        }
        if (fullScreenAd != null) {
            fullScreenAd.pause();
        }

        // 暂停声音
        MusicManager.getInstance().pause();
    }

    /**
     * Destroys every unit field that is set, but the fields keep their references. The timer is
     * then cancelled so no tick runs after destroy, and the music is released last.
     */
    public void onActivityDestroy(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (interstitialAd2 != null) {
            interstitialAd2.destroy();
        }
        if (drawAd != null) {
            drawAd.destroy();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (rewardAd != null) {
            rewardAd.destroy();
        }
        if (videoAd != null) {
            videoAd.destroy();
        }
        if (gameAd != null) {
            gameAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (splashAd != null) {
            splashAd.destroy();
        }
        if (popupAd != null) {
            popupAd.destroy();
        }
        if (floatAd != null) {
            floatAd.destroy();
        }
        if (feedAd != null) {
            feedAd.destroy();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
        if (fullScreenAd != null) {
            fullScreenAd.destroy();
        }
        cancelTimer();

        // 释放声音
        MusicManager.getInstance().release();
    }

    public void startAdSession(Activity activity) {
        // Without a network nothing starts: no session, no timer and no music.
        if (!NetworkUtil.isAvailable()) return;

        SessionStats.startSession();
        startTimer();

        // 播放声音
        MusicManager.getInstance().play(activity);
    }

    public void cancelTimer() {
        if (timerTask != null) {
            // Both are nulled after cancelling, so a second call does nothing and startTimer finds
            // no running timer.
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void startTimer() {
        // Each call creates a new Timer and its thread; a previous one is cancelled first, so only
        // one ticks and cancelTimer can always stop it.
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                onTimerTick();
            }
        };
        // The first tick comes after 5000 ms and later ticks follow every 5000 ms at fixed delay,
        // so a late tick pushes the following ones back. onTimerTick runs on the Timer thread, not
        // the main thread.
        timer.schedule(timerTask, 5000, 5000);
    }

    public Application getApplication() {
        return application;
    }

    public ActivityCallback getActivityListener() {
        return activityListener;
    }

    public void unregisterLifecycle() {
        // Removes the tracker created in init, so init must have run.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public InterstitialAd getInterstitialAd() { return interstitialAd; }

    public InterstitialAd getInterstitialAd2() {
        return interstitialAd2;
    }

    public FullScreenAd getFullScreenAd() {
        return fullScreenAd;
    }

    public RewardAd getRewardAd() { return rewardAd; }

    public FullScreenAd getRewardVideoAd() {
        return rewardVideoAd;
    }

    public FeedAd getFeedAd() { return feedAd; }

    public BannerAd getBannerAd() {
        return bannerAd;
    }

    public FloatAd getFloatAd() { return floatAd; }

    public BannerAd getDrawAd() {
        return drawAd;
    }

    public VideoAd getVideoAd() { return videoAd; }

    public GameAd getGameAd() { return gameAd; }

    public SplashAd getPopupAd() { return popupAd; }

    public AdDisplayable getNativeAd() { return nativeAd; }

    public SplashAd getSplashAd() { return splashAd; }

    /**
     * Both factories are called from init while the tracker is built, before it is registered.
     */
    public abstract ActivityLifecycleTracker.ActivityStateListener createLifecycleListener();
    public abstract ActivityLifecycleTracker.ForegroundListener createForegroundListener();
}
