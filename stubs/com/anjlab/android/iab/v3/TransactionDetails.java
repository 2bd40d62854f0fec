/* Stand-in for the billing library: a purchase of one sku. */
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final String productId;
    public PurchaseInfo purchaseInfo;

    public TransactionDetails(String sku) {
        this.productId = sku;
    }
}
