// Stand-in for the GDT ad SDK's banner: an empty view that never gets an ad.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    /** Error code passed to onNoAD: there is no ad. */
    public static final int NO_AD = 501;
    public int refresh;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    /**
     * Answers synchronously; the real SDK answers after loading.
     */
    public void loadAD() {
        listener.onNoAD(NO_AD);
    }
}
