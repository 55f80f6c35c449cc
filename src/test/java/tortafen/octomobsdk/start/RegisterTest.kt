/*
 * Checks what the app start and register leave behind. That is the application and base URL, the
 * guest login with the backend's game data, and Mobile Ads started with the keys' app id. It also
 * covers other logins starting without Firebase keys, and the failure callback when game data is
 * missing. The backend lives in SdkTest's companion for the whole run, so tests that change its
 * keys or servers put them back in finally.
 */
package tortafen.octomobsdk.start

import com.cydemex.rpg.legacy.of.destiny2.SDKApplication
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tortafen.authsocial.SocialAuthManager
import tortafen.authsocial.core.model.AuthSource
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.testing.RecordedMobileAds
import tortafen.octomobsdk.testing.SdkTest

class RegisterTest : SdkTest() {

    @Test
    fun appStartInitialisesTheSdk() {
        assertTrue(activity.application is SDKApplication)
        assertEquals("publisher.example", sdk.baseUrl)
        assertEquals(PublishType.GOOGLE, PrefGame.publishType)
    }

    @Test
    fun registerLogsInAGuestWithTheBackendsGameData() {
        registerAsGuest()
        val user = backend.gameUserByGuid(PrefSession.gameUserGUID)
        // The last auth callback carries the guid and signature that the session stored for the
        // backend's user.
        assertEquals("auth:${user.guid}:${PrefSession.gameSig}", calls.last { it.startsWith("auth:") })
        assertTrue(calls.contains("server:${PrefSession.gameServerExternalId}"))
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        assertTrue(!PrefUser.internalClientId.isNullOrBlank() && !PrefUser.adverstingClientId.isNullOrBlank())
        assertTrue(sdk.isReadyForUse())
        // the Mobile Ads start with the app id the keys gave, on this first start too
        assertNotNull(MobileAds.getInitializationStatus())
        // RecordedMobileAds notes each app id passed to MobileAds.initialize; the last one must be
        // the adMobAppId key.
        assertEquals(backend.app(PrefGame.gameBundle).keys["adMobAppId"].asString, RecordedMobileAds.appIds.last())
    }

    @Test
    fun keysWithoutFirebaseStillStartTheOtherLogins() {
        val keys = backend.app(PrefGame.gameBundle).keys
        // remove returns each removed element, so the pairs can be put back once register has run.
        val firebase = listOf("FirebaseApplicationId", "FirebaseApiKey").associateWith { keys.remove(it) }
        // Clears any FirebaseApp made earlier, so an empty list below means register made none.
        FirebaseApp.clearInstancesForTest()
        try {
            registerAsGuest()
        } finally {
            firebase.forEach { (key, value) -> keys.add(key, value) }
        }
        assertTrue(FirebaseApp.getApps(activity).isEmpty())
        // Facebook login is still configured although no Firebase app exists.
        assertTrue(AuthSource.FACEBOOK in SocialAuthManager.configs)
    }

    @Test
    fun aGuestWhoseGameDataFailsHearsOnUserAuthFailure() {
        registerAsGuest()
        val servers = backend.app(PrefGame.gameBundle).servers
        val saved = servers.toList()
        // With no servers, the backend has no game data for the next guest session.
        servers.clear()
        try {
            // the guest session that logout starts gets no game data
            sdk.auth.logout()
            waitUntil { calls.any { it.startsWith("authFailure:") } }
        } finally {
            servers.addAll(saved)
        }
        // The login state stays GUEST although the game data failed.
        assertEquals(LoginState.GUEST, PrefSession.loginState)
    }
}
