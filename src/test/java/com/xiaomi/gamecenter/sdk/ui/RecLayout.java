/*
 * Stands in for a real layout: MiActivityTest launches it by class name, and its counters and
 * fields show which MiActivity calls reached it.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

/** Test layout: records what MiActivity hands it; takes every key but back. */
public class RecLayout extends BaseMiLayout {
    /**
     * Static so a test can set it before MiActivity builds the instance; setUp puts it back to
     * true.
     */
    static boolean cancelable = true;
    int loads, refreshes, key, request;
    Configuration config;

    public RecLayout(Context c, Intent i) { super(c, i); }
    @Override public void initViews() {}
    @Override public View createContentView() { return new View(getContext()); }
    @Override public void loadData() { loads++; }
    @Override public void refreshData() { refreshes++; }
    @Override public boolean onKeyDown(int k, KeyEvent e) { key = k; return k != KeyEvent.KEYCODE_BACK; }
    @Override public void onConfigChanged(Configuration c) { config = c; }
    @Override public void onActivityResult(int r, int c, Intent d) { request = r; }
    @Override public boolean isCancelable() { return cancelable; }
}
