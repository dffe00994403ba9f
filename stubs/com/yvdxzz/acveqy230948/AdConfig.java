// Stand-in for the ad network's SDK: takes the settings that the app gives and keeps only its listener; it serves no ad.
package com.yvdxzz.acveqy230948;

public class AdConfig {
    public enum AdType { smartwall }

    static AdListener listener;

    public static void setAppId(int appId) {
    }

    public static void setApiKey(String apiKey) {
    }

    public static void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public static void setCachingEnabled(boolean enabled) {
    }

    public static void setPlacementId(int placementId) {
    }
}
