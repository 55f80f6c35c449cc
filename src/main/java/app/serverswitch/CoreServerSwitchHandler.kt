package app.serverswitch

import app.network2.TortaFenApi
import app.network.server.ServerSelectRequest
import tortafen.octomobsdk.features.server.Server
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession
import util.thenApi

/**
 * Implements Function1 so an instance can be passed wherever an (Int) -> Unit server-switch
 * callback is expected.
 */
class CoreServerSwitchHandler internal constructor(private val owner: Server) :
    Function1<Int, Unit> {

    override fun invoke(serverId: Int) {
        TortaFenApi.factory.fetchApi("https://core.") { tortaFenApi ->
            val gameBundle = PrefGame.gameBundle
            val gameId = PrefSession.gameId.toString()
            val req = ServerSelectRequest(serverId)
            // The result is reported to the owner's callback. If the callback is null, a
            // failure is dropped without being reported.
            thenApi(tortaFenApi.selectServer(PrefGame.getPlatformName(), gameBundle, gameId, req), {
                it.applyAuthResponse(owner.callBack)
            }, {
                owner.callBack?.onServerChangeError(it)
            })
        }
    }
}
