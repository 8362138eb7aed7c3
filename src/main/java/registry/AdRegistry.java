/*
 * Concrete ad manager registered as an initialisable module. init starts the SDK with the
 * application. The lifecycle listener it supplies builds every ad slot when an activity is created
 * and forwards start, resume, pause, stop and destroy to the base class. Timer ticks and the
 * foreground listener do not act directly; they post message codes to AdMessageDispatcher.
 * applyState toggles restrict mode and hides several ad kinds when restricted. A marker view added
 * to the decor view records where anchored ads are inserted.
 */
package registry;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.constants.AdEnums;

import ad.dispatch.AdMessageDispatcher;
import ad.manager.ActivityLifecycleTracker;
import ad.manager.AdManager;
import ad.nativead.NativeAdListener;

import adunit.InterstitialAd;

import app.ad.display.FloatingAdPresenter;
import app.ad.display.NativeExpressAd;

import module.AdModule;

/**
 * AdManager 的具体实现：在主 Activity 上创建广告位并转发生命周期
 */
public class AdRegistry extends AdManager implements AdModule {

    /**
     * Eager singleton; the private constructor keeps this the only instance.
     */
    private static final AdRegistry INSTANCE = new AdRegistry();

    private ViewAnchor viewAnchor;

    private AdRegistry() {
    }

    public static AdRegistry getInstance() {
        return INSTANCE;
    }

    @Override
    public void init() {
        // application is an AdManager field, and init hands it to initSdk.
        initSdk(application);
    }

    /**
     * Runs on the timer's thread; the dispatcher applies the state on the main thread.
     */
    @Override
    public void onTimerTick() {
        // A zero delay still queues the message instead of running the work inside the tick.
        AdMessageDispatcher.getInstance().sendEmptyMessageDelayed(19, 0);
    }

    public void applyState(int state) {
        // Any state other than STATE_RESTRICTED clears restrict mode; leaving restrict mode only
        // changes the flag and does not show hidden ads again.
        AdConfig.restrictMode = state == AdConfig.STATE_RESTRICTED;
        if (AdConfig.restrictMode) {
            // Only the float, feed, interstitial and splash slots are hidden; banner, draw,
            // reward, native and the second interstitial slot are left as they are.
            floatAd.hide();
            feedAd.hide();
            interstitialAd.hide();
            splashAd.hide();
        }
    }

    public InterstitialAd getExtraAd() {
        return interstitialAd2;
    }

    public ViewAnchor getViewAnchor() {
        return viewAnchor;
    }

    @Override
    public ActivityLifecycleTracker.ActivityStateListener createLifecycleListener() {
        return new ActivityLifecycleTracker.ActivityStateListener() {
            @Override
            public void onCreate(Activity activity) {
                // 空的标记 View，锚点模式的广告插入到它所在的位置
                View marker = new View(activity);
                ((ViewGroup) activity.getWindow().getDecorView()).addView(marker, 0, 0);
                // The marker is added with zero width and height as the last child of the decor
                // view, so it takes no space; ViewAnchor reads its position later.
                viewAnchor = new ViewAnchor(marker);

                // Each onCreate replaces every slot with one bound to the new activity; every slot
                // except feed is added to the window.
                floatAd = createAd(activity, AdEnums.AdType.FLOAT, true);
                interstitialAd = createAd(activity, AdEnums.AdType.INTERSTITIAL, true);
                interstitialAd2 = createAd(activity, AdEnums.AdType.INTERSTITIAL2, true);
                splashAd = createAd(activity, AdEnums.AdType.SPLASH, true);
                bannerAd = createAd(activity, AdEnums.AdType.BANNER, true);
                drawAd = createAd(activity, AdEnums.AdType.DRAW, true);
                rewardAd = createAd(activity, AdEnums.AdType.REWARD, true);
                feedAd = createAd(activity, AdEnums.AdType.FEED, false);

                // The native presenter shows its banner as soon as it is created.
                nativeAd = new FloatingAdPresenter(activity);
                nativeAd.showBanner();
            }

            @Override
            public void onStart(Activity activity) {
                // The timer is cancelled on both start and stop, so startAdSession always runs
                // with the timer already cancelled.
                cancelTimer();
                startAdSession(activity);
            }

            @Override
            public void onResume(Activity activity) {
                // The base class handles the resume before listeners are notified; pause keeps the
                // same order.
                onActivityResume(activity);
                notifyResumed(activity);
            }

            @Override
            public void onPause(Activity activity) {
                onActivityPause(activity);
                notifyPaused(activity);
            }

            @Override
            public void onStop(Activity activity) {
                cancelTimer();
            }

            @Override
            public void onDestroy(Activity activity) {
                onActivityDestroy(activity);
            }
        };
    }

    @Override
    public ActivityLifecycleTracker.ForegroundListener createForegroundListener() {
        // The returned listener only posts a message, and the splash itself is shown by the
        // dispatcher, not here.
        return activity -> {
            // Any activity can bring the app to the foreground; the splash exists once the main
            // activity has been created.
            if (splashAd != null && checkAdAvailable()) {
                // 回到前台展示开屏
                AdMessageDispatcher.getInstance().sendEmptyMessageDelayed(17, 0);
            }
        };
    }

    private NativeExpressAd createAd(Activity activity, AdEnums.AdType type, boolean addToWindow) {
        // Each slot gets its own NativeAdListener and the unit id that AdConfig maps to its type;
        // addToWindow is passed through unchanged.
        return new NativeExpressAd(activity, AdConfig.getUnitId(type), addToWindow, new NativeAdListener());
    }

    /**
     * The marker view added to the decor view in onCreate.
     */
    public static class ViewAnchor {
        private final View view;

        ViewAnchor(View view) {
            this.view = view;
        }

        /**
         * Once the marker has been removed from its parent, the anchor reports itself as detached.
         */
        public boolean isAttached() {
            return view.getParent() != null;
        }

        public int getIndex() {
            // Casts the parent to ViewGroup, so this is valid only while isAttached is true; for
            // example, a marker added after two children starts at index 2 and moves if views are
            // inserted before it.
            return ((ViewGroup) view.getParent()).indexOfChild(view);
        }
    }
}
