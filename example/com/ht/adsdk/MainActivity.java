/*
 * Launcher activity that sets a FrameLayout holding a text as its content, and only then calls
 * SdkManager.init, so the content exists when the float is attached to it.
 */
package com.ht.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.SdkManager;

import model.AppConfig;

/**
 * The game's main activity (the settings' mainActivityName).
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout game = new FrameLayout(this);
        TextView text = new TextView(this);
        text.setText("game");
        game.addView(text);
        setContentView(game);
        SdkManager.getInstance().init(this, new AppConfig("2882303761517", "5571751"));
    }
}
