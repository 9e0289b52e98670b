package com.belvavik.purchase.GooglePlay;

import com.android.vending.billing.BillingListener;
import com.android.vending.billing.Purchase;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.EngineJNIPurchaseService.EngineJNITransaction;

import java.util.ArrayList;
import java.util.List;

class GooglePlayListener implements BillingListener {
    final GooglePlayPurchase owner;

    GooglePlayListener(GooglePlayPurchase owner) {
        this.owner = owner;
    }

    @Override
    public void onPurchaseFinished(String productId, Purchase purchase, String error) {
        if (error == null) {
            EngineJNIPurchaseService.onTransactionUpdated(owner.activity, owner.appId, owner.toTransaction(purchase));
        } else {
            // The reason is the store's error text.
            EngineJNIPurchaseService.onPurchaseFailed(owner.activity, owner.appId, productId, error);
        }
    }

    @Override
    public void onPurchasesQueried(List<Purchase> purchases, String error) {
        if (error == null) {
            // No owned products still yields a completed restore with an empty list; a purchase
            // whose signature fails is in the list in state 1.
            ArrayList<EngineJNITransaction> transactions = new ArrayList<EngineJNITransaction>();
            for (final Purchase purchase : purchases) {
                transactions.add(owner.toTransaction(purchase));
            }
            EngineJNIPurchaseService.onRestoreCompleted(owner.activity, owner.appId, transactions);
        } else {
            // The user takes no part in a restore here, so a failure is never a cancel.
            EngineJNIPurchaseService.onRestoreFailed(owner.activity, owner.appId, false, error);
        }
    }
}
