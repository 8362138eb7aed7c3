// Stand-in for the Xiaomi ad mediation SDK's MMAdConfig: the request settings of a template ad
// (image size and the container the ad view is put into).
package com.xiaomi.ad.mediation;

import android.view.ViewGroup;

public class MMAdConfig {

    /**
     * Unread by these stubs; the Xiaomi SDK uses them in the ad request.
     */
    public int imageWidth;
    public int imageHeight;
    private ViewGroup templateContainer;

    public void setTemplateContainer(ViewGroup container) {
        this.templateContainer = container;
    }

    public ViewGroup getTemplateContainer() {
        return templateContainer;
    }
}
