/*
 * Exercises ActionLauncher, MiActivity and the BaseMiLayout and BaseMiActivity helpers, with
 * RecLayout as the hosted layout. start() asks ActionLauncher to launch the layout class from the
 * main activity with a callback that appends key, result and code to got, then builds the
 * MiActivity from the intent Robolectric recorded, so a test holds both the activity and its
 * RecLayout. ActionLauncher.pendingActions and RecLayout.cancelable are static, so setUp clears
 * and resets them before every test.
 */
package com.xiaomi.gamecenter.sdk.ui;

import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static com.xiaomi.gamecenter.sdk.ui.ActionTransfor.ActionResult.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ht.adsdk.MainActivity;
import com.xiaomi.gamecenter.sdk.ui.ActionTransfor.ActionRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MiActivityTest {
    /**
     * Layout class name passed as the class key; MiActivity builds its layout from it.
     */
    static final String CLS = RecLayout.class.getName();
    Activity main;
    List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        ActionLauncher.pendingActions.clear();
        RecLayout.cancelable = true;
        main = Robolectric.setupActivity(MainActivity.class);
    }

    ActivityController<MiActivity> start(ActionRequest req, boolean dialog) {
        // Each callback string joins key, result name and code, as in req.key + "ACTION_SUCCESS7".
        ActionLauncher.startAction(main, CLS, req, r -> got.add(r.key + r.result + r.resultCode), dialog);
        // setup() takes the recorded intent through create and resume.
        return Robolectric.buildActivity(MiActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void startActionCallsBackOnceWithLayoutResult() {
        ActionRequest req = new ActionRequest();
        RecLayout l = (RecLayout) start(req, false).get().layout;
        l.finishWithAction(ACTION_SUCCESS, 7);
        // The second finishWithAction finds no pending callback, so got keeps only the first
        // result.
        l.finishWithAction(ACTION_FAIL, 8);
        assertEquals(List.of(req.key + "ACTION_SUCCESS7"), got);
    }

    @Test
    public void launcherKeysAndNewTask() {
        Application app = RuntimeEnvironment.getApplication();
        ActionRequest req = new ActionRequest();
        List<String> calls = new ArrayList<>();
        ActionLauncher.startAction(app, CLS, req, r -> calls.add("first"), false);
        // Starting again with the same request replaces the first callback, so only "second" runs
        // later.
        ActionLauncher.startAction(app, CLS, req, r -> calls.add("second"), false);
        // From an Application context the launcher adds FLAG_ACTIVITY_NEW_TASK.
        assertNotEquals(0, shadowOf(app).getNextStartedActivity().getFlags() & FLAG_ACTIVITY_NEW_TASK);
        // An unrelated request's key matches no pending callback, so nothing runs.
        ActionLauncher.finishAction(new ActionRequest());
        assertTrue(calls.isEmpty());
        ActionLauncher.finishAction(req);
        assertEquals(List.of("second"), calls);
        // from an activity: no NEW_TASK; the activity's own finishWithAction reaches the callback
        req = new ActionRequest();
        MiActivity a = start(req, false).get();
        assertEquals(0, a.getIntent().getFlags() & FLAG_ACTIVITY_NEW_TASK);
        a.finishWithAction(ACTION_CANCEL, 3);
        assertEquals(List.of(req.key + "ACTION_CANCEL3"), got);
    }

    @Test
    public void miActivityHostsLayout() {
        ActivityController<MiActivity> c = start(new ActionRequest(), false);
        MiActivity a = c.get();
        RecLayout l = (RecLayout) a.layout;
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // leaving full screen clears that flag alone
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        a.setFullScreen(false);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, a.getWindow().getAttributes().flags
                & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(0xFFEDEDED, ((ColorDrawable) a.rootLayout.getBackground()).getColor());
        assertSame(a.rootLayout, l.getParent());
        assertEquals(View.GONE, a.titleBar.getVisibility());
        // The layout is placed below the title bar in the RelativeLayout even while the bar is
        // GONE.
        assertEquals(a.titleBar.getId(),
                ((RelativeLayout.LayoutParams) l.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertNotNull(l.titleBar.getBackground());
        // One load and one refresh per resume: setup's resume and this one make refreshes 2.
        c.pause().resume();
        assertEquals(1, l.loads);
        assertEquals(2, l.refreshes);
        // RecLayout consumes MENU, so dispatchKeyEvent returns true and the layout records the
        // code.
        assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(KeyEvent.KEYCODE_MENU, l.key);
        Configuration cfg = new Configuration(a.getResources().getConfiguration());
        cfg.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller delivers the change to the same activity instance, which hands the new
        // configuration to the layout.
        c.configurationChange(cfg);
        assertSame(a, c.get());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, l.config.orientation);
        // Started for a result from an activity, so no NEW_TASK; the returning result brings
        // request code 5 to the layout's onActivityResult.
        BaseMiLayout.startMiActivityForResult(a, CLS, 5);
        Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(0, sent.getFlags() & FLAG_ACTIVITY_NEW_TASK);
        shadowOf(a).receiveResult(sent, Activity.RESULT_OK, null);
        assertEquals(5, l.request);
        // a layout that cannot be built closes the screen
        Intent bad = new Intent(main, MiActivity.class).putExtra("classKey", "no.Such");
        // An unknown class key leaves the activity finishing right after setup.
        assertTrue(Robolectric.buildActivity(MiActivity.class, bad).setup().get().isFinishing());
    }

    @Test
    public void dialogClosesOnlyWhenCancelable() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        MotionEvent out = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0);
        // Dialog mode with a non-cancelable layout: back reaches the layout, which returns false
        // for it, and the outside touch is ignored, yet the activity stays open.
        RecLayout.cancelable = false;
        MiActivity a = start(new ActionRequest(), true).get();
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        a.onTouchEvent(out);
        assertEquals(KeyEvent.KEYCODE_BACK, ((RecLayout) a.layout).key);
        assertFalse(a.isFinishing());
        RecLayout.cancelable = true;
        a.dispatchKeyEvent(down);
        a.dispatchKeyEvent(up);
        assertTrue(a.isFinishing());
        // A fresh cancelable dialog consumes the outside touch.
        assertTrue(start(new ActionRequest(), true).get().onTouchEvent(out));
        // a full screen ignores isCancelable
        RecLayout.cancelable = false;
        a = start(new ActionRequest(), false).get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void startHelpers() {
        // These three helpers add NEW_TASK even when called from an Activity, unlike startAction
        // and startMiActivityForResult.
        BaseMiLayout.startIntentWithKey(main, new Intent("x"), "k");
        BaseMiLayout.startDialog(main, CLS);
        BaseMiLayout.startMiActivity(main, CLS);
        Intent i = shadowOf(main).getNextStartedActivity(); // the last one first
        assertEquals(MiActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(CLS, i.getStringExtra("classKey"));
        assertFalse(i.getBooleanExtra("isDialog", false));
        assertNotEquals(0, i.getFlags() & FLAG_ACTIVITY_NEW_TASK);
        i = shadowOf(main).getNextStartedActivity();
        assertEquals(CLS, i.getStringExtra("classKey"));
        assertTrue(i.getBooleanExtra("isDialog", false));
        assertNotEquals(0, i.getFlags() & FLAG_ACTIVITY_NEW_TASK);
        i = shadowOf(main).getNextStartedActivity();
        // startIntentWithKey puts the given key, not a class name, under classKey.
        assertEquals("k", i.getStringExtra("classKey"));
        assertNotEquals(0, i.getFlags() & FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void resultHelpers() {
        Intent data = new Intent();
        // Both result helpers act on the activity passed in; setResultWithIntent keeps the very
        // same Intent object.
        BaseMiActivity.setResultCode(main, 3);
        assertEquals(3, shadowOf(main).getResultCode());
        BaseMiLayout.setResultWithIntent(main, 4, data);
        assertEquals(4, shadowOf(main).getResultCode());
        assertSame(data, shadowOf(main).getResultIntent());
        BaseMiLayout.finishWithTransition(main);
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void sizeHelpersFollowTheScreen() {
        MiActivity a = start(new ActionRequest(), false).get();
        // On this 411dp xxhdpi screen the title bar is 152 px high.
        assertEquals(152, a.titleBar.getLayoutParams().height);
        // pxToDp also depends on the screen: 90 px at density 3 gives 33 here but 30 on the 320dp
        // hdpi screen below.
        assertEquals(33, BaseMiActivity.pxToDp(90, 3f));
        assertEquals(33, BaseMiLayout.pxToDp(90, 3f));
        // The helpers on BaseMiActivity and BaseMiLayout must agree: scaleDimen(75) is 111 on both
        // here.
        assertEquals(111, BaseMiActivity.scaleDimen(75));
        assertEquals(111, BaseMiLayout.scaleDimen(75));
        assertEquals(152, BaseMiLayout.scaleByDensity(76));
        // spToPx(48) returns 19, smaller than its input.
        assertEquals(19, BaseMiActivity.spToPx(48));
        // 320dp at 1.5 is 480px, not wider than 480
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-hdpi");
        // An activity is built under the new qualifiers before the helpers are read again; its
        // controller is not kept.
        start(new ActionRequest(), false);
        // scaleDimen(90) is 60 on this screen, two thirds of its input.
        assertEquals(60, BaseMiActivity.scaleDimen(90));
        assertEquals(60, BaseMiLayout.scaleDimen(90));
        assertEquals(30, BaseMiActivity.pxToDp(90, 3f));
        assertEquals(30, BaseMiLayout.pxToDp(90, 3f));
    }
}
