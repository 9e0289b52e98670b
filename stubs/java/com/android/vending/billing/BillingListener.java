// Stand-in for the Google Play billing service's result callbacks (see BillingClient).
package com.android.vending.billing;

import java.util.List;

public interface BillingListener {
    /**
     * Exactly one of purchase and error is null.
     */
    void onPurchaseFinished(String productId, Purchase purchase, String error);

    /**
     * Exactly one of purchases and error is null.
     */
    void onPurchasesQueried(List<Purchase> purchases, String error);
}
