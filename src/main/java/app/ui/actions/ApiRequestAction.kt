/*
 * Given a TortaFenApi, this sends a SwitchLangRequest for lang along with the platform name and
 * game bundle. On success LanguageChangeJob applies it using this object's owner and onDone, and
 * failures go to NoOpConsumer.
 */
package app.ui.actions

import tortafen.octomobsdk.shared.PrefGame
import app.network2.TortaFenApi
import app.network.request.SwitchLangRequest
import app.network.locale.LangsResponse
import util.thenApi

class ApiRequestAction(
    val owner: ActionsDialog,
    val lang: String,
    val onDone: (() -> Unit)?,
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        val request = SwitchLangRequest(lang)
        val call = api.switchLanguage(PrefGame.getPlatformName(), PrefGame.gameBundle, request)
        thenApi(
            call, { scope: LangsResponse ->
                LanguageChangeJob(this, scope).run()
            }, NoOpConsumer
        )
    }
}
