/*
 * Drives the native express ad unit end to end under Robolectric: each test builds MainActivity,
 * posts message codes through AdMessageDispatcher, drains the main looper, then checks the decor
 * view, the SessionStats counters and the JSON bodies a local TrackingServer received on
 * /track/event. AdRegistry, the dispatcher and SessionStats are shared statics, so setUp and
 * tearDown reset the counters, cancel the registry timer and reload AdConfig. Tests that change
 * nativeConfig do it before create(). Reports arrive off the main thread, so tests read them only
 * through body(n), which waits for them and then runs what their answers posted back.
 */
package app.ad.display;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ad.dispatch.AdMessageDispatcher;
import ad.nativead.NativeAdListener;
import com.ht.adsdk.MainActivity;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdUnitIdConfig;
import com.ht.adsdk.core.config.SessionStats;
import com.xiaomi.ad.mediation.template.MMTemplateAd;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import registry.AdRegistry;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class NativeExpressAdTest {

    /**
     * Tag carried by the shown ad view; container() climbs from it to its parent, the container
     * that the assertions attach, detach and measure.
     */
    private static final String AD = MMTemplateAd.TAG_AD_VIEW;
    private final AdRegistry reg = AdRegistry.getInstance();
    private TrackingServer server;
    private Activity activity;
    private ViewGroup decor;

    @Before
    public void setUp() throws Exception {
        // AdRegistry.getInstance() is shared, so it is initialised again against each test's
        // application.
        reg.init(RuntimeEnvironment.getApplication(), null);
        server = TrackingServer.start();
        // Sends every report to this test's server, which is where body(n) reads them.
        AdConfig.serverUrl = server.getUrl();
        resetCounters();
    }

    @After
    public void tearDown() {
        // Cancels the registry timer so nothing it scheduled runs into the next test.
        reg.cancelTimer();
        server.stop();
        resetCounters();
        AdConfig.load(RuntimeEnvironment.getApplication()); // undoes the settings changed here
    }

    private static void resetCounters() {
        // Count and flag are both static and assertCounted expects them to agree, so they are
        // always reset together.
        SessionStats.showingCount.set(0);
        SessionStats.showing = false;
    }

    private void create() {
        // Only create() runs: the activity is never started or resumed, and the ad ends up on its
        // window's decor view, where the tests look.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        decor = (ViewGroup) activity.getWindow().getDecorView();
    }

    private static void send(int what) {
        // A zero delay still only queues the message; the idle() after it runs it and whatever it
        // posts.
        AdMessageDispatcher.getInstance().sendEmptyMessageDelayed(what, 0);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View container() {
        // Throws NullPointerException when no ad view is shown, so call it only after a show has
        // succeeded.
        return (View) decor.findViewWithTag(AD).getParent();
    }

    // The n-th body (1-based) posted to /track/event; requests go out one after another.
    private String body(int n) throws InterruptedException {
        // Polls at most 250 times 20 ms, about five seconds; if the n-th body still has not
        // arrived, get(n - 1) throws IndexOutOfBoundsException and fails the test.
        for (int i = 0; i < 250 && server.getBodies("/track/event").size() < n; i++) {
            Thread.sleep(20);
        }
        idle();
        return server.getBodies("/track/event").get(n - 1);
    }

    private void assertCounted(int count) {
        assertEquals(count, SessionStats.showingCount.get());
        // Holds the rule that showing is true exactly when the count is above zero: count 1 gives
        // true, count 0 gives false.
        assertEquals(count > 0, SessionStats.showing);
    }

    @Test
    public void windowUnitShowsCountsReportsAndDismissOrClickUndoOnce() throws Exception {
        create();
        // After message 38 the container must sit directly in the decor view and be counted once.
        send(38);
        View container = container();
        assertSame(decor, container.getParent());
        assertCounted(1);
        // Report 1 is this show, report 2 the second show below and report 3 the click.
        String show = body(1);
        assertTrue(show, show.contains("\"event\":\"NATIVE_XXL_show\"") && show.contains("ht_native_xxl_01"));

        View close = decor.findViewWithTag(MMTemplateAd.TAG_CLOSE);
        close.performClick();
        assertNull(container.getParent());
        assertCounted(0);

        send(38);
        View ad = decor.findViewWithTag(AD);
        close = ad.findViewWithTag(MMTemplateAd.TAG_CLOSE);
        assertCounted(1);
        // Clicking the ad also detaches the container; the close press after it must leave the
        // count at 0 rather than below, so each show is undone only once.
        ad.performClick();
        assertNull(container.getParent());
        close.performClick();
        assertCounted(0);
        String click = body(3);
        // The click report names a different unit id from the show report.
        assertTrue(click, click.contains("\"event\":\"NATIVE_XXL_click\"") && click.contains("ht_float_01"));
    }

    @Test
    public void hideDetachesAndRestrictModeBlocksShowing() {
        create();
        send(38);
        View container = container();
        // Message 39 removes the shown container and undoes the count.
        send(39);
        assertNull(container.getParent());
        assertCounted(0);
        // With restrictMode set, message 38 attaches no ad and the counters stay at zero.
        AdConfig.restrictMode = true;
        send(38);
        assertNull(decor.findViewWithTag(AD));
        assertCounted(0);
        // a unit destroyed while its load is in flight shows nothing when the load completes
        AdConfig.restrictMode = false;
        NativeExpressAd ad = new NativeExpressAd(activity, "w", true, new NativeAdListener());
        // destroy() runs before the looper is drained, so the load only completes during idle(),
        // after the unit is already destroyed.
        ad.show();
        ad.destroy();
        idle();
        assertNull(decor.findViewWithTag(AD));
    }

    @Test
    public void extraParamOneGivesErrorOnNextWindowShowOnly() throws Exception {
        create();
        // With extra param "1" the server answers one show with an error; the loop checks that
        // only the window unit's second show gets it and the feed unit adds none.
        server.setExtraParam("1");
        int[] errors = new int[1];
        NativeAdListener listener = new NativeAdListener() {
            @Override
            public void onNativeAdError() {
                errors[0]++;
            }
        };
        NativeExpressAd[] ads = {new NativeExpressAd(activity, "w", true, listener),
                new NativeExpressAd(activity, "f", false, listener)};
        // Each pass posts three reports, show, click and second show, so pass i's click is report
        // 3i + 2: report 2, then report 5.
        for (int i = 0; i < 2; i++) {
            ads[i].show();
            idle();
            decor.findViewWithTag(AD).performClick();
            body(3 * i + 2); // the click's report is sent after the show's answer was posted
            // errors equals i: 0 before any error, then the 1 from pass 0 carried into pass 1.
            assertEquals(i, errors[0]);
            ads[i].show();
            idle();
            // Still 1 after the feed unit's second show, so the error reaches the listener once in
            // all.
            assertEquals(1, errors[0]);
            ads[i].hide();
        }
    }

    @Test
    public void feedUnitInsertsAtAnchorIndexAndNotWhenAnchorDetached() {
        create();
        AdRegistry.ViewAnchor anchor = reg.getViewAnchor();
        int index = anchor.getIndex();
        // Message 32 puts the feed container at the anchor's index and pushes the anchor one place
        // on: an anchor at 2 gives the container index 2 and the anchor 3.
        send(32);
        View container = container();
        assertEquals(index, decor.indexOfChild(container));
        assertEquals(index + 1, anchor.getIndex());
        // Message 33 detaches the feed container.
        send(33);
        assertNull(container.getParent());
        // Removes the child now at the anchor's index, after which message 32 must place nothing.
        decor.removeViewAt(anchor.getIndex());
        send(32);
        assertNull(decor.findViewWithTag(AD));
    }

    @Test
    public void noNativeUnitIdBuildsNothing() {
        // Set before create() so the float ad is built from this config; the test expects it not
        // ready and no ad after message 38.
        AdConfig.nativeConfig = new AdUnitIdConfig("", "CENTER", 0, 1);
        create();
        assertFalse(reg.getFloatAd().isReady());
        send(38);
        assertNull(decor.findViewWithTag(AD));
        assertCounted(0);
    }

    @Test
    public void layoutParamsFollowPosMarginDirection() {
        int h = Gravity.CENTER_HORIZONTAL, v = Gravity.CENTER_VERTICAL;
        // direction, pos, margin -> gravity, left, top, right, bottom (px at density 3: 40 -> 20dp -> 60)
        Object[][] rows = {
                {1, "TOP", 40, Gravity.TOP | h, 0, 60, 0, 0},
                {1, "TOP", -40, Gravity.TOP | h, 0, 0, 0, 0},
                {1, "BOTTOM", 40, Gravity.BOTTOM | h, 0, 0, 0, 60},
                {1, "CENTER", 40, v | h, 0, 60, 0, 0},
                {1, "CENTER", -40, v | h, 0, 0, 0, 60},
                {0, "TOP", 40, Gravity.START | v, 60, 0, 0, 0},
                {0, "BOTTOM", 40, Gravity.END | v, 0, 0, 60, 0},
                {0, "CENTER", -40, h | v, 0, 0, 60, 0},
        };
        // Negative margins differ by position: at TOP they drop to 0, at CENTER they move to the
        // far side, so CENTER -40 gives bottomMargin 60 with direction 1 and rightMargin 60 with
        // direction 0.
        for (Object[] r : rows) {
            // AdUnitIdConfig takes direction last, while each row lists it first.
            AdConfig.nativeConfig = new AdUnitIdConfig("u", (String) r[1], (Integer) r[2], (Integer) r[0]);
            create();
            send(38);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container().getLayoutParams();
            String at = r[0] + " " + r[1] + " " + r[2];
            // Width is 960 - 60 = 900 px in every row, whatever the margin's sign; 960 is
            // Robolectric's default 320dp screen width at density 3.
            assertEquals(at, 960 - 60, lp.width);
            assertEquals(at, r[3], lp.gravity);
            assertArrayEquals(at, new int[]{(int) r[4], (int) r[5], (int) r[6], (int) r[7]},
                    new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin});
        }
    }
}
