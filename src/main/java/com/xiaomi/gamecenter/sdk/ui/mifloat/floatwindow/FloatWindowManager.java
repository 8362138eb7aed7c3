/*
 * Keeps one draggable floating button on top of the current activity's content frame, along with
 * its popup menu, a drag mask with a close area, a close confirmation panel, and an accelerometer
 * shake detector that can bring a closed float back. attachContext stores the context and builds
 * the float. attachToActivity points decorView and contentView at each new activity and moves the
 * float there. showMiFloat and showFloatView put the float on screen once login and menu data
 * allow it. Touch callbacks from the float send messages to FloatMessageHandler on the main
 * looper, which runs the timed chain of snapping to an edge, auto-hiding and sliding into the
 * edge. The static sFloatView and the instance fields for views and flags are shared by all these
 * paths, and most view work is posted to the handler so it runs on the UI thread.
 */
package com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;
import com.xiaomi.gamecenter.sdk.robust.PatchProxy;
import com.xiaomi.gamecenter.sdk.robust.PatchProxyResult;
import com.xiaomi.gamecenter.sdk.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import activityholder.ActivityHolder;

import check.BackgroundChecker;

import debug.DebugConfig;
import debug.LogUtil;

import floatutils.FloatConfig;
import floatutils.FloatPosition;
import floatutils.FloatPrefs;
import floatutils.ScreenUtils;
import floatutils.ViewUtils;

import floatview.FloatMaskView;
import floatview.FloatTouchListener;
import floatview.MiFloatLayoutParams;
import floatview.OnConfigChangedListener;

import menu.MenuInfo;
import menu.MenuManager;

import popup.PopupManager;

import report.ReportData;
import report.ReportManager;

import resource.ResUtil;

import session.LoginSession;
import session.SessionStatInfo;

import stat.FloatStat;

/**
 * Process-wide manager obtained through getInstance. Its fields are public and are also reached
 * through static accessor methods that take the manager as an argument. Every method first passes
 * its arguments to PatchProxy.proxy with changeQuickRedirect; when the result reports isSupported,
 * the method returns at once, or returns the result it was given, and skips its own body.
 */
public class FloatWindowManager {
    public static final String TAG = LogUtil.TAG_PREFIX + ".MiFloatManager";
    /**
     * Delay in milliseconds between MSG_AUTO_HIDE, which prepares the float, and MSG_HIDE_TO_EDGE,
     * which slides it into the edge.
     */
    public static final int HIDE_TO_EDGE_DELAY = 1000;
    /**
     * Compared with the absolute value of the scaled speed computed in onSensorChanged; only
     * readings above it count as a shake.
     */
    public static final int SHAKE_SPEED_THRESHOLD = 3000;
    /**
     * Serves two purposes: the minimum gap in milliseconds between accelerometer readings that are
     * processed, and the delay scheduleMoveToEdge uses before the animated snap.
     */
    public static final int SENSOR_INTERVAL = 100;
    /**
     * Idle time in milliseconds after the float settles or appears before MSG_AUTO_HIDE fires,
     * unless the menu is showing.
     */
    public static final int AUTO_HIDE_DELAY = 3000;
    /**
     * Five qualifying shakes must fit inside this many milliseconds to re-show a closed float.
     */
    public static final int SHAKE_WINDOW = 5000;
    public static final int MOVE_TO_EDGE_DELAY = 1000;
    /**
     * Message codes switched on in FloatMessageHandler.handleMessage. They share a numeric range
     * with the delay constants but are only used as Message.what values.
     */
    public static final int MSG_MOVE_TO_EDGE = 1000;
    public static final int MSG_HIDE_TO_EDGE = 1001;
    public static final int MSG_APPEAR_FROM_EDGE = 1002;
    public static final int MSG_AUTO_HIDE = 1003;
    public static final int MSG_SHOW_MASK = 1007;
    public static final int MSG_HIDE_MASK = 1008;
    public static final int MSG_MOVE_TO_LEFT_EDGE = 1009;
    public static final int MSG_MOVE_TO_RIGHT_EDGE = 1010;
    public static final int MSG_SHOW_MENU = 1011;
    public static final int MSG_MOVE_TO_EDGE_WITH_ANIM = 1012;
    /**
     * Created lazily by getInstance and returned to every later caller.
     */
    public static FloatWindowManager sInstance;
    /**
     * Static, so one float view exists across activities. initFloatView replaces it each time and
     * first detaches the old one from its parent.
     */
    public static MiFloatView sFloatView;
    /**
     * Hook handed to PatchProxy.proxy. Each anonymous class below declares its own field with the
     * same name for the same purpose.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set by attachContext. Used for preferences, resources, the sensor service and inflating
     * views, so calls made before attachContext find it null.
     */
    public Context appContext;

    /**
     * The android.R.id.content frame of the activity last given to attachToActivity. The float,
     * mask, overlay, menu, touch blocker and close panel are all added to this frame.
     */
    public FrameLayout contentView;
    public View decorView;

    /**
     * Rebuilt by each initFloatView. Added over the screen during a drag by addMask and removed by
     * hideMask.
     */
    public FloatMaskView maskView;

    /**
     * Menu view built lazily by attachMenuView and set back to null by dismissFloatMenu and
     * initFloatView, so the next open gets a fresh view from MenuManager.
     */
    public View menuView;
    /**
     * Full-screen transparent view placed under the menu; a tap on it dismisses the menu. It is
     * created once and gets a new click listener on each initFloatView.
     */
    public View overlayView;
    /**
     * Close confirmation panel, inflated once by showCloseView and reused on later drops onto the
     * close area.
     */
    public View closeView;

    /**
     * Holds the usable screen width and height and the float's own size. It is shared with the
     * MiFloatView constructor and updated in place by initScreenParams and the size-change
     * callbacks, so the float sees the new values without a new object.
     */
    public final MiFloatLayoutParams floatLayoutParams = new MiFloatLayoutParams();

    /**
     * Bound to the main looper, so posted runnables and messages run on the UI thread whatever
     * thread the caller is on.
     */
    public FloatMessageHandler handler = new FloatMessageHandler(Looper.getMainLooper());

    /**
     * Previous accelerometer X and Y, used to compute the change between accepted readings.
     */
    public float lastX;
    public float lastY;
    public float lastZ;
    /**
     * Timestamps of qualifying shakes, oldest first. Created on the first accepted reading.
     */
    public ConcurrentLinkedQueue<Long> shakeTimes;
    /**
     * Time of the last accepted accelerometer reading. It starts at 0, so the first reading always
     * passes the interval check.
     */
    public long lastSensorTime;
    public SensorManager sensorManager;
    /**
     * Accelerometer listener registered by showMiFloat when the shake opt-in is stored, and by the
     * OK button of the sensor dialog. It is unregistered by stopSensorListening and by the
     * dialog's cancel button.
     */
    public SensorEventListener sensorListener = new SensorEventListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            if (PatchProxy.proxy(new Object[]{sensorEvent}, this, changeQuickRedirect, false, 1407, new Class[]{SensorEvent.class}, Void.TYPE).isSupported) {
                return;
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Readings that arrive less than 100 ms after the last accepted one are dropped.
                // lastSensorTime only moves forward for readings that pass this check.
                long currentUpdateTime = System.currentTimeMillis();
                long timeInterval = currentUpdateTime - lastSensorTime;
                if (timeInterval < SENSOR_INTERVAL) {
                    return;
                }
                if (null == shakeTimes) {
                    shakeTimes = new ConcurrentLinkedQueue<>();
                }
                lastSensorTime = currentUpdateTime;
                float[] values = sensorEvent.values;
                float x = values[SensorManager.DATA_X];
                float y = values[SensorManager.DATA_Y];
                float deltaX = x - lastX;
                float deltaY = y - lastY;
                lastX = x;
                lastY = y;

                // The X and Y changes are summed, divided by the elapsed ms and scaled by 10000.
                // Example: changes of 20 and 15 over 100 ms give 35 / 100 * 10000 = 3500, which is
                // above 3000 and counts as a shake. Changes of +20 and −20 sum to 0 and do not
                // count, and a negative sum counts through Math.abs.
                int speed = (int) ((deltaX + deltaY) / timeInterval * 10000);
                if (Math.abs(speed) > SHAKE_SPEED_THRESHOLD) {
                    shakeTimes.add(currentUpdateTime);

                    // 每次都要验证是否满足: 次数超过5次。
                    if (shakeTimes.size() > 4) {
                        // Once a fifth timestamp is queued, the oldest is removed and compared
                        // with the current time. Example: shakes at 0, 800, 1600, 2400 and 3200
                        // ms; at 3200 the queue holds five, 0 is polled, and 3200 < 5000 triggers.
                        // The queue then keeps four entries, so each later shake is checked
                        // against the next oldest.
                        long oldestShake = shakeTimes.poll();
                        // 当前时间与第一次的时间差，小于5秒。
                        if (currentUpdateTime - oldestShake < SHAKE_WINDOW) {

                            if (null != appContext) {
                                // The re-show runs on the main looper because showFloatView and
                                // the preference calls it leads to touch views.
                                handler.post(new Runnable() {
                                    public static ChangeQuickRedirect changeQuickRedirect;

                                    @Override
                                    public void run() {
                                        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1408, new Class[]{}, Void.TYPE).isSupported) {
                                            return;
                                        }
                                        // Acts only when the float was closed by the user, and
                                        // only if the login session still has a non-empty menu.
                                        // Both the closed flag and the no-more-prompt flag are
                                        // cleared before showing, so the next drop onto the close
                                        // area asks again.
                                        if (FloatPrefs.isFloatClosed(appContext)) {
                                            MenuInfo menuInfo = FloatPrefs.parseMenuInfo(SdkManager.getInstance().getLoginSession().getMenuData());
                                            LogUtil.d(TAG, "menuinfo " + menuInfo);
                                            if (menuInfo == null || menuInfo.getMenuList().isEmpty()) {
                                                return;
                                            }
                                            MenuManager.getInstance().setMenuInfo(menuInfo);

                                            FloatPrefs.clearFloatClosed(appContext);
                                            FloatPrefs.clearNoMorePrompt(appContext);

                                            // showFloatView still checks FloatConfig.canShowFloat,
                                            // login and the attached views, so the float may stay
                                            // hidden after the flags are cleared.
                                            FloatWindowManager.this.showFloatView();
                                        }
                                    }
                                });
                            }

                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };
    /**
     * Receives drag, tap and release callbacks from MiFloatView and turns them into menu, mask and
     * handler-message actions.
     */
    public FloatTouchListener floatTouchListener = new FloatTouchListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onDragStart() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1422, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }
            // Starting a drag closes any open menu, shows the mask, and cancels pending auto-hide
            // and hide-to-edge timers. The snap scheduled here is skipped by the handler while
            // dragging continues, and onRelease schedules it again.
            if (null != menuView && menuView.isShown()) {
                FloatWindowManager.this.dismissMenu();
            }
            callAddMask(FloatWindowManager.this);
            callScheduleMoveToEdge(FloatWindowManager.this);
            sFloatView.setVisibility(View.VISIBLE);
            handler.removeMessages(MSG_AUTO_HIDE);
            handler.removeMessages(MSG_HIDE_TO_EDGE);
            sFloatView.cancelAnimation();
        }

        @Override
        public void onTouchDown() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1423, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }
            // Cancels a pending slide-in. If the float is currently tucked into the left or right
            // edge, its animation is stopped and it slides back out on the same side.
            handler.removeMessages(MSG_HIDE_TO_EDGE);

            // 当前有边缘贴边
            if (sFloatView.status == MiFloatView.STATUS.LEFT_HIDE) {
                sFloatView.cancelAnimation();
                sFloatView.showFromLeftEdge();
            } else if (sFloatView.status == MiFloatView.STATUS.RIGHT_HIDE) {
                sFloatView.cancelAnimation();
                sFloatView.showFromRightEdge();
            }

        }

        @Override
        public void onFloatClick() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1424, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }

            // Tapping hides any mask. A float whose status is neither NORMAL nor DISABLE gets
            // MSG_SHOW_MENU, which first brings it out of the edge and then attaches the menu. A
            // float in NORMAL or DISABLE toggles the menu directly.
            callHideMask(FloatWindowManager.this);
            if (sFloatView.status != MiFloatView.STATUS.NORMAL
                    && sFloatView.status != MiFloatView.STATUS.DISABLE) {    // 从边缘隐藏展开浮窗
                handler.removeMessages(MSG_APPEAR_FROM_EDGE);
                handler.sendEmptyMessage(MSG_SHOW_MENU);
            } else {  // 普通状态时，点击弹出菜单
                handler.removeMessages(MSG_AUTO_HIDE);
                handler.removeMessages(MSG_HIDE_TO_EDGE);
                if (null != menuView && menuView.isShown()) {
                    FloatWindowManager.this.dismissMenu();
                } else {
                    callAttachMenuView(FloatWindowManager.this);
                }
            }
        }

        @Override
        public void onRelease() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1425, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }
            LogUtil.d(TAG, "onRelease");
            // After a drop the float is scheduled to snap to an edge and the mask is removed. A
            // drop over the close area either closes the float at once, when the user chose not to
            // be asked again, or disables the float and opens the confirmation panel.
            callScheduleMoveToEdge(FloatWindowManager.this);
            callHideMask(FloatWindowManager.this);
            if (callIsOverCloseArea(FloatWindowManager.this)) {
                if (FloatPrefs.isNoMorePrompt(appContext)) {
                    callOnFloatClosed(FloatWindowManager.this);
                } else {
                    sFloatView.setClickable(false);
                    sFloatView.setEnabled(false);
                    // NOTHING_CAN_DO, together with the disabled and non-clickable state, stays
                    // until one of the close panel's buttons restores NORMAL.
                    sFloatView.status = MiFloatView.STATUS.NOTHING_CAN_DO;
                    callShowCloseView(FloatWindowManager.this);
                }
            }
        }

        @Override
        public void onSettled() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1427, new Class[]{}, Void.TYPE).isSupported) {
                return;
            }
            // While no menu is visible, the auto-hide timer restarts with a full 3000 ms from each
            // settle.
            if (null == menuView || !menuView.isShown()) {
                handler.removeMessages(MSG_AUTO_HIDE);
                handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, AUTO_HIDE_DELAY);
            }

        }

        /**
         * save float position
         * @param x float view x
         * @param y float view y
         */
        @Override
        public void savePosition(int x, int y) {
            // Stored through FloatPrefs. initFloatView and showFloatView read the position back
            // from there.
            if (PatchProxy.proxy(new Object[]{x, y}, this, changeQuickRedirect, false, 1426, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                return;
            }
            LogUtil.d(TAG, "savePosition " + x + "," + y);
            FloatPosition position = new FloatPosition();
            position.setX(x);
            position.setY(y);
            FloatPrefs.savePosition(appContext, position);
        }
    };
    /**
     * floatVisible is set true only at the end of showFloatView's posted runnable and false by
     * dismissFloat. translucent is the requested appearance, applied whenever no menu is shown.
     * menuShown follows whether showFloatMenu or dismissFloatMenu ran last.
     */
    public boolean floatVisible = false;
    public boolean translucent = false;
    public boolean menuShown = false;

    /**
     * Static accessors that let the anonymous classes and the handler read and write the manager's
     * fields. Each setter returns the value it stored.
     */
    public static SensorManager setSensorManager(FloatWindowManager floatWindowManager, SensorManager sensorManager) {
        floatWindowManager.sensorManager = sensorManager;
        return sensorManager;
    }

    public static SensorManager getSensorManager(FloatWindowManager manager) {
        return manager.sensorManager;
    }

    public static Context getAppContext(FloatWindowManager manager) {
        return manager.appContext;
    }

    public static FloatMessageHandler getHandler(FloatWindowManager manager) {
        return manager.handler;
    }

    public static View setCloseView(FloatWindowManager manager, View view) {
        manager.closeView = view;
        return view;
    }

    /**
     * The call* methods forward to the instance method of the same purpose after their own
     * PatchProxy check, so patch hooks can replace either the forwarder or the target.
     */
    public static void callInitScreenParams(FloatWindowManager manager, Context context) {
        if (PatchProxy.proxy(new Object[]{manager, context}, null, changeQuickRedirect, true, 1404, new Class[]{FloatWindowManager.class, Context.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.initScreenParams(context);
    }

    public static boolean setFloatVisible(FloatWindowManager manager, boolean visible) {
        manager.floatVisible = visible;
        return visible;
    }

    public static boolean isFloatVisible(FloatWindowManager manager) {
        return manager.floatVisible;
    }

    /**
     * Writes menuShown, which is true while the popup menu and overlay are attached. isMenuShown
     * reads it back.
     */
    public static boolean setMenuShown(FloatWindowManager manager, boolean shown) {
        manager.menuShown = shown;
        return shown;
    }

    public static boolean isMenuShown(FloatWindowManager manager) {
        return manager.menuShown;
    }

    /**
     * Writes translucent. setTranslucentIfNoMenu sets it, resetFloatState clears it, and
     * isTranslucent reads it back.
     */
    public static boolean setTranslucent(FloatWindowManager manager, boolean translucent) {
        manager.translucent = translucent;
        return translucent;
    }

    public static boolean isTranslucent(FloatWindowManager manager) {
        return manager.translucent;
    }

    public static View setMenuView(FloatWindowManager manager, View view) {
        manager.menuView = view;
        return view;
    }

    public static View getMenuView(FloatWindowManager manager) {
        return manager.menuView;
    }

    public static void callAttachMenuView(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1399, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.attachMenuView();
    }

    public static FloatMaskView getScreenMask(FloatWindowManager manager) {
        return manager.maskView;
    }

    public static void callAddMask(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1397, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.addMask();
    }

    public static void callHideMask(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1398, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.hideMask();
    }

    public static boolean callIsOverCloseArea(FloatWindowManager manager) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1401, new Class[]{FloatWindowManager.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        return manager.isOverCloseArea();
    }

    public static void callShowCloseView(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1403, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.showCloseView();
    }

    public static void callRelayoutMenu(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1405, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.relayoutMenu();
    }

    public static void callOnFloatClosed(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1402, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.onFloatClosed();
    }

    public static void callScheduleMoveToEdge(FloatWindowManager manager) {
        if (PatchProxy.proxy(new Object[]{manager}, null, changeQuickRedirect, true, 1400, new Class[]{FloatWindowManager.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.scheduleMoveToEdge();
    }

    public static void callShowSensorPermissionDialog(FloatWindowManager manager, Context context, SensorPermissionCallback callback) {
        if (PatchProxy.proxy(new Object[]{manager, context, callback}, null, changeQuickRedirect, true, 1406, new Class[]{FloatWindowManager.class, Context.class, SensorPermissionCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        manager.showSensorPermissionDialog(context, callback);
    }

    public static SensorEventListener getSensorListener(FloatWindowManager manager) {
        return manager.sensorListener;
    }

    public static View getCloseView(FloatWindowManager manager) {
        return manager.closeView;
    }

    public static View getOverlayView(FloatWindowManager manager) {
        return manager.overlayView;
    }

    public static FrameLayout getContentView(FloatWindowManager manager) {
        return manager.contentView;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static long setLastSensorTime(FloatWindowManager manager, long time) {
        manager.lastSensorTime = time;
        return time;
    }

    public static long getLastSensorTime(FloatWindowManager manager) {
        return manager.lastSensorTime;
    }

    public static float getLastSensorX(FloatWindowManager manager) {
        return manager.lastX;
    }

    public static float setLastSensorX(FloatWindowManager manager, float x) {
        manager.lastX = x;
        return x;
    }

    public static float getLastSensorY(FloatWindowManager manager) {
        return manager.lastY;
    }

    public static float setLastSensorY(FloatWindowManager manager, float y) {
        manager.lastY = y;
        return y;
    }

    public static ConcurrentLinkedQueue<Long> getShakeTimes(FloatWindowManager manager) {
        return manager.shakeTimes;
    }

    public static ConcurrentLinkedQueue<Long> setShakeTimes(FloatWindowManager manager, ConcurrentLinkedQueue<Long> shakeTimes) {
        manager.shakeTimes = shakeTimes;
        return shakeTimes;
    }

    /**
     * 获取全局的FloatWindowManager对象
     */
    public static FloatWindowManager getInstance() {
        // Double-checked creation: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock keeps two threads from each creating one.
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 1370, new Class[0], FloatWindowManager.class);
        if (result.isSupported) {
            return (FloatWindowManager) result.result;
        }
        if (sInstance == null) {
            synchronized (FloatWindowManager.class) {
                if (sInstance == null) {
                    sInstance = new FloatWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Must run before the other entry points, because initFloatView and most later calls read
     * appContext. The assignment comes first because initFloatView loads the saved position
     * through appContext.
     */
    public void attachContext(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1371, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        this.appContext = context;
        this.initFloatView(context);
    }

    public void stopSensorListening() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1372, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Does nothing when no listener was ever registered, since sensorManager is only set on
        // the registration paths.
        if (null != sensorManager) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public void attachToActivity(Activity activity) {
        if (PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 1374, new Class[]{Activity.class}, Void.TYPE).isSupported) {
            return;
        }
        // A view can have only one parent, so the float is detached from the previous activity's
        // frame before it can be added to the new one.
        if (null != contentView) {
            // remove from previous activity.
            ViewUtils.removeFromParent(sFloatView);
        }
        decorView = activity.getWindow().getDecorView();
        contentView = decorView.findViewById(android.R.id.content);
        // decorView and contentView are switched to the new activity even when the float is
        // disabled, so later calls target the current activity. The float is re-added only for a
        // logged-in session with a float that is showing.
        if (!FloatConfig.isEnabled()) {
            return ;
        }
        // add float to new activity auto
        if (null != sFloatView && SdkManager.isLogin() && floatVisible) {
            // The float is re-added only if it was showing (floatVisible) when the activity
            // changed. addFloatToContent keeps the float's current coordinates and timers.
            addFloatToContent();
        }
    }

    /**
     * 根据状态栏和导航栏计算浮窗可用的屏幕区域
     */
    public final void initScreenParams(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1375, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        boolean isHideNav = ScreenUtils.isHideNav(context);
        boolean isNotchScreen = ScreenUtils.isNotchScreen(context);
        boolean hasStatusBar = ScreenUtils.hasStatusBar(context);
        LogUtil.d(TAG, "initScreenParams start-----------");
        LogUtil.d(TAG, " screenWidth " + screenWidth + ",screenHeight " + screenHeight);
        LogUtil.d(TAG, "isHideNav " + isHideNav + ",isNotchScreen " + isNotchScreen + ",hasStatusBar " + hasStatusBar);
        LogUtil.d(TAG, "ScreenUtils.getStatusBarHeight(activity) " + ScreenUtils.getStatusBarHeight(context));
        LogUtil.d(TAG, "ScreenUtils.getNavigationBarHeight(activity) " + ScreenUtils.getNavigationBarHeight(context));
        if (null != contentView) {
            LogUtil.d(TAG, "contentView.getMeasuredHeight() " + contentView.getMeasuredHeight());
            LogUtil.d(TAG, "contentView.getMeasuredWidth() " + contentView.getMeasuredWidth());
        }
        // The status bar is counted only for a notch screen or one reported to have a status bar;
        // otherwise it stays 0.
        int statusBarHeight = 0;
        if (isNotchScreen || hasStatusBar) {
            statusBarHeight = ScreenUtils.getStatusBarHeight(context);
        }

        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(context);
        floatLayoutParams.screenWidth = screenWidth;
        floatLayoutParams.screenHeight = screenHeight;
        if (ScreenUtils.isLandscape(context)) {
            floatLayoutParams.screenWidth -= statusBarHeight;
            if (!isHideNav) {
                floatLayoutParams.screenWidth -= navigationBarHeight;
            }
        } else {
            floatLayoutParams.screenHeight -= statusBarHeight;
            floatLayoutParams.screenHeight -= navigationBarHeight;
        }
        LogUtil.d(TAG, "miFloatLayoutParams " + floatLayoutParams);
        // The float's own size comes from the float_window_width and float_window_height dimension
        // resources.
        int floatWidthId = ResUtil.getDimenId(context, "float_window_width");
        int floatHeightId = ResUtil.getDimenId(context, "float_window_height");
        floatLayoutParams.floatWidth = context.getResources().getDimensionPixelSize(floatWidthId);
        floatLayoutParams.floatHeight = context.getResources().getDimensionPixelSize(floatHeightId);
        LogUtil.d(TAG, "initScreenParams end-----------");
    }

    public void initFloatView(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1373, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Screen params are computed before MiFloatView is built, because the constructor receives
        // floatLayoutParams.
        initScreenParams(context);

        if (null != sFloatView) {
            ViewUtils.removeFromParent(sFloatView);
        }
        // Dropping the menu reference makes the next attachMenuView build a menu for the new
        // float.
        menuView = null;
        FloatPosition position = FloatPrefs.getPosition(appContext);
        // Starts at the saved position. FloatPrefs.getPosition is read without a null check, so it
        // is expected to always return an object.
        sFloatView = new MiFloatView(context, position.getX(), position.getY(), floatLayoutParams, floatTouchListener);
        maskView = new FloatMaskView(context);
        sFloatView.setHostActivity(ActivityHolder.getCurrentActivity());


        // The overlay is made once per manager and reused; only its click listener is replaced
        // below.
        if (null == overlayView) {
            overlayView = new View(appContext);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            overlayView.setLayoutParams(lp);
            overlayView.setBackgroundResource(android.R.color.transparent);
        }
        overlayView.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1428, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                FloatWindowManager.this.dismissMenu();
            }
        });
        sFloatView.setConfigChangedListener(new OnConfigChangedListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onConfigChanged(Configuration newConfig) {
                if (PatchProxy.proxy(new Object[]{newConfig}, this, changeQuickRedirect, false, 1429, new Class[]{Configuration.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A configuration change re-measures the screen. If the float is showing, queued
                // snaps and timers are cancelled and the float is brought out of the edge. It is
                // then re-snapped to the edge it was on, and an animated snap follows 100 ms
                // later. APPEAR_FROM_EDGE is queued before AUTO_HIDE is removed, so when it runs
                // it starts a new 3000 ms auto-hide, unless a menu is visible.
                callInitScreenParams(FloatWindowManager.this, context);
                if (isFloatVisible(FloatWindowManager.this)) {
                    handler.removeMessages(MSG_MOVE_TO_EDGE);
                    handler.removeMessages(MSG_MOVE_TO_EDGE_WITH_ANIM);
                    handler.sendEmptyMessage(MSG_APPEAR_FROM_EDGE);
                    handler.removeMessages(MSG_AUTO_HIDE);
                    handler.removeMessages(MSG_HIDE_TO_EDGE);
                    sFloatView.cancelAnimation();
                    if (sFloatView.isOnLeftEdge()) {
                        handler.sendEmptyMessage(MSG_MOVE_TO_LEFT_EDGE);
                    } else if (sFloatView.isOnRightEdge()) {
                        handler.sendEmptyMessage(MSG_MOVE_TO_RIGHT_EDGE);
                    }
                    callScheduleMoveToEdge(FloatWindowManager.this);
                }

                // An open menu is detached and laid out again against the new screen size.
                if (isMenuShown(FloatWindowManager.this)) {
                    callRelayoutMenu(FloatWindowManager.this);
                }
            }

            @Override
            public void onHeightChanged(int newHeight) {
                if (PatchProxy.proxy(new Object[]{newHeight}, this, changeQuickRedirect, false, 1430, new Class[]{int.class}, Void.TYPE).isSupported) {
                    return;
                }
                // newHeight is only logged. The height comes from ScreenUtils: the full screen
                // height in landscape, minus the status and navigation bars in portrait.
                LogUtil.d(TAG, "onHeightChanged start=============");
                LogUtil.d(TAG, "height " + newHeight);
                int screenWidth = ScreenUtils.getScreenWidth(context);
                int screenHeight = ScreenUtils.getScreenHeight(context);
                LogUtil.d(TAG, " screenWidth " + screenWidth + ",screenHeight " + screenHeight);
                int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
                if (ScreenUtils.isLandscape(context)) {
                    floatLayoutParams.screenHeight = screenHeight;
                } else {
                    floatLayoutParams.screenHeight = screenHeight - statusBarHeight - ScreenUtils.getNavigationBarHeight(context);
                }
                LogUtil.d(TAG, "miFloatLayoutParams " + floatLayoutParams);
                LogUtil.d(TAG, "onHeightChanged end=============");
            }

            @Override
            public void onWidthChanged(int width) {
                if (PatchProxy.proxy(new Object[]{width}, this, changeQuickRedirect, false, 1431, new Class[]{int.class}, Void.TYPE).isSupported) {
                    return;
                }
                LogUtil.d(TAG, "onWidthChanged start=============");
                LogUtil.d(TAG, "width " + width);
                int screenWidth = ScreenUtils.getScreenWidth(context);
                int screenHeight = ScreenUtils.getScreenHeight(context);
                LogUtil.d(TAG, " screenWidth " + screenWidth + ",screenHeight " + screenHeight);
                LogUtil.d(TAG, "contentView.getMeasuredHeight() " + contentView.getMeasuredHeight());
                LogUtil.d(TAG, "contentView.getMeasuredWidth() " + contentView.getMeasuredWidth());
                // The content frame's measured width is preferred. When it is 0, for example
                // before the first layout, the full screen width from ScreenUtils is used instead.
                int measuredWidth = (contentView != null ? contentView.getMeasuredWidth() : 0);

                floatLayoutParams.screenWidth = (measuredWidth <= 0 ? screenWidth : measuredWidth);

                LogUtil.d(TAG, "miFloatLayoutParams " + floatLayoutParams);
                LogUtil.d(TAG, "onWidthChanged end=============");
            }
        });
    }

    /**
     * show float view
     */
    public void showFloatView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1378, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Each refusal ends the call without showing anything. The FloatConfig refusal also sends
        // a report with code 101.
        if (!FloatConfig.canShowFloat(appContext)) {
            LogUtil.e(TAG, "This app do not display float.");
            ReportManager.report(new ReportData.Builder().setPage("game_main").setCategory("mifloat_logic").setCode("101").build());
            return;
        }
        if (!SdkManager.isLogin()) {
            return;
        }
        if (null == contentView || null == sFloatView) {
            return;
        }
        // The position is read on the calling thread and captured for the posted runnable.
        final FloatPosition position = FloatPrefs.getPosition(appContext);
        // BackgroundChecker runs on the ThreadUtils executor so it does not block the thread
        // showing the float.
        ThreadUtils.getExecutor().submit(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1432, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                BackgroundChecker.check(contentView.getContext());
            }
        });
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1433, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // The float may still be attached from an earlier show, so it is detached
                    // first and pending auto-hide, hide-to-edge and animated-snap messages are
                    // cleared. This starts it from a plain visible state.
                    ViewUtils.removeFromParent(sFloatView);

                    handler.removeMessages(MSG_AUTO_HIDE);
                    handler.removeMessages(MSG_HIDE_TO_EDGE);
                    handler.removeMessages(MSG_MOVE_TO_EDGE_WITH_ANIM);

                    sFloatView.cancelAnimation();
                    sFloatView.setVisibility(View.VISIBLE);
                    sFloatView.clearAnimation();
                    ReportManager.report(new ReportData.Builder().setPage("game_main").setCategory("mifloat_logic").setCode("100").build());
                    if (contentView.getContext() instanceof NativeActivity) {
                        ReportManager.report(new ReportData.Builder().setPage("game_main").setCategory("mifloat_logic").setCode("104").build());
                    }
                    // If any step throws, the catch ends the runnable before floatVisible is set,
                    // so a failed add leaves the flag false.
                    contentView.addView(sFloatView);
                    sFloatView.updatePosition(position.getX(), position.getY());
                    callScheduleMoveToEdge(FloatWindowManager.this);

                    LogUtil.d(TAG, "showFloat" + position);
                    setFloatVisible(FloatWindowManager.this, true);

                    FloatStat.reportFloatShow();
                } catch (Exception e) {
                }
            }
        });

        return;
    }

    public void addFloatToContent() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1379, new Class[0], Void.TYPE).isSupported) {
            return;
        }

        // Posted through the content view rather than the handler. canShowFloat is checked again
        // against the activity's own context, and the code 101 report is sent when it refuses.
        contentView.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1434, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    if (FloatConfig.canShowFloat(contentView.getContext())) {
                        ViewUtils.removeFromParent(sFloatView);

                        if (contentView.getContext() instanceof NativeActivity) {
                            ReportManager.report(new ReportData.Builder().setPage("game_main").setCategory("mifloat_logic").setCode("104").build());
                        }
                        ReportManager.report(new ReportData.Builder().setPage("game_main").setCategory("mifloat_logic").setCode("100").build());
                        contentView.addView(sFloatView);
                    } else {
                        ReportManager.report(new ReportData.Builder().setPage("game_main").setCategory("mifloat_logic").setCode("101").build());
                    }
                } catch (Exception e) {

                }
            }
        });

        return;
    }

    public void dismissFloat() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1380, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Returns without touching views when no context was attached. Otherwise removal and the
        // flag change happen on the main looper.
        if (null == appContext) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1435, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                ViewUtils.removeFromParent(sFloatView);

                LogUtil.d(TAG, "dismissFloat");
                setFloatVisible(FloatWindowManager.this, false);
            }
        });
    }

    public void clearFloatClosed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1381, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Clears the user's closed flag only when it is set.
        if (FloatPrefs.isFloatClosed(appContext)) {
            FloatPrefs.clearFloatClosed(appContext);
        }
    }

    public void setTranslucentIfNoMenu() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1382, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1436, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                // The flag is recorded even while a menu is open. dismissFloatMenu applies
                // translucency when the menu closes, so an open menu keeps the float opaque until
                // then.
                setTranslucent(FloatWindowManager.this, true);
                if (!isMenuShown(FloatWindowManager.this)) {
                    sFloatView.setTranslucent();
                }
            }
        });
    }

    /**
     * 检查浮窗当前是否显示状态
     *
     * @param
     * @return
     */
    public boolean isFloatVisible() {
        return floatVisible;
    }

    public void resetFloatState() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1383, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1409, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                // Clears the flag and makes the float opaque, undoing setTranslucentIfNoMenu.
                setTranslucent(FloatWindowManager.this, false);
                sFloatView.setOpaque();
            }
        });
    }

    public void dismissMenu() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1393, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Passing true makes the float snap back to an edge after the menu goes.
        dismissFloatMenu(true);
    }

    public void dismissOverlay() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1394, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Removes the float, its menu and every popup. A Throwable is logged; when appContext is
        // missing, the log instead carries a hint about the setup call required before login.
        try {
            getInstance().dismissFloat();
            getInstance().dismissMenu();
            PopupManager.getInstance().dismissAll();
        } catch (Throwable throwable) {
            if (null == appContext) {
                LogUtil.log("请确保调用登录接口前调用MiCommplatform.onMainActivityCreate");
            } else {
                LogUtil.e(TAG, "dismissOverlay error" + LogUtil.getStackTrace(throwable));
            }
        }
    }

    public void showMiFloat() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1395, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        try {
            LogUtil.d(TAG, "showMiFloat");
            // When the app's configuration refuses the float, everything is dismissed. The shake
            // listener is registered only if the user earlier accepted the sensor dialog, which
            // stored sensorOK.
            if (!FloatConfig.canShowFloat(appContext)) {
                dismissOverlay();
                LogUtil.d(TAG, "Do not showMiFloat in sdk.");
                // 是否开启了摇一摇弹出
                SharedPreferences preferences = appContext.getSharedPreferences("sensor_key", Context.MODE_PRIVATE);
                boolean shouldUseSensor = preferences.getBoolean("sensorOK", false);
                if(shouldUseSensor) {
                    // Registers on the first accelerometer found, at SENSOR_DELAY_UI. The boolean
                    // from registerListener is only logged, as is a null or empty sensor list.
                    sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);
                    if (sensorManager != null) {
                        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
                        LogUtil.log(sensors == null ? "sensors is null" :
                        sensors.size() != 0 ? "mSensorManager.registerListener " + sensorManager.registerListener(sensorListener, sensors.get(0), SensorManager.SENSOR_DELAY_UI) :
                        "sensors list is empty");
                    }
                }
                return ;
            }

            // With no menu data, or an empty menu list, nothing is shown. A null appContext or
            // session throws here and reaches the outer catch.
            LoginSession loginSession = SdkManager.getInstance().getLoginSession();
            MenuInfo menuInfo = FloatPrefs.parseMenuInfo(loginSession.getMenuData());
            LogUtil.d(TAG, "menuinfo " + menuInfo);
            if (menuInfo == null || menuInfo.getMenuList().size() == 0) {
                return;
            }
            MenuManager.getInstance().setMenuInfo(menuInfo);

            FloatStat.setSessionInfo(new SessionStatInfo(loginSession));

            // The closed flag is cleared so a float the user closed before shows again on this
            // call.
            getInstance().clearFloatClosed();
            handler.post(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1418, new Class[]{}, Void.TYPE).isSupported) {
                        return;
                    }
                    try {
                        // The float is rebuilt before showing so it picks up the current screen
                        // and the activity held by ActivityHolder.
                        getInstance().initFloatView(appContext);
                        getInstance().showFloatView();
                    } catch (Throwable throwable) {
                        LogUtil.e(TAG, "show float in uithread error" + LogUtil.getStackTrace(throwable));
                    }
                }
            });
            // Builds flagged by DebugConfig.isJarBuild also show a toast on the main looper.
            if (DebugConfig.isJarBuild()) {
                handler.post(new Runnable() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void run() {
                        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1419, new Class[]{}, Void.TYPE).isSupported) {
                            return;
                        }
                        Toast.makeText(appContext, "show mifloat in jar", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Throwable throwable) {
            if (null == appContext) {
                LogUtil.log("请确保调用登录接口前调用MiCommplatform.onMainActivityCreate");
            } else {
                LogUtil.e(TAG, "showMiFloat error" + LogUtil.getStackTrace(throwable));
            }
        }
    }

    public void saveFloatPosition() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1376, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Reads the float's live coordinates; sFloatView must already exist.
        FloatPosition position = new FloatPosition();
        position.setX(sFloatView.getFloatX());
        position.setY(sFloatView.getFloatY());
        FloatPrefs.savePosition(appContext, position);
        LogUtil.d(TAG, "savePosition " + position);
    }

    public final void scheduleMoveToEdge() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1377, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Removing both snap messages first makes repeated calls collapse into one snap 100 ms
        // after the last call. Example: calls at 0 ms and 50 ms give a single
        // MSG_MOVE_TO_EDGE_WITH_ANIM at 150 ms.
        handler.removeMessages(MSG_MOVE_TO_EDGE);
        handler.removeMessages(MSG_MOVE_TO_EDGE_WITH_ANIM);
        handler.sendEmptyMessageDelayed(MSG_MOVE_TO_EDGE_WITH_ANIM, SENSOR_INTERVAL);
    }

    public final void addMask() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1384, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Nothing happens before attachToActivity and initFloatView have supplied the frame and
        // the mask.
        if (null == contentView || null == maskView) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1410, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    // The mask is removed before it is added again so repeated drag starts do not
                    // add a view that already has a parent. It is sized to the usable screen from
                    // floatLayoutParams.
                    contentView.removeView(maskView);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(floatLayoutParams.screenWidth, floatLayoutParams.screenHeight);
                    if (maskView.getParent() != null) {
                        LogUtil.e(TAG, "hahahahah");
                    }

                    contentView.addView(maskView, layoutParams);
                    // The tip reflects whether the float already overlaps the close area.
                    maskView.setFloatTipViewStatus(callIsOverCloseArea(FloatWindowManager.this));
                    // A hide is queued 500 ms later. The handler skips that hide while a drag is
                    // still in progress, so the mask stays up during the drag and onRelease
                    // removes it.
                    handler.removeMessages(MSG_HIDE_MASK);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_MASK, 500);
                } catch (Exception e) {
                }
            }
        });
    }

    public final void hideMask() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1385, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null == contentView || null == maskView) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1411, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                ViewUtils.removeFromParent(maskView);
            }
        });
    }

    /**
     * 浮窗是否与蒙层底部的关闭区域重叠
     */
    public final boolean isOverCloseArea() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1386, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Without a float there is nothing to overlap, so false.
        if (null == sFloatView) {
            return false;
        }
        int floatX = sFloatView.getFloatX();
        int floatY = sFloatView.getFloatY();
        int floatHeight = sFloatView.getFloatHeight();
        int floatWidth = sFloatView.getFloatWidth();
        int closeAreaLeft = maskView.getCloseAreaLeft();
        int closeAreaRight = maskView.getCloseAreaRight();
        int closeAreaReachId = ResUtil.getDimenId(appContext, "view_dimen_126");
        int closeAreaReach = appContext.getResources().getDimensionPixelSize(closeAreaReachId);

        // True when the float's bottom edge passes into the mask's bottom band and it overlaps the
        // close area horizontally. Example: screenHeight 2130, mask height 400, view_dimen_126
        // resolving to 100 px gives a threshold of 1830. A float at y 1760 with height 100 reaches
        // 1860, which is past the threshold. At x 500 with width 100 against a close area of 450
        // to 650, 600 > 450 and 500 < 650, so the result is true.
        if (floatY + floatHeight > floatLayoutParams.screenHeight - maskView.getMaskHeight() + closeAreaReach
                && floatWidth + floatX > closeAreaLeft
                && floatX < closeAreaRight) {
            return true;
        }
        return false;
    }

    public final void showCloseView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1387, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1412, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    if (null == closeView) {
                        // Inflated on first use and then reused, so it is detached from any
                        // earlier parent before being added again.
                        closeView = LayoutInflater.from(appContext).inflate(ResUtil.getLayoutId(appContext, "mio_float_window_close"), null);
                    }

                    ViewUtils.removeFromParent(closeView);

                    // touch blocker
                    final View touchBlocker = new View(appContext);
                    touchBlocker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    touchBlocker.setBackgroundResource(ResUtil.getColorId(appContext, "text_color_black_40"));
                    touchBlocker.setOnTouchListener(new View.OnTouchListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // consume event
                            return true;
                        }
                    });
                    contentView.addView(touchBlocker);
                    contentView.addView(closeView);

                    final CheckBox checkBox = closeView.findViewById(ResUtil.getId(appContext, "cb_check"));
                    // The reused panel keeps its checkbox state, so it is reset to unchecked on
                    // each show.
                    checkBox.setChecked(false);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    closeView.findViewById(ResUtil.getId(appContext, "btn_cancel")).setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(View v) {
                            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1413, new Class[]{View.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // Cancel undoes onRelease's lock: the float is re-enabled, set back to
                            // NORMAL and scheduled to snap, and both the panel and its blocker are
                            // removed.
                            sFloatView.setEnabled(true);
                            sFloatView.setClickable(true);
                            sFloatView.status = MiFloatView.STATUS.NORMAL;
                            callScheduleMoveToEdge(FloatWindowManager.this);
                            ViewUtils.removeFromParent(closeView);
                            ViewUtils.removeFromParent(touchBlocker);
                        }
                    });

                    closeView.findViewById(ResUtil.getId(appContext, "btn_hide")).setOnClickListener(new View.OnClickListener() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        @Override
                        public void onClick(View v) {
                            if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1414, new Class[]{View.class}, Void.TYPE).isSupported) {
                                return;
                            }
                            // Hide goes through the sensor permission dialog on the current
                            // activity. Both of the dialog's buttons run this callback, so the
                            // float is closed whichever one the user picks; only the shake opt-in
                            // differs.
                            callShowSensorPermissionDialog(FloatWindowManager.this, ActivityHolder.getCurrentActivity(), new FloatWindowManager.SensorPermissionCallback() {
                                public static ChangeQuickRedirect changeQuickRedirect;

                                @Override
                                public void onSensorPermissionResult() {
                                    if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1415, new Class[]{}, Void.TYPE).isSupported) {
                                        return;
                                    }
                                    // 恢复
                                    sFloatView.setEnabled(true);
                                    sFloatView.setClickable(true);
                                    sFloatView.status = MiFloatView.STATUS.NORMAL;

                                    callOnFloatClosed(FloatWindowManager.this);
                                    ViewUtils.removeFromParent(closeView);
                                    ViewUtils.removeFromParent(touchBlocker);

                                    // The no-more-prompt flag is stored only if the box was
                                    // checked when a dialog button was pressed. Later drops onto
                                    // the close area then close the float without this panel.
                                    if (checkBox.isChecked()) {// 点击"不再弹出"的处理
                                        FloatPrefs.setNoMorePrompt(appContext);
                                    }
                                }
                            });
                        }
                    });

                    // The shake hint uses the animlist_shake drawable, which must be an
                    // AnimationDrawable for the cast and start to work.
                    ImageView imageView = closeView.findViewById(ResUtil.getId(appContext, "animation_shake"));
                    imageView.setImageResource(ResUtil.getDrawableId(appContext, "animlist_shake"));
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
                    animationDrawable.start();

                    // reset move to edge message
                    handler.removeMessages(MSG_MOVE_TO_EDGE);
                    handler.removeMessages(MSG_MOVE_TO_EDGE_WITH_ANIM);

                } catch (Exception e) {

                }
            }
        });
    }

    public final void onFloatClosed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1388, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The closed flag persists in prefs. It is cleared by showMiFloat via clearFloatClosed, or
        // by a shake while the opt-in is active.
        FloatPrefs.markFloatClosed(appContext);
        // dismissFloat removes the view and clears floatVisible, so attachToActivity will not
        // re-add a closed float.
        dismissFloat();
        FloatStat.reportFloatClose();
    }

    public final void relayoutMenu() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1389, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (null == menuView || null == sFloatView) {
            return;
        }

        // The same menu instance is detached and shown again so showFloatMenu recomputes its
        // position against the new screen size.
        contentView.removeView(overlayView);
        contentView.removeView(menuView);

        showFloatMenu(sFloatView, menuView);
    }

    public final void attachMenuView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1390, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // 本地加载
        if (null == menuView) {
            // An existing menu view is reused; dismissFloatMenu and initFloatView set it back to
            // null to force a rebuild.
            menuView = MenuManager.getInstance().createMenuView();
        }
        showFloatMenu(sFloatView, menuView);
    }

    /**
     * showFloatMenu
     *
     * @param floatView the float view
     * @param menu the menu view
     */
    public final void showFloatMenu(final MiFloatView floatView, final View menu) {
        if (PatchProxy.proxy(new Object[]{floatView, menu}, this, changeQuickRedirect, false, 1391, new Class[]{MiFloatView.class, View.class}, Void.TYPE).isSupported) {
            return;
        }
        // Without a float or menu view nothing is posted.
        if (null == floatView || null == menu) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1416, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    handler.removeMessages(MSG_MOVE_TO_EDGE);
                    handler.removeMessages(MSG_MOVE_TO_EDGE_WITH_ANIM);
                    handler.removeMessages(MSG_HIDE_TO_EDGE);

                    // Queued snaps and hide-to-edge messages are replaced by one plain snap, which
                    // runs after this runnable finishes on the same looper.
                    handler.sendEmptyMessage(MSG_MOVE_TO_EDGE);
                    int menuWidth = MenuManager.getInstance().getMenuWidth();
                    int menuHeight = MenuManager.getInstance().getMenuHeight();

                    // 这个位置先计算
                    floatView.setOpaque();
                    floatView.cancelAnimation();
                    // The placement uses the float's coordinates as they are now, before the
                    // queued snap moves it.
                    final int dx = floatView.getFloatX();
                    final int dy = floatView.getFloatY();
                    final int dw = floatView.getFloatWidth();
                    int screenWidth = floatLayoutParams.screenWidth;
                    int screenHeight = floatLayoutParams.screenHeight;

                    // 浮窗在左半边时菜单紧挨浮窗右侧，否则放在浮窗左侧
                    int mx = dw;
                    // The menu goes right of the float when the float's centre is in the left
                    // half, otherwise it goes at the right edge next to a right-docked float.
                    // Example: width 1080, float width 150, menu width 600. At dx 0 the centre is
                    // 75 < 540, so mx is 150. At dx 930 the centre is 1005 ≥ 540, so mx is 1080 −
                    // 150 − 600 = 330.
                    if (dx + dw / 2 >= screenWidth / 2 || floatView.isOnRightEdge()) {
                        mx = screenWidth - dw - menuWidth;
                    }
                    int my = dy;
                    // A menu that would pass the bottom is pulled up to fit. Example: height 2130,
                    // menu height 400, dy 1900 gives 2130 ≤ 2300, so my becomes 1730.
                    if (screenHeight <= dy + menuHeight) {
                        my = screenHeight - menuHeight;
                    }

                    ViewUtils.removeFromParent(menu);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menuWidth, menuHeight);
                    params.leftMargin = mx;
                    params.topMargin = my;

                    LogUtil.d(TAG, "show float menu x = " + mx + ",y = " + my);
                    ViewUtils.removeFromParent(overlayView);
                    ViewUtils.removeFromParent(menu);

                    // The overlay goes in before the menu so the menu draws on top and taps
                    // outside it land on the overlay, which dismisses the menu.
                    contentView.addView(overlayView);
                    contentView.addView(menu, params);

                    setMenuShown(FloatWindowManager.this, true);
                    sFloatView.setOpaque();
                    FloatStat.reportMenuShow();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 移除Menu
     *
     * @param animating 是否需要贴边
     */
    public void dismissFloatMenu(final boolean animating) {
        if (PatchProxy.proxy(new Object[]{new Byte(animating ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1392, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Without a context nothing is posted, so the menu and flags stay as they are.
        if (null == appContext) {
            return;
        }
        handler.post(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, 1417, new Class[]{}, Void.TYPE).isSupported) {
                    return;
                }
                try {
                    ViewUtils.removeFromParent(overlayView);
                    ViewUtils.removeFromParent(menuView);
                    // Clearing the reference makes the next attachMenuView build a new menu view.
                    menuView = null;
                    setMenuShown(FloatWindowManager.this, false);
                    if (animating) {
                        callScheduleMoveToEdge(FloatWindowManager.this);
                    }
                    // A translucent state requested while the menu was open is applied now.
                    if (isTranslucent(FloatWindowManager.this)) {
                        sFloatView.setTranslucent();
                    }
                } catch (Exception e) {

                    LogUtil.e(TAG, "dismissFloatMenu error" + LogUtil.getStackTrace(e));
                }
            }
        });
    }


    /**
     * MessageHandler
     */
    public class FloatMessageHandler extends Handler {
        public static ChangeQuickRedirect changeQuickRedirect;
        public FloatMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1437, new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            switch (message.what) {
                case MSG_MOVE_TO_EDGE:
                    if (null != sFloatView && !sFloatView.isDragging()) {
                        sFloatView.moveToEdge();

                        // Auto-hide is queued only while no menu is visible, so an open menu keeps
                        // the float out.
                        if (null == menuView || !menuView.isShown()) {
                            handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, AUTO_HIDE_DELAY);
                        }
                        LogUtil.d(TAG, "MSG_MOVE_TO_EDGE");
                    }
                    break;
                case MSG_HIDE_TO_EDGE://隐藏到边缘
                    // The float slides in only when it rests on the left or right edge and no menu
                    // is open; otherwise it stays put.
                    if (null != sFloatView && !sFloatView.isDragging() && !isMenuShown(FloatWindowManager.this)) {
                        if (sFloatView.isOnLeftEdge()) {
                            sFloatView.hideToLeftEdge();
                        } else if (sFloatView.isOnRightEdge()) {
                            sFloatView.hideToRightEdge();
                        }

                        LogUtil.d(TAG, "MSG_HIDE_TO_EDGE " + sFloatView.status);
                    }
                    break;
                case MSG_APPEAR_FROM_EDGE://出现在边缘
                    // Unlike the other cases this one has no null or drag check, so sFloatView
                    // must exist.
                    sFloatView.appearFromEdge();

                    if (null == menuView || !menuView.isShown()) {
                        handler.sendEmptyMessageDelayed(MSG_AUTO_HIDE, AUTO_HIDE_DELAY);
                    }
                    LogUtil.d(TAG, "MSG_APPEAR_FROM_EDGE " + sFloatView.status);
                    break;
                case MSG_AUTO_HIDE://自动贴边
                    sFloatView.prepareHideToEdge();
                    handler.sendEmptyMessageDelayed(MSG_HIDE_TO_EDGE, HIDE_TO_EDGE_DELAY);
                    break;
                case MSG_SHOW_MASK://显示蒙版
                    callAddMask(FloatWindowManager.this);
                    LogUtil.d(TAG, "MSG_SHOW_MASK");
                    break;
                case MSG_HIDE_MASK:
                    if (null != sFloatView && !sFloatView.isDragging()) {
                        callHideMask(FloatWindowManager.this);
                        LogUtil.d(TAG, "MSG_HIDE_MASK");
                    }
                    break;
                case MSG_MOVE_TO_LEFT_EDGE://左贴边
                    if (null != sFloatView && !sFloatView.isDragging()) {
                        sFloatView.moveToLeftEdge();
                        LogUtil.d(TAG, "MSG_MOVE_TO_LEFT_EDGE");
                    }
                    break;
                case MSG_MOVE_TO_RIGHT_EDGE://右贴边
                    if (null != sFloatView && !sFloatView.isDragging()) {
                        sFloatView.moveToRightEdge();
                        LogUtil.d(TAG, "MSG_MOVE_TO_RIGHT_EDGE");
                    }
                    break;
                case MSG_SHOW_MENU:
                    // The float is brought out of the edge before the menu is attached, so the
                    // menu is placed from its visible position.
                    sFloatView.appearFromEdge();
                    callAttachMenuView(FloatWindowManager.this);
                    break;
                case MSG_MOVE_TO_EDGE_WITH_ANIM:
                    if (null != sFloatView && !sFloatView.isDragging()) {
                        // The float's current coordinates are passed as the animation's starting
                        // point.
                        sFloatView.moveToEdgeWithAnim(sFloatView.getFloatX(), sFloatView.getFloatY());
                        LogUtil.d(TAG, "MSG_MOVE_TO_EDGE_WITH_ANIM");
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * SensorPermissionCallback
     */
    public interface SensorPermissionCallback {
        public void onSensorPermissionResult();
    }

    /**
     * SensorPermissionDialog
     */
    public final void showSensorPermissionDialog(Context context, final SensorPermissionCallback callback) {
        if (PatchProxy.proxy(new Object[]{context, callback}, this, changeQuickRedirect, false, 1396, new Class[]{Context.class, SensorPermissionCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "mio_dialog_sensor_request"), null);
        TextView cancel = dialogView.findViewById(ResUtil.getId(context, "permission_cancel"));
        TextView ok = dialogView.findViewById(ResUtil.getId(context, "permission_ok"));
        final Dialog dialog = builder.create();
        // Not cancelable, so only the two buttons close the dialog and the callback always comes
        // from one of them.
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set on the dialog's window after show(). AlertDialog installs its
        // own content when it is first shown, which would otherwise replace this layout.
        dialog.getWindow().setContentView(dialogView);
        cancel.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1420, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Declining stores sensorOK as false so showMiFloat will not register the listener
                // again, and any listener that is currently registered is removed.
                SharedPreferences preferences = appContext.getSharedPreferences("sensor_key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("sensorOK", false);
                editor.apply();
                if (getSensorManager(FloatWindowManager.this) != null) {
                    getSensorManager(FloatWindowManager.this).unregisterListener(getSensorListener(FloatWindowManager.this));
                }
                dialog.dismiss();
                if (callback != null) {
                    callback.onSensorPermissionResult();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1421, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                dialog.dismiss();
                // Accepting registers on the first accelerometer, at SENSOR_DELAY_UI, and stores
                // sensorOK as true so later showMiFloat calls register again. The registration
                // result is only logged.
                setSensorManager(FloatWindowManager.this, (SensorManager) getAppContext(FloatWindowManager.this).getSystemService(Context.SENSOR_SERVICE));
                if (getSensorManager(FloatWindowManager.this) != null) {
                    List<Sensor> sensors = getSensorManager(FloatWindowManager.this).getSensorList(Sensor.TYPE_ACCELEROMETER);
                    LogUtil.log(sensors == null ? "sensors is null" :
                            sensors.size() != 0 ? "mSensorManager.registerListener " + getSensorManager(FloatWindowManager.this).registerListener(getSensorListener(FloatWindowManager.this),
                                    sensors.get(0), SensorManager.SENSOR_DELAY_UI) : "sensors list is empty");
                }
                SharedPreferences preferences = getAppContext(FloatWindowManager.this).getSharedPreferences("sensor_key", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("sensorOK", true);
                editor.apply();
                if (callback != null) {
                    callback.onSensorPermissionResult();
                }
            }
        });
    }

}
