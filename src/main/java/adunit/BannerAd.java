/*
 * Banner unit contract with only show and destroy; it has no hide.
 */
package adunit;

/**
 * Banner 广告
 */
public interface BannerAd {

    void show();

    void destroy();
}
