// Stand-in for the ads SDK, an ad service that is not rebuilt here: the banner is a plain text
// naming the ad unit that MobileAds was initialised with, and no network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad: " + MobileAds.adUnitId);
    }
}
