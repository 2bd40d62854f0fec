/*
 * The purchase report that Gson turns into TbcService's POST body; the server's answer echoes it
 * back as TbcPurchaseResp.purchase.
 */
package com.brimevia.gameservice.service.tbc.request;

import com.brimevia.gameservice.service.tbc.pojo.TbcPurchaseData;

public class TbcPurchaseReq {

    public String productId;
    public String purchaseToken;
    public String packageName;
    public String productKey;
    public String price;
    public String language;
    public TbcPurchaseData tbcPurchaseData;
}
