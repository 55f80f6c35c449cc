/*
 * Each test gets a fresh FragmentActivity and an empty calls list, while the backend server lives
 * in the companion and starts once, lazily, on the first setUpSdk. Tests call registerAsGuest,
 * then use waitUntil and advance to let the SDK's posted work run. waitUntil idles the main looper
 * between checks, and advance moves the looper's clock. sdk reads TortaFen.getInstance() on every
 * use.
 */
package tortafen.octomobsdk.testing

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.ConscryptMode
import stubs.backend.BackendServer
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.billing.Transaction
import java.time.Duration

/** Base of the SDK's tests: the stand-in backend, a game activity and the looper driven by hand. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
abstract class SdkTest {

    /**
     * Every callback appends one line of the form name:values, which the tests match by prefix.
     */
    val calls = mutableListOf<String>()
    val callback = object : TortaFen.TortaFenCallBack {
        override fun onUserAuthSuccess(gameUserId: Long, signature: String?) { calls += "auth:$gameUserId:$signature" }
        override fun onUserAuthFailure(error: Throwable) { calls += "authFailure:${error.message}" }
        override fun onLanguageChanged(language: String) { calls += "lang:$language" }
        override fun onPurchased(sku: String, transaction: Transaction?) { calls += "purchased:$sku:${transaction?.developerPayload}" }
        override fun onPayReady() { calls += "payReady" }
        override fun onPayError(errorCode: Int, error: Throwable?) { calls += "payError:$errorCode:${error?.message}" }
        override fun onServerChanged(server: String) { calls += "server:$server" }
        override fun onServerChangeError(error: Throwable?) { calls += "serverError:${error?.message}" }
    }
    lateinit var controller: ActivityController<FragmentActivity>
    lateinit var activity: FragmentActivity
    val sdk: TortaFen get() = TortaFen.getInstance()

    @Before
    fun setUpSdk() {
        // The probe is reset before each test because one test points it at an address where it
        // fails.
        System.setProperty("tortafen.connectivity.probe", "127.0.0.1:443")
        // Touching backend starts the server before the activity and the SDK use it.
        backend
        controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        activity = controller.get()
    }

    /** register as the game calls it, then waits for the guest login's game data. */
    fun registerAsGuest() {
        sdk.register(activity, callback)
        waitUntil { calls.any { it.startsWith("auth:") } }
    }

    /**
     * Polls condition on the test thread. Each round idles the main looper so posted work runs,
     * then sleeps 10 ms so other threads can progress. After timeoutMs it fails with the calls
     * heard so far.
     */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out; calls: $calls")
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * idleFor runs the tasks that fall due within duration on the main looper's clock, so timers
     * fire without real waiting.
     */
    fun advance(duration: Duration) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    companion object {
        val backend: BackendServer by lazy { BackendServer.start("target/backend.jks") }
    }
}
