/*
 * Holds one purchase record mapped by Gson, each JSON key bound through @SerializedName to the
 * property of the same name.
 */
package app.purchase.flow

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so absent keys come out as null and callers
 * must check each one. Its developerPayload matches the field PurchaseCoroutine fills with the
 * server transaction id, and purchaseTime and purchaseTimeMillis are both kept as Long.
 */
data class HuaweiInAppPurchaseData(
    @SerializedName("country") val country: String? = null,
    @SerializedName("purchaseToken") val purchaseToken: String? = null,
    @SerializedName("consumptionState") val consumptionState: Int? = null,
    @SerializedName("payOrderId") val payOrderId: String? = null,
    @SerializedName("productId") val productId: String? = null,
    @SerializedName("orderId") val orderId: String? = null,
    @SerializedName("kind") val kind: Int? = null,
    @SerializedName("developerPayload") val developerPayload: String? = null,
    @SerializedName("confirmed") val confirmed: Int? = null,
    @SerializedName("productName") val productName: String? = null,
    @SerializedName("purchaseType") val purchaseType: Int? = null,
    @SerializedName("payType") val payType: String? = null,
    @SerializedName("price") val price: Int? = null,
    @SerializedName("purchaseTime") val purchaseTime: Long? = null,
    @SerializedName("currency") val currency: String? = null,
    @SerializedName("packageName") val packageName: String? = null,
    @SerializedName("applicationId") val applicationId: Int? = null,
    @SerializedName("autoRenewing") val autoRenewing: Boolean? = null,
    @SerializedName("purchaseState") val purchaseState: Int? = null,
    @SerializedName("purchaseTimeMillis") val purchaseTimeMillis: Long? = null
)
