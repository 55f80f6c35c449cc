package tortafen.authsocial.google

/**
 * Google sign-in config: the OAuth client id whose id token Firebase accepts.
 */
class FlagOptions {
    var clientTokenId: String = ""
    var enabled: Boolean = false
}
