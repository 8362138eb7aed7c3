/*
 * Robolectric tests of the event bodies the tracker posts to the TrackingServer's /track/event
 * path: shows and clicks from the dispatcher, revenue and duration fields, offline and failed
 * requests, and the login event. setUp initialises the registry with no callback and points
 * AdConfig at a fresh server. It also sets backgroundTime to Long.MAX_VALUE so no splash is shown
 * on start. Bodies are read back in the order the server recorded them and parsed as JSON, and
 * await polls because posts are asynchronous.
 */
package ad;

import static ad.AdSdkLifecycleTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.ht.adsdk.MainActivity;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.SessionStats;
import com.ht.adsdk.core.constants.AdEnums.AdShowResult;
import com.ht.adsdk.core.constants.AdEnums.AdType;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import ad.dispatch.AdMessageDispatcher;
import ad.manager2.AdManager;
import registry.AdRegistry;
import revenue.AdRevenueData;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class AdTrackingTest {

    private final AdManager tracker = AdManager.getInstance();
    private final List<String> results = new ArrayList<>();
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        AdRegistry.getInstance().init(RuntimeEnvironment.getApplication(), null);
        server = TrackingServer.start();
        AdConfig.serverUrl = server.getUrl();
        // Zeroed so durations and the started count do not carry over from another test.
        SessionStats.lastShowTime = 0;
        SessionStats.startedActivityCount.set(0);
        SessionStats.backgroundTime = Long.MAX_VALUE; // never in the background: no splash
    }

    @After
    public void tearDown() {
        AdRegistry.getInstance().cancelTimer();
        server.stop();
    }

    @Test
    public void shownAndClickedAdArePosted() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Code 38 shows the float unit, and clicking its tagged view produces the second posted
        // event.
        AdMessageDispatcher.getInstance().sendEmptyMessageDelayed(38, 0);
        AdSdkLifecycleTest.idle();
        View ad = a.getWindow().getDecorView().findViewWithTag(MMTemplateAd.TAG_AD_VIEW);
        ad.performClick();
        await(() -> count() == 2);
        JSONObject show = bodies().get(0);
        assertEquals("NATIVE_XXL_show", show.get("event"));
        assertEquals("show", show.get("action"));
        assertEquals("ht_native_xxl_01", show.get("placementId"));
        JSONObject click = bodies().get(1);
        assertEquals("NATIVE_XXL_click", click.get("event"));
        assertEquals("click", click.get("action"));
        assertEquals("ht_float_01", click.get("placementId"));
        // Click events carry no duration field.
        assertFalse(click.has("duration"));
    }

    @Test
    public void showBodyCarriesRevenueAndDurationAndCallbackGetsExtraParam() throws Exception {
        // The server answers with extra param 1, which the callback receives as a string.
        server.setExtraParam("1");
        // A last show 15.5 s ago gives duration 15, so the value is in whole seconds with the
        // fraction dropped.
        SessionStats.lastShowTime = System.currentTimeMillis() - 15_500;
        tracker.showAdWithCallback(null, AdType.BANNER, "b1",
                new AdRevenueData(12.5, 0.0125, "CNY", "exact"), results::add);
        await(() -> results.size() == 1);
        assertEquals("1", results.get(0));
        JSONObject body = bodies().get(0);
        assertEquals("BANNER_show", body.get("event"));
        assertEquals("b1", body.get("placementId"));
        assertEquals(12.5, body.getDouble("ecpm"), 0);
        assertEquals(0.0125, body.getDouble("revenue"), 0);
        assertEquals("CNY", body.get("currency"));
        assertEquals("exact", body.get("ecpmPrecision"));
        assertEquals(15, body.getLong("duration"));
        // the next show measures from this one; null placement and revenue leave their keys out
        SessionStats.lastShowTime -= 3000;
        // Three seconds since the previous show gives duration 3, and showAd posts with no result
        // callback.
        tracker.showAd(null, AdType.FEED, null, null);
        await(() -> count() == 2);
        body = bodies().get(1);
        assertEquals(3, body.getLong("duration"));
        assertFalse(body.has("placementId") || body.has("ecpm") || body.has("currency"));
    }

    @Test
    public void failedOrOfflineRequests() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        NetworkInfo mobile = cm.getActiveNetworkInfo();
        // While offline the splash show is dropped rather than queued, so its callback never runs
        // and no body arrives.
        shadowOf(cm).setActiveNetworkInfo(null);
        tracker.showAdWithCallback(null, AdType.SPLASH, "s1", null, results::add);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        // A failed show end posts nothing, and only the successful one reaches the server.
        tracker.onAdShowEnd(null, AdType.REWARD, "r1", AdShowResult.fail, null);
        tracker.onAdShowEnd(null, AdType.REWARD, "r1", AdShowResult.success, null);
        await(() -> count() == 1); // requests go out in order: nothing went before this one
        assertEquals("REWARD_show_end", bodies().get(0).get("event"));
        assertTrue(results.isEmpty());
        // With the server stopped the request fails, and the callback gets "0".
        server.stop();
        tracker.showAdWithCallback(null, AdType.SPLASH, "s1", null, results::add);
        await(() -> results.size() == 1);
        assertEquals("0", results.get(0));
    }

    @Test
    public void loginIsPostedAndReportedWhenEnabled() throws Exception {
        // With reporting disabled, onLogin logs nothing under GameReportHelper, and when enabled
        // it logs once.
        AdConfig.gameReportEnabled = false;
        tracker.onLogin(null);
        assertTrue(ShadowLog.getLogsForTag("GameReportHelper").isEmpty());
        AdConfig.gameReportEnabled = true;
        tracker.onLogin(null);
        // Reset right away so later tests start with reporting disabled.
        AdConfig.gameReportEnabled = false;
        assertEquals(1, ShadowLog.getLogsForTag("GameReportHelper").size());
        // Two events reach the server, and the first is LOGIN with no action field.
        await(() -> count() == 2);
        JSONObject body = bodies().get(0);
        assertEquals("LOGIN", body.get("event"));
        assertFalse(body.has("action"));
    }

    private int count() {
        return server.getBodies("/track/event").size();
    }

    /**
     * Parses each body in recorded order so fields compare as JSON values.
     */
    private List<JSONObject> bodies() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String body : server.getBodies("/track/event")) {
            list.add(new JSONObject(body));
        }
        return list;
    }
}
