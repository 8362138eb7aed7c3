/*
 * Shows a draggable floating button over the app that opens a privacy dialog when tapped, placed
 * by AdConfig's position, alignment and offset settings. showBanner does all the work: it picks a
 * gravity and a vertical pixel offset, then builds a FloatConfig and hands it to
 * FloatWindowManager to show. show and hide do nothing, and destroy only drops the activity
 * reference, so showBanner has to run before destroy.
 */
package app.ad.display;

import android.app.Activity;

import com.ht.adsdk.core.config.AdConfig;
import com.ht.adsdk.core.config.AdUnitIdConfig;
import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;
import com.petterp.floatingx.assist.FxScopeType;

import floating.FloatConfig;

import floatwindow.FloatWindowManager;

import adapi.AdDisplayable;

import res.R;

import utils.DialogUtils;
import utils.DensityUtils;

public class FloatingAdPresenter implements AdDisplayable {

    private Activity activity;
    public FloatingAdPresenter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showBanner() {

        // A null offset counts as 0, and each branch below reads 0 as "use this position's
        // default".
        int marginTopBottom = AdConfig.floatOffset != null ? AdConfig.floatOffset : 0;


        int margin;
        FxGravity fxGravity;
        if(AdUnitIdConfig.Pos.TOP.name().equals(AdConfig.floatPos)){
            // Top keeps the sign of a configured offset and defaults to 100 dp. For example,
            // floatOffset 30 gives dp2px(30) here, but at the bottom both 30 and -30 give
            // dp2px(-30).
            margin = DensityUtils.dp2px(activity,marginTopBottom != 0 ? marginTopBottom : 100.0F);
            if (AdUnitIdConfig.Align.LEFT.name().equals(AdConfig.floatAlign)) {
                fxGravity = FxGravity.LEFT_OR_TOP;
            } else {
                fxGravity = FxGravity.RIGHT_OR_TOP;
            }
        }else if(AdUnitIdConfig.Pos.CENTER.name().equals(AdConfig.floatPos)){
            // Center has no default, so an offset of 0 leaves the window exactly centered.
            margin = marginTopBottom != 0 ? DensityUtils.dp2px(activity,marginTopBottom) : 0;
            if (AdUnitIdConfig.Align.LEFT.name().equals(AdConfig.floatAlign)) {
                fxGravity = FxGravity.LEFT_OR_CENTER;
            } else {
                fxGravity = FxGravity.RIGHT_OR_CENTER;
            }
        } else {
            // Below the anchor: the offset is always negative
            margin = DensityUtils.dp2px(activity,marginTopBottom != 0 ? -Math.abs(marginTopBottom) : -100.0F);
            if (AdUnitIdConfig.Align.LEFT.name().equals(AdConfig.floatAlign)) {
                fxGravity = FxGravity.LEFT_OR_BOTTOM;
            } else {
                fxGravity = FxGravity.RIGHT_OR_BOTTOM;
            }
        }


        // A new config is built on every call. The offset is vertical only, restrictMode limits
        // the window to click-only display, and the scope is app-wide.
        FloatWindowManager.create(FloatConfig.builder()
                .setContext(activity)
                .setTag("shiling")
                .setLayout(R.layout.com_ht_adsdk_layout_privacy)
                .setEnableAnimation(true)
                .setEdgeOffset(0f)
                .setEnableEdgeAdsorption(true)
                .setEnableEdgeRebound(true)
                .setBorderMargin(0f, 0f, 0f, 0f)
                .setDisplayMode(AdConfig.restrictMode ? FxDisplayMode.ClickOnly : FxDisplayMode.Normal)
                .setGravity(fxGravity)
                .setOffsetXY(0f, margin)
                .setOnClickListener(v -> DialogUtils.showPrivacyDialog(activity, null))
                .setScopeType(FxScopeType.APP)
                .setEnableLog(false)
                .setOption(AdConfig.floatOption)
                .build())
                .show();
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void destroy() {
        // The floating window is not removed here.
        activity = null;
    }
}
