package tortafen.authsocial.core.error

/**
 * A social sign-in failed, was cancelled, or its source is not configured.
 */
class AuthException(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    constructor(cause: Throwable) : this(cause.message, cause)
}
