/*
 * Applies the language response to preferences, clears the first-launch flag, then runs the
 * optional callback.
 */
package app.session

import app.network.locale.LangsResponse
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefAnalytics

class DisableAnalyticsAction(private val onDone: (() -> Unit)?) {

    suspend operator fun invoke(api: LangsResponse) {

        api.applyToPrefs()

        PrefAnalytics.isFirstLaunch = false

        onDone?.invoke()
    }
}
