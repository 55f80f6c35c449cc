package app.auth.flow

import app.auth.display.DisplayOptions

object LargeModeConfigurer : (DisplayOptions) -> Unit {
    /**
     * Large, full-width view with no title but a close button.
     */
    override fun invoke(options: DisplayOptions) {
        options.fullWidth = true
        options.showTitle = false
        options.viewSize = DisplayOptions.ViewSize.Large
        options.showCloseButton = true
    }
}
