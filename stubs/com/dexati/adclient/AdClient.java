// Stand-in for the dexati ad client (an ad service, not rebuilt here): no ad is ever ready, and
// loaders add nothing to the layout they are given.
package com.dexati.adclient;

import android.app.Application;

public class AdClient {
    public static boolean isAdReady(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
