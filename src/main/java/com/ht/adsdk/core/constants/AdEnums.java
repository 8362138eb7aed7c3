/*
 * Ad enums: AdType, whose constant order and names other code depends on; AdEvent, with a short
 * phrase per event; and AdShowResult.
 */
package com.ht.adsdk.core.constants;

/**
 * 广告类型、事件与展示结果
 */
public class AdEnums {

    /**
     * NATIVE_XXL is the template ad's own type; the others are one per unit of AdRegistry.
     * Ads.showComplexAd takes the ordinal.
     */
    public enum AdType {
        /**
         * Ads.showComplexAd indexes these by ordinal and AdConfig.load looks up unitIds by name,
         * so reordering or renaming a constant changes both lookups.
         */
        NATIVE_XXL,
        FLOAT,
        INTERSTITIAL,
        INTERSTITIAL2,
        SPLASH,
        BANNER,
        DRAW,
        REWARD,
        FEED
    }

    public enum AdEvent {
        EVENT_AD_CLICK("click"),
        EVENT_AD_SHOW("show"),
        EVENT_AD_SHOW_END("show_end");

        private final String phrase;

        AdEvent(String phrase) {
            this.phrase = phrase;
        }

        public String getPhrase() {
            return phrase;
        }
    }

    public enum AdShowResult {
        success,
        fail
    }
}
