/*
 * Sends the create-transaction call with the session id and routes its result to PurchaseCoroutine
 * on success or PurchaseFailureHandler on failure.
 */
package app.purchase.flow

import app.network2.TortaFenApi
import a.c.n.c.billing.BillingTransactionRequest
import app.ui.pay.PayDialog
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PublishType
import util.thenApi

/**
 * Creates a server transaction for the pack; PurchaseCoroutine then passes its id to the store.
 */
internal class PurchaseRequestLambda(
    val pay: Pay,
    val packId: Int,
    val sessionId: String,
    val sku: String,
    val type: String,
    val listener: PayDialog?
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        pay.isProcessTransaction = true
        // The flag is true only for STANDALONE builds; for example, a GOOGLE build sends packId
        // with false.
        val transactionRequest =
            BillingTransactionRequest(
                packId,
                PrefGame.publishType == PublishType.STANDALONE
            )
        // sessionId is passed beside the request body rather than inside it.
        val call = api.createTransaction(transactionRequest, this.sessionId)
        thenApi(call, PurchaseCoroutine(this)::invoke, PurchaseFailureHandler(this))
    }
}
