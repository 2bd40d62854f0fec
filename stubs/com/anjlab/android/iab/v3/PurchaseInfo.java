/* Stand-in for the billing library: a purchase and the store's answer as JSON. */
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public PurchaseData purchaseData;
    public String responseData;
}
