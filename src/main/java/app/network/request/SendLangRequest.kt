package app.network.request

import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.shared.PrefGame

/**
 * The default locale is taken from PrefGame at construction.
 */
internal data class SendLangRequest(
    @SerializedName("locale") val locale: String = "${PrefGame.currentLang2}_${PrefGame.currentCounty2}",
)
