package com.belvavik.purchase.amazon;

import com.amazon.device.iap.PurchasingService;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.PurchaseStore;

import java.util.HashMap;

/**
 * The id and activity are package-private so the listener here can reach them. The store answers
 * through the listener registered with it.
 */
public class AmazonPurchase implements PurchaseStore {   
    private AmazonListener listener = new AmazonListener(this);
    private boolean registered;
    long appId;
    EngineJNIActivity activity;

    /**
     * The parameters map is not read.
     */
    public AmazonPurchase(EngineJNIActivity activity, long appId, 
            HashMap<String, String> parameters) {
        this.activity = activity;
        this.appId = appId;
        
        //SET CALLBACK
        register();
    }

    private void register() {
        PurchasingService.registerListener(activity, listener);
        registered = true;
    }

    @Override
    public void purchase(String productId) {
        PurchasingService.purchase(productId);
    }

    /**
     * Ready while the listener is registered, from construction until done.
     */
    @Override
    public boolean isReady() {
        return registered;
    }

    @Override
    public void restoreCompletedTransactions() {
        PurchasingService.getPurchaseUpdates();
    }

    @Override
    public void resume() {
        register();
    }

    @Override
    public void done() {
        PurchasingService.registerListener(activity, null);
        registered = false;
    }
}
