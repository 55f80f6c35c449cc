package app.network.locale

import com.google.gson.annotations.SerializedName

data class UrlsResponse(
    @SerializedName("session") val session: Urls? = null,
    @SerializedName("url_set") val urlSet: Urls? = null,
) {
    data class Urls(
        @SerializedName("community_url") val communityUrl: String? = null,
        @SerializedName("support_url") val supportUrl: String? = null,
    )
}
