/*
 * Callbacks for configuration changes and for the float area's width or height changing to a new
 * value.
 */
package floatview;

import android.content.res.Configuration;

/**
 * 浮窗配置与尺寸变化回调
 */
public interface OnConfigChangedListener {
    void onConfigChanged(Configuration newConfig);

    void onHeightChanged(int newHeight);

    void onWidthChanged(int width);
}
