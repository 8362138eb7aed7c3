/*
 * Shows a mediation template ad in a FrameLayout on the activity's decor view, sized and placed
 * from AdConfig.nativeConfig. The constructor runs setupAd, which builds the container, layout
 * params, template and listeners. requestAd starts a load, and the load listener stores the ad and
 * calls showAd if a visible show was asked for. showAd attaches the container either on top of the
 * decor view or at the index of AdRegistry's view anchor. Close, dismissal, errors, render
 * failures and clicks all go through onClose, which detaches the container, destroys the ad and
 * undoes the session counters that the show added.
 */
package app.ad.display;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import ad.manager2.AdManager;
import ad.nativead.NativeAdListener;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdUnitIdConfig;
import com.ht.adsdk.core.config.SessionStats;
import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

import adapi.FloatAd;
import adunit.BannerAd;
import adunit.FeedAd;
import adunit.InterstitialAd;
import adunit.RewardAd;
import adunit.SplashAd;

import registry.AdRegistry;

import res.R;

import util.AdLog;
import utils.DensityUtils;

/**
 * Wraps a mediation template ad in a FrameLayout on the activity's decor view. `loaded` means
 * setup finished and destroy has not run, not that an ad was fetched. The fetched ad lives in
 * templateAd.
 */
public class NativeExpressAd implements FloatAd, InterstitialAd, SplashAd, BannerAd, FeedAd, RewardAd {

    private static final String TAG = "HT_AD_" + NativeExpressAd.class.getSimpleName();

    private boolean loaded;
    private Activity activity;
    private MMTemplateAd templateAd;
    private MMAdTemplate template;
    private MMTemplateAd.TemplateAdInteractionListener interactionListener;
    private MMAdTemplate.TemplateAdListener templateListener;
    private NativeAdListener callback;
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout container;
    /**
     * True while template.load is in flight, so requestAd starts at most one load at a time.
     */
    private boolean loading = false;
    /**
     * Set by the last requestAd and read when a load finishes to decide whether to show the ad at
     * once.
     */
    private boolean visible = false;
    private String posId;
    /**
     * Set when onAdShow raised the SessionStats counters, so onClose lowers them only once per
     * counted show.
     */
    private boolean adCounted = false;
    /**
     * Written by the AdManager callback after each show. When it is "1" and the ad is on the
     * window, the next onAdShow also calls onNativeAdError.
     */
    private String showFlag = "0";
    private MMAdConfig adConfig;
    /**
     * True adds the container on top of the decor view. False inserts it at the view anchor's
     * index, and only while the anchor is attached.
     */
    private boolean addToWindow;


    public NativeExpressAd(Activity activity,
                           String posId,
                           boolean addToWindow,
                           NativeAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.callback = listener;
        this.addToWindow = addToWindow;
        setupAd();
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * release runs on every call, but the counters change only when this instance counted a show.
     * So a click followed by a dismissal lowers showingCount only once.
     */
    @Override
    public void onClose() {
        release();
        if (adCounted) {
            adCounted = false;
            SessionStats.showingCount.getAndDecrement();
            SessionStats.lastCloseTime = System.currentTimeMillis();
            SessionStats.setShowing(false);
        }
    }

    @Override
    public void showAd() {

        if (!loaded) {
            return;
        }

        // A container that is already attached would make addView fail, so a second show is
        // ignored.
        if (container.getParent() != null) {
            return;
        }

        if (AdConfig.restrictMode) {
            return;
        }

        // No usable ad yet: request one with visible=true, so the load listener calls showAd again
        // once it arrives.
        if (templateAd == null || templateAd.isDestroyed()) {
            requestAd(true);
            return;
        }

        if(addToWindow){
            getRootView(activity).addView(container,layoutParams);
            // The ad is shown after the container is attached, because the template renders into
            // that container.
            templateAd.showAd(interactionListener);
        }else {
            if (AdRegistry.getInstance().getViewAnchor().isAttached() && !AdConfig.restrictMode) {
                getRootView(activity).addView(container,
                        AdRegistry.getInstance().getViewAnchor().getIndex(),
                        layoutParams);
                templateAd.showAd(interactionListener);
            }
        }
    }

    @Override
    public void show() {
        showAd();
    }

    /**
     * The argument is ignored, and this behaves like show().
     */
    @Override
    public void show(boolean isVisible) {
        showAd();
    }

    /**
     * Hiding destroys the ad, so the next showAd triggers a fresh load.
     */
    @Override
    public void hide() {
        onClose();
    }

    @Override
    public boolean isCounted() {
        return adCounted;
    }

    /**
     * The flag is stored even when no load starts, so a load already running uses the latest
     * value. A load starts only after setup, when none is in flight and there is no live ad.
     */
    @Override
    public void requestAd(boolean isVisible) {
        this.visible = isVisible;
        if (loaded && !loading) {
            if (templateAd == null || templateAd.isDestroyed()) {
                loading = true;
                template.load(adConfig, this.templateListener);
            }
        }
    }

    /**
     * Returns -1 before setup, after destroy, or while the container is detached.
     */
    @Override
    public int getChildIndex() {
        if (loaded && container != null) {
            ViewParent parent = container.getParent();
            if (parent == null) {
                return -1;
            }
            return ((ViewGroup) parent).indexOfChild(container);
        }
        return -1;
    }

    @Override
    public void destroy() {

        // Does nothing when setupAd returned early or destroy already ran. Unlike release, this
        // leaves the container attached.
        if (!loaded) {
            return;
        }

        if (templateAd != null && !templateAd.isDestroyed()) {
            templateAd.destroy();
            templateAd.setDestroyed(true);
        }
        activity = null;
        // Without the activity nothing can be shown again, so showAd, requestAd and a load still
        // in flight stop at the loaded check.
        loaded = false;
    }

    /**
     * Marking the ad destroyed makes the isDestroyed checks in showAd and requestAd fetch a new
     * one.
     */
    private void release() {
        if (container != null) {
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
        }
        if (templateAd != null && !templateAd.isDestroyed()) {
            templateAd.destroy();
            templateAd.setDestroyed(true);
        }
    }


    /**
     * With an empty unit id this returns before building anything. loaded stays false, isReady
     * reports false, and showAd and requestAd do nothing.
     */
    private void setupAd() {

        if (TextUtils.isEmpty(AdConfig.nativeConfig.getUnitId())) {
            return;
        }

        this.container =
                (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.com_ht_adsdk_layout_native_express, null);

        adConfig = new MMAdConfig();
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        // The template renders into this container, which showAd later attaches.
        adConfig.setTemplateContainer(this.container);

        this.template = new MMAdTemplate(activity, this.posId);
        this.template.onCreate();

        // Both callbacks clear loading, so a later requestAd can retry after a failure.
        templateListener = new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                loading = false;
                AdLog.d(TAG, "nativeExpress load failed. code=" + mmAdError.errorCode
                        + ", msg=" + mmAdError.errorMessage);
            }

            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                loading = false;
                // Only the first ad of the list is kept. A null or empty list leaves templateAd
                // unchanged, so the next showAd requests again.
                if (list != null && list.size() > 0) {
                    AdLog.d(TAG, "nativeExpress load success.");
                    templateAd = list.get(0);
                    if (visible) {
                        NativeExpressAd.this.showAd();
                    }
                } else {
                    AdLog.d(TAG,"加载广告失败，无广告填充");
                }
            }
        };

        interactionListener = new MMTemplateAd.TemplateAdInteractionListener() {
            @Override
            public void onAdShow() {
                AdLog.d(TAG, "nativeExpress show");
                // Marks this show as counted so that onClose undoes the counters.
                adCounted = true;

                // session全局统计
                SessionStats.showingCount.getAndIncrement();
                SessionStats.setShowing(true);

                callback.onNativeAdShow();

                if(addToWindow && "1".equals(showFlag)){
                    callback.onNativeAdError();
                }

                // The callback stores the flag checked on the next show
                AdManager.getInstance().showAdWithCallback(activity, AdEnums.AdType.NATIVE_XXL,
                        AdConfig.nativeConfig.getUnitId(), null, s -> showFlag = s);

            }

            @Override
            public void onAdDismissed() {
                AdLog.d(TAG, "nativeExpress dismiss");
                // onClose runs first, so the container is already detached when the listener hears
                // of the close.
                NativeExpressAd.this.onClose();
                callback.onNativeAdClose();
            }

            @Override
            public void onError(MMAdError mmAdError) {
                AdLog.d(TAG, "nativeExpress onError, code=" + mmAdError.errorCode + ",msg=" + mmAdError.errorMessage);
                NativeExpressAd.this.onClose();
            }

            // A click closes the ad at once, then reports it to the listener and to AdManager with
            // this posId.
            @Override
            public void onAdClicked() {
                AdLog.d(TAG, "nativeExpress click");
                NativeExpressAd.this.onClose();
                callback.onNativeAdClick();
                AdManager.getInstance().onAdClick(activity, AdEnums.AdType.NATIVE_XXL, posId, null);
            }

            @Override
            public void onAdRenderFailed() {
                AdLog.d(TAG, "nativeExpress onAdRenderFailed");
                NativeExpressAd.this.onClose();
            }

            @Override
            public void onAdLoaded() {
                AdLog.d(TAG, "nativeExpress render success");
            }
        };

        int margin = DensityUtils.dp2px(activity,10.0F);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // The shorter screen side is used, so the width is the same in either orientation. For
        // example, on a 1080x1920 screen where dp2px(10) gives 30, the width is 1080 - 60 = 1020.
        int width = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels) - margin * 2;
        this.layoutParams = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Direction 1 places the ad vertically. Any other value places it horizontally, with TOP
        // read as start and BOTTOM as end. The configured margin is halved, so 40 gives 20 dp. At
        // center, its sign picks the side: -40 gives a 20 dp bottom or right margin.
        String adPos = AdConfig.nativeConfig.getPos();
        Integer configuredMargin = AdConfig.nativeConfig.getMargin();

        if(AdConfig.nativeConfig.getDirection().equals(1)){
            int gravity = Gravity.NO_GRAVITY;
            if (adPos.equals(AdUnitIdConfig.Pos.TOP.name())) {
                gravity |= Gravity.TOP;
                if(configuredMargin > 0){
                    layoutParams.topMargin = DensityUtils.dp2px(activity,configuredMargin/2f);
                }
            } else if (adPos.equals(AdUnitIdConfig.Pos.BOTTOM.name())) {
                gravity |= Gravity.BOTTOM;
                if(configuredMargin > 0){
                    layoutParams.bottomMargin = DensityUtils.dp2px(activity,configuredMargin/2f);
                }
            }else {
                if(configuredMargin > 0){
                    layoutParams.topMargin = DensityUtils.dp2px(activity,configuredMargin/2f);
                }else if(configuredMargin < 0){
                    layoutParams.bottomMargin = DensityUtils.dp2px(activity,Math.abs(configuredMargin.floatValue())/2f);
                }
                gravity |= Gravity.CENTER_VERTICAL;
            }
            gravity |= Gravity.CENTER_HORIZONTAL;
            layoutParams.gravity = gravity;
        }else {
            int gravity = Gravity.NO_GRAVITY;
            if (adPos.equals(AdUnitIdConfig.Pos.TOP.name())) {
                gravity |= Gravity.START;
                if(configuredMargin > 0){
                    layoutParams.leftMargin = DensityUtils.dp2px(activity,configuredMargin/2f);
                }
            } else if (adPos.equals(AdUnitIdConfig.Pos.BOTTOM.name())) {
                gravity |= Gravity.END;
                if(configuredMargin > 0){
                    layoutParams.rightMargin = DensityUtils.dp2px(activity,configuredMargin/2f);
                }
            }else {
                if(configuredMargin > 0){
                    layoutParams.leftMargin = DensityUtils.dp2px(activity,configuredMargin/2f);
                }else if(configuredMargin < 0){
                    layoutParams.rightMargin = DensityUtils.dp2px(activity,Math.abs(configuredMargin.floatValue())/2f);
                }
                gravity |= Gravity.CENTER_HORIZONTAL;
            }
            gravity |= Gravity.CENTER_VERTICAL;
            layoutParams.gravity = gravity;
        }

        // Set last, so isReady turns true only after every field above exists.
        loaded = true;
    }

    /**
     * The decor view is the window's root, so the container overlays the whole activity.
     */
    private ViewGroup getRootView(Activity activity) {
        return (ViewGroup) activity.getWindow().getDecorView();
    }
}
