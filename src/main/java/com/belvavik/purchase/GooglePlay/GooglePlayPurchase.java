package com.belvavik.purchase.GooglePlay;

import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingClient;
import com.android.vending.billing.Purchase;
import com.belvavik.application.AppUtils;
import com.belvavik.application.EngineJNIActivity;
import com.belvavik.application.EngineJNIPurchaseService.EngineJNITransaction;
import com.belvavik.application.PurchaseStore;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;

/**
 * The id and activity are package-private so the listener here can reach them. Every purchase's
 * signature is checked against the key from the manifest before it counts as bought.
 */
public class GooglePlayPurchase implements PurchaseStore {   
    private static final String TAG = "GooglePlayPurchase";
    private BillingClient billing;
    /**
     * Base64 of the X.509 RSA public key; null when the manifest has none.
     */
    private String publicKey;
    long appId;
    EngineJNIActivity activity;

    /**
     * The parameters map is not read.
     */
    public GooglePlayPurchase(EngineJNIActivity activity, long appId, 
            HashMap<String, String> parameters) {
        this.activity = activity;
        this.appId = appId;

        // The manifest keeps the key shuffled. With no entry (null) or an empty one shuffleKey
        // throws, the key stays null and every purchase is reported failed.
        AppUtils.initPublicKey(activity);
        try {
            publicKey = AppUtils.shuffleKey();
        }
        catch (NullPointerException | ArithmeticException e) {
            Log.w(TAG, "No GOOGLE_PLAY_ENCRYPTED_PUBKEY in the manifest");
        }

        billing = new BillingClient(activity, new GooglePlayListener(this));
        billing.connect();
    }

    /**
     * Null when the signature holds, otherwise the reason the purchase is refused.
     */
    private String checkSignature(Purchase purchase) {
        if (publicKey == null) {
            return "No public key configured";
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes("UTF-8"));
            if (signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT))) {
                return null;
            }
        }
        catch (Exception e) {
            Log.w(TAG, "Signature check: " + e);
        }
        return "Signature verification failed";
    }

    /**
     * State 0 with the order id and the purchase time in whole seconds, or state 1 with the reason
     * when the signature check fails.
     */
    EngineJNITransaction toTransaction(Purchase purchase) {
        EngineJNITransaction transaction = new EngineJNITransaction();
        transaction.productId = purchase.getProductId();
        transaction.transactionId = purchase.getOrderId();
        transaction.transactionTime = purchase.getPurchaseTime() / 1000;
        transaction.failReason = checkSignature(purchase);
        transaction.transactionState = transaction.failReason == null ? 0 : 1;
        return transaction;
    }

    @Override
    public void purchase(String productId) {
        billing.purchase(productId);
    }

    @Override
    public boolean isReady() {
        return billing.isConnected();
    }

    @Override
    public void restoreCompletedTransactions() {
        billing.queryPurchases();
    }

    @Override
    public void resume() {
        if (!billing.isConnected()) {
            billing.connect();
        }
    }

    @Override
    public void done() {
        billing.disconnect();
    }
}
