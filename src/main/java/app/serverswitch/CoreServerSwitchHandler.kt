package app.serverswitch

import app.coroutines.launchApi
import app.network2.TortaFenApi
import app.sdk.network.core.server.ServerSelectRequest
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

/**
 * Implements Function1 so an instance can be passed wherever an (Int) -> Unit server-switch
 * callback is expected.
 */
class CoreServerSwitchHandler internal constructor(private val owner: TortaFen.ServerSwitchOwner) :
    Function1<Int, Unit> {

    override fun invoke(serverId: Int) {
        TortaFenApi.factory.create("https://core.") { tortaFenApi ->
            val gameBundle = PrefGame.instance.gameBundle
            val gameId = PrefSession.instance.gameId.toString()
            val req = ServerSelectRequest(serverId)
            // The result is reported to the owner's analytic object. If analytic is null, a
            // failure is dropped without being reported.
            tortaFenApi.selectServer(PrefGame.instance.platformName, gameBundle, gameId, req).launchApi( {
                it.notifyCallback(owner.tortaFen.analytic)
            }, {
                owner.tortaFen.analytic?.onServerChangeError(it)
            })
        }
    }
}
