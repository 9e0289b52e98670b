/*
 * UI-thread task that asks the owner's store to start a purchase, first incrementing the owner's
 * shared lastRequestId so each request gets a new id; a false return becomes a "Can't connect"
 * failure.
 */
package com.belvavik.purchase.store;

import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.UiTask;

class PurchaseCallback implements UiTask {
    final StorePurchase owner;
    final String productId;
    
    PurchaseCallback(StorePurchase owner, String product) {
        this.productId = product;
        this.owner = owner;
    }
    
    @Override
    public void execute() {
        if (!owner.store.purchase(++owner.lastRequestId, productId)) {
            EngineJNIPurchaseService.onPurchaseFailed(owner.activity, owner.appId, productId, "Can't connect");
        }            
    }    
}
