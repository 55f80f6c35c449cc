/*
 * Stores the locale map as Gson JSON along with a GMT-suffixed timestamp. It then runs the
 * caller's callback and each non-null queued owner callback, and ends the owner's update.
 */
package app.session

import app.network.locale.LocalesResponse
import com.google.gson.Gson
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales

class PersistLocalesAction(private val owner: TortaFen, private val onUpdated: (() -> Unit)?) {

    suspend operator fun invoke(values: Map<String, LocalesResponse>) {

        PrefLocales.localesMap = Gson().toJson(values)

        PrefLocales.dateFormat.format(Date()).let {
            // Appends " GMT" only when the formatted date lacks it.
            PrefLocales.lastModifiedSince = it + if (it.contains("GMT")) "" else " GMT"
        }

        onUpdated?.invoke()

        owner.localesOnDones.mapNotNull { it }.forEach {
            it.invoke()
        }

        owner.localesOnDones.clear()

        owner.localesUpdateProcess = false
    }
}
