/*
 * Game unit contract whose only operation is destroy.
 */
package adunit;

/**
 * 游戏广告
 */
public interface GameAd {

    void destroy();
}
