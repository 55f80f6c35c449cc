/*
 * Acts as the SDK's entry object: the constructor prepares preference storage and activity
 * tracking, and register binds a host FragmentActivity, builds the payment, server, analytics,
 * auth and ads modules, then starts their setup once client identifiers exist. Persistent values
 * live in the Pref objects, which the getters read directly, while the activity, the HTML game
 * dialog and the locale-update flag live on the instance. Two Runnables on mainHandler repeat a
 * session sync and a connectivity check until unRegister removes them. register must run before
 * anything that touches activity or the modules, since those are lateinit.
 */
package tortafen.octomobsdk

import android.app.Application
import android.content.Intent
import android.os.Handler
import app.auth.flow.GameDataFetcher
import app.lifecycle.ActivityTracker
import app.network2.TortaFenApi
import app.sdk.DelayedTask
import app.session.DisableAnalyticsAction
import app.session.GuestLoginPrompt
import app.session.PersistLocalesAction
import app.session.PrintStackTraceAction
import app.session.SyncSessionAction
import app.support.SupportRequestCallback
import app.support.ZendeskBootstrap
import app.ui.htmlgame.HtmlGameDialog
import com.chibatching.kotpref.Kotpref
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.FirebaseApp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import tortafen.octomobsdk.features.ads.ADs
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.features.billing.Pay
import tortafen.octomobsdk.features.billing.Transaction
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefAnalytics
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import tortafen.octomobsdk.shared.PublishType
import androidx.fragment.app.FragmentActivity
import util.showActionsDialog
import util.then
import util.thenApi
import tortafen.authsocial.SocialAuthManager
import zendesk.support.Support
import java.util.Locale
import java.util.UUID

class TortaFen(
    val application: Application,
    val secretKey: String,
    val baseUrl: String
) {

    /**
     * Construction is handed to SingletonHolder through the constructor reference, so the holder
     * receives the application, secret key and base URL in that order.
     */
    companion object : SingletonHolder<TortaFen, Application, String, String>(::TortaFen) {
        const val TAG = "TortaFen"
    }

    internal lateinit var activity: FragmentActivity
    lateinit var pay: Pay
    lateinit var server: Server
    lateinit var analytic: Analytic
    internal lateinit var auth: Auth
    internal lateinit var ads: ADs
    var tortaFenCallBack: TortaFenCallBack? = null
    var tortaFenHTMLCallBack: TortaFenHTMLCallBack? = null
    private var htmlFragment: HtmlGameDialog? = null
    internal var localesUpdateProcess: Boolean = false
    /**
     * Callbacks from updateLocales calls that arrive while a translation fetch is running; null
     * entries are kept as added.
     */
    internal var localesOnDones: MutableList<(() -> Unit)?> = mutableListOf()

    init {
        // Kotpref must be initialised before any Pref object is read, which the bundle check just
        // below already does.
        Kotpref.init(application)
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        if (PrefGame.gameBundle.isBlank()) {
            PrefGame.gameBundle = application.packageName
        }
    }

    fun register(activity: FragmentActivity, tortaFenCallBack: TortaFenCallBack) {
        this.tortaFenCallBack = tortaFenCallBack
        register(activity)
    }

    fun register(activity: FragmentActivity) {
        this.activity = activity
        analytic = Analytic(application)
        // Pay, Auth and Server receive the callback value current at this moment, so the
        // two-argument register sets it first; assigning tortaFenCallBack afterwards does not
        // change what was passed here.
        pay = Pay(tortaFenCallBack)
        auth = Auth(application, analytic, tortaFenCallBack)
        server = Server(tortaFenCallBack)
        ads = ADs(application)
        // May finish synchronously or only after an advertising-id lookup, so the module setup in
        // initSdk can still be pending when register returns.
        checkUserIdAndInit()
        // Both tasks reschedule themselves, so posting each once starts its repeating cycle.
        mainHandler.post(heartBeatTask)
        mainHandler.post(keysUpdateTask)

        if (!PrefAnalytics.isFirstLaunch) {
            updateLocales()
        }
        getGameData()
        if (PrefSession.loginState == LoginState.GUEST) {
            // The no-argument Handler binds to the calling thread's Looper; both delayed tasks
            // fire 5000 ms after register.
            Handler().postDelayed(GuestLoginPrompt(this), 5000)
        }
        Handler().postDelayed(DelayedTask(this), 5000)
    }

    private fun getGameData() {
        TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(null) {})
    }

    private fun checkUserIdAndInit() {
        // An existing internal id means identifiers were already set up, so initSdk runs at once;
        // otherwise ids are created before the modules start.
        if (PrefUser.internalClientId.isNullOrBlank()) {
            PrefUser.internalClientId = UUID.randomUUID().toString()

            then(GlobalScope.async {
                try {
                    val info = AdvertisingIdClient.getAdvertisingIdInfo(application)
                    PrefUser.adverstingClientId = info.id
                } catch (e: Exception) {
                    // If the advertising-id lookup throws, a random UUID is stored instead.
                    PrefUser.adverstingClientId = UUID.randomUUID().toString()
                }
            }) { _ ->

                if (PrefUser.adverstingClientId.isNullOrBlank()) {
                    // info.id can come back null, so a fixed constant keeps the field non-blank
                    // before initSdk runs.
                    PrefUser.adverstingClientId = "00000000-0000-0000-0000-000000000000"
                }

                if (PrefUser.internalClientId.isNullOrBlank()) {
                    PrefUser.internalClientId = UUID.randomUUID().toString()
                }

                initSdk()
            }
        } else {
            initSdk()
        }
    }

    internal fun checkIfHTMLGame() {
        if (!PrefGame.htmlGameUrl.isNullOrBlank()) {
            // A dialog that is already attached just navigates to the current URL instead of being
            // rebuilt.
            if (htmlFragment?.isAdded == true) {
                htmlFragment?.loadUrl(PrefGame.htmlGameUrl!!)
            } else {
                finishHTMLDialog()
                try {
                    htmlFragment = HtmlGameDialog().apply {
                        callback = tortaFenHTMLCallBack
                    }
                    activity.supportFragmentManager.beginTransaction().apply {
                        add(htmlFragment!!, "HTML")
                        commitAllowingStateLoss()
                    }
                    // Runs the add at once so the dialog is attached before this method returns;
                    // an IllegalStateException from the fragment manager leaves it unshown and is
                    // not rethrown.
                    activity.supportFragmentManager.executePendingTransactions()
                } catch (ignored: IllegalStateException) {
                }
            }
        }
    }

    internal fun finishHTMLDialog() {
        // Blanking the page before closing stops the loaded content; the tag lookup below also
        // removes an "HTML" fragment whose reference was lost.
        htmlFragment?.loadUrl("about:blank")
        htmlFragment?.close()
        activity.supportFragmentManager.findFragmentByTag("HTML")?.let {
            activity.supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        htmlFragment = null
    }

    /**
     * Needs activity and all five modules from register, so it is only reached from
     * checkUserIdAndInit after they exist.
     */
    private fun initSdk() {
        analytic.initAnalytics()
        ads.initAds()
        auth.initializeSdks()
        auth.attachActivity(activity)
        pay.registerBilling(activity)
        server.activity = activity
    }

    /**
     * Removes both repeating tasks from the same handler they were posted to; the Firebase default
     * app is deleted, so a later register has to initialise it again through initSdk.
     */
    fun unRegister() {
        auth.disposables.clear()
        FirebaseApp.getInstance().delete()
        auth.initialized = false
        pay.unRegister()
        mainHandler.removeCallbacks(heartBeatTask)
        mainHandler.removeCallbacks(keysUpdateTask)
    }

    /**
     * True once register has created analytic, pay, auth and server; it does not wait for initSdk.
     */
    fun isReadyForUse(): Boolean {
        return this::analytic.isInitialized &&
                this::pay.isInitialized &&
                this::auth.isInitialized &&
                this::server.isInitialized
    }

    ///////////////////////////////////////////////////////////////////////////
    // UTILS
    ///////////////////////////////////////////////////////////////////////////
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every social module sees each result first, with null entries skipped, then billing.
        SocialAuthManager.modules.values.forEach { module ->
            module?.onActivityResult(requestCode, resultCode, data)
        }

        pay.activityResult(requestCode, resultCode, data)
    }

    fun showActionsMenu() {
        showActionsDialog(activity)
    }

    fun showSupportMenu() {
        // Support setup runs on every call; if the provider is null, no request list is fetched.
        ZendeskBootstrap.initZendesk(application)
        activity.let {
            Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(SupportRequestCallback(it))
        }
    }

    fun getUserID(): Long {
        return PrefSession.gameUserGUID
    }

    fun getServerID(): String? {
        return PrefSession.gameServerExternalId
    }

    fun getUserLanguage(): String {
        return PrefGame.currentLang
    }

    fun getLoginState(): LoginState {
        return PrefSession.loginState
    }

    fun setPublishType(type: PublishType) {
        PrefGame.publishType = type
    }

    /////////////////////////////////////////////////////////////////////
    //////////// LOCALE UPDATE //////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    internal fun getLanguage(function: (() -> Unit)? = null) {
        // Sends the device default locale in Locale.toString form, for example "en_US"; success
        // goes to DisableAnalyticsAction with the caller's function, failure is only printed.
        TortaFenApi.factory.fetchApi("https://core.") { api ->
            thenApi(
                api.getLocale(
                    PrefGame.getPlatformName(),
                    PrefGame.gameBundle,
                    Locale.getDefault().toString()
                ),
                DisableAnalyticsAction(function)::invoke,
                PrintStackTraceAction
            )
        }
    }

    internal fun updateLocales(function: (() -> Unit)? = null) {
        // While a translation fetch is in progress, the caller's function is queued instead of
        // starting a second fetch.
        if (localesUpdateProcess) {
            localesOnDones.add(function)
            return
        }

        if (PrefAnalytics.isFirstLaunch) {
            getLanguage {
                updateLocales(function)
            }
        }

        // On first launch the language callback above runs the function, so this fetch does not.
        val onUpdated = if (PrefAnalytics.isFirstLaunch) null else function
        // The in-progress flag is set inside the fetch callback, and lastModifiedSince is sent so
        // the server can limit the translations returned.
        TortaFenApi.factory.fetchApi("https://misc.") { api ->
            localesUpdateProcess = true
            then(api.getTranslations(PrefLocales.lastModifiedSince), PersistLocalesAction(this, onUpdated)::invoke)
        }
    }

    /**
     * Host-implemented events for authentication, language, purchases, billing readiness and
     * server switching.
     */
    interface TortaFenCallBack {
        fun onUserAuthSuccess(gameUserId: Long, signature: String?)
        fun onUserAuthFailure(error: Throwable)
        fun onLanguageChanged(language: String)
        fun onPurchased(sku: String, transaction: Transaction?)
        fun onPayReady()
        fun onPayError(errorCode: Int, error: Throwable?)
        fun onServerChanged(server: String)
        fun onServerChangeError(error: Throwable?)
    }

    interface TortaFenHTMLCallBack {
        fun onProgressChanged(newProgress: Int)
        fun onPageFinished(url: String?)
    }

    internal fun restartActivity() {
        // Callers may be on a background thread; recreate must run on the UI thread.
        activity.runOnUiThread {
            activity.recreate()
        }
    }

    // Heart beat every minute
    private val heartBeatTask = object : Runnable {
        override fun run() {
            // Sync is only sent once a game id above zero is stored, but the task reschedules
            // either way.
            if (PrefSession.gameId > 0) {
                TortaFenApi.factory.fetchApi("https://core.", SyncSessionAction)
            }
            mainHandler.postDelayed(this, 1 * 60000L)
        }
    }

    // Keys update every 15 minutes
    private val keysUpdateTask = object : Runnable {
        override fun run() {
            auth.checkInternet()
            // 15 × 60000 ms = 900000 ms between checks; auth must exist, which register ensures
            // before posting.
            mainHandler.postDelayed(this, 15 * 60000L)
        }
    }

    /**
     * Property initialisers run in declaration order, but the tasks only read mainHandler inside
     * run, so it is set before they first execute; it binds to the Looper of the thread that
     * constructs TortaFen.
     */
    internal var mainHandler: Handler = Handler()
}
