// Stand-in for the ad service's callback (ads are not rebuilt here).
package com.ads.manager;

public interface AdCallback {
    void onAdsFinished(boolean canOpen);
}
