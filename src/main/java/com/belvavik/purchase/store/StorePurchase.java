/*
 * Drives a PagedPickerDialog as the purchase backend. The constructor builds the dialog from the
 * required item_group_id parameter and attaches a StoreListener. purchase() and restore run a
 * callback on the UI thread that issues the request with the next id from lastRequestId, and the
 * results return later through the listener. An exception while running the callback is reported
 * at once as a failure, and done() detaches the listener from the dialog.
 */
package com.belvavik.purchase.store;

import com.pelvenor.dialog.PagedPickerDialog;
import com.belvavik.application.AppUtils;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService;
import com.belvavik.application.PurchaseStore;

import java.util.HashMap;

/**
 * The store, request counter, id and activity are package-private so the callback and listener
 * classes here can reach them.
 */
public class StorePurchase implements PurchaseStore {   
    PagedPickerDialog store = null;
    private StoreListener listener = new StoreListener(this);
    private final String itemGroupKey = "item_group_id"; 
    /**
     * Shared counter that the callbacks pre-increment, so the first request uses id 1.
     */
    int lastRequestId;
    long appId;
    EngineJNIActivity activity;

    public StorePurchase(EngineJNIActivity activity, long appId, 
            HashMap<String, String> parameters) throws Exception {
        this.activity = activity;
        this.appId = appId;
        
        // A missing item group key fails construction, so any constructed instance has a non-null
        // store.
        if (!parameters.containsKey(itemGroupKey)) { 
            throw new Exception("Can't find '" + itemGroupKey + "' in store params");
        }
        
        //CREATE SERVICE WRAPPER
        store = new PagedPickerDialog(parameters.get(itemGroupKey), activity);
        store.setUnitFirst(false);
        
        //SET CALLBACK                
        store.setCallback(listener); 
    }

    /**
     * Turns a dialog status code into the reason text for failures. Listed codes map to names, and
     * any other code becomes its decimal text, e.g. 9202 gives "9202". The initial value is
     * overwritten on every path.
     */
    static String statusCodeName(int statusCode) {
        String name = "STATUS_CODE_SUCCESS";

        switch (statusCode) {
        case 0:
            name = "STATUS_CODE_SUCCESS";
            break;

        case 100:
            name = "STATUS_CODE_CANCEL";
            break;

        case 200:
            name = "STATUS_CODE_NETWORKERROR";
            break;

        case 9000:
            name = "STATUS_CODE_PROCESSERROR";
            break;

        case 9200:
            name = "STATUS_CODE_SERVICEUNAVAILABLE";
            break;

        case 9201:
            name = "STATUS_CODE_ITEMGROUPIDNOTFOUND";
            break;

        case 9203:
            name = "STATUS_CODE_PAYMENTIDNOTFOUND";
            break;

        case 9207:
            name = "STATUS_CODE_ITEMIDNOTFOUND";
            break;

        default:
            name = Integer.toString(statusCode);
            break;
        }

        return name;
    }

    @Override
    public void purchase(String productId) {        
        try {
            // Any exception from running PurchaseCallback on the UI thread is reported as a "Can't
            // connect" failure for productId.
            AppUtils.runOnUiThreadAndWait(activity, new PurchaseCallback(this, productId), true);
        } 
        catch (Exception e) {
            EngineJNIPurchaseService.onPurchaseFailed(activity, appId, productId, "Can't connect");
        }
    }  
    
    @Override
    public boolean isReady() {
        return true;
    }

    @Override    
    public void restoreCompletedTransactions() {
        try {
            // A scheduling exception is reported as a restore failure that was not cancelled.
            AppUtils.runOnUiThreadAndWait(activity, new RestoreCallback(this), true);            
        } 
        catch (Exception e) {
            EngineJNIPurchaseService.onRestoreFailed(activity, appId, false, "Can't connect");
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void done() {
        // Only the dialog's callback is cleared; the dialog itself stays referenced.
        store.setCallback(null);
    }
}
