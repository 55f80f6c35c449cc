package tortafen.authsocial

import tortafen.authsocial.core.model.AuthResult2

/**
 * What the modules report to: a signed-in profile or the error that ended the sign-in.
 */
class SocialAuthCallbacks(
    val onResult: (AuthResult2) -> Unit,
    val onError: (Throwable) -> Unit
)
