/*
 * A singleton DelayedMessenger that queues messages on a Handler bound to the main looper and,
 * when each one comes due, turns its what code into a show, hide or state call on the ad units
 * held by AdRegistry. Callers enqueue through sendMessageDelayed or sendEmptyMessageDelayed, and
 * the Handler callback routes every message to dispatchMessage, which runs on the main thread
 * after the delay. Two codes read extras from the message Bundle: 27 reads "adType" as an int and
 * 28 reads "scene" as a string.
 */
package ad.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.ya.Ads;

import adunit.DelayedMessenger;

import registry.AdRegistry;

/**
 * 广告消息调度器
 * 消息通过主线程 Handler 延迟发送，dispatchMessage 在主线程执行
 */
public class AdMessageDispatcher implements DelayedMessenger {

    /**
     * Shared instance; the constructor is public, so other dispatchers with their own Handlers can
     * still be created.
     */
    public static final AdMessageDispatcher INSTANCE = new AdMessageDispatcher();
    public Handler handler;

    public AdMessageDispatcher() {
        // Binding to the main looper rather than the caller's looper means ad show/hide and Toast
        // calls run on the UI thread even when messages are posted from a background thread.
        handler = new Handler(Looper.getMainLooper(), msg -> dispatchMessage(msg));
    }

    public static AdMessageDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void sendMessageDelayed(Message msg, long delayMs) {
        // delayMs counts from now, and 0 delivers on a later turn of the main loop. The Message
        // belongs to the queue once sent, so the caller must not reuse it.
        handler.sendMessageDelayed(msg, delayMs);
    }

    @Override
    public void sendEmptyMessageDelayed(int what, long delayMs) {
        // Carries only the what code, so it suits codes that read no Bundle; for 27 or 28 the
        // empty Bundle gives getInt 0 and getString null.
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    /**
     * 主线程消息分发
     */
    public final boolean dispatchMessage(Message message) {
        // A code with no matching case falls to default and is dropped without any effect.
        switch (message.what) {
            case 6:
                AdRegistry.getInstance().getInterstitialAd().show();
                break;

            case 17:
                AdRegistry.getInstance().getSplashAd().show();
                break;

            case 19:
                AdRegistry.getInstance().applyState(AdConfig.runtime.getState());
                break;

            case 27:
                Ads.showComplexAd(message.getData().getInt("adType"));
                break;

            case 28:
                Toast.makeText(AdRegistry.getInstance().getApplication(),
                    "触发场景: [" + message.getData().getString("scene") + "]",
                    Toast.LENGTH_SHORT).show();
                break;

            case 29:
                AdRegistry.getInstance().getDrawAd().show();
                break;

            case 30:
                AdRegistry.getInstance().getBannerAd().show();
                break;

            case 31:
                AdRegistry.getInstance().getRewardAd().show(false);
                break;

            case 32:
                AdRegistry.getInstance().getFeedAd().show();
                break;

            case 33:
                AdRegistry.getInstance().getFeedAd().hide();
                break;

            case 36:
                AdRegistry.getInstance().getInterstitialAd().hide();
                break;

            case 37:
                AdRegistry.getInstance().getSplashAd().hide();
                break;

            case 38:
                AdRegistry.getInstance().getFloatAd().show();
                break;

            case 39:
                AdRegistry.getInstance().getFloatAd().hide();
                break;

            case 40:
                AdRegistry.getInstance().getExtraAd().show();
                break;

            default:
                break;
        }
        // Returning true for every code, unmatched ones included, tells the Handler the message is
        // handled, so Handler.handleMessage is never called.
        return true;
    }
}
