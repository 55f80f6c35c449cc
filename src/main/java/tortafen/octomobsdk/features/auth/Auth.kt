/*
 * Runs the SDK's login lifecycle. It starts Firebase, Facebook and VK from stored keys, connects
 * the social login modules to result and error handlers once an activity is attached, and restores
 * or resets the session through guest login or a connectivity request. Call order matters:
 * attachActivity only stores the activity until initializeSdks has finished, and initializeSdks
 * then attaches that stored activity itself. Tokens and login state live in PrefSession, and
 * logout clears them. auth() adds a login dialog on the stored activity, while the per-network
 * methods enable one configured module and report a missing configuration to callBack.
 */
package tortafen.octomobsdk.features.auth

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.auth.flow.AuthErrorHandler
import app.auth.flow.AuthRequest
import app.auth.flow.AuthRequestLambda
import app.auth.flow.GuestLoginAction
import app.auth.flow.LogErrorHandler
import app.auth.flow.LoginResultHandler
import app.clicks.BaseAuthDialog
import app.sdk.ui.auth.AuthDialog
import app.sdk.ui.auth.AuthSheetDialog
import app.error2.PaymentException
import app.network.InternetCheckTask
import app.network.formatBack
import app.network2.TortaFenApi
import app.network.request.SendLangRequest
import app.network.request.SocialLoginRequest
import util.closeAllDialogs
import util.thenApi
import tortafen.authsocial.SocialAuthBuilder
import tortafen.authsocial.SocialAuthCallbacks
import tortafen.authsocial.SocialAuthManager
import tortafen.authsocial.SocialModule
import tortafen.authsocial.core.error.AuthException
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource
import tortafen.authsocial.facebook.FacebookConfig
import tortafen.authsocial.vk.VKConfig
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.analytics.Analytic
import tortafen.octomobsdk.shared.DialogType
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefLocales
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser
import io.reactivex.disposables.CompositeDisposable
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.vk.api.sdk.VK
import java.util.LinkedHashMap
import java.util.UUID

/**
 * TortaFen Auth
 *
 * Class to authorize guest/user
 */
internal class Auth(private val application: Application, internal val analytic: Analytic, internal val callBack: TortaFen.TortaFenCallBack?) {

    /**
     * Set by attachActivity and read unchecked by auth(), so an activity must be attached before
     * auth() runs or the lateinit read throws.
     */
    internal lateinit var activity: FragmentActivity
    /**
     * Replaced with a fresh CompositeDisposable on every attach that gets past the initialized
     * guard.
     */
    internal var disposables = CompositeDisposable()
    /**
     * Becomes true only after initializeSdks passes its no-keys check. It makes later
     * initializeSdks calls return at once and lets attachActivity do its work.
     */
    internal var initialized = false
    /**
     * Lets initializeSdks attach an activity that was stored before initialization, without
     * attaching it twice.
     */
    private var activityAttached = false

    /** Receives the social auth result */
    var callback: ((result: AuthResult2?) -> Unit)? = null

    companion object

    /**
     * Runs an AuthRequest against the core host through the API factory, passing loadLangs along
     * unchanged.
     */
    fun checkInternet(loadLangs: Boolean = false) {
        TortaFenApi.factory.fetchApi("https://core.", AuthRequest(this, loadLangs))
    }

    /**
     * Marks the request with force, then hands it, with platform, app id and the social result, to
     * AuthRequestLambda once an API instance is available.
     */
    fun submitAuthRequest(
        request: SocialLoginRequest,
        force: Boolean,
        gamePlatform: String,
        appId: String?,
        result: AuthResult2
    ) {
        request.force = force
        TortaFenApi.factory.fetchApi { api ->
            AuthRequestLambda(this, request, gamePlatform, appId, result).invoke(api)
        }
    }

    /**
     * When auto guest is allowed, this defers to requestToken, which does nothing if a token is
     * stored. Otherwise only LoginState.NONE triggers the connectivity request, and any other
     * state is left as it is.
     */
    internal fun restoreSession() {
        if (PrefGame.isAutoGuestAllowed) {
            requestToken()
        } else if (PrefSession.loginState == LoginState.NONE) {
            checkInternet()
        }
    }

    fun initializeSdks() {
        if (initialized) return
        // With no Firebase key, no Facebook key and a VK key of zero or less, it only fetches an
        // AuthRequest with loadLangs true. initialized stays false, so a later call goes through
        // the whole setup again.
        if (PrefUser.FirebaseApiKey.isNullOrBlank() && PrefUser.facebookKey.isNullOrBlank() && PrefUser.vkKey <= 0) {
            TortaFenApi.factory.fetchApi("https://core.", AuthRequest(this, true))
            return
        }

        // Firebase allows only one default app per process, and initializeApp throws if it already
        // exists. Its options need an application id and an API key, so without them Firebase is
        // not started.
        if (FirebaseApp.getApps(application).isEmpty() && !PrefUser.FirebaseApplicationId.isNullOrBlank() && !PrefUser.FirebaseApiKey.isNullOrBlank()) {
            var builder = FirebaseOptions.Builder()
            // Stored values pass through formatBack. The required id and key fall back to an empty
            // string, while the database URL and bucket may be passed as null.
            builder = builder.setApplicationId(PrefUser.FirebaseApplicationId?.formatBack() ?: "")
            builder = builder.setApiKey(PrefUser.FirebaseApiKey?.formatBack() ?: "")
            builder = builder.setDatabaseUrl(PrefUser.FirebaseDatabaseUrl?.formatBack())
            builder = builder.setStorageBucket(PrefUser.FirebaseStorageBucket?.formatBack())
            FirebaseApp.initializeApp(application, builder.build())
        }

        // SocialLoginSetup fills the builder's config map, which is merged into the shared
        // SocialAuthManager; putAll replaces any earlier entry for the same source.
        val socialBuilder = SocialAuthBuilder(application)
        SocialLoginSetup.invoke(socialBuilder)
        SocialAuthManager.application = socialBuilder.application
        SocialAuthManager.configs.putAll(socialBuilder.configs)
        for ((source, config) in SocialAuthManager.configs) {
            when (source) {
                AuthSource.FACEBOOK -> {
                    // The cast throws ClassCastException if the FACEBOOK entry is not a
                    // FacebookConfig.
                    val res = config as FacebookConfig
                    FacebookSdk.setApplicationId(res.applicationId)
                    FacebookSdk.sdkInitialize(SocialAuthManager.application)
                }

                AuthSource.VK -> {
                    config as VKConfig
                    // VK is started only when the app declares a non-zero com_vk_sdk_AppId resource
                    val identifier = SocialAuthManager.application?.resources
                        ?.getIdentifier("com_vk_sdk_AppId", "integer", SocialAuthManager.application?.packageName)
                    // A missing resource gives identifier 0; getInteger(0) then throws
                    // Resources.NotFoundException, which is caught as 0. A null application also
                    // gives 0, and VK then stays uninitialized.
                    val vkAppId = try {
                        SocialAuthManager.application?.resources?.getInteger(identifier ?: 0) ?: 0
                    } catch (e: Exception) {
                        0
                    }
                    if (vkAppId != 0) {
                        val applicationContext = SocialAuthManager.application?.applicationContext
                        if (applicationContext != null) {
                            VK.initialize(applicationContext)
                        }
                    }
                }

                else -> {
                }
            }
        }

        // Set before the attach below so that attachActivity passes its own initialized guard.
        initialized = true
        if (::activity.isInitialized && !activityAttached) {
            this.attachActivity(activity)
        }
        // With no stored locales, restoreSession runs only after updateLocales calls back;
        // otherwise it runs at once.
        val localesMap = PrefLocales.localesMap
        if (localesMap.isNullOrBlank()) {
            TortaFen.getInstance().updateLocales { this.restoreSession() }
        } else {
            this.restoreSession()
        }
    }

    /**
     * Gives the device a new random internal client id and drops both tokens, the login state and
     * the HTML game URL. Because authToken is now null, the requestToken call below always starts
     * a guest login when auto guest is allowed.
     */
    fun logout() {
        PrefUser.internalClientId = UUID.randomUUID().toString()
        PrefSession.authToken = null
        PrefSession.refreshToken = null
        PrefSession.loginState = LoginState.NONE
        PrefGame.htmlGameUrl = null
        TortaFen.getInstance().finishHTMLDialog()

        if (PrefGame.isAutoGuestAllowed) {
            requestToken()
        } else {
            checkInternet()
        }
    }

    /** The server ended the session (code 1229): it ends here as on logout. */
    fun onSessionExpired() {
        logout()
    }

    /**
     * The activity is stored even before initialization; everything after the guard needs the SDKs
     * and module configs set up by initializeSdks.
     */
    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
        if (!initialized) return
        SocialAuthManager.attach(activity)
        disposables = CompositeDisposable()
        val resultHandler = LoginResultHandler(this)
        val errorHandler = AuthErrorHandler(this)
        // A second attach is attempted only when the first one left no modules.
        if (SocialAuthManager.modules.isEmpty()) {
            SocialAuthManager.attach(activity)
        }
        val callbacks = SocialAuthCallbacks(resultHandler, errorHandler)
        // Each module receives the same callbacks object, and the map is rebuilt in its original
        // order. The value!! throws if a module entry is null.
        val map = LinkedHashMap<AuthSource, SocialModule>()
        for ((key, value) in SocialAuthManager.modules.entries) {
            value!!.auth = callbacks
            map[key] = value
        }
        SocialAuthManager.modules.clear()
        SocialAuthManager.modules.putAll(map)
        activityAttached = true
    }


    /**
     * Starts a guest login only when no token is stored; with a token nothing happens, and the
     * response goes to GuestLoginAction.
     */
    fun requestToken() {
        val token = PrefSession.authToken
        if (token.isNullOrBlank()) {
            TortaFenApi.factory.fetchApi { api ->
                thenApi(
                    api.loginAsGuest(
                        PrefGame.getPlatformName(),
                        PrefGame.gameBundle,
                        SendLangRequest()
                    ),
                    GuestLoginAction(this)::onAuthResponse,
                    LogErrorHandler
                )
            }
        }
    }

    /** Starts authorization process */
    fun auth(dialogType: DialogType? = DialogType.BASIC) {
        InternetCheckTask { isConnected ->
            if (isConnected) {
                val currentActivity = activity
                // The "Auth" tag marks the login dialog; while either dialog type is showing, a
                // new call only logs an error.
                val fragment = currentActivity.supportFragmentManager.findFragmentByTag("Auth")
                if (fragment !is AuthSheetDialog && fragment !is AuthDialog) {
                    closeAllDialogs(currentActivity)
                    try {
                        var base: BaseAuthDialog
                        // Only the DialogType constant at ordinal 1 selects AuthSheetDialog; null
                        // or any other constant, including the default BASIC, gives AuthDialog.
                        if (dialogType == null || dialogType.ordinal != 1) {
                            base = AuthDialog()
                            base.auth = this
                        } else {
                            base = AuthSheetDialog()
                            base.auth = this
                        }
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // state is saved; an IllegalStateException from this block is passed to
                        // onUserAuthFailure.
                        currentActivity.supportFragmentManager.beginTransaction()
                            .add(base, "Auth")
                            .commitAllowingStateLoss()
                    } catch (e: IllegalStateException) {
                        callBack?.onUserAuthFailure(e)
                    }
                } else {
                    Log.e("TortaFen.Auth", "Authorization dialog is already showing.")
                }
            } else {
                Log.w("TortaFen.Auth", "Internet connection required")
                // Without a connection, callers get a PaymentException carrying this message
                // through onUserAuthFailure.
                callBack?.onUserAuthFailure(PaymentException("Internet connection required."))
            }
        }
    }

    /** Initializes Facebook authorization process */
    fun authFb() {
        try {
            // enable throws AuthException when the source has no usable configuration; each auth*
            // method turns that into a log line and an onUserAuthFailure call.
            SocialAuthManager.enable(AuthSource.FACEBOOK)
        } catch (e: AuthException) {
            Log.e("TortaFen.Auth", "Facebook auth is not configured!")
            callBack?.onUserAuthFailure(PaymentException("Facebook auth is not configured!"))
        }
    }

    /** Initializes Google authorization process */
    fun authGoogle() {
        try {
            SocialAuthManager.enable(AuthSource.GOOGLE)
        } catch (e: AuthException) {
            Log.e("TortaFen.Auth", "Google auth is not configured!")
            callBack?.onUserAuthFailure(PaymentException("Google auth is not configured!"))
        }
    }

    /** Initializes Google play authorization process */
    fun authGooglePlay() {
        try {
            SocialAuthManager.enable(AuthSource.GOOGLE_PLAY)
        } catch (e: AuthException) {
            Log.e("TortaFen.Auth", "Google play auth is not configured!")
            callBack?.onUserAuthFailure(PaymentException("Google play auth is not configured!"))
        }
    }

    /** Initializes VK authorization process */
    fun authVk() {
        try {
            SocialAuthManager.enable(AuthSource.VK)
        } catch (e: AuthException) {
            Log.e("TortaFen.Auth", "Vkontakte auth is not configured!")
            callBack?.onUserAuthFailure(PaymentException("Vkontakte auth is not configured!"))
        }
    }
}
