// Stand-in for the Google Play billing service: a plain in-process store. It answers unpaid: every
// purchase is refused as not paid and every query of owned purchases is empty, unless a test's own
// call marks a product owned. It holds no signing key, so an owned product's purchase carries an
// empty signature, which no public key accepts.
package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BillingClient {
    private static final Set<String> owned = new HashSet<String>();
    private static int orderCount;

    private final Context context;
    private final BillingListener listener;
    private boolean connected;

    public BillingClient(Context context, BillingListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Test hook: marks a product owned (or not) for this process.
     */
    public static synchronized void setOwned(String productId, boolean isOwned) {
        if (isOwned) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }

    public synchronized void connect() {
        connected = true;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public void purchase(String productId) {
        Purchase purchase = null;
        String error = null;
        synchronized (BillingClient.class) {
            if (!isConnected()) {
                error = "Billing service disconnected";
            } else if (!owned.contains(productId)) {
                error = "Item not paid";
            } else {
                purchase = newPurchase(productId);
            }
        }
        listener.onPurchaseFinished(productId, purchase, error);
    }

    public void queryPurchases() {
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        String error = null;
        synchronized (BillingClient.class) {
            if (!isConnected()) {
                error = "Billing service disconnected";
            } else {
                for (String productId : owned) {
                    purchases.add(newPurchase(productId));
                }
            }
        }
        listener.onPurchasesQueried(error == null ? purchases : null, error);
    }

    private Purchase newPurchase(String productId) {
        String orderId = "GPA.local." + (++orderCount);
        long time = System.currentTimeMillis();
        String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + context.getPackageName()
                + "\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + time + "}";
        return new Purchase(productId, orderId, time, json, "");
    }
}
