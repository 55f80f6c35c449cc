package tortafen.authsocial.intenal.oauth

/**
 * Keeps the last OAuth access token a module received.
 */
object AccessTokenProvider {
    var token: String? = null
}
