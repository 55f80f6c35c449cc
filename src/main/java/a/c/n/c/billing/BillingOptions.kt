/*
 * Gson-mapped billing options holding an untyped transit value and a pack id. Equality, hashing
 * and the text form all use both fields.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName

class BillingOptions(
        @SerializedName("transit")
        var transit: Any? = null,
        @SerializedName("externalPackId")
        var externalPackId: String? = null) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is BillingOptions -> transit == other.transit && externalPackId == other.externalPackId
        else -> false
    }

    /**
     * Null fields add 0, so an instance with both fields null hashes to 0.
     */
    override fun hashCode() = 31 * (transit?.hashCode() ?: 0) + (externalPackId?.hashCode() ?: 0)

    override fun toString() = "BillingOptions(transit=$transit, sku=$externalPackId)"

}
