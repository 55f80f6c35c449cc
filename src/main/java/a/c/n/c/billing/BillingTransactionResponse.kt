/*
 * Gson-read description of a purchasable pack: pack and platform ids, subscription flag, pay
 * system, price, locale and display text. Every field is nullable with a null default, so JSON
 * keys that are absent leave those fields null. imageUrl is untyped, so its runtime type depends
 * on the JSON value. Equality and hashing cover all ten fields and rely on PaySystem's and Price's
 * own equals and hashCode.
 */
package a.c.n.c.billing

import com.google.gson.annotations.SerializedName

class BillingTransactionResponse(@SerializedName("packId")
                            val packId: Int? = null,
                            @SerializedName("isSubscription")
                            val isSubscription: Boolean? = null,
                            @SerializedName("paySystem")
                            val paySystem: PaySystem? = null,
                            @SerializedName("price")
                            val price: Price? = null,
                            @SerializedName("imageUrl")
                            val imageUrl: Any? = null,
                            @SerializedName("description")
                            val description: String? = null,
                            @SerializedName("id")
                            val id: Long? = null,
                            @SerializedName("platformId")
                            val platformId: String? = null,
                            @SerializedName("locale")
                            val locale: String? = null,
                            @SerializedName("paymentPlatformId")
                            val paymentPlatformId: String? = null) {
    override fun equals(other: Any?) = when {
        this === other -> true
        other is BillingTransactionResponse -> packId == other.packId && isSubscription == other.isSubscription && paySystem == other.paySystem && price == other.price && imageUrl == other.imageUrl && description == other.description && id == other.id && platformId == other.platformId && locale == other.locale && paymentPlatformId == other.paymentPlatformId
        else -> false
    }

    /**
     * Multiplies by 31 and adds each field in declaration order, with null fields counting as 0.
     * When adding a field, update both this and equals so that equal objects keep equal hashes.
     */
    override fun hashCode(): Int {
        // With only id = 7 set, the three later multiplications give 7 * 31^3 = 208537. Larger
        // values wrap around in Int arithmetic.
        var result = packId?.hashCode() ?: 0
        result = 31 * result + (isSubscription?.hashCode() ?: 0)
        result = 31 * result + (paySystem?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (id?.hashCode() ?: 0)
        result = 31 * result + (platformId?.hashCode() ?: 0)
        result = 31 * result + (locale?.hashCode() ?: 0)
        result = 31 * result + (paymentPlatformId?.hashCode() ?: 0)
        return result
    }

    override fun toString() = "BillingTransactionResponse(packId=$packId, isSubscription=$isSubscription, paySystem=$paySystem, price=$price, imageUrl=$imageUrl, description=$description, id=$id, platformId=$platformId, locale=$locale, paymentPlatformId=$paymentPlatformId)"

}
