// Stand-in for a Google Play billing purchase record (see BillingClient).
package com.android.vending.billing;

public class Purchase {
    private final String productId;
    private final String orderId;
    private final long purchaseTime;
    private final String originalJson;
    private final String signature;

    Purchase(String productId, String orderId, long purchaseTime, String originalJson, String signature) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Base64 of the signature over getOriginalJson().
     */
    public String getSignature() {
        return signature;
    }
}
