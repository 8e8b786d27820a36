// Stand-in for Play Billing's BillingResult, used because the store behind the billing library
// can't be had here: a response code with an empty debug message.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    @NonNull
    public String getDebugMessage() {
        return "";
    }
}
