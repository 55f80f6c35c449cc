/*
 * Sets a Facebook view to large size and full width, hides its title and shows a close button.
 */
package app.auth.flow

import tortafen.authsocial.facebook.FacebookConfig

object LargeModeConfigurer : (FacebookConfig) -> Unit {
    override fun invoke(options: FacebookConfig) {
        options.fullWidth = true
        options.showTitle = false
        options.viewSize = FacebookConfig.ViewSize.Large
        options.showCloseButton = true
    }
}
