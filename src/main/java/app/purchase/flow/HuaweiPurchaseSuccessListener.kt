/*
 * Huawei's purchase-intent task calls onSuccess. The status's resolution launches the payment
 * screen on the Pay activity. When no payment screen can be shown, the error goes through
 * Pay.onErrorProcess with code -1.
 */
package app.purchase.flow

import android.content.IntentSender
import app.error2.PaymentException
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.entity.PurchaseIntentResult
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.REQUEST_CODE_PURCHASE

/**
 * Opens Huawei's payment screen; its result comes back through Pay.activityResult.
 */
internal class HuaweiPurchaseSuccessListener(val pay: Pay) : OnSuccessListener<PurchaseIntentResult> {
    override fun onSuccess(result: PurchaseIntentResult) {
        val status = result.status
        // A missing status, or one without a resolution, has no screen to open and is reported as
        // an error at once.
        if (status == null || !status.hasResolution()) {
            pay.onErrorProcess(-1, PaymentException("HUAWEI purchase intent without payment screen"))
            return
        }
        try {
            status.startResolutionForResult(pay.activity, REQUEST_CODE_PURCHASE)
        } catch (e: IntentSender.SendIntentException) {
            pay.onErrorProcess(-1, e)
        }
    }
}
