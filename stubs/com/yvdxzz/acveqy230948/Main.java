// Stand-in for the ad network's SDK: shows no interstitial and reaches no network.
package com.yvdxzz.acveqy230948;

import android.app.Activity;

public class Main {
    public Main(Activity activity) {
    }

    public void startInterstitialAd(AdConfig.AdType adType) {
        noAd(adType);
    }

    public void showCachedAd(AdConfig.AdType adType) {
        noAd(adType);
    }

    private void noAd(AdConfig.AdType adType) {
        if (AdConfig.listener != null) {
            AdConfig.listener.onAdError("Stand-in ad network: no " + adType + " ad");
        }
    }
}
