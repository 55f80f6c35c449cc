package app.network.request

import com.google.gson.annotations.SerializedName

/**
 * Body with one required language value, serialized under the JSON key lang.
 */
data class SwitchLangRequest(
    @SerializedName("lang") val lang: String,
)
