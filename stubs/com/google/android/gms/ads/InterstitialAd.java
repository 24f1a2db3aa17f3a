// Stand-in for the ad service's interstitial (stubs/): no ad is ever loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Always false: no ad is served here. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
