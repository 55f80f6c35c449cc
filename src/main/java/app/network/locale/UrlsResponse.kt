/*
 * Community and support URLs in two groups, session and urlSet. Any group or URL may be null.
 */
package app.network.locale

import com.google.gson.annotations.SerializedName

data class UrlsResponse(
    @SerializedName("session") val session: Urls? = null,
    @SerializedName("urlSet") val urlSet: Urls? = null,
) {
    data class Urls(
        @SerializedName("communityUrl") val communityUrl: String? = null,
        @SerializedName("supportUrl") val supportUrl: String? = null,
    )
}
