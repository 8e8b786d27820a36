// Stand-in for Mobile Ads' InterstitialAd, used because play-services-ads is not served here and no
// ad network can be had: it never loads, so there is never anything to show.
package com.google.android.gms.ads;

import android.content.Context;

import androidx.annotation.NonNull;

public class InterstitialAd {

    public InterstitialAd(@NonNull Context context) {
    }

    public void setAdUnitId(@NonNull String adUnitId) {
    }

    public void setAdListener(@NonNull AdListener adListener) {
    }

    public void loadAd(@NonNull AdRequest adRequest) {
    }

    public void show() {
    }
}
