package tortafen.octomobsdk.html

import app.dialog.server.ServerDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.testing.SdkTest
import tortafen.octomobsdk.ui.server.ServerWebView

class ServerTest : SdkTest() {

    /**
     * Null when no Server fragment is in the manager; the nullable cast keeps the lookup from
     * throwing.
     */
    private val serverDialog get() = activity.supportFragmentManager.findFragmentByTag("Server") as ServerDialogFragment?

    /** changeServer, then the link the server page's user taps; returns the dialog that was shown. */
    private fun pickServer(link: String): ServerDialogFragment {
        sdk.server.changeServer()
        waitUntil { serverDialog?.view != null }
        val dialog = serverDialog!!
        val page = dialog.requireView().findViewById<ServerWebView>(R.id.swv)
        assertEquals("https://core.publisher.example/api/v2/game-servers/window?session_key=${PrefSession.gameSessionKey}",
            shadowOf(page).lastLoadedUrl)
        // The deprecated String overload is the one that receives the link here.
        @Suppress("DEPRECATION")
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link)
        return dialog
    }

    @Test
    fun aServerPickedOnTheServerPageBecomesThePlayersServer() {
        registerAsGuest()
        // Clearing after registration keeps only the calls made by the switch. The expected list
        // still starts with an auth call using the user's guid and sig, so picking a server auths
        // again before the server call.
        calls.clear()
        val first = backend.app(PrefGame.gameBundle).servers[0]
        val dialog = pickServer("server://${first.id}")
        waitUntil { calls.any { it.startsWith("server:") } }
        val user = backend.gameUserByGuid(PrefSession.gameUserGUID)
        assertEquals(listOf("auth:${user.guid}:${PrefSession.gameSig}", "server:${first.externalId}"), calls)
        assertEquals(first.id, user.serverId)
        // The locally stored session key matches the backend user's after the switch.
        assertEquals(user.sessionKey, PrefSession.gameSessionKey)
        waitUntil { !dialog.isAdded }
    }

    @Test
    fun noConnectionAnUnknownServerOrNoLoginReachTheGameAsErrorsOrNothing() {
        registerAsGuest()
        calls.clear()
        // The connectivity probe is pointed at an address that fails the check, so changeServer
        // reports the error before any dialog appears. The finally block restores the probe even
        // if the wait fails.
        System.setProperty("tortafen.connectivity.probe", "127.0.0.1:1")
        try {
            sdk.server.changeServer()
            waitUntil { calls.isNotEmpty() }
        } finally {
            System.setProperty("tortafen.connectivity.probe", "127.0.0.1:443")
        }
        assertEquals(listOf("serverError:Internet connection required."), calls)
        assertNull(serverDialog)

        calls.clear()
        // An id with no backend server ends in a single serverError call carrying the error text.
        pickServer("server://99")
        waitUntil { calls.isNotEmpty() }
        assertEquals(listOf("serverError:Unexpected error. Code 1404"), calls)

        waitUntil { serverDialog == null }
        calls.clear()
        sdk.auth.logout()
        // After logout, changeServer shows nothing and sends no serverError; it only logs under
        // TortaFen.Server that the SDK is not ready.
        sdk.server.changeServer()
        advance(java.time.Duration.ofSeconds(1))
        assertNull(serverDialog)
        assertTrue(calls.none { it.startsWith("serverError") })
        assertTrue(ShadowLog.getLogsForTag("TortaFen.Server").any { it.msg.startsWith("Sdk isn't ready yet") })
        waitUntil { calls.any { it.startsWith("auth:") } } // the new guest
    }
}
