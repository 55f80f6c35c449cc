package app.network.auth

import com.google.gson.annotations.SerializedName

data class SupportInfo(
    @SerializedName("url") val zendeskUrl: String? = null,
    @SerializedName("client_id") val zendeskClientId: String? = null,
    @SerializedName("app_id") val zendeskAppId: String? = null,
)
