/*
 * Holds a game auth response, and applyAuthResponse copies its fields into PrefSession and
 * PrefGame, records the refresh time, and has TortaFen check for an HTML game. The callback is
 * notified only after every preference is written.
 */
package tortafen.octomobsdk.network.response.gamedata

import app.core.network.data.game.GameServer
import app.core.network.data.game.GameUser
import com.google.gson.annotations.SerializedName
import java.util.Date
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSession

data class GameDataResponse(
    @SerializedName("sig") val sig: String? = null,
    @SerializedName("game_id") val gameId: Long = 0,
    @SerializedName("game_server") val gameServer: GameServer? = null,
    @SerializedName("game_user") val gameUser: GameUser? = null,
    @SerializedName("session_key") val sessionKey: String? = null,
    @SerializedName("is_adult") val isAdult: Boolean = true,
    @SerializedName("ts") val ts: Int = 0,
    @SerializedName("src") val src: String? = null,
    @SerializedName("lang") val lang: String? = null
) {

    fun applyAuthResponse(callback: TortaFen.TortaFenCallBack?) {
        // A null lang keeps the previously stored language.
        lang?.let {
            PrefGame.currentLang = it
        }

        PrefSession.gameId = gameId
        PrefSession.gameIsAdult = isAdult
        // A missing server or user is stored as id 0, and its GUID is also stored as 0.
        PrefSession.gameServerId = gameServer?.id ?: 0
        PrefSession.gameServerExternalId = gameServer?.externalId
        PrefSession.gameSessionKey = sessionKey
        PrefSession.gameSig = sig
        PrefSession.gameTs = ts
        PrefSession.gameUserId = gameUser?.id ?: 0
        PrefSession.gameUserGUID = gameUser?.guid ?: 0
        // Stored in whole seconds, so 5,432,999 ms becomes 5432.
        PrefSession.lastGameSessionRefreshedInSecs = Date().time / 1000
        PrefGame.htmlGameUrl = src

        TortaFen.getInstance().checkIfHTMLGame()

        callback?.onUserAuthSuccess(gameUser?.guid ?: 0, sig)
        // With no server, the callback receives an empty external id instead of null.
        callback?.onServerChanged(gameServer?.externalId ?: "")
    }
}
