// Stand-in for the ads SDK, an ad service that is not rebuilt here: it keeps the id it is given
// and reaches no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String adUnitId;

    public static void initialize(Context context, String id) {
        adUnitId = id;
    }
}
