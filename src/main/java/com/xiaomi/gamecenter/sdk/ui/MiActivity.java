/*
 * Activity that hosts any BaseMiLayout. onCreate reads the dialog flag and the ActionRequest from
 * the intent and picks the theme before super.onCreate. createContentView builds the layout
 * reflectively from the class name extra. Later lifecycle, key, back, configuration and result
 * events are passed to that layout. When the layout cannot be built, the activity finishes behind
 * an empty view, and every forward is skipped because layout stays null.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Constructor;

import constants.IntentKeys;

import debug.LogUtil;

/**
 * Hosts the BaseMiLayout named by the classKey extra, full screen or, with "isDialog", as a
 * dialog.
 */
public class MiActivity extends BaseMiActivity {
    public static final String TAG = LogUtil.TAG_PREFIX + ".MiActivity";

    public BaseMiLayout layout;
    public boolean isDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        isDialog = i.getBooleanExtra("isDialog", false);
        Bundle bundle = i.getBundleExtra("action_bundle");
        if (bundle != null) {
            // The bundle needs ActionRequest's class loader, or getParcelable cannot recreate the
            // request from its parcel.
            bundle.setClassLoader(ActionTransfor.ActionRequest.class.getClassLoader());
            dataAction = bundle.getParcelable("action_request");
        }
        // The dialog theme makes a floating window, so a touch can land outside it.
        if (isDialog) {
            setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // Null here means no layout was built, so the dialog setting and loadData are skipped.
        if (layout == null) {
            return;
        }
        if (isDialog) {
            // A touch outside the dialog finishes it only when the layout is cancelable, which
            // matches onBackPressed.
            setFinishOnTouchOutside(layout.isCancelable());
        }
        layout.loadData();
    }

    /**
     * Builds the layout through its (Context, Intent) constructor.
     */
    @Override
    public View createContentView() {
        String cls = getIntent().getStringExtra(IntentKeys.CLASS_KEY);
        try {
            Constructor<?> constructor = Class.forName(cls).getDeclaredConstructor(Context.class, Intent.class);
            // setAccessible lets a layout with a non-public constructor be built too. A missing
            // class name or a missing constructor lands in the catch.
            constructor.setAccessible(true);
            layout = (BaseMiLayout) constructor.newInstance(this, getIntent());
            return layout;
        } catch (Exception e) {
            LogUtil.e(TAG, "cannot create layout " + cls + " " + LogUtil.getStackTrace(e));
            finish();
            // The empty view keeps the return value non-null while finish closes the activity.
            return new View(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layout != null) {
            // Runs on every resume, including the first one after loadData.
            layout.refreshData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (layout != null && layout.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back closes a dialog only when its layout is cancelable.
     */
    @Override
    public void onBackPressed() {
        if (isDialog && layout != null && !layout.isCancelable()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layout != null) {
            layout.onConfigChanged(newConfig);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (layout != null) {
            layout.onActivityResult(requestCode, resultCode, data);
        }
    }
}
