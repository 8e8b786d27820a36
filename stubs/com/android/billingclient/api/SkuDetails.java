// Stand-in for Play Billing's SkuDetails, used because the store behind the billing library can't
// be had here: the SKU and type that were asked for, and nothing more.
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
