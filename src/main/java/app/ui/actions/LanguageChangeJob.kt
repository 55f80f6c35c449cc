/*
 * Applies a successful switch in a fixed order. It stores the language, refreshes the owner's
 * labels, notifies the host callback with the stored value, and then runs onDone if there is one.
 */
package app.ui.actions

import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import app.network.locale.LangsResponse

class LanguageChangeJob(
    private val request: ApiRequestAction,
    private val scope: LangsResponse
) {

    fun run() {
        PrefGame.currentLang = request.lang
        request.owner.refreshUi()
        TortaFen.getInstance().tortaFenCallBack?.onLanguageChanged(PrefGame.currentLang)
        request.onDone?.invoke()
    }
}
