package app.auth.flow

import app.error2.CodedIOException
import app.network.format
import app.network2.TortaFenApi
import app.network2.data.keys.AppKeyData
import util.AuthUtils
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * Implements (TortaFenApi) -> Unit so it can be passed anywhere an API action is expected.
 */
class AuthRequest(private val auth: Auth, val rememberMe: Boolean) : (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        AuthUtils.thenLaunchApi(
            tortaFenApi.getAppKeys(
                gameBundle = PrefGame.instance.gameBundle2,
                gamePlatform = PrefGame.instance.platformName
            ), { appKeys: AppKeyData ->
                PrefUser.instance.firebaseDatabaseUrl =
                    appKeys.firebaseDatabaseUrl?.format()
                // Each string key goes through format() before storage; a null key stores null.
                PrefUser.instance.firebaseApiKey = appKeys.firebaseApiKey?.format()
                PrefUser.instance.firebaseStorageBucket = appKeys.firebaseStorageBucket?.format()
                PrefUser.instance.firebaseApplicationId = appKeys.firebaseApplicationId?.format()
                PrefUser.instance.firebaseClientTokenId = appKeys.firebaseClientTokenId?.format()
                PrefUser.instance.facebookKey = appKeys.facebookKey?.format()
                PrefUser.instance.googleOAuthWebId = appKeys.googleOAuthWebId?.format()
                // A missing vkKey is stored as 0, not null.
                PrefUser.instance.vkKey = appKeys.vkKey?.toInt() ?: 0
                PrefUser.instance.authAppIdFb = appKeys.authAppIdFb?.format()
                PrefUser.instance.authAppIdGoogle = appKeys.authAppIdGoogle?.format()
                PrefUser.instance.authAppIdGooglePlay = appKeys.authAppIdGooglePlay?.format()
                PrefUser.instance.authAppIdVk = appKeys.authAppIdVk?.format()
                PrefUser.instance.googleBillingLicenseKey = appKeys.googleBillingLicenseKey?.format()
                PrefUser.instance.amplitudeToken = appKeys.amplitudeToken?.format()
                PrefUser.instance.appsflyerToken = appKeys.appsflyerToken?.format()
                PrefUI.instance.showFBLoginButton = appKeys.showFBLoginButton
                PrefUI.instance.showGoogleLoginButton = appKeys.showGoogleLoginButton
                PrefUI.instance.showGooglePlayLoginButton = appKeys.showGooglePlayLoginButton
                PrefUI.instance.showVKLoginButton = appKeys.showVKLoginButton
                PrefGame.instance.passwordRestoreUrl = appKeys.passwordRestoreURL
                PrefGame.instance.isAutoGuestAllowed = appKeys.isAutoGuestAllowed
                PrefGame.instance.allowBackButtonForWebView = appKeys.allowBackButtonForWebView
                // Analytics initialization runs only after every key above has been written.
                TortaFen.getInstance().analytic.initAnalytics()
                appKeys.updater?.checkUpdate()
                appKeys.actionsMenu?.saveToPref()
                // Zendesk settings change only when present; otherwise earlier values remain.
                appKeys.zendesk?.let {
                    PrefSupport.instance.zendeskUrl = it.zendeskUrl
                    PrefSupport.instance.zendeskClientId = it.zendeskClientId
                    PrefSupport.instance.zendeskAppId = it.zendeskAppId
                }
                // Keys are always stored, but SDK initialization happens only with rememberMe.
                if (rememberMe)
                    auth.initializeSdks()
            },
            { ex: CodedIOException ->
                ex.printStackTrace()
                // On failure no preference is written; a set callback receives the error.
                auth.callBack
                    ?.onUserAuthFailure(ex)
            })
    }
}
