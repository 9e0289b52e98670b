/*
 * UI-thread task that asks the owner's store to list purchases with a fresh id from the shared
 * counter; a false return becomes a non-cancelled "Can't connect" restore failure.
 */
package com.belvavik.purchase.store;

import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.UiTask;

class RestoreCallback implements UiTask {
    final StorePurchase owner;
    
    RestoreCallback(StorePurchase owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void execute() {
        if (!owner.store.listPurchases(++owner.lastRequestId, 1, 1000)) {
            EngineJNIPurchaseService.onRestoreFailed(owner.activity, owner.appId, false, "Can't connect");
        }            
    }    
}
