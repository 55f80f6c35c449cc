/*
 * How the session signed in; logout sets NONE, then GUEST follows.
 */
package tortafen.octomobsdk.shared

enum class LoginState {
    NONE, GUEST, GOOGLE, GOOGLE_PLAY, FACEBOOK, VKONTAKTE
}
