/*
 * Completes every request at once without contacting any store. purchase() reports a transaction
 * for the product with state 3, and restore reports an empty completed list, both under the app id
 * given at construction. resume() and done() do nothing, and the parameters map is ignored.
 */
package com.belvavik.purchase.dummy;

import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.EngineJNIPurchaseService.EngineJNITransaction;
import com.belvavik.application.PurchaseStore;

import java.util.ArrayList;
import java.util.HashMap;

public class DummyPurchase implements PurchaseStore {
    private long appId;
    private EngineJNIActivity activity;
    
    public DummyPurchase(EngineJNIActivity activity, long appId, 
            HashMap<String, String> parameters) {
        this.appId = appId;
        this.activity = activity;
    }

    @Override
    public void purchase(String productId) {
        EngineJNITransaction transaction = new EngineJNITransaction();
        transaction.productId = productId;
        // State 3 is sent with only the product id set; no transaction id or time is filled in.
        transaction.transactionState = 3;
        EngineJNIPurchaseService.onTransactionUpdated(activity, appId, transaction);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void restoreCompletedTransactions() {
        // Reports a completed restore with an empty list.
        EngineJNIPurchaseService.onRestoreCompleted(activity, appId, new ArrayList<EngineJNITransaction>());
    }

    @Override
    public void resume() {
    }

    @Override
    public void done() {
    }
}
