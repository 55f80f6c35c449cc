/*
 * Both tests register a guest first; one reads the languages and translations registration stored,
 * the other queues several updateLocales calls at once.
 */
package tortafen.octomobsdk.start

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.testing.SdkTest
import util.localized

/** Job 7: locale and translations fetched and stored, localized() texts, queued callbacks. */
class LanguagesTest : SdkTest() {

    @Test
    fun firstLaunchStoresLocaleAndTranslations() {
        registerAsGuest()
        // Waits until the first launch is over and the locales map is stored, so localized has
        // translations to read.
        waitUntil { !PrefAnalytics.isFirstLaunch && PrefLocales.localesMap.isNotBlank() }
        assertTrue(PrefGame.supportedLangs.containsAll(listOf("en", "ru")))
        assertFalse(PrefGame.communityURL.isNullOrBlank())
        PrefGame.currentLang = "ru"
        assertEquals("Поддержка", localized("Support"))
        PrefGame.currentLang = "en"
        assertEquals("Support", localized("Support"))
        PrefGame.currentLang = "ru"
        // A text with no translation comes back unchanged.
        assertEquals("No such text", localized("No such text"))
    }

    @Test
    fun callbacksQueuedDuringAnUpdateRunOnceWhenItEnds() {
        registerAsGuest()
        val done = mutableListOf<String>()
        sdk.updateLocales { done += "first" }
        sdk.updateLocales { done += "second" }
        // A null callback is accepted and adds nothing to done.
        sdk.updateLocales(null)
        waitUntil { done.size == 2 }
        // The pause gives a repeated run time to show up, so the check proves each callback ran
        // exactly once.
        Thread.sleep(300)
        assertEquals(listOf("first", "second"), done)
    }
}
