/*
 * Huawei's owned-purchases query calls onSuccess. Each purchase data string in the result is
 * passed to InAppDataHandler for verification with the server.
 */
package app.purchase.flow

import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import tortafen.octomobsdk.features.billing.Pay

/**
 * Every owned purchase is verified with the server.
 */
internal class OwnedPurchasesSuccessCallback(val pay: Pay) : OnSuccessListener<OwnedPurchasesResult> {
    override fun onSuccess(result: OwnedPurchasesResult) {
        // A null list verifies nothing. Each entry sends its own request, in list order.
        result.inAppPurchaseDataList?.forEach { InAppDataHandler.verifyInAppPurchase(pay, it) }
    }
}
