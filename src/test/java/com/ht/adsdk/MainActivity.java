/*
 * Gives the tests an activity whose content is one empty FrameLayout, so ads and the float attach
 * to a bare content area.
 */
package com.ht.adsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * The game's main activity in the tests: the one the settings' mainActivityName names.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
