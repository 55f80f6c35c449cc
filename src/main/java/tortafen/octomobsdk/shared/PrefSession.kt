/*
 * Persists auth tokens, login state and game session values through Kotpref-backed preferences, so
 * they survive app restarts, with each property reading and writing its own stored key.
 */
package tortafen.octomobsdk.shared

import com.chibatching.kotpref.KotprefModel
import com.chibatching.kotpref.enumpref.enumValuePref
import java.util.Date

object PrefSession : KotprefModel() {
    var authToken by nullableStringPref ()
    var refreshToken by nullableStringPref ()
    var exp by longPref ()
    /**
     * Default is the current epoch time in seconds, taken once at first initialization.
     */
    var lastAuthTokenRefreshedInSecs by longPref (Date().time / 1000)

    var loginState by enumValuePref (LoginState.NONE)

    var gameId by longPref ()
    var gameServerId by longPref ()
    var gameServerExternalId by nullableStringPref ()
    var gameUserId by longPref ()
    var gameUserGUID by longPref ()
    var gameIsAdult by booleanPref (true)
    var gameSessionKey by nullableStringPref ()
    var gameSig by nullableStringPref ()
    var gameTs by intPref ()
    /**
     * Default uses gameTs as read at first initialization plus 3600, e.g. a gameTs of 1000 gives
     * 4600.
     */
    var gameExp by intPref (gameTs + 3600)
    var lastGameSessionRefreshedInSecs by longPref (Date().time / 1000)
}
