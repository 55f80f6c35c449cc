package app.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

/**
 * Body with a single locale field, which defaults to PrefGame's language and country joined by an
 * underscore.
 */
data class SendLangRequest(
    @SerializedName("locale") val locale: String = "${PrefGame.currentLang}_${PrefGame.currentCounty}",
)
