package tortafen.example

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.cydemex.rpg.legacy.of.destiny2.SDK
import com.cydemex.rpg.legacy.of.destiny2.SDKApplication
import org.botoco.sdk.SDKUnityContext
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import stubs.backend.BackendServer
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.billing.Transaction
import java.time.Duration

/**
 * The start: the game's part, played under Robolectric against the stand-in backend
 * (stubs/backend). Android creates the manifest's SDKApplication, which initialises the SDK; the
 * game's activity registers the SDK with a callback that prints each call; the looper then runs
 * long enough for the bootstrap. Then the host SDK drives the game's Unity bridge (SDK.java): the
 * stand-in SDKUnityContext prints what reaches the game.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SDKApplication::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class GameHost {

    @Test
    fun start() {
        val backend = BackendServer.start("target/backend.jks")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val sdk = TortaFen.getInstance()
        println("game: register the SDK (base URL ${sdk.baseUrl})")
        sdk.register(activity, object : TortaFen.TortaFenCallBack {
            override fun onUserAuthSuccess(gameUserId: Long, signature: String?) = println("game: onUserAuthSuccess($gameUserId, $signature)")
            override fun onUserAuthFailure(error: Throwable) = println("game: onUserAuthFailure(${error.message})")
            override fun onLanguageChanged(language: String) = println("game: onLanguageChanged($language)")
            override fun onPurchased(sku: String, transaction: Transaction?) = println("game: onPurchased($sku, $transaction)")
            override fun onPayReady() = println("game: onPayReady()")
            override fun onPayError(errorCode: Int, error: Throwable?) = println("game: onPayError($errorCode, ${error?.message})")
            override fun onServerChanged(server: String) = println("game: onServerChanged($server)")
            override fun onServerChangeError(error: Throwable?) = println("game: onServerChangeError(${error?.message})")
        })
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        println("game: isReadyForUse() = ${sdk.isReadyForUse()}, user ${sdk.getUserID()}, server ${sdk.getServerID()}, language ${sdk.getUserLanguage()}, login state ${sdk.getLoginState()}")
        sdk.unRegister()
        backend.stop()

        println("host: start the Unity bridge and log in")
        val bridge = SDK()
        bridge.onActivityCreate(SDKUnityContext(activity), null)
        bridge.init()
        bridge.UserLoginSuccess(JSONObject(mapOf("game_user_id" to "${sdk.getUserID()}", "game_server_id" to "3",
            "session_key" to "session-1", "is_adult" to "1", "ts" to "1700000000", "sig" to "signature-1")).toString())
    }
}
