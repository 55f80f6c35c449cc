package app.auth.flow

import app.network2.TortaFenApi
import tortafen.octomobsdk.features.auth.Auth
import util.thenApi
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * Persists a guest login, then loads game data for the stored bundle and platform.
 */
internal class GuestLoginAction(private val controller: Auth) {
    fun onAuthResponse(authResponse: AuthResponse) {
        // The response is saved first; guest state and the "Guest" name follow.
        authResponse.saveToPref()
        PrefSession.loginState = LoginState.GUEST
        PrefUser.userName = "Guest"

        val callBack = controller.callBack
        // The guest flow passes no listener for the loaded game data
        val onGameDataLoaded: ((Boolean) -> Unit)? = null

        // A game-data failure reaches the host as an auth failure; on success the result is
        // applied to the callback read above.
        TortaFenApi.factory.fetchApi("https://core.") { api: TortaFenApi ->
            thenApi(
                api.getGameData(
                    appId = PrefGame.gameBundle,
                    platform = PrefGame.getPlatformName()
                ),
                { result -> result.applyAuthResponse(callBack); onGameDataLoaded?.invoke(true) },
                AuthErrorHandler(controller))
        }
    }
}
