/*
 * Fetches the app keys for the saved game bundle and platform, then copies each returned value
 * into the PrefUser, PrefUI, PrefGame and PrefSupport stores. Analytics, the update check and the
 * actions menu start only after those writes, inside the same success handler. When rememberMe is
 * set, the ads and billing are restarted and the SDKs are initialised last. A failed request
 * prints its stack trace and, if a callback is set, reports onUserAuthFailure.
 */
package app.auth.flow

import app.error2.CodedIOException
import app.network.format
import app.network2.TortaFenApi
import app.network.auth.AuthDataResponse
import util.thenApi
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUI
import tortafen.octomobsdk.shared.PrefUser

/**
 * Implements (TortaFenApi) -> Unit so it can be passed anywhere an API action is expected.
 */
internal class AuthRequest(private val auth: Auth, val rememberMe: Boolean) : (TortaFenApi) -> Unit {
    override fun invoke(tortaFenApi: TortaFenApi) {
        // thenApi gets the request, a success handler and an error handler, and exactly one of the
        // two handlers is shown handling the result.
        thenApi(
            tortaFenApi.getAppKeys(
                bundle = PrefGame.gameBundle,
                platform = PrefGame.getPlatformName()
            ), { appKeys: AuthDataResponse ->
                PrefUser.FirebaseDatabaseUrl =
                    appKeys.firebaseDatabaseUrl?.format()
                // Most string keys pass through format(), and a missing key is stored as null.
                PrefUser.FirebaseApiKey = appKeys.firebaseApiKey?.format()
                PrefUser.FirebaseStorageBucket = appKeys.firebaseStorageBucket?.format()
                PrefUser.FirebaseApplicationId = appKeys.firebaseApplicationId?.format()
                PrefUser.FirebaseClientTokenId = appKeys.firebaseClientTokenId?.format()
                PrefUser.facebookKey = appKeys.facebookKey?.format()
                PrefUser.googleOAuthWebId = appKeys.googleOAuthWebId?.format()
                // vkKey is the only numeric key here, and a missing value is stored as 0.
                PrefUser.vkKey = appKeys.vkKey?.toInt() ?: 0
                PrefUser.authAppIdFb = appKeys.authAppIdFb?.format()
                PrefUser.authAppIdGoogle = appKeys.authAppIdGoogle?.format()
                PrefUser.authAppIdGooglePlay = appKeys.authAppIdGooglePlay?.format()
                PrefUser.authAppIdVk = appKeys.authAppIdVk?.format()
                PrefUser.googleBillingLicenseKey = appKeys.googleBillingLicenseKey?.format()
                // adMobAppId is stored without format(), and a missing value becomes an empty
                // string instead of null.
                PrefUser.adMobAppId = appKeys.adMobAppId ?: ""
                PrefUser.amplitudeKey = appKeys.amplitudeToken?.format()
                PrefUser.appsflyerToken = appKeys.appsflyerToken?.format()
                // The login-button flags are copied exactly as the server returns them.
                PrefUI.showFBLoginButton = appKeys.showFBLoginButton
                PrefUI.showGoogleLoginButton = appKeys.showGoogleLoginButton
                PrefUI.showGooglePlayLoginButton = appKeys.showGooglePlayLoginButton
                PrefUI.showVKLoginButton = appKeys.showVKLoginButton
                PrefGame.passwordRestoreURL = appKeys.passwordRestoreURL
                PrefGame.isAutoGuestAllowed = appKeys.isAutoGuestAllowed
                PrefGame.allowBackButtonForWebView = appKeys.allowBackButtonForWebView
                // Analytics is started only after all the keys above are written.
                TortaFen.getInstance().analytic.initAnalytics()
                appKeys.updater?.checkUpdate()
                appKeys.actionsMenu?.saveToPref()
                // The Zendesk settings are overwritten only when the block is present, so
                // otherwise the earlier values stay.
                appKeys.zendesk?.let {
                    PrefSupport.zendeskUrl = it.zendeskUrl
                    PrefSupport.zendeskClientId = it.zendeskClientId
                    PrefSupport.zendeskAppId = it.zendeskAppId
                }
                // Without rememberMe, the keys are only stored, and the ads, billing and SDKs are
                // left as they were.
                if (rememberMe) {
                    // The keys that complete a first start: the ads and the billing start again
                    // with them, the first BillingProcessor released.
                    TortaFen.getInstance().run { ads.initAds(); pay.unRegister(); pay.registerBilling(activity) }
                    // The SDKs are initialised only after billing has been registered again.
                    auth.initializeSdks()
                }
            },
            { ex: CodedIOException ->
                ex.printStackTrace()
                // If the callback is null, the failure is only printed.
                auth.callBack
                    ?.onUserAuthFailure(ex)
            })
    }
}
