package tortafen.octomobsdk.start

import com.cydemex.rpg.legacy.of.destiny2.SDKApplication
import com.google.android.gms.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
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
        assertEquals("auth:${user.guid}:${PrefSession.gameSig}", calls.last { it.startsWith("auth:") })
        assertTrue(calls.contains("server:${PrefSession.gameServerExternalId}"))
        assertEquals(LoginState.GUEST, PrefSession.loginState)
        assertTrue(!PrefUser.internalClientId.isNullOrBlank() && !PrefUser.adverstingClientId.isNullOrBlank())
        assertTrue(sdk.isReadyForUse())
        // the Mobile Ads start with the app id the keys gave, on this first start too
        assertNotNull(MobileAds.getInitializationStatus())
        assertEquals(backend.app(PrefGame.gameBundle).keys["adMobAppId"].asString, RecordedMobileAds.appIds.last())
    }
}
