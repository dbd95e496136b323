// Stand-in for the dexati ad client (an ad service, not rebuilt here): no ad is ever ready, and
// loaders add nothing to the layout they are given.
package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

public class AdManager {
    public static void init(Application application) {
    }

    public static boolean isAdReady(Application application) {
        return false;
    }

    public static boolean canShowAd(Application application) {
        return false;
    }

    public static boolean isAdLoaded(Application application) {
        return false;
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static boolean isInterstitialLoaded(Application application) {
        return false;
    }

    public static void showAd() {
    }

    public static void showInterstitial(Activity activity) {
    }
}
