/*
 * Runs after a confirmed switch succeeds. It requests game data through GameDataFetcher with
 * GameDataReloadHandler, then closes the parent's confirm dialog.
 */
package app.ui.actions

import app.auth.flow.GameDataFetcher
import app.network2.TortaFenApi

class ReopenSupportAction(
    private val parent: ConfirmLangAction,
) : () -> Unit {
    override fun invoke() {
        TortaFenApi.factory.fetchApi(
            "https://core.", GameDataFetcher(null, GameDataReloadHandler))
        parent.dialog.close()
    }
}
