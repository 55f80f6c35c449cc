/*
 * Sends one social login to the server; thenApi routes an AuthResponse to AuthResponseContinuation
 * and a CodedIOException to MergeConflictHandler.
 */
package app.auth.flow

import app.network2.TortaFenApi
import app.network.request.SocialLoginRequest
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.authsocial.core.model.AuthResult2
import util.thenApi

internal class AuthRequestLambda(
    val auth: Auth,
    val request: SocialLoginRequest,
    val gamePlatform: String,
    val appId: String?,
    val loginResult: AuthResult2
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        // A missing app id is sent as an empty string.
        val call = api.externalLogin(PrefGame.getPlatformName(), request, gamePlatform, appId ?: "", PrefGame.gameBundle)
        // Both handlers hold this instance, so a retry can resend the same request, platform key,
        // app id and login result.
        thenApi(call, AuthResponseContinuation(this)::invoke, MergeConflictHandler(this))
    }
}
