/*
 * Tests the actions menu that showActionsMenu opens as an ActionsDialog tagged Actions. Its colour
 * and texts follow the backend keys stored at first launch and the current language. Its buttons
 * are shown according to stored flags and URLs, and each one opens its screen or leaves. A
 * floating button that opens the menu is added after five seconds. The language spinner switches
 * language through the backend, changes nothing when the backend refuses, and asks first for an
 * HTML game. Each test edits the backend keys before start(), and MenuTestBase restores them
 * afterwards.
 */
package tortafen.octomobsdk.menu

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import app.sdk.ui.ConfirmDialog
import app.ui.actions.ActionsDialog
import app.ui.language.Language
import app.ui.language.LanguageAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import java.time.Duration

class ActionsMenuTest : MenuTestBase() {

    /**
     * Waits for the view, because the texts and buttons are read from it right away.
     */
    private fun menu(): ActionsDialog {
        sdk.showActionsMenu()
        waitUntil { fragment("Actions")?.view != null }
        return fragment("Actions") as ActionsDialog
    }

    private val ActionsDialog.langs get() = v<Spinner>(R.id.spLangs)

    /**
     * Selects the spinner item with the matching country code, then idles the main looper so the
     * selection handling runs. An unknown code gives index -1.
     */
    private fun ActionsDialog.choose(lang: String) {
        langs.setSelection((langs.adapter as LanguageAdapter).languages.indexOfFirst { it.countryCode == lang })
        idle()
    }

    private fun ActionsDialog.selected() = (langs.selectedItem as Language).countryCode

    /**
     * Robolectric's nextStartedActivity consumes the intent, so each call sees the next start.
     */
    private fun started() = shadowOf(activity.application).nextStartedActivity

    @Test
    fun showActionsMenuShowsOneMenuInTheStoredLookWithLocalizedTexts() {
        // The key is edited before start(), so the first launch stores this colour.
        keys.getAsJsonObject("actions_menu").addProperty("bg_color", "#FF123456")
        start()
        PrefGame.currentLang = "de"
        val menu = menu()
        assertEquals(Color.parseColor("#FF123456"), (menu.v<View>(R.id.rlRoot).background as ColorDrawable).color)
        assertEquals("Konto-Anmeldung", menu.text(R.id.btAuth))
        assertEquals("Guthaben aufladen", menu.text(R.id.btBuy))
        // The version text is shown as is, not translated.
        assertEquals("TortaFen SDK v.1.2.10", menu.text(R.id.tvVersion))
        // A second showActionsMenu while one is showing adds nothing and only logs under
        // TortaFen.Auth.
        sdk.showActionsMenu()
        idle()
        assertEquals(listOf(menu), activity.supportFragmentManager.fragments.filterIsInstance<ActionsDialog>())
        assertTrue(ShadowLog.getLogsForTag("TortaFen.Auth").any { it.msg == "Actions dialog is already showing." })
    }

    @Test
    fun buttonsAreShownPerStoredSettingsAndUrls() {
        keys.getAsJsonObject("actions_menu").addProperty("show_bt_buy", false)
        keys.getAsJsonObject("actions_menu").remove("show_bt_server") // a missing flag shows the button
        keys.remove("communityURL")
        keys.remove("supportURL")
        start()
        val menu = menu()
        // Visibility is checked in this order: auth, buy, server, community, support, exit.
        val ids = listOf(R.id.btAuth, R.id.btBuy, R.id.btServer, R.id.btCommunity, R.id.btSupport, R.id.btExitGame)
        fun shown() = ids.map { menu.v<View>(it).visibility == View.VISIBLE }
        // no support URL, but Zendesk's app id is stored: support stays
        assertEquals(listOf(true, false, true, false, true, true), shown())
        // With the Zendesk app id cleared, support is hidden too once refreshUi re-reads the
        // settings; showBtAuth false hides auth.
        PrefSupport.zendeskAppId = null
        PrefGame.showBtAuth = false
        menu.refreshUi()
        assertEquals(listOf(false, false, true, false, false, true), shown())
    }

    @Test
    fun buttonsDoWhatTheySay() {
        start()
        // The menu is reopened for each button. Community and support open their stored URLs;
        // auth, server and buy each close the menu and open their own fragment; close only
        // dismisses it; exit finishes the activity.
        menu().click(R.id.btCommunity)
        assertEquals(PrefGame.communityURL, started().data.toString())
        menu().click(R.id.btSupport)
        assertEquals(PrefGame.supportURL, started().data.toString())
        menu().click(R.id.btAuth)
        waitUntil { fragment("Auth") != null && fragment("Actions") == null }
        menu().click(R.id.btServer)
        waitUntil { fragment("Server") != null && fragment("Actions") == null }
        menu().click(R.id.btBuy)
        waitUntil { fragment("Pay") != null && fragment("Actions") == null }
        menu().click(R.id.btClose)
        assertNull(fragment("Actions"))
        assertFalse(activity.isFinishing)
        menu().click(R.id.btExitGame)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun floatingMenuButtonIsDrawnAfterFiveSecondsAndOpensTheMenu() {
        // fb_width is in dp. The expected x is half the display width minus the width in pixels.
        // For example, at density 1 on a 480 px wide display, x is 240 minus 60, which is 180.
        keys.getAsJsonObject("actions_menu").apply { addProperty("fb_x_Percent", 50); addProperty("fb_width", 60) }
        start()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = root.childCount
        // No child is added at 4 s; at 5 s exactly one is appended as the content root's last
        // child.
        advance(Duration.ofSeconds(4))
        assertEquals(before, root.childCount)
        advance(Duration.ofSeconds(1))
        assertEquals(before + 1, root.childCount)
        val button = root.getChildAt(before)
        val px = (60 * Resources.getSystem().displayMetrics.density).toInt()
        assertEquals(px, button.layoutParams.width)
        assertEquals((activity.windowManager.defaultDisplay.width / 2 - px).toFloat(), button.x)
        button.performClick()
        waitUntil { fragment("Actions") != null }
    }

    @Test
    fun noFloatingMenuButtonWhenTheSettingsSayNo() {
        keys.getAsJsonObject("actions_menu").addProperty("show_floating_button", false)
        start()
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val before = root.childCount
        advance(Duration.ofSeconds(5))
        assertEquals(before, root.childCount)
    }

    @Test
    fun choosingALanguageSwitchesItAndAFailedSwitchChangesNothing() {
        start()
        // Adding xx to supportedLangs puts it in the spinner. The backend refuses it with ApiError
        // 1300, and language and texts stay as they were.
        PrefGame.supportedLangs.add("xx") // a language the backend refuses
        val menu = menu()
        assertEquals(View.VISIBLE, menu.langs.visibility)
        assertEquals("en", menu.selected())
        menu.choose("xx")
        waitUntil { ShadowLog.getLogsForTag("ApiError").any { it.msg == "1300" } }
        assertEquals("en", PrefGame.currentLang)
        assertEquals("Account login", menu.text(R.id.btAuth))
        menu.choose("de")
        waitUntil { "lang:de" in calls }
        assertEquals("de", PrefGame.currentLang)
        assertEquals("de", backend.gameUserByGuid(PrefSession.gameUserGUID).account.lang)
        assertEquals("Konto-Anmeldung", menu.text(R.id.btAuth))
        // Neither the refused code nor a return to en produced a lang call.
        assertFalse(calls.any { it == "lang:xx" || it == "lang:en" })
    }

    @Test
    fun htmlGameAsksToRestartBeforeSwitching() {
        // With htmlGame on, start() also opens the game, so the wait is for the HTML fragment.
        app.htmlGame = true
        start()
        waitUntil { fragment("HTML") != null }
        val gameUrl = PrefGame.htmlGameUrl
        val menu = menu()
        menu.choose("de")
        waitUntil { fragment("Change lang")?.view != null }
        var prompt = fragment("Change lang") as ConfirmDialog
        // The prompt cannot be cancelled by the user. Cancel resets the spinner to en with no
        // call; confirm switches the language, reloads the game with a new URL and closes the
        // menu, and the HTML dialog stays.
        assertFalse(prompt.isCancelable)
        prompt.click(R.id.btCancel)
        assertNull(fragment("Change lang"))
        assertEquals("en", menu.selected())
        assertFalse(calls.any { it.startsWith("lang:") })
        menu.choose("de")
        waitUntil { fragment("Change lang")?.view != null }
        prompt = fragment("Change lang") as ConfirmDialog
        prompt.click(R.id.btConfirm)
        waitUntil { "lang:de" in calls && PrefGame.htmlGameUrl != gameUrl && fragment("Actions") == null }
        assertNull(fragment("Change lang"))
        assertEquals("de", PrefGame.currentLang)
        assertNotNull(fragment("HTML"))
    }
}
