package app.network.billing

import com.google.gson.annotations.SerializedName

/**
 * The pack a payment session selected for the requested sku.
 */
data class Pack(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("description")
    val description: String? = null
)
