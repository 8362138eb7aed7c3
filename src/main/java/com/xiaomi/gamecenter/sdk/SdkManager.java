/*
 * Lazily created singleton holding the game config, the login session and, through ActivityHolder,
 * the activity in front. init records the main activity and installs lifecycle callbacks, so each
 * later resume updates ActivityHolder and moves the float there. It then hands FloatWindowManager
 * the application context and attaches the float. setLoginSession stores the session and shows the
 * float, and isLogin only tests whether a session is stored.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow.FloatWindowManager;

import activityholder.ActivityHolder;

import model.AppConfig;

import session.LoginSession;

/**
 * 游戏SDK入口: keeps the config, the front activity and the signed-in session.
 */
public class SdkManager {
    private static SdkManager sInstance;

    private AppConfig config;
    /**
     * Null until setLoginSession is called. Passing null there makes isLogin false again but still
     * calls showMiFloat.
     */
    private LoginSession loginSession;

    /**
     * Each resumed activity becomes the current one and receives the float.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    // Only resume is handled, so a paused or destroyed activity stays current
                    // until another activity resumes.
                    ActivityHolder.setCurrentActivity(activity);
                    FloatWindowManager.getInstance().attachToActivity(activity);
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized SdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkManager();
        }
        return sInstance;
    }

    /**
     * Called from the game's main activity. The float is built with the application context
     * and placed in the main activity's content.
     */
    public void init(Activity mainActivity, AppConfig appConfig) {
        this.config = appConfig;
        // When init runs in onCreate, as MainActivity does, the callbacks are registered before
        // this activity resumes, so its own resume attaches the float a second time.
        ActivityHolder.setCurrentActivity(mainActivity);
        Application application = mainActivity.getApplication();
        // Registered once per application, even if init runs again.
        application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        FloatWindowManager.getInstance().attachContext(mainActivity.getApplicationContext());
        FloatWindowManager.getInstance().attachToActivity(mainActivity);
    }

    /**
     * 登录结束: keeps the session and shows the float.
     */
    public void setLoginSession(LoginSession session) {
        this.loginSession = session;
        FloatWindowManager.getInstance().showMiFloat();
    }

    public static boolean isLogin() {
        // Goes through getInstance, so it creates the singleton if needed and answers false before
        // any sign-in.
        return getInstance().loginSession != null;
    }

    public LoginSession getLoginSession() {
        return loginSession;
    }

    public AppConfig getConfig() {
        return config;
    }
}
