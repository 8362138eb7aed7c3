/*
 * Caches device model, brand and OS release, posts them to the tracking endpoint, and reads the
 * ADB setting. init must run before report, because report reads the cached static fields and
 * would otherwise send null values.
 */
package util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

import network.NetworkClient;
import network.ResponseCallback;

/**
 * 设备信息与上报
 */
public class DeviceUtil {

    public static final String TAG = "HT_AD_" + DeviceUtil.class.getSimpleName();

    private static String model;
    private static String brand;
    private static String osVersion;

    public static void init(Context context) {
        model = Build.MODEL;
        brand = Build.BRAND;
        osVersion = Build.VERSION.RELEASE;
    }

    public static void report(Context context) {
        Map<String, Object> body = new HashMap<>();
        body.put("model", model);
        body.put("brand", brand);
        body.put("os", osVersion);
        // The post is asynchronous and its outcome is only logged, so a failed report is not
        // retried and the caller never learns of it.
        NetworkClient.getInstance().post("/track/device", body, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                AdLog.log(TAG, "device report: " + responseBody);
            }

            @Override
            public void onFailure(String errorMessage) {
                AdLog.log(TAG, "device report failed: " + errorMessage);
            }
        });
    }

    /**
     * 开启了 USB 调试（ADB）的设备视为受限设备
     */
    public static boolean isRestricted(Context context) {
        // Reads the global ADB setting with 0 as the default, so a missing setting counts as not
        // restricted.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }
}
