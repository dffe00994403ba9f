// Stand-in for the ad network's SDK: the listener interface that the app implements.
package com.yvdxzz.acveqy230948;

public interface AdListener {
    void onAdCached(AdConfig.AdType adType);

    void onIntegrationError(String s);

    void onAdError(String s);

    void noAdListener();

    void onAdShowing();

    void onAdClosed();

    void onAdLoadingListener();

    void onAdLoadedListener();

    void onCloseListener();

    void onAdExpandedListner();

    void onAdClickedListener();
}
