package app.auth.flow

import app.network2.TortaFenApi
import util.AuthUtils
import tortafen.octomobsdk.network.response.auth.AuthResponse
import tortafen.octomobsdk.shared.LoginState
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.shared.PrefUser

/**
 * Persists a guest login, then loads game data for the stored bundle and platform.
 */
class GuestLoginAction(private val controller: AuthController) {
    fun onAuthResponse(authResponse: AuthResponse) {
        // The response is saved first; guest state and the "Guest" name follow.
        authResponse.saveToPref()
        PrefSession.instance.loginState = LoginState.GUEST;
        PrefUser.instance.userName = "Guest"

        var callBack = controller.auth.callBack
        // The guest flow passes no listener for the loaded game data
        val onGameDataLoaded: ((Boolean) -> Unit)? = null

        // Game-data failures are silently dropped; on success the result is applied to the
        // callback read above.
        TortaFenApi.factory.create("https://core.") { api: TortaFenApi ->
            AuthUtils.thenLaunchApi(
                api.getGameData(
                    gameBundle = PrefGame.instance.gameBundle2,
                    gamePlatform = PrefGame.instance.platformName
                ),
                { result -> result.applyAuthResponse(callBack); onGameDataLoaded?.invoke(true) },
                IgnoreResult)
        }
    }
}
