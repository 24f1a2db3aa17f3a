// Stand-in for the ad service's AdListener (stubs/): never called, since no ad is shown.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
