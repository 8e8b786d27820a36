// Stand-in for Mobile Ads' AdRequest, used because play-services-ads is not served here: a request
// that nothing answers.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        @NonNull
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
