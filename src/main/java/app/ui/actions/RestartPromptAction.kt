/*
 * Cancel handler for the restart prompt. It reruns setupLanguageSpinner to reselect the stored
 * language, then closes the prompt.
 */
package app.ui.actions

import app.sdk.ui.ConfirmDialog

class RestartPromptAction(
    private val owner: ActionsDialog,
    private val dialog: ConfirmDialog,
) : () -> Unit {
    override fun invoke() {
        owner.setupLanguageSpinner()
        dialog.close()
    }
}
