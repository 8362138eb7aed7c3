/*
 * Minimal BaseMiLayout whose content is one button. The button finishes the screen with
 * ACTION_SUCCESS and code 0, which the launcher's ActionCallback receives. The other hooks are
 * empty, and loadData only logs.
 */
package com.ht.adsdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.xiaomi.gamecenter.sdk.ui.ActionTransfor;
import com.xiaomi.gamecenter.sdk.ui.BaseMiLayout;

/**
 * One small SDK screen: a button that finishes the screen with an action.
 */
public class ExampleLayout extends BaseMiLayout {

    public ExampleLayout(Context context, Intent intent) {
        super(context, intent);
    }

    @Override
    public View createContentView() {
        Button done = new Button(getContext());
        done.setText("完成");
        done.setOnClickListener(v -> finishWithAction(ActionTransfor.ActionResult.ACTION_SUCCESS, 0));
        // ExampleRun looks for this view at child 1 of the layout's rootLayout, so returning a
        // different content view breaks its click.
        return done;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void loadData() {
        System.out.println("[screen] loadData");
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false lets MiActivity fall back to the default key handling.
        return false;
    }
}
