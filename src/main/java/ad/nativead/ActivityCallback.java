/*
 * Callback pair for the main activity's resume and pause, each given that activity.
 */
package ad.nativead;

import android.app.Activity;

/**
 * 主 Activity 恢复与暂停的回调，由 init 的调用方传入（可为 null）
 */
public interface ActivityCallback {
    void onResumed(Activity activity);

    void onPaused(Activity activity);
}
