package com.brimevia.gameservice.service.tbc.response;

import com.brimevia.gameservice.service.tbc.request.TbcPurchaseReq;

/**
 * The game server's answer for a recorded purchase.
 */
public class TbcPurchaseResp {

    public String userId;
    public TbcPurchaseReq purchase;
}
