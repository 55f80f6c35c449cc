/*
 * Holds one optional string per language code, and Gson maps each JSON key (cs, de, ru, it, fr,
 * pl, ro, es) to the property of the same name, leaving absent languages null.
 */
package app.network.locale

import com.google.gson.annotations.SerializedName

data class LocalesResponse(
    @SerializedName("cs")
    val cs: String? = null,
    @SerializedName("de")
    val de: String? = null,
    @SerializedName("ru")
    val ru: String? = null,
    @SerializedName("it")
    val it: String? = null,
    @SerializedName("fr")
    val fr: String? = null,
    @SerializedName("pl")
    val pl: String? = null,
    @SerializedName("ro")
    val ro: String? = null,
    @SerializedName("es")
    val es: String? = null
)
