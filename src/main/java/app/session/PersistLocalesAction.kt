package app.session

import com.google.gson.Gson
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales

class PersistLocalesAction(private val owner: TortaFen.LanguageUpdater) {

    lateinit var values: Map<String, String>

    suspend operator fun invoke() {

        PrefLocales.instance.localesMap = Gson().toJson(values)

        PrefLocales.dateFormat.format(Date()).let {
            // " GMT" is appended only when the formatted date lacks it.
            PrefLocales.instance.lastModifiedSince = it + if (it.contains("GMT")) "" else " GMT"
        }

        owner.onUpdated?.invoke()

        // Null callbacks are skipped; the list is cleared afterwards so each runs once.
        owner.tortaFen.localesCallbacks.mapNotNull { it }.forEach {
            it.invoke()
        }

        owner.tortaFen.localesCallbacks.clear()

        owner.tortaFen.localesUpdateProcess = false
    }
}
