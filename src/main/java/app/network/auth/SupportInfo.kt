/*
 * Support settings from the server: a URL, a client id and an app id, each null when absent.
 */
package app.network.auth

import com.google.gson.annotations.SerializedName

data class SupportInfo(
    @SerializedName("zendeskUrl") val zendeskUrl: String? = null,
    @SerializedName("zendeskClientId") val zendeskClientId: String? = null,
    @SerializedName("zendeskAppId") val zendeskAppId: String? = null,
)
