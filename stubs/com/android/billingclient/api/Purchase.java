// Stand-in for Play Billing's Purchase, used because the store behind the billing library can't be
// had here. Only a test in this package can make one (see BillingClient.ownedPurchases).
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class Purchase {

    private final String purchaseToken;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class PurchasesResult {

        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        @Nullable
        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
