// Stand-in for Play Billing's AcknowledgePurchaseResponseListener, used because the store behind
// the billing library can't be had here: what hears a purchase acknowledged.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
