/*
 * Contract for the float ad: readiness and counting queries, requestAd with a visibility flag,
 * display control, close and destroy.
 */
package adapi;

/**
 * 悬浮广告
 */
public interface FloatAd {

    boolean isReady();

    void pause();

    void resume();

    void onClose();

    void showAd();

    boolean isCounted();

    void requestAd(boolean isVisible);

    int getChildIndex();

    void destroy();

    void show();

    void hide();
}
