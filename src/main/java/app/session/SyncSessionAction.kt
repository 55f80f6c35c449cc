package app.session

import app.network2.TortaFenApi
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

object SyncSessionAction : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        // gameId is sent as text via toString, with platform name from game prefs.
        api.sendHeartbeat(
            PrefGame.getPlatformName(),
            PrefSession.gameId.toString()
        )
    }
}
