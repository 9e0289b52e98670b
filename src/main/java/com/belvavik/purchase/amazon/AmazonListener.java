package com.belvavik.purchase.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.Receipt;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.EngineJNIPurchaseService.EngineJNITransaction;

import java.util.ArrayList;
import java.util.List;

class AmazonListener implements PurchasingListener {
    final AmazonPurchase owner;

    AmazonListener(AmazonPurchase owner) {
        this.owner = owner;
    }

    /**
     * The receipt id becomes the transaction id; the purchase date is cut to whole seconds.
     */
    private static EngineJNITransaction toTransaction(Receipt receipt) {
        EngineJNITransaction transaction = new EngineJNITransaction();
        transaction.productId = receipt.getSku();
        transaction.transactionId = receipt.getReceiptId();
        transaction.transactionTime = receipt.getPurchaseDate().getTime() / 1000;
        transaction.transactionState = 0;
        return transaction;
    }

    @Override
    public void onPurchaseResponse(String sku, Receipt receipt, String status) {
        if (PurchasingService.SUCCESSFUL.equals(status)) {
            EngineJNIPurchaseService.onTransactionUpdated(owner.activity, owner.appId, toTransaction(receipt));
        } else {
            // The reason is the store's status name.
            EngineJNIPurchaseService.onPurchaseFailed(owner.activity, owner.appId, sku, status);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(List<Receipt> receipts, String status) {
        if (PurchasingService.SUCCESSFUL.equals(status)) {
            // No owned products still yields a completed restore with an empty list.
            ArrayList<EngineJNITransaction> transactions = new ArrayList<EngineJNITransaction>();
            for (final Receipt receipt : receipts) {
                transactions.add(toTransaction(receipt));
            }
            EngineJNIPurchaseService.onRestoreCompleted(owner.activity, owner.appId, transactions);
        } else {
            // The user takes no part in a restore here, so a failure is never a cancel.
            EngineJNIPurchaseService.onRestoreFailed(owner.activity, owner.appId, false, status);
        }
    }
}
