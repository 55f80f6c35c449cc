package app.purchase.flow

import app.network2.TortaFenApi
import a.c.n.c.billing.BillingTransactionRequest
import app.ui.pay.PayDialog
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import util.thenApi

/**
 * Creates a server transaction for the price; PurchaseCoroutine then passes its id to the store.
 */
internal class PurchaseRequestLambda(
    val pay: Pay,
    val price: Int,
    val payload: String,
    val sku: String,
    val transactionId: String,
    val listener: PayDialog?
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        pay.isProcessTransaction = true
        // The flag is true only for standalone publishing.
        val transactionRequest =
            BillingTransactionRequest(
                price,
                PrefGame.publishType == PublishType.STANDALONE
            )
        val call = api.createTransaction(transactionRequest, this.payload)
        // Success goes to PurchaseCoroutine, failure to PurchaseFailureHandler.
        thenApi(call, PurchaseCoroutine(this)::invoke, PurchaseFailureHandler(this))
    }
}
