package tortafen.octomobsdk.menu

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.testing.SdkTest
import zendesk.core.Zendesk
import zendesk.support.Support

/** The menu tests' common steps; the backend's keys of the game are restored after each test. */
abstract class MenuTestBase : SdkTest() {

    val app get() = backend.app(activity.packageName)
    val keys: JsonObject get() = app.keys
    private lateinit var savedKeys: JsonObject

    @Before
    fun saveKeysAndStopZendesk() {
        savedKeys = keys.deepCopy()
        // A fresh process has no Zendesk started (the stand-in's singletons outlive a test).
        listOf("zendeskUrl", "applicationId", "oauthClientId").forEach { field(Zendesk::class.java, it).set(Zendesk.INSTANCE, null) }
        field(Support::class.java, "providerStore").set(Support.INSTANCE, null)
    }

    @After
    fun restoreKeys() {
        keys.keySet().toList().forEach { keys.remove(it) }
        savedKeys.entrySet().forEach { keys.add(it.key, it.value) }
        app.htmlGame = false
    }

    private fun field(c: Class<*>, name: String) = c.getDeclaredField(name).apply { isAccessible = true }

    /** registers as a guest and waits until the languages and URLs of the first launch are stored. */
    fun start() {
        registerAsGuest()
        waitUntil { !PrefAnalytics.isFirstLaunch }
    }

    fun fragment(tag: String): Fragment? = activity.supportFragmentManager.findFragmentByTag(tag)

    fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    fun Fragment.text(id: Int) = v<TextView>(id).text.toString()

    fun Fragment.click(id: Int) {
        v<View>(id).performClick()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
