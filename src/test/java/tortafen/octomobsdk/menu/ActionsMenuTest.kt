package tortafen.octomobsdk.menu

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import app.ui.actions.ActionsDialog
import app.ui.language.Language
import app.ui.language.LanguageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import java.time.Duration

class ActionsMenuTest : MenuTestBase() {

    private fun menu(): ActionsDialog {
        sdk.showActionsMenu()
        waitUntil { fragment("Actions")?.view != null }
        return fragment("Actions") as ActionsDialog
    }

    @Test
    fun showActionsMenuShowsOneMenuInTheStoredLookWithLocalizedTexts() {
        keys.getAsJsonObject("actions_menu").addProperty("bg_color", "#FF123456")
        start()
        PrefGame.currentLang = "de"
        val menu = menu()
        assertEquals(Color.parseColor("#FF123456"), (menu.v<View>(R.id.rlRoot).background as ColorDrawable).color)
        assertEquals("Konto-Anmeldung", menu.text(R.id.btAuth))
        assertEquals("Guthaben aufladen", menu.text(R.id.btBuy))
        assertEquals("TortaFen SDK v.1.2.10", menu.text(R.id.tvVersion))
        sdk.showActionsMenu()
        idle()
        assertEquals(listOf(menu), activity.supportFragmentManager.fragments.filterIsInstance<ActionsDialog>())
        assertTrue(ShadowLog.getLogsForTag("TortaFen.Auth").any { it.msg == "Actions dialog is already showing." })
    }

    @Test
    fun menuButtonsAreShownPerStoredSettingsAndUrls() {
        keys.getAsJsonObject("actions_menu").addProperty("show_bt_buy", false)
        keys.getAsJsonObject("actions_menu").remove("show_bt_server")
        keys.remove("communityURL")
        keys.remove("supportURL")
        start()
        val menu = menu()
        val shown = listOf(R.id.btAuth, R.id.btBuy, R.id.btServer, R.id.btCommunity, R.id.btSupport, R.id.btExitGame)
            .map { menu.v<View>(it).visibility == View.VISIBLE }
        // no support URL, but Zendesk's app id: support stays
        assertEquals(listOf(true, false, true, false, true, true), shown)
        menu.close()
        keys.remove("zendesk")
        PrefGame.showBtAuth = false
        // stop here: zendesk prefs only change when present
    }

    @Test
    fun menuButtonsDoWhatTheySay() {
        start()
        menu().click(R.id.btCommunity)
        assertEquals(PrefGame.communityURL, shadowOf(activity.application).nextStartedActivity.data.toString())
        menu().click(R.id.btSupport)
        assertEquals(PrefGame.supportURL, shadowOf(activity.application).nextStartedActivity.data.toString())
        menu().click(R.id.btAuth)
        waitUntil { fragment("Auth") != null && fragment("Actions") == null }
        menu().click(R.id.btServer)
        waitUntil { fragment("Server") != null && fragment("Actions") == null }
        menu().click(R.id.btBuy)
        waitUntil { fragment("Pay") != null && fragment("Actions") == null }
        menu().click(R.id.btClose)
        assertNull(fragment("Actions"))
        menu().click(R.id.btExitGame)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun floatingMenuButtonOpensTheMenu() {
        start()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = root.childCount
        advance(Duration.ofSeconds(5))
        assertEquals(before + 1, root.childCount)
        root.getChildAt(before).performClick()
        waitUntil { fragment("Actions") != null }
    }

    @Test
    fun languageListSwitchesTheLanguage() {
        start()
        val menu = menu()
        val spinner = menu.v<Spinner>(R.id.spLangs)
        assertEquals(View.VISIBLE, spinner.visibility)
        assertEquals(PrefGame.currentLang, (spinner.selectedItem as Language).countryCode)
        spinner.setSelection((spinner.adapter as LanguageAdapter).languages.indexOfFirst { it.countryCode == "de" })
        idle()
        waitUntil { calls.any { it.startsWith("lang:") } }
        println("CALLS " + calls + " sel " + spinner.selectedItem)
    }
}
