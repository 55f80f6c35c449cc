package app.purchase.flow

import a.c.n.c.billing.BillingPingVerificationRequest
import app.network2.TortaFenApi
import com.google.gson.Gson
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.shared.PrefGame
import util.then

internal object InAppDataHandler {
    /**
     * Sends the purchase token of a Huawei purchase to the server (payment pingback). The server
     * transaction id travels as the developer payload; without it the current one is used.
     */
    fun verifyInAppPurchase(pay: Pay, inAppPurchaseData: String) {
        val purchaseData = Gson().fromJson(inAppPurchaseData, HuaweiInAppPurchaseData::class.java)
        val transactionId = purchaseData.developerPayload?.toLongOrNull() ?: pay.currentTransactionId
        TortaFenApi.factory.fetchApi("https://core.") { api ->
            then(api.sendPaymentPingback(PrefGame.getPlatformName(), BillingPingVerificationRequest(transactionId, purchaseData.purchaseToken), PrefGame.gameBundle)) {}
        }
    }
}
