// Stand-in for the dexati ad client (an ad service, not rebuilt here): no ad is ever ready, and
// loaders add nothing to the layout they are given.
package com.dexati.adclient;

import android.app.Application;

public class FullScreenAd {
    public static boolean isReady(Application application) {
        return false;
    }

    public static void show() {
    }
}
