// Stand-in for the Amazon in-app purchasing service: a plain in-process store that answers the
// registered listener. It answers unpaid: every purchase is refused as not paid and every purchase
// update is empty, unless a test's own call marks a product owned.
package com.amazon.device.iap;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class PurchasingService {
    public static final String SUCCESSFUL = "SUCCESSFUL";
    public static final String NOT_PAID = "NOT_PAID";

    private static final Set<String> owned = new HashSet<String>();
    private static PurchasingListener listener;
    private static int receiptCount;

    private PurchasingService() {
    }

    /**
     * Test hook: marks a product owned (or not) for this process.
     */
    public static synchronized void setOwned(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }

    /**
     * Answers go to the last listener registered; with none (null) they are dropped.
     */
    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static void purchase(String sku) {
        PurchasingListener target;
        Receipt receipt = null;
        synchronized (PurchasingService.class) {
            target = listener;
            if (owned.contains(sku)) {
                receipt = newReceipt(sku);
            }
        }
        if (target != null) {
            target.onPurchaseResponse(sku, receipt, receipt != null ? SUCCESSFUL : NOT_PAID);
        }
    }

    public static void getPurchaseUpdates() {
        PurchasingListener target;
        ArrayList<Receipt> receipts = new ArrayList<Receipt>();
        synchronized (PurchasingService.class) {
            target = listener;
            for (String sku : owned) {
                receipts.add(newReceipt(sku));
            }
        }
        if (target != null) {
            target.onPurchaseUpdatesResponse(receipts, SUCCESSFUL);
        }
    }

    private static Receipt newReceipt(String sku) {
        return new Receipt(sku, "local-receipt-" + (++receiptCount), new Date());
    }
}
