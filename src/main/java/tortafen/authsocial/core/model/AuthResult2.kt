package tortafen.authsocial.core.model

/**
 * The profile a social module hands on after a successful sign-in. Unset texts stay empty.
 */
class AuthResult2 {
    var source: AuthSource? = null
    var verified: Boolean = false
    var userId: String = ""
    var fullName: String = ""
    var firstName: String = ""
    var nickname: String = ""
    var email: String = ""
    var birthDate: String = ""
    var photoMax: String = ""
    /** The service's access token (or id token) the backend checks. */
    var token: String = ""
}
