/*
 * Gson model of a billing session reply, holding an id, an HTML string and the selected Pack, each
 * null if missing.
 */
package app.network.billing

import com.google.gson.annotations.SerializedName

data class BillingSessionResponse(
    @SerializedName("id")
    var id: String? = null,

    @SerializedName("html")
    var html: String? = null,

    @SerializedName("selectedPack")
    var selectedPack: Pack? = null
)
