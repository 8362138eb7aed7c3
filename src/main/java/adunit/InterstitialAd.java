/*
 * Interstitial unit contract: show, hide, and destroy to release the unit.
 */
package adunit;

/**
 * 插屏广告
 */
public interface InterstitialAd {

    void show();

    void hide();

    void destroy();
}
