/*
 * Finishes a successful social login: saves the server response, records which provider signed in,
 * then starts a game data fetch for the host's callBack.
 */
package app.auth.flow

import app.network2.TortaFenApi
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefSession
import tortafen.authsocial.core.model.AuthSource

internal class AuthResponseContinuation(val request: AuthRequestLambda) {
    suspend operator fun invoke(response: AuthResponse) {
        response.saveToPref()
        val loginState =
            when (request.loginResult.source) {
                AuthSource.GOOGLE -> LoginState.GOOGLE
                AuthSource.GOOGLE_PLAY -> LoginState.GOOGLE_PLAY
                AuthSource.FACEBOOK -> LoginState.FACEBOOK
                AuthSource.VK -> LoginState.VKONTAKTE
                else -> LoginState.GUEST
            }
        PrefSession.loginState = loginState
        val callBack = request.auth.callBack
        TortaFenApi.factory.fetchApi("https://core.", GameDataFetcher(callBack) {})
    }
}
