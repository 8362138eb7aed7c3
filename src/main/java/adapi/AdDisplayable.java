/*
 * Contract for an ad with two show paths, a banner one and a plain one, plus hide and destroy.
 */
package adapi;

/**
 * 可展示的广告
 */
public interface AdDisplayable {

    void showBanner();

    void show();

    void hide();

    void destroy();
}
