/*
 * Video unit contract whose only operation is destroy.
 */
package adunit;

/**
 * 视频广告
 */
public interface VideoAd {

    void destroy();
}
