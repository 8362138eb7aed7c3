/*
 * Reports ad and login events to a tracking endpoint and to analytics libraries through one shared
 * instance. Ad callbacks go through trackAdEvent into trackEvent, which builds a key-value body
 * and posts it to /track/event, then hands the server's extraParam, or "0", to an optional
 * ShowCallback. AdConfig and SessionStats hold static state shared by all callers: the channel and
 * the last show time.
 */
package ad.manager2;

import android.app.Activity;
import android.app.Application;

import com.bytedance.applog.game.GameReportHelper;
import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.SessionStats;
import com.ht.adsdk.core.constants.AdEnums;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import module.AdModule;

import revenue.AdRevenueData;

import network.NetworkClient;
import network.ResponseCallback;

import util.AdLog;
import util.JsonUtil;
import util.NetworkUtil;

import org.json.JSONObject;

public class AdManager {
    public final static String TAG = "HT_AD_" + AdManager.class.getSimpleName();

    /**
     * Set through setApplication; initOaid reads its context, so calling initOaid first throws a
     * NullPointerException.
     */
    public Application application;
    public final static AdManager INSTANCE = new AdManager();

    public static void setChannel(String channel) {
        AdConfig.channel = channel;
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public interface ShowCallback{
        void onResult(String message);
    }

    public void onAdClick(Activity activity, AdEnums.AdType adType, String placement, AdRevenueData adRevenue) {
        trackAdEvent(activity, adType, AdEnums.AdEvent.EVENT_AD_CLICK, placement, adRevenue, null);
    }

    public void showAd(Activity activity, AdEnums.AdType adType, String placement, AdRevenueData adRevenue) {
        this.showAdWithCallback(activity, adType, placement, adRevenue, null);
    }

    public void showAdWithCallback(Activity activity, AdEnums.AdType adType, String placement, AdRevenueData adRevenue, ShowCallback callback) {
        trackAdEvent(activity, adType, AdEnums.AdEvent.EVENT_AD_SHOW, placement, adRevenue, callback);
    }

    public void onAdFailed(Activity activity, String channel, String error) {
        // The channel argument, not AdConfig.channel, picks the event name, so each channel gets
        // its own failure event carrying the error text.
        String eventName = "um_ad_failed_" + channel;
        AdLog.log(TAG, eventName);
        MobclickAgent.onEvent(activity.getApplicationContext(), eventName, error);
    }

    public void onAdShowEnd(Activity activity, AdEnums.AdType adType, String placement, AdEnums.AdShowResult adShowResult, AdRevenueData adRevenue) {
        // A failed show sends nothing; every other result is tracked as show end.
        if (!adShowResult.equals(AdEnums.AdShowResult.fail)) {
            trackAdEvent(activity, adType, AdEnums.AdEvent.EVENT_AD_SHOW_END, placement, adRevenue, null);
        }
    }

    /**
     * 初始化oaid 并设置渠道
     *
     * @param adModule 开始初始化的广告模块
     */
    public void initOaid(AdModule adModule) {
        // The OAID string delivered to the callback is stored as the channel, while
        // adModule.init() is called outside the callback rather than from it.
        UMConfigure.getOaid(application.getApplicationContext(), oaid -> {
            setChannel(oaid);
        });
        //开始初始化广告
        adModule.init();
    }

    /**
     * 用户登录
     */
    public void onLogin(Activity activity) {
        // Sent with no action, so the show-duration branch in trackEvent never applies.
        trackEvent(activity, "LOGIN", null, null, null, null);
        if (AdConfig.gameReportEnabled) {
            GameReportHelper.onEventLogin("wechat", true);
        }
    }

    public void onNetworkLost(Activity activity) {
        MobclickAgent.onEvent(activity.getApplicationContext(), "um_network_lost");
    }

    public void setApplication(Application application) {
        this.application = application;
    }


    public final void trackEvent(Activity activity, String event, String action, String placement, AdRevenueData adRevenue, ShowCallback callback) {

        //无网络状态直接返回
        if (!NetworkUtil.isNetworkAvailable()) {
            // Without a network the event is dropped and any callback is never called.
            return;
        }

        Map<String, Object> body = new HashMap<>();
        body.put("event", event);

        if (action != null) {
            body.put("action", action);
        }

        if (placement != null) {
            body.put("placementId", placement);
        }

        if (adRevenue != null) {
            body.put("ecpm", adRevenue.getEcpm());
            body.put("revenue", adRevenue.getRevenue());
            body.put("currency", adRevenue.getCurrency());
            body.put("ecpmPrecision", adRevenue.getEcpmPrecision());
        }

        // Duration is measured only for show actions once a previous show time exists; while
        // lastShowTime is 0 it is neither sent nor set here. Example: shows 12,700 ms apart give
        // 12700 / 1000 = 12 seconds, and the current time becomes the new start.
        if (action != null && action.equals(AdEnums.AdEvent.EVENT_AD_SHOW.getPhrase()) && SessionStats.lastShowTime > 0) {
            long currentTime = System.currentTimeMillis();
            long duration = (currentTime - SessionStats.lastShowTime) / 1000;
            body.put("duration", duration);
            SessionStats.lastShowTime = currentTime;
            AdLog.log("duration: " + duration);
        }

        //访问网络
        NetworkClient.getInstance().post("/track/event", body, new ResponseCallback() {

            @Override
            public void onSuccess(String responseBody) {
                if (callback != null) {
                    // On success the callback gets extraParam, or "0" when it is absent, the same
                    // value a failure passes.
                    JSONObject json = JsonUtil.parse(responseBody);
                    String message = json.optString("extraParam", "0");
                    callback.onResult(message);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                if (callback != null) {
                    callback.onResult("0");
                }
            }
        });
    }

    public final void trackAdEvent(Activity activity, AdEnums.AdType type, AdEnums.AdEvent event, String placement, AdRevenueData adRevenue, ShowCallback callback) {
        // The event name joins the enum constant name, an underscore and the phrase, while action
        // carries the phrase alone, which trackEvent compares for show durations.
        trackEvent(activity, type.name() + "_" + event.getPhrase(), event.getPhrase(), placement, adRevenue, callback);
    }
}
