// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): an owned purchases request.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
