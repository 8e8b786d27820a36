// Stand-in for Mobile Ads' AdView, used because play-services-ads is not served here and no ad
// network can be had: a plain view, usable from layout XML, that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(@NonNull AdRequest adRequest) {
    }

    public void destroy() {
    }
}
