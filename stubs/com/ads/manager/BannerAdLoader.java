// Stand-in for the ad service's loader (ads are not rebuilt here): it shows no ad, and an
// interstitial request hands straight back to the caller, so the button's own action runs.
package com.ads.manager;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAdLoader {

    public void loadBanner(String adUnitId, Activity activity, ViewGroup container, String size) {
    }

    public void showInterstitial(String adUnitId, Activity activity, int percent, AdCallback callback) {
        callback.onAdsFinished(false);
    }
}
