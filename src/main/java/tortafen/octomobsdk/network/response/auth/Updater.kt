/*
 * Decides whether to offer an app update by comparing the installed build with the server's
 * current and minimum builds, then shows a non-closable ConfirmDialog under the tag "Update".
 * Localized text is needed, so the check first fetches locales when none are stored and reruns
 * itself from the callback. When the installed build is below the minimum, cancelling exits the
 * app; otherwise cancelling only closes the dialog, and confirming opens url when one is set.
 */
package tortafen.octomobsdk.network.response.auth

import app.sdk.ui.ConfirmDialog
import util.browse
import util.getAppVersionNumber
import util.localized
import com.google.gson.annotations.SerializedName
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefLocales

data class Updater(
    @SerializedName("sig") val sig: String? = null,
    @SerializedName("min_allowed_build") val minAllowedBuild: Int? = null,
    @SerializedName("current_version") val currentVersion: String? = null,
    @SerializedName("current_build") val currentBuild: Int? = null,
    @SerializedName("url") val url: String? = null
) {
    /**
     * Shows the update dialog when a newer build is available.
     * Loads the locales first if they are missing and then retries.
     */
    internal fun checkUpdate() {
        val localesData = PrefLocales.localesMap
        // With no locales stored, the check is repeated from the updateLocales callback, and the
        // return ends this run.
        if (localesData.isBlank()) {
            TortaFen.getInstance().updateLocales {
                this.checkUpdate()
            }
            return
        }

        val activity = TortaFen.getInstance().activity

        /* check curr version */
        val currVer = getAppVersionNumber(activity)
        // A null currentBuild counts as 0, so no dialog is shown; for example, installed build 12
        // with currentBuild 15 goes on, while currentBuild 12 returns.
        if (currVer >= currentBuild ?: 0) return

        // With minAllowedBuild 10 and installed build 9, this is true, so cancel exits the app.
        val updateMandatory = (minAllowedBuild ?: 0) > getAppVersionNumber(activity)

        val sb = StringBuilder()
        if (updateMandatory) {
            sb.append(localized("The current version is no longer supported. Please install the update. Download now?"))
        } else {
            sb.append(String.format(localized("Download the new version %s?"), currentVersion))
        }

        val fm = activity.supportFragmentManager
        try {
            val ft = fm.beginTransaction()
            // An Update dialog that is already attached stops a second one from being added.
            val prev = fm.findFragmentByTag("Update")
            if (prev != null) {
                return
            }
            val dialog = ConfirmDialog.newInstance(localized("A new version is available"), sb.toString())
            dialog.onCancel = UpdateDismissAction(updateMandatory, dialog)
            dialog.closable = false
            dialog.onConfirm = {
                url?.let {
                    browse(activity.baseContext!!, url, true)
                }
            }
            ft.add(dialog, "Update")
            ft.commitAllowingStateLoss()
            // Running the pending transaction at once means a check that follows quickly finds the
            // "Update" tag.
            fm.executePendingTransactions()
        } catch (e: java.lang.IllegalStateException) {
            // the activity can no longer show the dialog
        }
    }
}
