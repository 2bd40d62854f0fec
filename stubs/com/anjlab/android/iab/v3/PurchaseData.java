/* Stand-in for the billing library: what the store recorded of a purchase. */
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public String productId;
    public String purchaseToken;
    public String packageName;
}
