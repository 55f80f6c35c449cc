package tortafen.octomobsdk.testing

import com.chibatching.kotpref.Kotpref
import com.cydemex.rpg.legacy.of.destiny2.SDKApplication
import tortafen.authsocial.SocialAuthManager
import tortafen.octomobsdk.SingletonHolder
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * Robolectric creates the Application anew for every test, while the SDK's singleton lives as long
 * as the process, as on a device. Each test starts from a process that has not started the SDK
 * yet (no social modules) and a fresh install's (empty) preferences, so the game's SDKApplication.onCreate runs as on a
 * first start. (Kotpref objects keep the preferences of the first test's Application.)
 */
class TestApplication : SDKApplication() {
    override fun onCreate() {
        Kotpref.init(this)
        listOf(PrefAnalytics, PrefGame, PrefLocales, PrefSession, PrefSupport, PrefUI, PrefUser).forEach { it.clear() }
        SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(TortaFen, null)
        SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
            .set(TortaFen, ::TortaFen)
        SocialAuthManager.configs.clear()
        SocialAuthManager.modules.clear()
        super.onCreate()
    }
}
