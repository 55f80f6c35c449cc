package tortafen.authsocial.googleplay

/**
 * Google Play Games sign-in config: value is the web client id the server auth code is issued for.
 */
class FormOptions {
    var value: String? = null
    var prefilled: Boolean = false
    var editable: Boolean = false
}
