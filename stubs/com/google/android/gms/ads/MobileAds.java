/*
 * Stand-in for the ads SDK, which is not served: it starts nothing and loads no ads.
 * Only the members MainActivity calls.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
