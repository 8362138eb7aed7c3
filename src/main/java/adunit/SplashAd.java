/*
 * Splash unit contract with show and hide, resume and pause for the lifecycle, and destroy.
 */
package adunit;

/**
 * 开屏广告
 */
public interface SplashAd {

    void show();

    void hide();

    void resume();

    void pause();

    void destroy();
}
