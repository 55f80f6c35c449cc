/*
 * Confirm handler for the restart prompt. It sends the switch with ReopenSupportAction as onDone,
 * so the reload and close happen only after success.
 */
package app.ui.actions

import app.network2.TortaFenApi
import app.sdk.ui.ConfirmDialog

class ConfirmLangAction(
    private val owner: ActionsDialog,
    val lang: String,
    val dialog: ConfirmDialog,
) : () -> Unit {
    override fun invoke() {
        val nestedReopen = ReopenSupportAction(this)
        TortaFenApi.factory.fetchApi(
            "https://core.", ApiRequestAction(owner, lang, nestedReopen))
    }
}
