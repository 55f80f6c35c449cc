/*
 * Gson body pairing a transaction id, sent as "pay_tx_id", with a purchase token, sent as "token".
 * The JSON keys come from the annotations, not from the property names.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName

class BillingPingVerificationRequest(
        @SerializedName("pay_tx_id")
        var transactionId: Long? = null,
        @SerializedName("token")
        var purchaseToken: String? = null) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is BillingPingVerificationRequest -> transactionId == other.transactionId && purchaseToken == other.purchaseToken
        else -> false
    }

    /**
     * With transactionId 1 and a null token, the hash is 31 * 1 + 0 = 31.
     */
    override fun hashCode() = 31 * (transactionId?.hashCode() ?: 0) + (purchaseToken?.hashCode() ?: 0)

    override fun toString() = "BillingPingVerificationRequest(transactionId=$transactionId, purchaseToken=$purchaseToken)"

}
