/*
 * Cancel handler for a ConfirmDialog: exits the process with status 0 when exitApp is set,
 * otherwise only closes the dialog.
 */
package tortafen.octomobsdk.network.response.auth

import app.sdk.ui.ConfirmDialog
import kotlin.system.exitProcess

class UpdateDismissAction(
    private val exitApp: Boolean,
    private val dialog: ConfirmDialog
) : () -> Unit {

    override fun invoke() {
        if (exitApp) {
            exitProcess(0)
        } else {
            dialog.close()
        }
    }
}
