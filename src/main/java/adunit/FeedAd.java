/*
 * Feed unit contract: show, hide, and destroy to release the unit.
 */
package adunit;

/**
 * 信息流广告
 */
public interface FeedAd {

    void show();

    void hide();

    void destroy();
}
