/*
 * Runs the floating button and its menu through FloatWindowManager under Robolectric: setUp
 * registers a fake accelerometer, builds MainActivity and initialises SdkManager, and signing in
 * with a menu JSON makes the manager show the float in the resumed activity's content. Tests push
 * touch events straight into the float view and move the main looper clock with idle(ms), because
 * snapping, fading and tucking run as delayed tasks. Outcomes are read from layout margins, the
 * manager's view fields, the float preferences, the sensor listener registration and the logged
 * report lines. Manager and float view live in statics, which reset() clears around every test.
 */
package com.xiaomi.gamecenter.sdk.ui.mifloat.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ht.adsdk.MainActivity;
import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.ui.MiActivity;
import com.xiaomi.gamecenter.sdk.ui.RecLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import constants.IntentKeys;
import floatutils.FloatConfig;
import floatutils.FloatPosition;
import floatutils.FloatPrefs;
import floatutils.ScreenUtils;
import floatview.MiFloatLayoutParams;
import model.AppConfig;
import res.R;
import session.LoginSession;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {
    /**
     * Two menu entries: signIn(MENU) shows the float, while an empty menuList shows none.
     */
    private static final String MENU = "{\"menuList\":[{\"title\":\"礼包\"},{\"title\":\"客服\"}]}";

    private Application app;
    private FrameLayout content;
    private FloatWindowManager fwm;
    private SensorManager sm;
    private Sensor accel;

    /** Signs out (showMiFloat fails quietly without a session) and drops the manager. */
    @After
    public void reset() {
        FloatWindowManager.sInstance = null;
        FloatWindowManager.sFloatView = null;
        // The statics are cleared on both sides of the sign-out, so the next test gets a new
        // manager and float view either way.
        SdkManager.getInstance().setLoginSession(null);
        FloatWindowManager.sInstance = null;
        FloatWindowManager.sFloatView = null;
    }

    @Before
    public void setUp() {
        // reset() runs here too, so even the first test starts with no manager.
        reset();
        FloatConfig.enabled = true;
        app = RuntimeEnvironment.getApplication();
        sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Added before the manager is set up, so sensorListener has an accelerometer to register
        // with.
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accel);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SdkManager.getInstance().init(main, new AppConfig("1", "key"));
        fwm = FloatWindowManager.getInstance();
        content = main.findViewById(android.R.id.content);
        // Runs whatever init posted before the test begins.
        idle(0);
    }

    private static void idle(long ms) {
        // Moves the paused looper's clock forward by ms and runs every task due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Debounce, snap animation and settle. */
    private static void settle() {
        // 400 ms leaves the fade 3000 ms later and the tuck after it still pending.
        idle(400);
    }

    private static void signIn(String menu) {
        // Setting a session with this menu is what triggers the show; idle(0) runs it.
        SdkManager.getInstance().setLoginSession(new LoginSession("u1", menu));
        idle(0);
    }

    private static void touch(int action, int x, int y) {
        // Down and event times are 0; the float moves by the change between coordinates, so a move
        // to (150, 20) after a down at (0, 0) shifts it 150 right and 20 down.
        FloatWindowManager.sFloatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap() {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle(0);
    }

    /** Drags a left-docked float down onto the close area and lets go. */
    private static void dragToClose() {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 130, 1000);
        // The idle between move and release runs the posted work that puts the mask view up before
        // the finger lifts.
        idle(0);
        touch(MotionEvent.ACTION_UP, 130, 1000);
        idle(0);
    }

    private static FrameLayout.LayoutParams lp(View v) {
        return (FrameLayout.LayoutParams) v.getLayoutParams();
    }

    private static MiFloatView fv() {
        return FloatWindowManager.sFloatView;
    }

    private static int reports(String code) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiGameSDK.Report")) {
            // The closing brace pins the whole code, so counting "10" never also counts lines
            // ending in code=100}.
            if (item.msg.contains("code=" + code + "}")) {
                n++;
            }
        }
        return n;
    }

    private SharedPreferences sensorPrefs() {
        // Preferences file holding sensorOK, whether shake detection was allowed.
        return app.getSharedPreferences("sensor_key", Context.MODE_PRIVATE);
    }

    private void dialogClick(int id) {
        // Acts on the most recent dialog, the permission prompt opened by btn_hide.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(0);
    }

    @Test
    public void signInShowsFloatAtSavedPositionThenSnapsToNearerSide() {
        // The saved 200, 50 is used as-is first; after settle the float snaps to the right edge
        // because 200 lies on the right side, keeping its top margin.
        FloatPrefs.savePosition(app, new FloatPosition(200, 50));
        signIn(MENU);
        assertSame(content, fv().getParent());
        assertEquals(200, lp(fv()).leftMargin);
        assertEquals(50, lp(fv()).topMargin);
        // One code 100 line per show; a second activity makes it 2 in
        // floatStartsAtDefaultPosition.
        assertEquals(1, reports("100"));
        settle();
        assertEquals(fwm.floatLayoutParams.screenWidth - fv().getFloatWidth(), lp(fv()).leftMargin);
        assertEquals(50, lp(fv()).topMargin);
    }

    @Test
    public void noFloatWithoutSignInOrMenuEntries() {
        // Without a session the float view exists but is never attached.
        fwm.showMiFloat();
        idle(0);
        assertNull(fv().getParent());
        signIn("{\"menuList\":[]}");
        assertNull(fv().getParent());
        assertEquals(0, reports("100"));
        // signed in, but no activity attached yet: nothing to show into
        FloatWindowManager.sInstance = null;
        FloatWindowManager.getInstance().attachContext(app);
        FloatWindowManager.getInstance().showFloatView();
        idle(0);
        assertNull(fv().getParent());
    }

    @Test
    public void floatStartsAtDefaultPositionAndFollowsResumedActivity() {
        signIn(MENU);
        assertEquals(0, lp(fv()).leftMargin);
        // With nothing saved the float starts at the left edge, a third of the screen height down,
        // using integer division.
        assertEquals(ScreenUtils.getScreenHeight(app) / 3, lp(fv()).topMargin);
        // Building and resuming another activity moves the float into its content and logs a
        // second show.
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        assertSame(second.findViewById(android.R.id.content), fv().getParent());
        assertEquals(2, reports("100"));
    }

    @Test
    public void tapOpensMenuBesideFloatOverOverlayAndTapsCloseIt() {
        signIn(MENU);
        settle();
        tap();
        View menu = fwm.menuView;
        assertSame(content, menu.getParent());
        // The menu sits directly above the overlay in child order, to the right of a left-docked
        // float and level with its top.
        assertEquals(content.indexOfChild(fwm.overlayView) + 1, content.indexOfChild(menu));
        assertEquals(fv().getFloatWidth(), lp(menu).leftMargin);
        assertEquals(lp(fv()).topMargin, lp(menu).topMargin);
        assertEquals(1, reports("menu_show"));
        // Clicking the overlay removes menu and overlay; tapping the float while the menu is open
        // closes it too and sets menuView to null.
        fwm.overlayView.performClick();
        idle(0);
        assertNull(menu.getParent());
        assertNull(fwm.overlayView.getParent());
        tap();
        assertSame(content, fwm.menuView.getParent());
        tap();
        assertNull(fwm.menuView);
        assertNull(fwm.overlayView.getParent());
    }

    @Test
    public void menuOfRightFloatOpensToItsLeftAndStaysAboveBottom() {
        FloatPrefs.savePosition(app, new FloatPosition(272, 1000));
        signIn(MENU);
        settle();
        tap();
        MiFloatLayoutParams p = fwm.floatLayoutParams;
        FrameLayout.LayoutParams m = lp(fwm.menuView);
        // For a right-docked float the menu's right edge meets the float's left edge, and the
        // saved y of 1000 is pulled up so the menu's bottom meets screenHeight.
        assertEquals(p.screenWidth - fv().getFloatWidth() - m.width, m.leftMargin);
        assertEquals(p.screenHeight - m.height, m.topMargin);
        // No fading or tucking while the menu is open.
        idle(4000);
        // Those 4000 ms would otherwise have covered both the fade and the tuck.
        assertEquals(MiFloatView.STATUS.NORMAL, fv().status);
        assertEquals(1f, fv().getAlpha(), 0f);
    }

    @Test
    public void settledFloatFadesThenTucksAndTapBringsItBackWithMenu() {
        signIn(MENU);
        settle();
        assertEquals(1f, fv().getAlpha(), 0f);
        // 3000 ms after settling the float dims to half opacity but stays docked.
        idle(3000);
        assertEquals(0.5f, fv().getAlpha(), 0f);
        assertEquals(0, lp(fv()).leftMargin);
        // 1000 ms more tucks it half off the left edge: an 80 px float would get leftMargin -40.
        idle(1000);
        assertEquals(-fv().getFloatWidth() / 2, lp(fv()).leftMargin);
        assertEquals(MiFloatView.STATUS.LEFT_HIDE, fv().status);
        // The down alone restores margin, status and opacity; the up then counts as a tap and
        // opens the menu.
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(0, lp(fv()).leftMargin);
        assertEquals(MiFloatView.STATUS.NORMAL, fv().status);
        assertEquals(1f, fv().getAlpha(), 0f);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idle(0);
        assertSame(content, fwm.menuView.getParent());
    }

    @Test
    public void dragSnapsAndSavesPositionWhichNextShowUses() {
        signIn(MENU);
        settle();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 150, 20);
        // The release snaps the float right and stores that x with the y the drag reached; away
        // from the close area no close prompt appears.
        touch(MotionEvent.ACTION_UP, 150, 20);
        settle();
        int right = fwm.floatLayoutParams.screenWidth - fv().getFloatWidth();
        int y = ScreenUtils.getScreenHeight(app) / 3 + 20;
        assertEquals(right, lp(fv()).leftMargin);
        assertNull(fwm.closeView);
        assertEquals(right, FloatPrefs.getPosition(app).getX());
        assertEquals(y, FloatPrefs.getPosition(app).getY());
        // The right-side tuck leaves half the float on screen: screenWidth - floatWidth / 2.
        idle(4000);
        assertEquals(MiFloatView.STATUS.RIGHT_HIDE, fv().status);
        assertEquals(fwm.floatLayoutParams.screenWidth - fv().getFloatWidth() / 2, lp(fv()).leftMargin);
        MiFloatView old = fv();
        // Signing in again builds a new float view and places it from the saved position, not the
        // tucked one.
        signIn(MENU);
        assertNotSame(old, fv());
        assertSame(content, fv().getParent());
        assertEquals(right, lp(fv()).leftMargin);
        assertEquals(y, lp(fv()).topMargin);
    }

    @Test
    public void releaseOverCloseAreaPromptsCancelRestoresHideAllowCloses() {
        signIn(MENU);
        settle();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // The move over the close area puts the mask up; the release swaps it for the close prompt
        // and freezes the float in NOTHING_CAN_DO.
        touch(MotionEvent.ACTION_MOVE, 130, 1000);
        idle(0);
        assertSame(content, fwm.maskView.getParent());
        touch(MotionEvent.ACTION_UP, 130, 1000);
        idle(0);
        View close = fwm.closeView;
        assertSame(content, close.getParent());
        assertNull(fwm.maskView.getParent());
        assertEquals(MiFloatView.STATUS.NOTHING_CAN_DO, fv().status);
        // The touch blocker right under the prompt swallows touches.
        View blocker = content.getChildAt(content.indexOfChild(close) - 1);
        assertTrue(blocker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        assertTrue(close.findViewById(R.id.cb_check).isShown());

        // Cancel removes prompt and blocker and brings the float back to NORMAL at the left edge.
        close.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertNull(close.getParent());
        assertNull(blocker.getParent());
        assertEquals(MiFloatView.STATUS.NORMAL, fv().status);
        assertEquals(0, lp(fv()).leftMargin);

        dragToClose();
        close.findViewById(R.id.btn_hide).performClick();
        // Allowing the permission registers sensorListener and stores sensorOK; the box stayed
        // unticked, so noMorePrompt stays false while the float is marked closed and reported
        // once.
        dialogClick(R.id.permission_ok);
        assertTrue(shadowOf(sm).hasListener(fwm.sensorListener));
        assertTrue(sensorPrefs().getBoolean("sensorOK", false));
        assertTrue(FloatPrefs.isFloatClosed(app));
        assertFalse(FloatPrefs.isNoMorePrompt(app));
        assertNull(fv().getParent());
        assertNull(close.getParent());
        assertFalse(fwm.isFloatVisible());
        assertEquals(1, reports("float_close"));
    }

    @Test
    public void refuseUnregistersAndDontAskAgainClosesAtOnceNextTime() {
        // A session that had allowed the shake: the listener is registered while closed.
        sensorPrefs().edit().putBoolean("sensorOK", true).commit();
        FloatPrefs.markFloatClosed(app);
        signIn(MENU);
        // The first sign-in happened while closed, so the float stayed hidden with the listener
        // up; after clearing the flag the next sign-in shows it.
        FloatPrefs.clearFloatClosed(app);
        signIn(MENU);
        settle();
        assertTrue(shadowOf(sm).hasListener(fwm.sensorListener));

        dragToClose();
        View close = fwm.closeView;
        // Ticking the box, hiding and refusing the permission unregisters the listener, stores
        // sensorOK false and sets noMorePrompt.
        close.findViewById(R.id.cb_check).performClick();
        close.findViewById(R.id.btn_hide).performClick();
        dialogClick(R.id.permission_cancel);
        assertFalse(shadowOf(sm).hasListener(fwm.sensorListener));
        assertFalse(sensorPrefs().getBoolean("sensorOK", true));
        assertTrue(FloatPrefs.isFloatClosed(app));
        assertTrue(FloatPrefs.isNoMorePrompt(app));
        assertNull(fv().getParent());
        assertEquals(1, reports("float_close"));
        // With sensorOK false, a sign-in while closed neither shows the float nor registers the
        // listener.
        signIn(MENU);
        assertFalse(shadowOf(sm).hasListener(fwm.sensorListener));
        assertNull(fv().getParent());

        FloatPrefs.clearFloatClosed(app);
        signIn(MENU);
        settle();
        assertSame(content, fv().getParent());
        // With noMorePrompt set, releasing over the close area closes at once without a prompt and
        // logs a second float_close.
        dragToClose();
        assertNull(close.getParent());
        assertNull(fv().getParent());
        assertTrue(FloatPrefs.isFloatClosed(app));
        assertEquals(2, reports("float_close"));
    }

    private void shake(float amplitude) throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            // Alternates 0 and amplitude on x and y, so each step after the first changes x + y by
            // twice the amplitude.
            float v = i % 2 * amplitude;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accel).setValues(new float[]{v, v, 0f}).setTimestamp(i).build());
            // The sleep is what puts 110 ms between samples; the event timestamps differ only by
            // 1.
            Thread.sleep(110);
        }
        idle(0);
    }

    @Test
    public void shakeBringsClosedFloatBackAndClearsFlags() throws Exception {
        FloatPrefs.markFloatClosed(app);
        FloatPrefs.setNoMorePrompt(app);
        sensorPrefs().edit().putBoolean("sensorOK", true).commit();
        signIn(MENU);
        assertNull(fv().getParent());
        assertTrue(shadowOf(sm).hasListener(fwm.sensorListener));
        // Samples 110 ms apart; the first only sets the baseline. Speed = |dx + dy| / ms * 10000.
        shake(10f);
        // Amplitude 10 gives at most 20 / 110 × 10000 ≈ 1818 per step, too slow: the float stays
        // closed.
        assertTrue(FloatPrefs.isFloatClosed(app));
        // Amplitude 200 gives up to 400 / 110 × 10000 ≈ 36364, fast enough to reopen the float and
        // clear both flags.
        shake(200f);
        assertFalse(FloatPrefs.isFloatClosed(app));
        assertFalse(FloatPrefs.isNoMorePrompt(app));
        assertSame(content, fv().getParent());
    }

    /** Delivers the change as the host does to an activity that handles it (MiActivity declares it). */
    private static void rotate(ActivityController<?> c, String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(0);
    }

    @Test
    public void rotationResnapsFloatAndLaysOutOpenMenuAgain() {
        FloatPrefs.savePosition(app, new FloatPosition(272, 50));
        signIn(MENU);
        // A resumed MiActivity hosting RecLayout takes the float into its own content.
        ActivityController<MiActivity> c = Robolectric.buildActivity(MiActivity.class,
                new Intent(app, MiActivity.class).putExtra(IntentKeys.CLASS_KEY, RecLayout.class.getName())).setup();
        content = c.get().findViewById(android.R.id.content);
        settle();
        // p is read once; the rotations update this same object, so its later fields show the new
        // screen.
        MiFloatLayoutParams p = fwm.floatLayoutParams;
        tap();
        // The open menu stays open across rotations and is laid out again beside the re-snapped
        // float.
        rotate(c, "+land");
        assertTrue(p.screenWidth > p.screenHeight);
        assertEquals(p.screenWidth - fv().getFloatWidth(), lp(fv()).leftMargin);
        rotate(c, "+port");
        assertTrue(p.screenWidth < p.screenHeight);
        int height = p.screenHeight;
        // Same orientation with a taller screen: the float still re-snaps and the menu follows it.
        rotate(c, "w320dp-h520dp"); // a size change only
        assertTrue(p.screenHeight > height);
        assertEquals(p.screenWidth - fv().getFloatWidth(), lp(fv()).leftMargin);
        View menu = fwm.menuView;
        assertSame(content, fv().getParent());
        assertSame(content, menu.getParent());
        assertEquals(p.screenWidth - fv().getFloatWidth() - lp(menu).width, lp(menu).leftMargin);
    }

    @Test
    public void floatLayoutKeepsUsableHeightAboveNavigationBar() {
        // The bounds as computed at init: screen height less the status and navigation bars.
        int usable = fwm.floatLayoutParams.screenHeight;
        signIn(MENU);
        settle();
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // A drag 1000 down overshoots the bottom; the settled top is clamped to usable -
        // floatHeight.
        touch(MotionEvent.ACTION_MOVE, 0, 1000);
        touch(MotionEvent.ACTION_UP, 0, 1000);
        settle();
        assertEquals(usable - fv().getFloatHeight(), lp(fv()).topMargin);
    }
}
