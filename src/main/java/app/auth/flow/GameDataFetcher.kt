package app.auth.flow

import app.network2.TortaFenApi
import app.session.PrintStackTraceAction
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import util.thenApi

/**
 * Fetches the game data of the current user, applies it (the callback gets onUserAuthSuccess and
 * onServerChanged), then runs success.
 */
class GameDataFetcher(
    private val callback: TortaFen.TortaFenCallBack?,
    private val success: () -> Unit
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        thenApi(api.getGameData(PrefGame.getPlatformName(), PrefGame.gameBundle), {
            it.applyAuthResponse(callback)
            success()
        }, PrintStackTraceAction)
    }
}
