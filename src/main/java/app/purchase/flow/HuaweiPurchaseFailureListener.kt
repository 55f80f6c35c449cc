package app.purchase.flow

import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hms.iap.IapApiException
import tortafen.octomobsdk.features.billing.Pay

/**
 * The purchase intent failed: the error goes to the game with Huawei's status code, -1 otherwise.
 */
internal class HuaweiPurchaseFailureListener(val pay: Pay) : OnFailureListener {
    override fun onFailure(e: Exception) {
        pay.onErrorProcess((e as? IapApiException)?.statusCode ?: -1, e)
    }
}
