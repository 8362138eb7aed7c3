// Stand-in for the Xiaomi ad mediation SDK's MMAdTemplate: loads template ads for one position id.
// Plain: each load delivers one MMTemplateAd (or an error for an empty posId), posted to the main
// looper so the result arrives later, as from a network.
package com.xiaomi.ad.mediation.template;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.List;

public class MMAdTemplate {

    private final Context context;
    private final String posId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MMAdTemplate(Context context, String posId) {
        this.context = context;
        this.posId = posId;
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onTemplateAdLoadError(new MMAdError(-1, "empty posId"));
            } else {
                listener.onTemplateAdLoaded(
                        Collections.singletonList(new MMTemplateAd(context, posId, config)));
            }
        });
    }

    public interface TemplateAdListener {

        void onTemplateAdLoadError(MMAdError error);

        void onTemplateAdLoaded(List<MMTemplateAd> list);
    }
}
