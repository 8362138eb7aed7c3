/*
 * Abstract RelativeLayout base for screens hosted in MiActivity; its context must be that
 * activity. The constructor hides the soft keyboard on the activity's window, stores the density
 * and display metrics in static fields, unpacks the ActionRequest from the action_bundle extra and
 * loads the config from SdkManager. It then calls init, which records the screen size and builds a
 * root layout with a title bar above the subclass content. Subclasses supply views, data loading,
 * key handling, configuration changes and activity results. Static helpers launch MiActivity with
 * a class-name extra, as a screen, as a dialog or for a result, and finishWithAction returns the
 * request through ActionLauncher.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.SdkManager;

import constants.IntentKeys;

import model.AppConfig;

import resource.ResUtil;

/**
 * 布局基类
 *
 */
public abstract class BaseMiLayout extends RelativeLayout {

    public Context context;
    public RelativeLayout rootLayout;

    public RelativeLayout titleBar;
    public ActionTransfor.ActionRequest dataAction;

    public Intent intent;
    /**
     * These statics are separate from those in the activity base, and each constructor call
     * overwrites them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static DisplayMetrics displayMetrics;
    public AppConfig app;

    public static float density;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Same rule as the activity base, but the width check reads this class's screenWidth. For
     * example, 90 px at density 2 on a 480-wide screen gives (int)45.5 = 45.
     */
    public static int pxToDp(float px, float density) {
        float offset = 0.5f;
        if (screenWidth > 480)
            offset = 3.0f;
        return (int) (px / density + offset);
    }

    /**
     * Rescales a size meant for density 1.5. For example, 76 at density 2 gives (int)101.33 = 101.
     */
    public static int scaleByDensity(int oval) {
        return (int) ((float) (oval / 1.5) * density);
    }


    /**
     * 设置返回码
     *
     * @param context
     * @param resultCode
     */
    public static void setResultCode(Context context, int resultCode) {
        ((Activity) context).setResult(resultCode);
    }

    /**
     * 设置返回码及返回数据
     *
     * @param context
     * @param resultCode
     * @param i
     */
    public static void setResultWithIntent(Context context, int resultCode, Intent i) {
        ((Activity) context).setResult(resultCode, i);
    }

    /**
     * 以startActivityForResult方式拉起Activity
     *
     * @param context
     * @param intent
     * @param requestCode
     */
    public static void startActivityForResult(Context context, Intent intent, int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * 带上classKey拉起Activity
     *
     * @param context
     * @param intent
     * @param key
     */
    public static void startIntentWithKey(Context context, Intent intent, String key) {
        // The class-name extra is set and NEW_TASK is always added, whatever kind of context the
        // launch starts from.
        intent.putExtra(IntentKeys.CLASS_KEY, key);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startMiActivity(Context context, String cls) {
        Intent i = new Intent(context, MiActivity.class);
        i.putExtra(IntentKeys.CLASS_KEY, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * The context must be an Activity for the cast. NEW_TASK is left off because a result launched
     * into a new task comes back cancelled at once.
     */
    public static void startMiActivityForResult(Context context, String cls, int requestCode) {
        Intent i = new Intent(context, MiActivity.class);
        i.putExtra(IntentKeys.CLASS_KEY, cls);
        ((Activity) context).startActivityForResult(i, requestCode);
    }


    /**
     * Integer halving at density 2 or more: 77 at density 2 gives 38 * 2 = 76. Below 2 it divides
     * by 2.25 in floating point.
     */
    public static int scaleDimen(int oval) {
        if (density >= 2.0f) {
            return (int) ((oval / 2) * density);
        } else {
            return (int) ((float) ((oval / 1.5) / 1.5) * density);
        }
    }

    /**
     * Works out to oval / scaledDensity plus pxToDp's offset, because the PX unit leaves oval
     * unchanged.
     */
    public static int spToPx(int oval) {
        return pxToDp(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, oval, displayMetrics),
                displayMetrics.scaledDensity);
    }

    public abstract void onConfigChanged(Configuration newConfig);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public static float getDensity() {
        return density;
    }


    /**
     * dataAction comes from the intent in the constructor, so this does nothing when the launch
     * carried no action_bundle.
     */
    public void finishWithAction(ActionTransfor.ActionResult action, int resultCode) {
        if (dataAction == null) {
            return;
        }
        dataAction.result = action;
        dataAction.resultCode = resultCode;
        ActionLauncher.finishAction(dataAction);
    }

    /**
     * overridePendingTransition(0, 0), called right after finish, suppresses the closing
     * animation.
     */
    public static void finishWithTransition(Context context) {
        Activity act = (Activity) context;
        act.finish();
        act.overridePendingTransition(0, 0);
    }

    /**
     * 拉起dialog
     *
     * @param context
     * @param cls
     */
    public static void startDialog(Context context, String cls) {
        Intent i = new Intent(context, MiActivity.class);
        i.putExtra(IntentKeys.CLASS_KEY, cls);
        // Sets the same isDialog extra that ActionLauncher.startAction writes.
        i.putExtra("isDialog", true);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Defaults to true, and subclasses may override it.
     */
    public boolean isCancelable() {
        return true;
    }

    public abstract void initViews();

    public abstract void loadData();

    public abstract void refreshData();


    public RelativeLayout.LayoutParams createLayoutParams() {
        return new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public abstract View createContentView();


    public ActionTransfor.ActionRequest getDataAction() {
        return dataAction;
    }


    /**
     * Throws ClassCastException if the context is not a MiActivity.
     */
    private void initScreenSize(Context context) {
        screenWidth = ((MiActivity) context).getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = ((MiActivity) context).getWindowManager().getDefaultDisplay().getHeight();
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * The statics are set before init because initTitleLayout calls scaleByDensity, which needs
     * density.
     */
    public BaseMiLayout(Context context, Intent intent) {
        super(context);
        ((MiActivity) context).getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        density = displayMetrics.density;
        this.intent = intent;
        // dataAction stays null unless the extras hold an action_bundle that contains an
        // action_request.
        if (intent.getExtras() != null) {
            Bundle bundle = intent.getExtras().getBundle("action_bundle");
            if (bundle != null) {
                dataAction = bundle.getParcelable("action_request");
            }
        }
        app = SdkManager.getInstance().getConfig();
        init(context);
    }

    public final void init(Context context) {
        // The hashCode becomes the view id, as with the title bar.
        this.setId(this.hashCode());
        this.context = context;
        initScreenSize(context);
        initTitleLayout(context);
    }

    public final void initTitleLayout(Context context) {
        // 根布局
        rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.parseColor("#EDEDED"));
        this.addView(rootLayout, createLayoutParams());

        // 标题栏布局
        titleBar = new RelativeLayout(context);
        titleBar.setId(titleBar.hashCode());
        titleBar.setFocusable(true);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // Unlike the activity base, this lookup is not wrapped in a try, and the bar keeps its
        // default visibility.
        titleBar.setBackgroundDrawable(context.getResources().getDrawable(
                ResUtil.getDrawableId(context, "mio_img_title")));
        // initViews runs after titleBar exists and before createContentView. Because this is
        // reached from the superclass constructor, subclass fields with initializers are still
        // unset at that point.
        initViews();
        rootLayout.addView(titleBar, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, scaleByDensity(76)));

        // 内容布局
        LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, titleBar.hashCode());

        rootLayout.addView(createContentView(), contentParams);
    }


    /**
     * Redeclared abstract, so every subclass must handle key presses itself.
     */
    @Override
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);


}
