// Stand-in for the dexati ad client (an ad service, not rebuilt here): no ad is ever ready, and
// loaders add nothing to the layout they are given.
package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

public class CrossPromotion {
    public static void show(Application application, LinearLayout layout, int count, String[] keys, String[] titles,
                            String[] packages, Integer[] iconResIds) {
    }
}
