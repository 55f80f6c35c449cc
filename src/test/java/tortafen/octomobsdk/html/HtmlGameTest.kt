/*
 * Tests the HTML game flow. With the backend's htmlGame flag on for the game bundle, registering
 * as a guest fetches game data whose URL opens an HtmlGameDialog tagged HTML. That dialog's
 * TortaFenWebView loads the URL and exposes a JavaScriptInterface named JSInterface. Later game
 * data reloads the open dialog's web view instead of adding a second dialog, while logout,
 * activity recreation and reloadGame each end with the game open in a new dialog. Bridge calls run
 * on a worker thread, the way a page's calls would.
 */
package tortafen.octomobsdk.html

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import android.widget.Button
import android.widget.TextView
import app.auth.flow.GameDataFetcher
import app.dialog.server.ServerDialogFragment
import app.network2.TortaFenApi
import app.sdk.ui.auth.AuthDialog
import app.sdk.ui.ConfirmDialog
import app.ui.actions.ActionsDialog
import app.ui.htmlgame.HtmlGameDialog
import app.ui.pay.PayDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.JavaScriptInterface
import tortafen.octomobsdk.R
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.testing.RecordedWebView
import tortafen.octomobsdk.testing.SdkTest
import tortafen.octomobsdk.ui.html.HTMLGameActivity
import java.time.Duration
import kotlin.concurrent.thread

class HtmlGameTest : SdkTest() {

    /**
     * Ordered record of the HTML callbacks, written as progress:n and finished:url.
     */
    private val pageEvents = mutableListOf<String>()
    private val fragments get() = activity.supportFragmentManager

    @Before
    fun htmlGame() {
        // The flag is set per test and cleared again in the @After.
        backend.app(PrefGame.gameBundle).htmlGame = true
        sdk.tortaFenHTMLCallBack = object : TortaFen.TortaFenHTMLCallBack {
            override fun onProgressChanged(newProgress: Int) { pageEvents += "progress:$newProgress" }
            override fun onPageFinished(url: String?) { pageEvents += "finished:$url" }
        }
    }

    @After
    fun noHtmlGame() {
        backend.app(PrefGame.gameBundle).htmlGame = false
    }

    private fun gameDialog(): HtmlGameDialog {
        // The lookup below expects the HTML dialog to be present once registerAsGuest returns;
        // otherwise the cast fails.
        registerAsGuest()
        return fragments.findFragmentByTag("HTML") as HtmlGameDialog
    }

    private fun HtmlGameDialog.webView() = requireView().findViewById<TortaFenWebView>(R.id.omwv)

    private fun HtmlGameDialog.bridge() = shadowOf(webView()).getJavascriptInterface("JSInterface") as JavaScriptInterface

    /** The page calls the bridge on the web view's own thread, not the main thread. */
    private fun page(call: () -> Unit) = thread { call() }.join()

    @Test
    fun gameDataWithASourceOpensTheGameDialog() {
        val dialog = gameDialog()
        val web = dialog.webView()
        val url = PrefGame.htmlGameUrl!!
        // The play URL is built from the session's game id and its session key.
        assertEquals("https://core.publisher.example/games/${PrefSession.gameId}/play?session_key=${PrefSession.gameSessionKey}", url)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertSame(dialog, dialog.bridge().parent)
        assertEquals(false, RecordedWebView.debugging)

        shadowOf(web).webChromeClient.onProgressChanged(web, 40)
        shadowOf(web).webChromeClient.onProgressChanged(web, 100)
        shadowOf(web).webViewClient.onPageFinished(web, url)
        // The expected list holds finished:url twice, although this test makes one onPageFinished
        // call.
        assertEquals(listOf("progress:40", "progress:100", "finished:$url", "finished:$url"), pageEvents)

        // A second game data fetch changes the stored URL. The open dialog's web view loads the
        // new URL and no second dialog is added.
        TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(null) {})
        waitUntil { PrefGame.htmlGameUrl != url }
        assertEquals(PrefGame.htmlGameUrl, shadowOf(web).lastLoadedUrl)
        assertEquals(listOf(dialog), fragments.fragments.filterIsInstance<HtmlGameDialog>())

        val root = dialog.requireView() as ViewGroup
        // After 4.9 s of advanced time the root still has one child. After 100 ms more, a Button
        // is its second child.
        advance(Duration.ofMillis(4900))
        assertEquals(1, root.childCount)
        advance(Duration.ofMillis(100))
        assertTrue(root.getChildAt(1) is Button)

        // With allowBackButtonForWebView false, back does not open the Actions menu. With it true,
        // back opens the menu and the game dialog stays added.
        PrefGame.allowBackButtonForWebView = false
        dialog.dialog!!.onBackPressed()
        advance(Duration.ofMillis(10))
        assertNull(fragments.findFragmentByTag("Actions"))
        PrefGame.allowBackButtonForWebView = true
        dialog.dialog!!.onBackPressed()
        advance(Duration.ofMillis(10))
        assertTrue(fragments.findFragmentByTag("Actions") is ActionsDialog)
        assertTrue(dialog.isAdded)

        // Logout creates a new guest. The wait passes once the old dialog is removed and two auth
        // calls have been recorded.
        sdk.auth.logout()
        // the new guest's game data opens the game again
        waitUntil { !dialog.isAdded && calls.count { it.startsWith("auth:") } == 2 }
    }

    @Test
    fun aRecreatedActivitysRestoredGameIsReplaced() {
        gameDialog()
        // recreate() restores the HTML dialog from saved state. Registering with the new activity
        // then adds a new dialog, and after 10 ms only one HtmlGameDialog remains, so the restored
        // one has been removed.
        controller.recreate()
        val next = controller.get()
        val restored = next.supportFragmentManager.findFragmentByTag("HTML") as HtmlGameDialog
        sdk.register(next, callback)
        // the game data opens the game anew, in place of the restored dialog
        waitUntil { next.supportFragmentManager.fragments.any { it is HtmlGameDialog && it !== restored } }
        advance(Duration.ofMillis(10))
        assertEquals(1, next.supportFragmentManager.fragments.filterIsInstance<HtmlGameDialog>().size)
    }

    @Test
    fun theGameActivityPlaysTheStoredGame() {
        // HTMLGameActivity takes its URL from PrefGame, with no registration in this test.
        PrefGame.htmlGameUrl = "https://core.publisher.example/games/1/play"
        val game = Robolectric.buildActivity(HTMLGameActivity::class.java).setup().get()
        assertEquals(PrefGame.htmlGameUrl, shadowOf(game.findViewById<TortaFenWebView>(R.id.omwv)).lastLoadedUrl)
        // The action bar shows at first and is hidden within 100 ms.
        assertTrue(game.supportActionBar!!.isShowing)
        advance(Duration.ofMillis(100))
        assertFalse(game.supportActionBar!!.isShowing)

        // Back asks for confirmation in an Inform dialog. Cancel keeps the activity; the second
        // back is confirmed and finishes it.
        game.onBackPressed()
        advance(Duration.ofMillis(10))
        val quit = game.supportFragmentManager.findFragmentByTag("Inform") as ConfirmDialog
        assertEquals("Quit game", quit.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        quit.requireView().findViewById<View>(R.id.btCancel).performClick()
        assertFalse(game.isFinishing)
        game.onBackPressed()
        advance(Duration.ofMillis(10))
        (game.supportFragmentManager.findFragmentByTag("Inform") as ConfirmDialog).requireView().findViewById<View>(R.id.btConfirm).performClick()
        assertTrue(game.isFinishing)
    }

    @Test
    fun thePagesBridgeCallsReachTheSdk() {
        val dialog = gameDialog()
        val bridge = dialog.bridge()
        // onGameEntrance and onGameLevelUp update both the backend's game user and the locally
        // stored nickname.
        page { bridge.onGameEntrance("Hero"); bridge.onGameLevelUp(12) }
        val user = backend.gameUserByGuid(PrefSession.gameUserGUID)
        waitUntil { user.nickname == "Hero" && user.level == 12 }
        assertEquals("Hero", PrefUser.userNikName)

        page { bridge.openAuthWindow() }
        waitUntil { fragments.findFragmentByTag("Auth") is AuthDialog }

        // In STANDALONE mode the pay call opens a PayDialog. The product id becomes its
        // sessionExtra and the JSON argument is parsed into transitData's map.
        sdk.setPublishType(PublishType.STANDALONE)
        page { bridge.showRechargePopup("gems_100", """{"order":"A-1"}""") }
        waitUntil { fragments.findFragmentByTag("Pay") != null }
        val pay = fragments.findFragmentByTag("Pay") as PayDialog
        assertEquals("gems_100", pay.sessionExtra)
        assertEquals(mapOf("order" to "A-1"), pay.transitData!!.data)

        page { bridge.showServerChoosePopup() }
        waitUntil { fragments.findFragmentByTag("Server") is ServerDialogFragment }

        // onClosePopup with game removes the game dialog.
        page { bridge.onClosePopup("game") }
        waitUntil { !dialog.isAdded }
        // the next game data opens the game again
        TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(null) {})
        waitUntil { (fragments.findFragmentByTag("HTML") as? HtmlGameDialog)?.isAdded == true }
        val before = activity
        // The bridge of the reopened dialog is used. reloadGame ends with the current activity
        // destroyed.
        page { (fragments.findFragmentByTag("HTML") as HtmlGameDialog).bridge().reloadGame() }
        waitUntil { before.isDestroyed }
        // the game registers again from its new activity, and its game data opens the game there
        val next = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        sdk.register(next, callback)
        waitUntil { (next.supportFragmentManager.findFragmentByTag("HTML") as? HtmlGameDialog)?.isAdded == true }
    }
}
