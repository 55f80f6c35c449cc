package app.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

/**
 * Registration body serialized by Gson. force defaults to false, and locale defaults to PrefGame's
 * current language and country joined by an underscore.
 */
data class RegisterRequest(
    @SerializedName("password") val password: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("force") val force: Boolean? = false,
    @SerializedName("locale") val locale: String? = "${PrefGame.currentLang}_${PrefGame.currentCounty}",
)
