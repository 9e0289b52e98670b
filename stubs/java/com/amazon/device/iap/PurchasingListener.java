// Stand-in for the Amazon in-app purchasing service's listener (see PurchasingService).
package com.amazon.device.iap;

import java.util.List;

public interface PurchasingListener {
    /**
     * receipt is null unless status is PurchasingService.SUCCESSFUL.
     */
    void onPurchaseResponse(String sku, Receipt receipt, String status);

    void onPurchaseUpdatesResponse(List<Receipt> receipts, String status);
}
