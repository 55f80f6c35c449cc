package app.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

/**
 * Social login body. Its credential fields are mutable, so callers can fill them after
 * construction. force defaults to false, and locale is built from PrefGame's language and country.
 */
data class SocialLoginRequest(
    @SerializedName("external_id") var externalId: String? = null,
    @SerializedName("access_token") var accessToken: String? = null,
    @SerializedName("api_version") var apiVersion: String? = null,
    @SerializedName("force") var force: Boolean? = false,
    @SerializedName("locale") val locale: String? = "${PrefGame.currentLang}_${PrefGame.currentCounty}"
)
