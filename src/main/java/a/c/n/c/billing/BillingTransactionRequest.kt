/*
 * Gson body that picks a pack by packId, with a test flag defaulting to false, so leaving it out
 * asks for a non-test transaction.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName

class BillingTransactionRequest(@SerializedName("packId")
                           var packId: Int? = null,
                           @SerializedName("test")
                           var test: Boolean = false) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is BillingTransactionRequest -> packId == other.packId && test == other.test
        else -> false
    }

    /**
     * The flag counts as 1 or 0, so packId 5 with test true hashes to 31 * 5 + 1 = 156.
     */
    override fun hashCode() = 31 * (packId?.hashCode() ?: 0) + (if (test) 1 else 0)

    override fun toString() = "BillingTransactionRequest(packId=$packId, test=$test)"

}
