/*
 * Lazily created singleton whose only action logs that a dismiss was requested; getInstance is
 * synchronized, so concurrent first calls share one instance.
 */
package popup;

import debug.LogUtil;

/**
 * 弹窗管理
 */
public class PopupManager {
    public static final String TAG = LogUtil.TAG_PREFIX + ".PopupManager";

    private static PopupManager sInstance;

    public static synchronized PopupManager getInstance() {
        if (sInstance == null) {
            sInstance = new PopupManager();
        }
        return sInstance;
    }

    /**
     * Closes the SDK's popups. This build opens none besides the float's own views, which
     * FloatWindowManager removes itself, so there is nothing more to close here.
     */
    public void dismissAll() {
        LogUtil.d(TAG, "dismissAll");
    }
}
