// Stand-in for an Amazon in-app purchasing receipt (see PurchasingService).
package com.amazon.device.iap;

import java.util.Date;

public class Receipt {
    private final String sku;
    private final String receiptId;
    private final Date purchaseDate;

    Receipt(String sku, String receiptId, Date purchaseDate) {
        this.sku = sku;
        this.receiptId = receiptId;
        this.purchaseDate = purchaseDate;
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }
}
