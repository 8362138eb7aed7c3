/*
 * Application that starts the tracking server, initialises AdRegistry, points AdConfig.serverUrl
 * at the server, then sets up the SDK and analytics. The static server field lets ExampleRun read
 * the received bodies and stop the server.
 */
package com.ht.adsdk;

import android.app.Application;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.ht.adsdk.core.config.AdConfig;

import registry.AdRegistry;
import trackingserver.TrackingServer;

/**
 * The game's Application: starts the stand-in tracking server and initialises the ad SDK.
 */
public class ExampleApp extends Application {

    public static TrackingServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            server = TrackingServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        AdRegistry.getInstance().init(this, null);
        // Set after init and before initSdk, because AdConfig.load overwrites serverUrl from the
        // file.
        AdConfig.serverUrl = server.getUrl();
        AdRegistry.getInstance().initSdk(this);
        AdRegistry.getInstance().initAnalytics(this, true);
        System.out.println("[app] tracking server at " + server.getUrl() + ", ad SDK initialised");
    }
}
