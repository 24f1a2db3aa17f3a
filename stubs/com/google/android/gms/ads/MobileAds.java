// Stand-in for the ad service's MobileAds (stubs/): no ad service is reached here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Does nothing: there is no ad service to start. */
    public static void initialize(Context context, String appId) {
    }
}
