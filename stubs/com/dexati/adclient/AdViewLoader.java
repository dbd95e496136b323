// Stand-in for the dexati ad client (an ad service, not rebuilt here): no ad is ever ready, and
// loaders add nothing to the layout they are given.
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class AdViewLoader {
    public static void load(Application application, LinearLayout layout, String placement, int widthDp, int heightDp) {
    }

    public static void loadAd(Application application, LinearLayout layout, String placement, int widthDp, int heightDp) {
    }

    public static void loadAd(Application application, LinearLayout layout, String placement, int widthDp, int heightDp, int count) {
    }
}
