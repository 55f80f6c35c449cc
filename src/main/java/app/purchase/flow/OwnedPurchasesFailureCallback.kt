package app.purchase.flow

import android.util.Log
import com.huawei.hmf.tasks.OnFailureListener
import tortafen.octomobsdk.features.billing.Pay

/**
 * Owned purchases could not be read; the payment error was already reported.
 */
internal class OwnedPurchasesFailureCallback(val pay: Pay) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("TortaFen.Pay", "HUAWEI owned purchases failed", e)
    }
}
