package tortafen.authsocial.facebook

/**
 * Facebook sign-in config: the app id and how the login view is shown.
 */
class FacebookConfig {
    var applicationId: String = ""
    var fullWidth: Boolean = false
    var showTitle: Boolean = true
    var viewSize: ViewSize = ViewSize.Normal
    var showCloseButton: Boolean = false

    enum class ViewSize { Normal, Large }
}
