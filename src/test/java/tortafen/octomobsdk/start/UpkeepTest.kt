/*
 * Drives the SDK's timed and error-driven upkeep. advance moves the main looper's clock, and the
 * test then waits on the backend or the stored prefs. It covers heartbeats, the keys refresh,
 * analytics held until the keys carry an Amplitude token, token and session refresh before a call,
 * and the handling of API error codes. Each test starts from registerAsGuest and edits the shared
 * backend's keys in place.
 */
package tortafen.octomobsdk.start

import app.error2.CodedIOException
import app.network2.TortaFenApi
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import tortafen.octomobsdk.events.GAME_ON_ENTRANCE_WITH_NICKNAME
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.testing.SdkTest
import util.thenApi
import java.time.Duration

/** Jobs 5 and 6: analytics start, heartbeat, keys refresh, token and session refresh, API errors. */
class UpkeepTest : SdkTest() {

    /**
     * A getter, so it reads the current session's guid on each use rather than once at
     * construction.
     */
    private val guid get() = PrefSession.gameUserGUID

    @Test
    fun heartbeatEveryMinuteUntilUnRegister() {
        registerAsGuest()
        // Sixty-one seconds takes the clock past one minute, so exactly one heartbeat is due.
        advance(Duration.ofSeconds(61))
        waitUntil { backend.gameUserByGuid(guid).heartbeats == 1 }
        sdk.unRegister()
        // After unRegister, two more minutes plus a pause bring no further heartbeat.
        advance(Duration.ofSeconds(121))
        Thread.sleep(300)
        assertEquals(1, backend.gameUserByGuid(guid).heartbeats)
    }

    @Test
    fun keysRefreshEvery15MinutesAndOnResume() {
        registerAsGuest()
        val keys = backend.app(PrefGame.gameBundle).keys
        keys.addProperty("passwordRestoreURL", "https://restore.example/1")
        advance(Duration.ofMinutes(15))
        waitUntil { PrefGame.passwordRestoreURL == "https://restore.example/1" }
        keys.addProperty("passwordRestoreURL", "https://restore.example/2")
        // Pausing and resuming the activity triggers a refresh without moving the clock.
        controller.pause().resume()
        waitUntil { PrefGame.passwordRestoreURL == "https://restore.example/2" }
    }

    @Test
    fun analyticEventsWaitForTheKeys() {
        val keys = backend.app(activity.packageName).keys
        // With no Amplitude token in the keys, the nickname event below is held rather than sent.
        val amplitude = keys.remove("amplitudeToken")
        registerAsGuest()
        sdk.analytic.pubEvent(GAME_ON_ENTRANCE_WITH_NICKNAME, "Ann")
        Thread.sleep(300)
        // ifEmpty turns an empty nickname into null, so the check holds whether the nickname is
        // unset or empty.
        assertNull(PrefUser.userNikName.ifEmpty { null })
        keys.add("amplitudeToken", amplitude)
        // With the token back, checkInternet is what makes the held event reach the backend, as
        // the wait on the nickname shows.
        sdk.auth.checkInternet()
        waitUntil { backend.gameUserByGuid(guid).nickname == "Ann" }
    }

    @Test
    fun expiredTokenAndGameSessionAreRefreshedBeforeTheCall() {
        registerAsGuest()
        val (token, sessionKey) = PrefSession.authToken to PrefSession.gameSessionKey
        // Moving the last refresh back by twice the expiry makes the token count as expired, so
        // fetchApi refreshes it, and the game session with it, before running the block.
        PrefSession.lastAuthTokenRefreshedInSecs -= 2 * PrefSession.exp
        var ran = false
        TortaFenApi.factory.fetchApi("https://core.") { ran = true }
        waitUntil { ran }
        assertNotEquals(token, PrefSession.authToken)
        assertNotEquals(sessionKey, PrefSession.gameSessionKey)

        val sessionKey2 = PrefSession.gameSessionKey
        ran = false
        // Going back two hours makes the game session stale while the token was just refreshed, so
        // this call renews the session key alone.
        PrefSession.lastGameSessionRefreshedInSecs -= 2 * 3600
        TortaFenApi.factory.fetchApi("https://core.") { ran = true }
        waitUntil { ran }
        assertNotEquals(sessionKey2, PrefSession.gameSessionKey)
    }

    @Test
    fun apiErrorCodes() {
        registerAsGuest()
        // fail completes a deferred with the error, hands it to thenApi, and advances the looper
        // one millisecond so the error handler runs. It returns the errors the caller heard.
        fun fail(body: String, code: Int, errors: MutableList<CodedIOException> = mutableListOf()) = errors.also {
            thenApi(CompletableDeferred<Unit>().apply { completeExceptionally(CodedIOException(body, code)) }, {}, { e -> it += e })
            advance(Duration.ofMillis(1))
        }
        // a merge conflict reaches the caller with the API's code; a message the API localizes
        val conflict = fail("""{"error":{"code":1231,"msg":"conflict"}}""", 409).single()
        // The code inside the body, 1231, replaces the HTTP status 409.
        assertEquals(1231, conflict.code)
        // For 1220, the message is the SDK's own text rather than the body.
        assertEquals("Oops! Check email address or password.", fail("""{"error":{"code":1220}}""", 400).single().message)
        // 401: the API is pointed at the auth host, the caller hears nothing
        assertEquals(emptyList<CodedIOException>(), fail("""{"error":{"code":401}}""", 401))
        // After a 401, the API's base URL points at the auth host.
        assertEquals("auth.publisher.example", TortaFenApi.factory.retrofit.baseUrl().host)
        // 1229: the session ends as on logout, and a new guest session starts
        val oldClient = PrefUser.internalClientId
        // calls is cleared so the wait below sees only the new guest session's auth.
        calls.clear()
        fail("""{"error":{"code":1229}}""", 403)
        // A new internal client id shows that the old session was dropped.
        assertNotEquals(oldClient, PrefUser.internalClientId)
        waitUntil { calls.any { it.startsWith("auth:") } }
        assertEquals(LoginState.GUEST, PrefSession.loginState)
    }
}
