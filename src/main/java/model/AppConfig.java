/*
 * Immutable pair of credentials set once in the constructor; both fields are public and final.
 */
package model;

/**
 * The game's app id and key, handed to SdkManager.init.
 */
public class AppConfig {
    public final String appId;
    public final String appKey;

    public AppConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
