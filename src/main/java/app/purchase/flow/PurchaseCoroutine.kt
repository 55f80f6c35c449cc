/*
 * Takes the server transaction created by PurchaseRequestLambda, hands its id to the store chosen
 * by PrefGame.publishType, then clears the dialog's loading state.
 */
package app.purchase.flow

import a.c.n.c.billing.BillingTransactionResponse
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.PurchaseIntentReq
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType

internal class PurchaseCoroutine(val parent: PurchaseRequestLambda) {
    suspend operator fun invoke(transaction: BillingTransactionResponse) {
        // A null id skips the whole block, including the loading reset below.
        transaction.id?.let { rawId ->
            val transactionId = rawId.toLong()
            when (PrefGame.publishType) {
                // Google gets the id as an argument; currentTransactionId is left untouched.
                PublishType.GOOGLE -> parent.pay.purchase(parent.sku, transactionId, parent.type)
                PublishType.HUAWEI -> {
                    parent.pay.currentTransactionId = transactionId
                    val pay = parent.pay
                    val sku = parent.sku
                    // The payload is the id in decimal, e.g. 4821 becomes "4821".
                    val payload = transactionId.toString()
                    val req = PurchaseIntentReq()
                    req.productId = sku
                    req.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
                    req.developerPayload = payload
                    // Success and failure are reported to the listeners, both built around pay.
                    Iap
                        .getIapClient(pay.activity)
                        .createPurchaseIntent(req)
                        .addOnSuccessListener(HuaweiPurchaseSuccessListener(pay))
                        .addOnFailureListener(HuaweiPurchaseFailureListener(pay))
                }
                else -> {
                    parent.pay.currentTransactionId = transactionId
                    // Other publish types complete at once, with no store transaction.
                    parent.pay.completePurchase(parent.sku, null as Transaction?)
                }
            }
            // For Huawei this runs once the listeners are attached, not after they fire.
            parent.listener?.setLoading(false)
        }
    }
}
