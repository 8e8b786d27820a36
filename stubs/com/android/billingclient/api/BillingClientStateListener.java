// Stand-in for Play Billing's BillingClientStateListener, used because the store behind the billing
// library can't be had here: what hears the connection start or drop.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface BillingClientStateListener {

    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
