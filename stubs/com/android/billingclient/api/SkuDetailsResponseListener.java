// Stand-in for Play Billing's SkuDetailsResponseListener, used because the store behind the billing
// library can't be had here: what hears the answer to a SKU query.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
