// Stand-in for Mobile Ads' OnInitializationCompleteListener, used because play-services-ads is not
// served here: what hears that initialising is done.
package com.google.android.gms.ads.initialization;

import androidx.annotation.NonNull;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(@NonNull InitializationStatus initializationStatus);
}
