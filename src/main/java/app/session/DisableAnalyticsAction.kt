package app.session

import app.network.locale.LangsResponse
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefAnalytics

class DisableAnalyticsAction(private val owner: TortaFen.LangsLoader) {

    /**
     * Must be assigned before invoke, or access throws UninitializedPropertyAccessException.
     */
    lateinit var api: LangsResponse

    suspend operator fun invoke() {

        api.applyToPrefs()

        PrefAnalytics.instance.firstLaunch = false

        owner.onDone?.invoke()
    }
}
