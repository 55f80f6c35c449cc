// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): the answer to a purchase intent;
// its status carries the payment screen.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    private Status status;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
