/*
 * Static ad settings read once from the assets JSON, plus a runtime state the server may replace.
 * init calls load only while loaded is false. load reads the whole asset, fills the fields and the
 * per-type unit id map, and sets loaded last, so a failed load leaves it false and the next init
 * tries again. setup posts the channel to /config and replaces runtime from the reply, and
 * setupWithNetwork decides whether that request is made. The fields are plain public statics with
 * no locking.
 */
package com.ht.adsdk.core.config;

import android.app.Application;
import android.content.Context;

import com.ht.adsdk.core.constants.AdEnums;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import network.NetworkClient;
import network.ResponseCallback;
import util.AdLog;
import util.JsonUtil;

/**
 * 广告配置，全部读取自 assets/ad_config.json
 */
public class AdConfig {

    public static final String TAG = "HT_AD_" + AdConfig.class.getSimpleName();
    public static final String FILE_NAME = "ad_config.json";
    public static final int STATE_RESTRICTED = 1;

    public static boolean loaded;

    public static String mainActivityName;
    public static String umengAppKey;
    public static String channel;
    public static boolean gameReportEnabled;
    public static Integer floatOffset;
    public static String floatPos;
    public static String floatAlign;
    public static boolean restrictMode;
    public static String floatOption;
    public static AdUnitIdConfig nativeConfig;
    /**
     * Starts at state 0, so getState is usable before any load or reply; a load replaces it with
     * the file's runtime.state.
     */
    public static Runtime runtime = new Runtime(0);
    /** 上报服务器地址，例如 http://127.0.0.1:8765 */
    public static String serverUrl;

    /**
     * Empty until a successful load reaches the loop below, so getUnitId returns null before that.
     */
    private static final Map<AdEnums.AdType, String> unitIds = new EnumMap<>(AdEnums.AdType.class);

    /**
     * 服务器下发的运行时状态
     */
    public static class Runtime {
        private final int state;

        public Runtime(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    public static String getUnitId(AdEnums.AdType type) {
        return unitIds.get(type);
    }

    public static void init(Application application) {
        if (!loaded) {
            load(application);
        }
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // The whole asset is collected in memory before it is decoded as UTF-8, because
            // JSONObject needs the full text.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));

            mainActivityName = json.optString("mainActivityName");
            umengAppKey = json.optString("umengAppKey");
            channel = json.optString("channel");
            gameReportEnabled = json.optBoolean("gameReportEnabled");
            // Stays null when the key is absent, so a missing offset can be told apart from an
            // explicit 0, which optInt alone would give.
            floatOffset = json.has("floatOffset") ? json.optInt("floatOffset") : null;
            floatPos = json.optString("floatPos");
            floatAlign = json.optString("floatAlign");
            restrictMode = json.optBoolean("restrictMode");
            floatOption = json.optString("floatOption");
            // Replaces any serverUrl set earlier, even when the file lacks the key, so a value
            // assigned in code must come after loading.
            serverUrl = json.optString("serverUrl");

            // getJSONObject throws JSONException when nativeConfig, unitIds or runtime is missing.
            // The catch below then leaves loaded false, while fields assigned before the throw
            // keep their new values.
            JSONObject nativeJson = json.getJSONObject("nativeConfig");
            nativeConfig = new AdUnitIdConfig(nativeJson.optString("unitId"),
                    nativeJson.optString("pos"),
                    nativeJson.optInt("margin"),
                    nativeJson.optInt("direction"));

            JSONObject ids = json.getJSONObject("unitIds");
            // Each AdType name is the JSON key, for example unitIds.SPLASH for SPLASH. A missing
            // key still gets an entry with optString's default.
            for (AdEnums.AdType type : AdEnums.AdType.values()) {
                unitIds.put(type, ids.optString(type.name()));
            }

            runtime = new Runtime(json.getJSONObject("runtime").optInt("state"));
            // Set only after every read has succeeded, which is what lets init retry after a
            // partial load.
            loaded = true;
        } catch (IOException | JSONException e) {
            AdLog.log(TAG, "load " + FILE_NAME + " failed: " + e);
        }
    }

    /**
     * 向服务器请求运行时状态，结果在主线程写入 runtime
     */
    public static void setup(Context context) {
        Map<String, Object> body = new HashMap<>();
        body.put("channel", channel);
        NetworkClient.getInstance().post("/config", body, new ResponseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                // A reply without a state keeps the current state as the fallback.
                runtime = new Runtime(JsonUtil.parse(responseBody).optInt("state", runtime.getState()));
                AdLog.log(TAG, "config state: " + runtime.getState());
            }

            @Override
            public void onFailure(String errorMessage) {
                AdLog.log(TAG, "config failed: " + errorMessage);
            }
        });
    }

    /**
     * Without a network init, runtime keeps the state read from the file.
     */
    public static void setupWithNetwork(Context context, boolean isNetworkInit) {
        if (isNetworkInit) {
            setup(context);
        }
    }
}
