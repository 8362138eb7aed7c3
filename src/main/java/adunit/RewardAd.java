/*
 * Reward unit contract; show takes a visibility flag, and Ads.showComplexAd passes false.
 */
package adunit;

/**
 * 激励广告
 */
public interface RewardAd {

    void show(boolean isVisible);

    void destroy();
}
