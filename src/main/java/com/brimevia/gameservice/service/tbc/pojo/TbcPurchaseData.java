/*
 * Nested in TbcPurchaseReq; the tests expect the sku in udid and the store's JSON in data.
 */
package com.brimevia.gameservice.service.tbc.pojo;

public class TbcPurchaseData {

    public String udid;
    public String data;
}
