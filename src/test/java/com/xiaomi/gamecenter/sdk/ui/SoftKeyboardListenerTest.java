/*
 * Checks SoftKeyboardListener.attach: after each layout pass of the decor view it compares the
 * visible height with a recorded one and reports shown or hidden with the change when it exceeds
 * 300 within one orientation. layout() fakes a keyboard by changing the screen height and forcing
 * a pass. At the default density dp and px are equal, so the qualifier values are the heights
 * compared. changeQuickRedirect is a static hook, so tearDown clears it.
 */
package com.xiaomi.gamecenter.sdk.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ht.adsdk.MainActivity;
import com.xiaomi.gamecenter.sdk.robust.ChangeQuickRedirect;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyboardListenerTest {
    Activity a;
    List<String> calls = new ArrayList<>();
    SoftKeyboardListener.KeyboardStateListener rec = new SoftKeyboardListener.KeyboardStateListener() {
        public void onKeyboardShown(int h) { calls.add("shown " + h); }
        public void onKeyboardHidden(int h) { calls.add("hidden " + h); }
    };

    @Before
    public void setUp() {
        a = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        // Static hook shared by every instance; left set, it would redirect the next test's calls.
        SoftKeyboardListener.changeQuickRedirect = null;
    }

    // Robolectric's visible display frame is the screen size; a layout pass runs the listener.
    void layout(int visibleHeight) {
        // A leading + changes only the height and keeps the rest of the current configuration.
        RuntimeEnvironment.setQualifiers("+h" + visibleHeight + "dp");
        a.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keyboardShownAndHidden() {
        SoftKeyboardListener.attach(a, rec);
        // The first pass only records 1920 as the baseline.
        layout(1920);
        assertTrue(calls.isEmpty());
        // A drop of 1920 - 1100 = 820 reports shown 820; the rise back reports hidden 820.
        layout(1100);
        layout(1920);
        assertEquals(List.of("shown 820", "hidden 820"), calls);
    }

    @Test
    public void smallChangesAndRotationOnlyRecord() {
        SoftKeyboardListener.attach(a, rec);
        layout(1920);
        layout(1620);  // 300: ignored, 1920 stays recorded
        layout(1619);  // 301 below 1920
        layout(1919);  // 300 up
        layout(1920);  // 301 up from 1619
        assertEquals(List.of("shown 301", "hidden 301"), calls);
        calls.clear();
        RuntimeEnvironment.setQualifiers("+w2000dp-land");
        layout(1000);  // new orientation: recorded, no call
        layout(1920);  // same orientation again: a rise of 920
        assertEquals(List.of("hidden 920"), calls);
        calls.clear();
        RuntimeEnvironment.setQualifiers("+w320dp-h700dp-port");
        layout(700);  // a drop of 1220 with the new orientation
        assertTrue(calls.isEmpty());
    }

    @Test
    public void patchTakesOverByMethodNumber() {
        List<String> patched = new ArrayList<>();
        SoftKeyboardListener.changeQuickRedirect = new ChangeQuickRedirect() {
            // Only number 1255 is redirected; accessDispatch returns null and runs no real code.
            public boolean isSupported(int n) { return n == 1255; }
            public Object accessDispatch(int n, Object receiver, Object[] args) {
                patched.add(n + " " + (receiver instanceof SoftKeyboardListener));
                return null;
            }
        };
        SoftKeyboardListener.attach(a, rec);
        layout(1920);
        layout(1000);
        // With that number redirected, the layout passes reach accessDispatch instead of rec, so
        // rec records nothing.
        assertTrue(calls.isEmpty());
        assertTrue(patched.contains("1255 true"));
    }
}
