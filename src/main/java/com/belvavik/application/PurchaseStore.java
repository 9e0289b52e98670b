package com.belvavik.application;

/**
 * Store contract: purchase, a readiness check, restore, and resume and done hooks.
 */
public interface PurchaseStore {
    public void purchase(String productId);

    public boolean isReady();

    public void restoreCompletedTransactions();

    public void resume();

    public void done();
}
