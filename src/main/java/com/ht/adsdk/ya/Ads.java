/*
 * Single dispatch point that turns an AdType ordinal into a show call on the matching unit held by
 * AdRegistry.
 */
package com.ht.adsdk.ya;

import com.ht.adsdk.core.constants.AdEnums;

import registry.AdRegistry;

/**
 * 对外的广告入口
 */
public class Ads {

    /**
     * @param adType AdEnums.AdType 的序号
     */
    public static void showComplexAd(int adType) {
        AdRegistry registry = AdRegistry.getInstance();
        // adType must be 0 to 8, following the AdType order; for example 4 selects SPLASH. A value
        // outside that range throws ArrayIndexOutOfBoundsException.
        switch (AdEnums.AdType.values()[adType]) {
            case NATIVE_XXL:
                registry.getNativeAd().show();
                break;
            case FLOAT:
                registry.getFloatAd().show();
                break;
            case INTERSTITIAL:
                registry.getInterstitialAd().show();
                break;
            case INTERSTITIAL2:
                registry.getExtraAd().show();
                break;
            case SPLASH:
                registry.getSplashAd().show();
                break;
            case BANNER:
                registry.getBannerAd().show();
                break;
            case DRAW:
                registry.getDrawAd().show();
                break;
            case REWARD:
                // The reward unit's show takes a visibility flag, and this path always passes
                // false.
                registry.getRewardAd().show(false);
                break;
            case FEED:
                registry.getFeedAd().show();
                break;
        }
    }
}
