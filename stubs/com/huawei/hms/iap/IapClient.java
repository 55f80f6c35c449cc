// Stand-in of Huawei IAP (com.huawei.hms:iap, not served by any registry): the IAP client. No store stands
// behind it, so it answers "unpaid": a purchase intent fails, a payment result is cancelled and there
// are no owned purchases. A test sets another answer through the static fields; nothing is ever paid.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

public class IapClient {
    public static final class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
    }

    /** Answer of createPurchaseIntent; null fails the request. */
    public static PurchaseIntentResult purchaseIntentResult;
    /** Answer of parsePurchaseResultInfoFromIntent; null is a cancelled payment. */
    public static PurchaseResultInfo purchaseResultInfo;
    /** Answer of obtainOwnedPurchases; null is an empty list. */
    public static OwnedPurchasesResult ownedPurchasesResult;

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (purchaseIntentResult == null) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_FAILED)));
        }
        return Task.forResult(purchaseIntentResult);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (purchaseResultInfo == null) {
            PurchaseResultInfo cancelled = new PurchaseResultInfo();
            cancelled.setReturnCode(OrderStatusCode.ORDER_STATE_CANCEL);
            return cancelled;
        }
        return purchaseResultInfo;
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(ownedPurchasesResult == null ? new OwnedPurchasesResult() : ownedPurchasesResult);
    }
}
