/*
 * Robolectric tests of the ad registry's lifecycle: initialisation and device reporting, the main
 * activity driving ad units and the session timer, showing the splash after a background period,
 * the availability check, and the dispatcher's message codes. The registry and dispatcher are
 * singletons that outlive each test. setUp therefore resets the shared SessionStats values and ad
 * slots, registers a callback that records resumed and paused events, and points AdConfig at a
 * fresh TrackingServer. Helpers send codes from a background thread and collect the labels of
 * template ad views in the window, so assertions check what is on screen.
 */
package ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ht.adsdk.MainActivity;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.SessionStats;
import com.ht.adsdk.core.constants.AdEnums;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeSet;

import ad.dispatch.AdMessageDispatcher;
import ad.nativead.ActivityCallback;
import registry.AdRegistry;
import res.R;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkLifecycleTest {

    /**
     * Shared singletons, so state left by one test carries into the next unless setUp resets it.
     */
    private final AdRegistry reg = AdRegistry.getInstance();
    private final AdMessageDispatcher disp = AdMessageDispatcher.getInstance();
    /**
     * Callback events in arrival order, which stays empty if the callback never fires.
     */
    private final List<String> heard = new ArrayList<>();
    private Application app;
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        // Reset before init so a count or background time left by an earlier test cannot make this
        // start look like a return from the background.
        SessionStats.startedActivityCount.set(0);
        SessionStats.backgroundTime = 0;
        SessionStats.lastStopTime = 0;
        reg.floatAd = null;
        reg.splashAd = null;
        app = RuntimeEnvironment.getApplication();
        reg.init(app, new ActivityCallback() {
            public void onResumed(Activity a) { heard.add("resumed"); }
            public void onPaused(Activity a) { heard.add("paused"); }
        });
        server = TrackingServer.start();
        AdConfig.serverUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        // Stops any session timer so its task cannot run after this test's server is stopped.
        reg.cancelTimer();
        server.stop();
    }

    @Test
    public void initRegistersTrackerAndReportsDevice() throws Exception {
        assertSame(app, ad.manager2.AdManager.getInstance().application);
        assertEquals("MainActivity", reg.lifecycleCallbacks.activityClassName);
        // With false, AdConfig.runtime stays at state 0 even though the server answers 1, and no
        // /config request is made. With true, or with the one-argument overload, the state follows
        // the server.
        server.setState(1);
        long before = System.currentTimeMillis();
        reg.initAnalytics(app, false);
        assertTrue(com.umeng.commonsdk.UMConfigure.getInitStatus());
        await(() -> server.getBodies("/track/device").size() == 1);
        assertTrue(server.getBodies("/track/device").get(0).contains("\"model\""));
        // sessionStartTime is stamped during initAnalytics, so it is at least the time read just
        // before the call.
        assertTrue(SessionStats.sessionStartTime >= before);
        assertEquals(0, server.getBodies("/config").size());
        assertEquals(0, AdConfig.runtime.getState());
        reg.initAnalytics(app, true);
        await(() -> server.getBodies("/track/device").size() == 2);
        assertEquals(1, AdConfig.runtime.getState());
        server.setState(2);
        reg.initAnalytics(app);
        await(() -> server.getBodies("/track/device").size() == 3);
        assertEquals(2, AdConfig.runtime.getState());
        // With the config marked unloaded and the name cleared, initSdk must fill mainActivityName
        // back in.
        AdConfig.loaded = false;
        AdConfig.mainActivityName = null;
        reg.initSdk(app);
        assertEquals("MainActivity", AdConfig.mainActivityName);
        boolean[] ran = {false};
        // The oaid callback runs synchronously, so ran is true right after the call, but the
        // channel changes later and has to be polled.
        AdConfig.channel = "x";
        ad.manager2.AdManager.getInstance().initOaid(() -> ran[0] = true);
        assertTrue(ran[0]);
        // Umeng hands the oaid (null under Robolectric) to the callback, which makes it the channel
        await(() -> !"x".equals(AdConfig.channel));
    }

    @Test
    public void mainActivityLifecycleDrivesUnitsTimerAndCallback() throws Exception {
        // create alone prepares the units and attaches the privacy badge, but no timer exists
        // until start.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        idle();
        Activity a = c.get();
        assertTrue(reg.getFloatAd().isReady());
        assertTrue(reg.getViewAnchor().isAttached());
        assertNotNull(a.findViewById(R.id.com_ht_adsdk_tv_privacy));
        assertNull(reg.timer);
        // start begins the ad session and schedules its timer.
        c.start();
        assertNotNull(reg.timer);
        TimerTask first = reg.timerTask;
        reg.startAdSession(a); // a second session replaces the first one's timer
        // cancel returns false because the first task was already cancelled when the second
        // session replaced it.
        assertFalse(first.cancel());
        // Forcing the restricted state and running the task by hand shows that one timer tick
        // turns restrictMode on, without waiting for a real period.
        AdConfig.runtime = new AdConfig.Runtime(AdConfig.STATE_RESTRICTED);
        reg.timerTask.run(); // what the timer runs every 5 s
        idle();
        assertTrue(AdConfig.restrictMode);
        // Resume and pause reach the registered callback in that order.
        c.resume().pause();
        assertEquals(Arrays.asList("resumed", "paused"), heard);
        // Stopping the only started activity ends the session and drops the timer.
        c.stop();
        assertNull(reg.timer);
        // Saves the default mobile network so it can be restored after the offline restart.
        NetworkInfo mobile = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setNetwork(null);
        c.restart();
        assertNull(reg.timer); // no session without network
        c.stop();
        setNetwork(mobile);
        // destroy releases the shown ads
        AdConfig.runtime = new AdConfig.Runtime(0);
        // Returns to the non-restricted state before the show codes are sent.
        AdConfig.restrictMode = false;
        c.restart();
        // Each of these eight codes shows a different unit, so eight distinct labels appear in the
        // window.
        send(6, 17, 29, 30, 31, 32, 38, 40);
        assertEquals(8, shown(a).size());
        c.destroy(); // straight from started: destroy cancels the timer itself
        assertEquals(0, shown(a).size());
        assertNull(reg.timer);
    }

    @Test
    public void otherActivityDoesNotDriveTheAds() {
        // a fresh process whose first activity is not the game's main one: no units yet
        Robolectric.buildActivity(Activity.class).setup();
        idle();
        assertNull(reg.getFloatAd());
        assertNull(reg.timer);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void foregroundShowsSplashAfterBackgroundAndLongAbsenceResetsSession() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Activity a = c.get();
        // Label of the splash template view as collected by shown().
        String splash = "广告 ht_splash_01";
        // first start: never in the background before, mobile network
        assertTrue(shown(a).contains(splash));
        // Code 37 hides the splash, so the later checks start with no splash on screen.
        send(37);
        // only the first started activity comes to the foreground
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertFalse(shown(a).contains(splash));
        c.pause().stop();
        SessionStats.backgroundTime -= 5000; // under the 10 s of mobile
        // Moving lastStopTime back 60 s is a short absence, so the sentinel start time of 1
        // survives the restart.
        SessionStats.lastStopTime -= 60_000;
        SessionStats.sessionStartTime = 1;
        c.restart();
        idle();
        assertFalse(shown(a).contains(splash));
        assertEquals(1, SessionStats.sessionStartTime);
        c.stop();
        // Wi-Fi lowers the background threshold, so the same 5 s step now leads to a splash.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SessionStats.backgroundTime -= 5000; // over the 1 s of Wi-Fi
        // An absence of 181 s counts as long, so restart starts a new session and stamps
        // sessionStartTime again.
        SessionStats.lastStopTime -= 181_000;
        long before = System.currentTimeMillis();
        c.restart();
        idle();
        assertTrue(shown(a).contains(splash));
        assertTrue(SessionStats.sessionStartTime >= before);
    }

    @Test
    public void checkAdAvailableFollowsNetworkAdbAndChannel() {
        // With the default network, ADB off and the default channel, ads are available.
        assertTrue(reg.checkAdAvailable());
        // With ADB on, the result depends on the channel: the first two values tried turn ads off,
        // and the third keeps them on.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        AdConfig.channel = "toutiao";
        assertFalse(reg.checkAdAvailable());
        AdConfig.channel = "bytedance_1";
        assertFalse(reg.checkAdAvailable());
        AdConfig.channel = "official";
        assertTrue(reg.checkAdAvailable());
        // Losing the network turns ads off whatever the channel.
        setNetwork(null);
        assertFalse(reg.checkAdAvailable());
    }

    @Test
    public void dispatcherRunsEachCodeOnTheMainThread() throws Exception {
        // setup runs create, start and resume, so the splash of a first start is on screen until
        // code 37.
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        send(37); // hides the splash of the first start
        // shows, hides, then an unknown code that changes nothing
        int[] codes = {6, 17, 29, 30, 31, 32, 38, 40, 36, 37, 33, 39, 99};
        String[] ids = {"interstitial_01", "splash_01", "draw_01", "banner_01", "reward_01",
                "feed_01", "float_01", "interstitial_02", "interstitial_01", "splash_01",
                "feed_01", "float_01", "x"};
        // A TreeSet, like the one shown() returns, so set equality ignores order.
        TreeSet<String> expected = new TreeSet<>();
        for (int i = 0; i < codes.length; i++) {
            send(codes[i]);
            // The first eight codes each show a unit and add its label. The rest hide a unit and
            // remove its label, and 99 removes a label that was never added, leaving the set
            // unchanged.
            if (i < 8) {
                expected.add("广告 ht_" + ids[i]);
            } else {
                expected.remove("广告 ht_" + ids[i]);
            }
            assertEquals("code " + codes[i], expected, shown(a));
        }
        // Shows four units again, then checks that code 19 in the restricted state turns
        // restrictMode on and leaves the shown views as they were.
        send(6, 32, 38, 17);
        AdConfig.runtime = new AdConfig.Runtime(AdConfig.STATE_RESTRICTED);
        send(19);
        assertTrue(AdConfig.restrictMode);
        assertEquals(expected, shown(a));
        AdConfig.runtime = new AdConfig.Runtime(0);
        // Code 19 with state 0 turns restrictMode back off.
        send(19);
        assertFalse(AdConfig.restrictMode);

        // Code 27 shows the ad type given as an ordinal in the message data, and FEED brings the
        // feed label back.
        Message m = Message.obtain();
        m.what = 27;
        m.getData().putInt("adType", AdEnums.AdType.FEED.ordinal());
        disp.sendMessageDelayed(m, 0);
        // Code 28 shows a toast with the scene string from the data, wrapped in brackets.
        Message toast = Message.obtain();
        toast.what = 28;
        toast.getData().putString("scene", "boss");
        disp.sendMessageDelayed(toast, 0);
        // Runs both zero-delay messages on the main looper before the checks.
        idle();
        assertTrue(shown(a).contains("广告 ht_feed_01"));
        assertEquals("触发场景: [boss]", ShadowToast.getTextOfLatestToast());
    }

    /** Sends the codes from a background thread, then runs the main looper. */
    private void send(int... codes) throws InterruptedException {
        // Posting from another thread checks that the dispatcher hands its work to the main
        // looper. Joining before idle makes sure every message is queued before the looper is
        // drained.
        Thread t = new Thread(() -> {
            for (int code : codes) {
                disp.sendEmptyMessageDelayed(code, 0);
            }
        });
        t.start();
        t.join();
        idle();
    }

    private void setNetwork(NetworkInfo info) {
        // Replaces the active network through Robolectric's shadow, and null means offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(info);
    }

    /** The labels of the template ad views attached to the activity's window. */
    private static TreeSet<String> shown(Activity a) {
        TreeSet<String> set = new TreeSet<>();
        collect(a.getWindow().getDecorView(), set);
        return set;
    }

    /**
     * Walks the view tree. A view tagged MMTemplateAd.TAG_AD_VIEW is taken to be a ViewGroup whose
     * first child is the label TextView, and it is not searched further.
     */
    private static void collect(View v, TreeSet<String> set) {
        if (MMTemplateAd.TAG_AD_VIEW.equals(v.getTag())) {
            set.add(((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), set);
            }
        }
    }

    static void idle() {
        // Runs everything queued on the paused main looper, including zero-delay messages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bounded poll for the stand-in server's answers (up to 5 s). */
    static void await(java.util.function.BooleanSupplier ok) throws InterruptedException {
        // Polls up to 250 rounds of 20 ms, about 5 s, idling the looper each round so main-thread
        // callbacks from responses can run.
        for (int i = 0; i < 250 && !ok.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // One more pause and idle lets work already in flight finish, and the final assert fails
        // the test if the condition never held.
        Thread.sleep(20);
        idle();
        assertTrue(ok.getAsBoolean());
    }
}
