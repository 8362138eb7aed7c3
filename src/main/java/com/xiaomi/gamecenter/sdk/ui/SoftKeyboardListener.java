/*
 * Watches a window's visible display height to detect a soft keyboard opening or closing and
 * reports the height change to a KeyboardStateListener. The constructor registers a global layout
 * listener on the activity's decor view, so every layout pass runs updateKeyboardState, which
 * compares the new visible height with the last stored one; handleMessage also runs it for code
 * 1000. attach, onGlobalLayout, updateKeyboardState and handleMessage first offer the call to
 * PatchProxy with the static changeQuickRedirect. When the proxy reports the call as supported,
 * each of them returns early, or returns the proxy's result.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;

import debug.LogUtil;

public class SoftKeyboardListener implements Handler.Callback {
    public static final String TAG = "SoftKeyBoardListener";
    public static final int MSG_KEYBOARD_CHANGED = 1000;
    /**
     * Static and shared by all instances; it is passed to every PatchProxy.proxy call.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public View decorView;
    /**
     * The orientation at the last accepted height change, used to tell a rotation apart from a
     * keyboard.
     */
    public int previousOrientation;
    /**
     * 0 means no baseline yet, so the first layout pass only stores the height.
     */
    public int rootViewVisibleHeight;
    public KeyboardStateListener keyboardListener;

    public SoftKeyboardListener(Activity activity) {
        this.decorView = activity.getWindow().getDecorView();
        this.previousOrientation =
            this.decorView.getContext().getResources().getConfiguration().orientation;
        // The view tree observer holds this lambda, and through it the listener instance; attach
        // keeps no reference of its own.
        decorView
            .getViewTreeObserver()
            .addOnGlobalLayoutListener(
                () -> {
                    onGlobalLayout();
                });
    }

    public static void attach(Activity activity, KeyboardStateListener listener) {
        if (PatchProxy.proxy(
            new Object[] {activity, listener},
            null,
            changeQuickRedirect,
            true,
            1256,
            new Class[] {Activity.class, KeyboardStateListener.class},
            Void.TYPE)
            .isSupported) {
            return;
        }
        // The new instance stays reachable only through the layout listener registered in the
        // constructor.
        new SoftKeyboardListener(activity).setKeyboardListener(listener);
    }

    private void onGlobalLayout() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1258, new Class[0],
            Void.TYPE)
            .isSupported) {
            return;
        }
        // Layout passes can come often; updateKeyboardState returns at once when the height has
        // not changed.
        updateKeyboardState();
    }

    public final void updateKeyboardState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1255, new Class[0],
            Void.TYPE)
            .isSupported) {
            return;
        }
        // Orientation is read fresh on each pass so it can be compared with previousOrientation.
        int orientation = decorView.getContext().getResources().getConfiguration().orientation;
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        LogUtil.log(TAG, "onKeyboardLayoutChanged: start " + visibleHeight + "  :  " + rootViewVisibleHeight);
        int previousHeight = rootViewVisibleHeight;
        // The first measured pass only sets the baseline and sends no callback.
        if (previousHeight == 0) {
            rootViewVisibleHeight = visibleHeight;
            LogUtil.log(TAG, "rootViewVisibleHeight == 0, returned");
            return;
        }
        if (previousHeight == visibleHeight) {
            LogUtil.log(TAG, "视图显示高度没有变化, returned");
            return;
        }
        // 可见高度变化超过 300 视为软键盘弹出或收起
        if (previousHeight - visibleHeight > 300) {
            // A rotation can also move the height by more than 300, so it only resets the baseline
            // and orientation without a callback.
            if (orientation != previousOrientation) {
                previousOrientation = orientation;
                rootViewVisibleHeight = visibleHeight;
                LogUtil.log(TAG, "屏幕方向发生变化, returned");
                return;
            }
            if (keyboardListener != null) {
                LogUtil.log(TAG, "keyBoardShow");
                // rootViewVisibleHeight still holds the old baseline here, so the reported height
                // is positive.
                keyboardListener.onKeyboardShown(rootViewVisibleHeight - visibleHeight);
            }
            previousOrientation = orientation;
            rootViewVisibleHeight = visibleHeight;
            return;
        }
        // Example: baseline 1100 and new height 1920 gives onKeyboardHidden(820), and the baseline
        // becomes 1920.
        if (visibleHeight - previousHeight > 300) {
            if (orientation != previousOrientation) {
                previousOrientation = orientation;
                rootViewVisibleHeight = visibleHeight;
                LogUtil.log(TAG, "屏幕方向发生变化, returned");
                return;
            }
            if (keyboardListener != null) {
                LogUtil.log(TAG, "keyBoardHide");
                keyboardListener.onKeyboardHidden(visibleHeight - rootViewVisibleHeight);
            }
            previousOrientation = orientation;
            rootViewVisibleHeight = visibleHeight;
        }
    }

    public interface KeyboardStateListener {

        void onKeyboardShown(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }

    public final void setKeyboardListener(KeyboardStateListener keyboardListener) {
        // Can be replaced or set to null; with null, tracking continues but no callbacks are sent.
        this.keyboardListener = keyboardListener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[] {msg}, this, changeQuickRedirect,
            false, 1257, new Class[] {Message.class}, boolean.class);
        if (proxyResult.isSupported) {
            // When the proxy handles the call, its boxed result is returned as this method's
            // result.
            return (boolean) proxyResult.result;
        } else {
            if (msg != null && msg.what == MSG_KEYBOARD_CHANGED) {
                updateKeyboardState();
            }
            // Returns false even after handling code 1000, so a Handler using this callback still
            // runs its own handleMessage.
            return false;
        }
    }
}
