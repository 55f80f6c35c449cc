package app.sdk.ui.auth

import app.clicks.BaseAuthDialog

/**
 * The authorization dialog shown in the middle of the screen.
 */
class AuthDialog : BaseAuthDialog()
