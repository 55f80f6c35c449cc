package app.auth.flow

import app.network2.TortaFenApi
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import util.social.login.LoginPlatform

/**
 * Runs on a successful login response: saves it, records how the user signed in, then fetches the
 * core config.
 */
internal class AuthResponseContinuation(val request: AuthRequestLambda) {
    suspend operator fun invoke(response: AuthResponse) {
        response.saveToPref()
        // Any platform not listed is recorded as a guest login.
        val loginState =
            when (request.loginResult.platform) {
                LoginPlatform.GOOGLE -> LoginState.GOOGLE
                LoginPlatform.GOOGLE_PLAY -> LoginState.GOOGLE_PLAY
                LoginPlatform.FACEBOOK -> LoginState.FACEBOOK
                LoginPlatform.VKONTAKTE -> LoginState.VKONTAKTE
                else -> LoginState.GUEST
            }
        PrefSession.setLoginState(loginState)
        val callBack = request.auth.callBack
        // The login state is already stored before this fetch starts.
        TortaFenApi.fetchCoreConfig("https://core.", GameDataFetcher(callBack))
    }
}
