/*
 * Tests the update offer. The backend publishes a build with a version name, a version code and a
 * minimum code, and these are compared with the installed version code. A newer build brings an
 * Update confirm dialog in the current language, shown once no matter how many keys checks follow;
 * confirm opens the download page and cancel only dismisses it. A minimum above the installed code
 * makes the dialog non-cancelable and hides its close button.
 */
package tortafen.octomobsdk.menu

import android.view.View
import app.sdk.ui.ConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import java.time.Duration

class UpdateCheckTest : MenuTestBase() {

    /**
     * The installed version code, used as the base for the published codes.
     */
    private val installed get() = activity.packageManager.getPackageInfo(activity.packageName, 0).longVersionCode.toInt()

    private fun update() = fragment("Update") as ConfirmDialog?

    /** runs the SDK's 15-minute keys check and waits until its answer is applied. */
    private fun keysCheck() {
        // fbWidth is set to -1 as a marker. The keys answer overwrites it, so the wait ends once
        // that answer has been applied.
        PrefGame.fbWidth = -1
        advance(Duration.ofMinutes(15))
        waitUntil { PrefGame.fbWidth != -1 }
    }

    @Test
    fun newerBuildOffersTheUpdateOnceInTheUsersLanguage() {
        start()
        PrefGame.currentLang = "de"
        // localesMap is emptied, so the German texts must come from freshly loaded translations.
        PrefLocales.localesMap = ""
        backend.publishBuild(activity.packageName, "2.0", installed + 1, installed)
        keysCheck()
        // the translations load first
        waitUntil { update()?.view != null }
        val update = update()!!
        assertEquals("Eine neue Version ist verfügbar", update.text(R.id.tvTitle))
        assertEquals("Die neue Version 2.0 herunterladen?", update.text(R.id.tvMessage))
        // A further check leaves the same single dialog.
        keysCheck()
        assertEquals(listOf(update), activity.supportFragmentManager.fragments.filter { it.tag == "Update" })
        update.click(R.id.btConfirm)
        assertEquals("https://misc.publisher.example/download/${activity.packageName}",
            shadowOf(activity.application).nextStartedActivity.data.toString())
        // After confirm, the next check shows the dialog again, and its cancel removes it without
        // finishing the activity.
        keysCheck()
        update()!!.click(R.id.btCancel)
        assertNull(update())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun noDialogForTheInstalledBuild() {
        // A version code equal to the installed one brings no dialog.
        backend.publishBuild(activity.packageName, "1.0", installed, installed)
        start()
        keysCheck()
        assertNull(update())
    }

    @Test
    fun buildBelowTheMinimumMakesTheUpdateMandatory() {
        // Here the minimum code is above the installed one.
        backend.publishBuild(activity.packageName, "2.0", installed + 1, installed + 1)
        start()
        waitUntil { update()?.view != null }
        val update = update()!!
        assertEquals("The current version is no longer supported. Please install the update. Download now?", update.text(R.id.tvMessage))
        assertFalse(update.isCancelable)
        assertEquals(View.GONE, update.v<View>(R.id.btClose).visibility)
        // Its cancel calls exitProcess(0), which would end the test JVM: not clicked here.
    }
}
