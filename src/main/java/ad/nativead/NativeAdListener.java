/*
 * Base load listener for self-rendered ads: the load and error hooks do nothing, while click, show
 * and close only log under TAG, so subclasses override what they need.
 */
package ad.nativead;

import util.AdLog;

/**
 * 自渲染广告加载监听
 */
public class NativeAdListener {
    public final static String TAG = "HT_AD_" + NativeAdListener.class.getSimpleName();

    //加载成功
    public void onNativeAdLoaded() {

    }

    //广告加载失败
    public void onNativeAdError() {

    }

    //广告点击
    public void onNativeAdClick() {
        AdLog.log(TAG, "onNativeAdClick");
    }

    //广告展示
    public void onNativeAdShow() {
        AdLog.log(TAG, "onNativeAdShow");
    }

    //广告关闭
    public void onNativeAdClose() {
        AdLog.log(TAG, "onNativeAdClose");
    }
}
