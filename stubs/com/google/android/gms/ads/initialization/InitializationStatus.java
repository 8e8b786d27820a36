// Stand-in for Mobile Ads' InitializationStatus, used because play-services-ads is not served here:
// what initialising hands back; callers read nothing from it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
