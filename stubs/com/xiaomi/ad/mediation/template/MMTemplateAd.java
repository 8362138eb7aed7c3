// Stand-in for the Xiaomi ad mediation SDK's MMTemplateAd: one loaded template ad. Plain: showAd
// puts a view naming the posId into the config's template container, with a close mark "×".
// The close mark calls onAdDismissed, a tap on the ad onAdClicked. destroy removes the view.
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {

    /** View tags, for finding the ad view and its close mark (View.findViewWithTag). */
    public static final String TAG_AD_VIEW = "mm_template_ad";
    public static final String TAG_CLOSE = "mm_template_ad_close";

    private final Context context;
    private final String posId;
    private final MMAdConfig config;
    private View adView;
    private boolean destroyed;

    MMTemplateAd(Context context, String posId, MMAdConfig config) {
        this.context = context;
        this.posId = posId;
        this.config = config;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        float density = context.getResources().getDisplayMetrics().density;

        FrameLayout view = new FrameLayout(context);
        view.setTag(TAG_AD_VIEW);
        view.setBackgroundColor(Color.parseColor("#FFE0B2"));
        view.setOnClickListener(v -> listener.onAdClicked());

        TextView label = new TextView(context);
        label.setText("广告 " + posId);
        label.setTextColor(Color.parseColor("#212121"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setGravity(Gravity.CENTER);
        view.addView(label, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * density)));

        TextView close = new TextView(context);
        close.setTag(TAG_CLOSE);
        close.setText("×");
        close.setTextColor(Color.parseColor("#212121"));
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = (int) (8 * density);
        close.setPadding(padding, 0, padding, 0);
        close.setOnClickListener(v -> listener.onAdDismissed());
        view.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));

        adView = view;
        config.getTemplateContainer().addView(view);
        listener.onAdLoaded();
        listener.onAdShow();
    }

    public void destroy() {
        destroyed = true;
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void setDestroyed(boolean destroyed) {
        this.destroyed = destroyed;
    }

    public interface TemplateAdInteractionListener {

        void onAdShow();

        void onAdDismissed();

        void onError(MMAdError error);

        void onAdClicked();

        void onAdRenderFailed();

        void onAdLoaded();
    }
}
