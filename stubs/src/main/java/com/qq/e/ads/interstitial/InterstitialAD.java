// Stand-in for the GDT ad SDK's interstitial ad: every load answers "no ad".
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.ads.banner.BannerView;

public class InterstitialAD {
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        listener.onNoAD(BannerView.NO_AD);
    }

    // No ad is ever received, so there is nothing to show.
    public void show() {
    }

    /**
     * Empty; the real SDK shows a popup.
     */
    public void showAsPopupWindow() {
    }
}
