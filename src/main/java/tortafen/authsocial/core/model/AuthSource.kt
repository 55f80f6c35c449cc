package tortafen.authsocial.core.model

/**
 * The social services a user can sign in with.
 */
enum class AuthSource {
    FACEBOOK,
    GOOGLE,
    GOOGLE_PLAY,
    VK,
    TWITCH
}
