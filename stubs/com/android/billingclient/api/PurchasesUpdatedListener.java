// Stand-in for Play Billing's PurchasesUpdatedListener, used because the store behind the billing
// library can't be had here: what hears a purchase flow end.
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
}
