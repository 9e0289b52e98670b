/*
 * Adapts a bridge-based SDK to the PurchaseStore interface. Construction calls init(), which
 * registers this object for eight bridge notifications, each routed to a handler method named by a
 * string. The handlers turn purchase notifications into transaction updates for
 * EngineJNIPurchaseService, tagged with the request id given at construction. purchase() and
 * restoreCompletedTransactions() report at once rather than waiting for a notification. done()
 * undoes the registrations and cleans up the bridge service; every call reads the activity's
 * bridge.
 */
package com.belvavik.purchase.bfgsdk;

import android.util.Log;

import com.belvavik.application.BfgSdkBridge;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.PurchaseStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class BfgSdkPurchase implements PurchaseStore {   
    private static final String TAG = "EngineJNIBFGSdkPurchase";
    /**
     * Id passed back with every report this object sends to EngineJNIPurchaseService; it is set
     * once, in the constructor.
     */
    private long requestId = 0;
    private EngineJNIActivity activity;

    public BfgSdkPurchase(EngineJNIActivity activity, long requestId, 
            HashMap<String, String> parameters) {
        this.requestId = requestId;
        this.activity = activity;
        // init() runs before the constructor returns, so the observers are registered as soon as
        // the object exists.
        init();
    }

    @Override
    public void purchase(String productId)
    {
        // The purchase button value is read from a bridge static int and set before the product is
        // checked.
        activity.getBfgHelper().setPurchaseButton(activity.getBfgHelper().getStaticInt("BFG_PURCHASE_BUTTON_BUY"));
        // When the bridge does not report productId as purchased, a failure with reason "Can't
        // connect" is sent at once; only a product already reported as purchased reaches
        // completePurchase.
        if (!activity.getBfgHelper().isPurchased(productId))
        {
            EngineJNIPurchaseService.onPurchaseFailed(activity, requestId, productId, "Can't connect");
        } else {
            activity.getBfgHelper().completePurchase(productId);
        }
     }
    
    @Override
    public boolean isReady()
    {
        return true;
    }

    @Override
    public void restoreCompletedTransactions() {
        // Reports a completed restore with an empty list at once, so no restored transactions
        // are sent from here.
        EngineJNIPurchaseService.onRestoreCompleted(activity, requestId, 
                new ArrayList<EngineJNIPurchaseService.EngineJNITransaction>());
    }

    @Override
    public void resume() {
    }

    @Override
    public void done() {
        // Reverses init() by dropping this object's observer registrations, then cleans up the
        // bridge service.
        activity.getBfgHelper().removeObserver(this);
        activity.getBfgHelper().cleanupService();
    }
    
    /*
     * Register notifications
     */
    @com.belvavik.annotation.JniExport
    public void init() {
        BfgSdkBridge bridge = activity.getBfgHelper();
        // Each call ties a bridge notification, named by a static string the bridge resolves, to
        // the handler method on this object whose name is the second argument, so that string must
        // match a public handler's name exactly.
        bridge.addObserver(this, "notification_productinformation", 
                bridge.getStaticString("NOTIFICATION_PURCHASE_PRODUCTINFORMATION"));
        
        // Both validation outcomes share one handler, so that handler cannot tell from the
        // registration which one fired and checks isPurchased instead.
        bridge.addObserver(this, "notification_validation", 
                bridge.getStaticString("NOTIFICATION_PURCHASE_VALIDATION_FAILED"));
        bridge.addObserver(this, "notification_validation", 
                bridge.getStaticString("NOTIFICATION_PURCHASE_VALIDATION_SUCCEEDED"));
        
        bridge.addObserver(this, "notification_askuser", 
                bridge.getStaticString("NOTIFICATION_PURCHASE_ASKUSER"));
        bridge.addObserver(this, "notification_purchase_succeeded", 
                bridge.getStaticString("NOTIFICATION_PURCHASE_SUCCEEDED"));
        bridge.addObserver(this, "notification_purchase_failed", 
                bridge.getStaticString("NOTIFICATION_PURCHASE_FAILED"));
        bridge.addObserver(this, "notification_restore_succeeded", 
                bridge.getStaticString("NOTIFICATION_RESTORE_SUCCEEDED"));
        bridge.addObserver(this, "notification_restore_failed", 
                bridge.getStaticString("NOTIFICATION_RESTORE_FAILED"));
    }
    
    /*
     * Notification handlers, looked up by name
     */
    @com.belvavik.annotation.JniExport
    public void notification_askuser(Object notification){
        Log.d(TAG,"Notification Ask User:\n" 
                + "\tProduct ID:\t'"+activity.getBfgHelper().getTarget(notification)+"'");
    }
    
    @com.belvavik.annotation.JniExport
    public void notification_productinformation(Object notification) {
        String id = activity.getBfgHelper().getTarget(notification);
        Hashtable<String, ?> productInfo = activity.getBfgHelper().getProductInformation(id);
        // Both product-information values are cast to String, and the "description" entry is
        // logged in the title slot.
        String title = (String)productInfo.get("description");
        String price = (String)productInfo.get("price");
        
        Log.d(TAG, 
                String.format("Notification Product Information:\n\tDesc:\t'%s'\n\tPrice:\t'%s'", 
                        title, price));
    }
    
    @com.belvavik.annotation.JniExport
    public void notification_purchase_failed(Object notification){
        String id = activity.getBfgHelper().getTarget(notification);
        
        EngineJNIPurchaseService.EngineJNITransaction transaction = 
                new EngineJNIPurchaseService.EngineJNITransaction();
        
        // The notification's target becomes the product id, sent with state 1 and an empty fail
        // reason.
        transaction.productId = id;
        transaction.transactionState = 1;
        transaction.failReason = "";
        EngineJNIPurchaseService.onTransactionUpdated(activity, requestId, transaction);              
    }
    
    @com.belvavik.annotation.JniExport
    public void notification_purchase_succeeded(Object notification) {
        final String id = activity.getBfgHelper().getTarget(notification);
        
        EngineJNIPurchaseService.EngineJNITransaction transaction = 
                new EngineJNIPurchaseService.EngineJNITransaction();
        transaction.productId = id;
        // State 0 is the value StoreListener also sets for a successful result; no transaction id
        // or time is filled in here.
        transaction.transactionState = 0;
        
        EngineJNIPurchaseService.onTransactionUpdated(activity, requestId, transaction); 
    }

    @com.belvavik.annotation.JniExport   
    public void notification_restore_failed(Object notification) {
        Log.d(TAG, "Notification Restore Failed: called.");                
    }
    
    @com.belvavik.annotation.JniExport
    public void notification_restore_succeeded(Object notification) {
        Log.d(TAG, "Notification Restore Succeeded: called.");
        final String id = activity.getBfgHelper().getTarget(notification);
        
        // A completed restore is reported only when the target product is purchased, and even then
        // the list is empty; otherwise nothing is reported.
        if (activity.getBfgHelper().isPurchased(id)) {
            // an empty list is reported
            EngineJNIPurchaseService.onRestoreCompleted(activity, requestId, 
                    new ArrayList<EngineJNIPurchaseService.EngineJNITransaction>());
        }
    }
    
    @com.belvavik.annotation.JniExport
    public void notification_validation(Object notification) {
        Log.d(TAG, "Notification Validation: Called.");
        String id = activity.getBfgHelper().getTarget(notification);
        // The handler only logs, and its result comes from isPurchased rather than from which
        // validation notification arrived.
        if (activity.getBfgHelper().isPurchased(id))
        {
            Log.d(TAG, "Notification Validation: SUCCEEDED");
        } else {
            Log.d(TAG, "Notification Validation: FAILED");
        }
    }
}
