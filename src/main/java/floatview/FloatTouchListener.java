/*
 * Callbacks that the float's touch handling reports to: a touch down, the start of a drag, a click
 * or a release, coming to rest at an edge, and the position to persist.
 */
package floatview;

/**
 * 浮窗触摸回调
 */
public interface FloatTouchListener {
    /**
     * A move past the touch slop started a drag (once per drag).
     */
    void onDragStart();

    void onTouchDown();

    /**
     * Up without a drag.
     */
    void onFloatClick();

    /**
     * Up after a drag.
     */
    void onRelease();

    /**
     * The float came to rest at an edge (after savePosition).
     */
    void onSettled();

    void savePosition(int x, int y);
}
