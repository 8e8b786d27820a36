// Stand-in for AppLovin's AppLovinSdk, used because the AppLovin SDK is not served here and no ad
// network can be had: initialising does nothing.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {

    private AppLovinSdk() {
    }

    public static void initializeSdk(Context context) {
    }
}
