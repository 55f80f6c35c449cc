package app.auth.flow

import app.network2.TortaFenApi
import app.network.request.SocialLoginRequest
import tortafen.octomobsdk.features.auth.Auth
import tortafen.octomobsdk.shared.PrefGame
import tortafen.authsocial.core.model.AuthResult2
import util.thenApi

internal class AuthRequestLambda(
    val auth: Auth,
    val paymentInfo: SocialLoginRequest,
    val orderId: String,
    val developerPayload: String?,
    val loginResult: AuthResult2
) : (TortaFenApi) -> Unit {
    override fun invoke(api: TortaFenApi) {
        // A missing payload is sent as an empty string.
        val payload = developerPayload ?: ""
        val call = api.externalLogin(PrefGame.getPlatformName(), paymentInfo, orderId, payload, PrefGame.gameBundle)
        // Success continues in AuthResponseContinuation; failures go to MergeConflictHandler,
        // which may resubmit this same request.
        thenApi(call, AuthResponseContinuation(this)::invoke, MergeConflictHandler(this))
    }
}
