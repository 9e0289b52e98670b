/*
 * Receives the paged picker dialog's results and forwards them to EngineJNIPurchaseService under
 * the owner's activity and app id. A summary result becomes one transaction update or a purchase
 * failure. A list result becomes a completed restore of every listed purchase, or a restore
 * failure. Error and detail callbacks are ignored.
 */
package com.belvavik.purchase.store;

import com.pelvenor.dialog.ResultCallback;
import com.pelvenor.dialog.PageDetail;
import com.pelvenor.dialog.PageSummary;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.EngineJNIPurchaseService.EngineJNITransaction;

import java.util.ArrayList;

class StoreListener extends ResultCallback {
    final StorePurchase owner;
    
    StoreListener(StorePurchase owner) {
        this.owner = owner;
    }
    
    @Override
    public void handleError(int requestId, int resultCode, ArrayList items) {
    }

    @Override
    public void handleDetail(int requestId, int resultCode, PageDetail details) {
    }

    @Override
    public void handleSummary(int requestId, int resultCode, PageSummary purchase) {
        if (resultCode == 0) { // success
            EngineJNITransaction transaction = new EngineJNITransaction();
            transaction.productId = purchase.getItemId();
            // The dialog's request id becomes the transaction id, and the purchase date's
            // milliseconds are divided by 1000 to give whole seconds, e.g. 1700000000123 becomes
            // 1700000000.
            transaction.transactionId = Integer.toString(requestId);
            transaction.transactionTime = purchase.getPurchaseDate().getTime() / 1000;
            transaction.transactionState = 0;
            
            EngineJNIPurchaseService.onTransactionUpdated(owner.activity, owner.appId, transaction);
        } else {
            final String statusName = StorePurchase.statusCodeName(resultCode);            
            
            // The failure carries no product id, and the reason is the status name, e.g. 200 gives
            // "STATUS_CODE_NETWORKERROR" and an unlisted 42 gives "42".
            EngineJNIPurchaseService.onPurchaseFailed(owner.activity, owner.appId, null, statusName);
        }
    }

    @Override
    public void handleList(int requestId, int resultCode, ArrayList purchases) {
        if (resultCode == 0) { // success
            ArrayList<EngineJNITransaction> transactions = new ArrayList<EngineJNITransaction>(); 
            
            // The raw list is cast to PageSummary items without a check, and every transaction in
            // it shares the one request id as its transaction id.
            for (final PageSummary purchase : (ArrayList<PageSummary>) purchases) {
                EngineJNITransaction transaction = new EngineJNITransaction();
                transaction.productId = purchase.getItemId();
                transaction.transactionId = Integer.toString(requestId);
                transaction.transactionTime = purchase.getPurchaseDate().getTime() / 1000;
                transaction.transactionState = 0;
                
                transactions.add(transaction);
            }
            
            EngineJNIPurchaseService.onRestoreCompleted(owner.activity, owner.appId, transactions);
        } else {
            final String statusName = StorePurchase.statusCodeName(resultCode);
            // Only status 100, named STATUS_CODE_CANCEL, is flagged as a cancellation; every other
            // failing code is reported as not cancelled.
            boolean cancelled = (resultCode == 100);
                        
            EngineJNIPurchaseService.onRestoreFailed(owner.activity, owner.appId, cancelled, statusName);
        }
    }    
}
