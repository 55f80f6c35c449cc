// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): the owned purchases, each as its
// purchase data JSON.
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private List<String> inAppPurchaseDataList = new ArrayList<>();

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public void setInAppPurchaseDataList(List<String> inAppPurchaseDataList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
    }
}
