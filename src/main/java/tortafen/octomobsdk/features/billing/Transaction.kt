/*
 * Gathers purchase details from either a Huawei purchase record or a billing-library
 * TransactionDetails into one mutable record. Each mapTransaction overload writes into this
 * instance's fields and returns the same instance. Given null, it returns null and leaves every
 * field unchanged. The Google path copies the signature and converts the state through getState.
 * The Huawei path stores the whole record as JSON, leaves signature as it was, and marks the state
 * as purchased.
 */
package tortafen.octomobsdk.features.billing

import app.purchase.flow.HuaweiInAppPurchaseData
import app.purchase.flow.PurchaseStatus
import com.anjlab.android.iab.v3.PurchaseState
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import java.util.Date
import java.util.Locale

data class Transaction(var responseData: String? = null,
                       var signature: String? = null,
                       var orderId: String? = null,
                       var packageName: String? = null,
                       var productId: String? = null,
                       var purchaseTime: Date? = null,
                       var purchaseState: PurchaseStatus? = null,
                       var developerPayload: String? = null,
                       var purchaseToken: String? = null,
                       var autoRenewing: Boolean? = null) {


    /**
     * Converts the library's PurchaseState to PurchaseStatus one case at a time. Any other value,
     * null included, falls through to null.
     */
    private fun getState(state: PurchaseState?): PurchaseStatus? {
        when (state) {
            PurchaseState.Canceled -> return PurchaseStatus.Canceled
            PurchaseState.PurchasedSuccessfully -> return PurchaseStatus.PurchasedSuccessfully
            PurchaseState.Refunded -> return PurchaseStatus.Refunded
            PurchaseState.SubscriptionExpired -> return PurchaseStatus.SubscriptionExpired
            else -> {}
        }
        return null
    }

    internal fun mapTransaction(huaweiTransactionDetails: HuaweiInAppPurchaseData?): Transaction? {

        if (huaweiTransactionDetails == null) {
            return null
        }

        val gson = Gson()
        // No raw response string is copied on this path, so responseData holds the Huawei record
        // serialized by Gson.
        responseData = gson.toJson(huaweiTransactionDetails)
        orderId = huaweiTransactionDetails.orderId
        packageName = huaweiTransactionDetails.packageName
        productId = huaweiTransactionDetails.productId

        // Date() starts at the current moment. When purchaseTimeMillis is null, purchaseTime
        // becomes the time of mapping; a value of 1500 gives 1.5 seconds after the epoch.
        val date = Date()
        val time = huaweiTransactionDetails.purchaseTimeMillis
        if (time != null) {
            date.time = time.toLong()
        }
        purchaseTime = date
        // The state is set to PurchasedSuccessfully whatever the record says. signature is not
        // assigned here, so it keeps any earlier value.
        purchaseState = PurchaseStatus.PurchasedSuccessfully
        developerPayload = huaweiTransactionDetails.developerPayload
        purchaseToken = huaweiTransactionDetails.purchaseToken
        // Purchase type 2 is treated as auto-renewing
        autoRenewing = huaweiTransactionDetails.purchaseType == 2
        return this
    }

    internal fun mapTransaction(googleData: TransactionDetails?): Transaction? {
        if (googleData == null) {
            return null
        }
        val iab = googleData.purchaseInfo
        val purchaseData = iab.purchaseData
        responseData = iab.responseData
        signature = iab.signature
        orderId = purchaseData.orderId
        packageName = purchaseData.packageName
        productId = purchaseData.productId
        purchaseTime = purchaseData.purchaseTime
        // States that getState does not list become null rather than a default status.
        purchaseState = getState(purchaseData.purchaseState)
        developerPayload = purchaseData.developerPayload
        purchaseToken = purchaseData.purchaseToken
        autoRenewing = purchaseData.autoRenewing
        return this
    }

    override fun toString(): String {
        // Locale.US keeps the output the same on every device locale. Null fields print as "null"
        // through %s.
        return String.format(
            Locale.US,
            "%s purchased at %s(%s). Token: %s, Signature: %s",
            productId,
            purchaseTime,
            orderId,
            purchaseToken,
            signature
        )
    }

}
