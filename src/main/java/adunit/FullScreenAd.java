/*
 * Full-screen unit contract that follows the lifecycle through resume and pause; it has no show.
 */
package adunit;

/**
 * 全屏广告
 */
public interface FullScreenAd {

    void resume();

    void pause();

    void destroy();
}
