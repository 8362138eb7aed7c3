package model;

/**
 * The game's app id and key, handed to SdkManager.init.
 */
public class AppConfig {
    private final String appId;
    private final String appKey;

    public AppConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }
}
