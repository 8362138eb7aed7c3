/*
 * Abstract activity base that builds one screen layout: a title bar, hidden at first, above a
 * content view that the subclass supplies through createContentView. onCreate removes the window
 * title, goes full screen and hides the soft keyboard. It then stores the display metrics, density
 * and screen size in static fields, reads an AppInfo parcel from the intent extras, and builds and
 * sets the layout. The static scaling helpers read those statics, so their results only mean
 * something after some instance has run onCreate. finishWithAction writes a result into dataAction
 * and hands it to ActionLauncher, and does nothing while dataAction is null.
 */
package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import model.AppInfo;

import debug.LogUtil;

import resource.ResUtil;

/**
 * Activity基类
 *
 */
public abstract class BaseMiActivity extends Activity {

    public static final String BASE_ACTIVITY_NAME = LogUtil.TAG_PREFIX + ".BaseMiActivity";
    public Context context;
    public RelativeLayout rootLayout;

    public RelativeLayout titleBar;
    public ActionTransfor.ActionRequest dataAction;

    public Intent intent;
    public static final int requestBase = 2000000;
    public static final String APP_KEY = "app";
    /**
     * The screen size and density fields are static, so every instance shares them and they hold
     * whatever was written last.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static DisplayMetrics displayMetrics;
    public AppInfo app;

    public static float density;

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Divides by the given density and adds an offset before truncating. The offset is 0.5, which
     * rounds to nearest, but on screens wider than 480 px it is 3.0. For example, 90 px at density
     * 2 on a wide screen gives (int)(45 + 3) = 48.
     */
    public static int pxToDp(float px, float density) {
        float offset = 0.5f;
        if (screenWidth > 480)
            offset = 3.0f;
        return (int) (px / density + offset);
    }

    /**
     * Treats oval as a size meant for density 1.5 and rescales it to the current density. For
     * example, 76 at density 3 gives (int)(50.67 * 3) = 152.
     */
    public static int scaleByDensity(int oval) {
        return (int) ((float) (oval / 1.5) * density);
    }

    /**
     * Uses the context's own display metrics rather than the static fields, so it works before
     * onCreate has run.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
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
     * 关闭Activity
     *
     * @param context
     */
    public static void finishActivity(Context context) {
        ((Activity) context).finish();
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
     * At density 2 or more, oval / 2 is integer division, so odd values lose a half: 75 at density
     * 3 gives 37 * 3 = 111. Below 2 it divides by 2.25 in floating point: 90 at density 1.5 gives
     * 40 * 1.5 = 60.
     */
    public static int scaleDimen(int oval) {
        if (density >= 2.0f) {
            return (int) ((oval / 2) * density);
        } else {
            return (int) ((float) ((oval / 1.5) / 1.5) * density);
        }
    }

    /**
     * applyDimension with COMPLEX_UNIT_PX returns oval unchanged, so the result is oval /
     * scaledDensity plus pxToDp's offset. For example, 30 at scaledDensity 2 on a narrow screen
     * gives (int)15.5 = 15.
     */
    public static int spToPx(int oval) {
        return pxToDp(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, oval, displayMetrics),
                displayMetrics.scaledDensity);
    }

    public static float getDensity() {
        return density;
    }


    public void finishWithAction(ActionTransfor.ActionResult action, int resultCode) {
        if (dataAction == null) {
            return;
        }
        dataAction.result = action;
        dataAction.resultCode = resultCode;
        ActionLauncher.finishAction(dataAction);
    }

    /**
     * Keeps the full-screen window flag in step with isFull.
     */
    public void setFullScreen(boolean isFull) {
        if (isFull) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // A value of 0 with the FULLSCREEN mask clears only that bit and leaves the other
            // window flags alone.
            getWindow().setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void initLayout() {
        // 根布局
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.parseColor("#EDEDED"));

        // 标题栏布局
        titleBar = new RelativeLayout(this);
        // The hashCode becomes the view id so the content can be placed BELOW the title bar by
        // that same value.
        titleBar.setId(titleBar.hashCode());
        titleBar.setFocusable(true);
        titleBar.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        // Any exception while looking up or applying the background is ignored, and the bar is
        // left without that drawable.
        try {
            titleBar.setBackgroundResource(ResUtil.getDrawableId(this, "img_title"));
        } catch (Exception e) {

        }
        // The bar starts GONE, and setTitleVisible(true) shows it.
        setTitleVisible(false);
        // The height comes from scaleByDensity, which depends on density, and onCreate sets
        // density before it calls initLayout.
        rootLayout.addView(titleBar, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, scaleByDensity(76)));

        // 内容布局
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentParams.addRule(RelativeLayout.BELOW, titleBar.hashCode());

        // createContentView runs during onCreate, so any state it needs must be ready before this
        // base onCreate reaches initLayout.
        rootLayout.addView(createContentView(), contentParams);
    }


    public void setTitleVisible(boolean isShow) {
        if (isShow) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

    }

    public RelativeLayout.LayoutParams createLayoutParams() {
        return new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public abstract View createContentView();


    public ActionTransfor.ActionRequest getDataAction() {
        return dataAction;
    }


    public final void initScreenSize() {
        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
    }


    /**
     * The title feature is requested before super.onCreate and setContentView, which Android
     * requires. Density and the screen size are set before initLayout because the layout code
     * reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtil.d(BASE_ACTIVITY_NAME, "onCreate");
        setFullScreen(true);
        context = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        density = displayMetrics.density;
        intent = getIntent();
        // With no extras, app stays null.
        if (intent.getExtras() != null) {
            app = intent.getExtras().getParcelable(APP_KEY);
        }

        initScreenSize();
        initLayout();
        setContentView(rootLayout, createLayoutParams());
    }

    /**
     * Passing 0 turns off the window animations before the activity becomes visible.
     */
    @Override
    public void onStart() {
        // 去掉activity切换动画
        getWindow().setWindowAnimations(0);
        super.onStart();
    }


}
