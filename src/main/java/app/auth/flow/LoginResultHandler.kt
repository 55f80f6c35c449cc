package app.auth.flow

import app.format.formatBack
import app.network.request.SocialLoginRequest
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefUser
import util.social.login.AuthResult2
import util.social.login.LoginPlatform

/**
 * Handles a successful social login: saves the result to PrefUser, submits it to the backend, then
 * runs the caller's callback.
 */
internal class LoginResultHandler(private val auth: Auth) : (AuthResult2) -> Unit {
    override fun invoke(loginResult: AuthResult2) {
        val paymentInfo =
            SocialLoginRequest().apply {
                accessToken = loginResult.accessToken
                externalId = loginResult.externalId
                // Only VK requests carry an API version; every other platform sends null.
                apiVersion =
                    if (loginResult.platform == LoginPlatform.VKONTAKTE) {
                        "5.90"
                    } else {
                        null
                    }
            }
        // Unlisted platforms get the literal text "null", not a null reference.
        val platformKey =
            when (loginResult.platform) {
                LoginPlatform.GOOGLE -> "google"
                LoginPlatform.GOOGLE_PLAY -> "google_play"
                LoginPlatform.FACEBOOK -> "fb"
                LoginPlatform.VKONTAKTE -> "vk"
                else -> "null"
            }
        // Stored id of the user on the chosen platform, converted back from its saved form
        val orderId =
            when (loginResult.platform) {
                LoginPlatform.GOOGLE -> PrefUser.googleId?.formatBack()
                LoginPlatform.GOOGLE_PLAY -> PrefUser.googlePlayId?.formatBack()
                LoginPlatform.FACEBOOK -> PrefUser.facebookId?.formatBack()
                LoginPlatform.VKONTAKTE -> PrefUser.vkId?.formatBack()
                else -> "null"
            }
        auth.analytic.logRegister(loginResult)
        PrefUser.externalId = loginResult.externalId
        PrefUser.platform = loginResult.platform.name
        PrefUser.uniqueId = loginResult.uniqueId
        PrefUser.tokenValue = loginResult.orderId
        PrefUser.gameToken = loginResult.gameToken
        PrefUser.gameSessionId = loginResult.gameSessionId
        PrefUser.gameSessionKey = loginResult.gameSessionKey
        PrefUser.region = loginResult.region
        // The first attempt passes false; the merge-conflict retry repeats this call with true.
        Auth.submitAuthRequest(auth, paymentInfo, false, platformKey, orderId, loginResult)
        // Nothing runs when no callback is set.
        auth.callback?.invoke(loginResult)
    }
}
