/*
 * Runnable that shows a guest-account dialog asking the user to log in. Confirming starts the
 * SDK's auth flow, and cancelling does nothing.
 */
package app.session

import app.sdk.ui.ConfirmDialog
import util.localized
import tortafen.octomobsdk.TortaFen

class GuestLoginPrompt(val tortaFen: TortaFen) : Runnable {
    override fun run() {
        try {
            val dialog = ConfirmDialog.newInstance(
                localized("Hey Guest!"),
                localized(
                    "Looks like you are using a guest account. " +
                            "If you want to save your progress, you need to log in properly, by " +
                            "using one of the methods available.\n" +
                            "Log in now?"
                )
            )
            dialog.onCancel = NoOpCallback
            dialog.onConfirm = { tortaFen.auth.auth() }

            // The dialog is added and committed only when the activity's fragment manager is
            // non-null. commitAllowingStateLoss lets the commit go through even after state has
            // been saved.
            tortaFen.activity.supportFragmentManager?.beginTransaction()?.let { fragment ->
                fragment.add(dialog, "Inform")
                fragment.commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
        }
    }
}
