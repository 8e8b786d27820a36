// Stand-in for Play Billing's SkuDetailsParams, used because the store behind the billing library
// can't be had here: which SKUs of which type to ask about.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {

    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> skus = new ArrayList<>();
        private String type;

        private Builder() {
        }

        @NonNull
        public Builder setSkusList(@NonNull List<String> skusList) {
            skus = new ArrayList<>(skusList);
            return this;
        }

        @NonNull
        public Builder setType(@NonNull String type) {
            this.type = type;
            return this;
        }

        @NonNull
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, type);
        }
    }
}
