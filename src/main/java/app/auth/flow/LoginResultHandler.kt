/*
 * Turns a provider sign-in result into a server login: builds the request from its token and user
 * id, chooses the platform key and stored app id for the provider, copies the social profile into
 * PrefUser and submits through Auth, whose callback then receives the provider result.
 */
package app.auth.flow

import app.network.formatBack
import app.network.request.SocialLoginRequest
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefUser
import tortafen.authsocial.core.model.AuthResult2
import tortafen.authsocial.core.model.AuthSource

internal class LoginResultHandler(private val auth: Auth) : (AuthResult2) -> Unit {
    override fun invoke(loginResult: AuthResult2) {
        val request =
            SocialLoginRequest().apply {
                accessToken = loginResult.token
                externalId = loginResult.userId
                // Only VK requests carry an API version; every other provider leaves it null.
                apiVersion =
                    if (loginResult.source == AuthSource.VK) {
                        "5.90"
                    } else {
                        null
                    }
            }
        // For example, a FACEBOOK result gives the key "fb"; an unlisted or null source gives the
        // text "null", not a null value.
        val platformKey =
            when (loginResult.source) {
                AuthSource.GOOGLE -> "google"
                AuthSource.GOOGLE_PLAY -> "google_play"
                AuthSource.FACEBOOK -> "fb"
                AuthSource.VK -> "vk"
                else -> "null"
            }
        // Stored app id of the chosen platform (the external_auth path), converted back from its saved form
        val appId =
            when (loginResult.source) {
                // A listed provider with no stored id yields null here, whereas an unlisted source
                // yields the text "null".
                AuthSource.GOOGLE -> PrefUser.authAppIdGoogle?.formatBack()
                AuthSource.GOOGLE_PLAY -> PrefUser.authAppIdGooglePlay?.formatBack()
                AuthSource.FACEBOOK -> PrefUser.authAppIdFb?.formatBack()
                AuthSource.VK -> PrefUser.authAppIdVk?.formatBack()
                else -> "null"
            }
        auth.analytic.logRegister(loginResult)
        // The social profile is kept for the support diagnostics and the Zendesk identity.
        PrefUser.platform = loginResult.source?.name ?: ""
        PrefUser.userIdSocial = loginResult.userId
        PrefUser.userNikNameSocial = loginResult.fullName
        PrefUser.userNikName = loginResult.nickname
        PrefUser.profilePicture = loginResult.photoMax
        PrefUser.birthday = loginResult.birthDate
        PrefUser.email = loginResult.email
        // The flag is false here; RetryAuthHandler resends the same login with true after a merge
        // conflict.
        auth.submitAuthRequest(request, false, platformKey, appId, loginResult)
        auth.callback?.invoke(loginResult)
    }
}
