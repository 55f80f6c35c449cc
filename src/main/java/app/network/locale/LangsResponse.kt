/*
 * Parses the language reply, and applyToPrefs copies its URLs and languages into PrefGame.
 */
package app.network.locale

import com.google.gson.annotations.SerializedName
import java.util.Locale
import tortafen.octomobsdk.shared.PrefGame

data class LangsResponse(
    @SerializedName("urls")
    val urls: UrlsResponse? = null,
    @SerializedName("available_langs")
    val availableLangs: List<String>? = null,
    @SerializedName("detected_lang")
    val detectedLang: String? = null
) {
    // Stores the received URLs and languages in the game preferences.
    fun applyToPrefs() {
        // A missing urls or session yields null, which replaces any URL that PrefGame held before.
        PrefGame.communityURL = urls?.session?.communityUrl
        PrefGame.supportURL = urls?.urlSet?.supportUrl
        // When detected_lang is absent, falls back to the device locale's language code, such as
        // "en".
        PrefGame.currentLang = detectedLang ?: Locale.getDefault().language
        PrefGame.supportedLangs.addAll(availableLangs.orEmpty())
    }
}
