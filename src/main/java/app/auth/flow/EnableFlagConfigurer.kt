/*
 * Switches on the enabled flag of any FlagOptions it is given.
 */
package app.auth.flow

import tortafen.authsocial.google.FlagOptions

object EnableFlagConfigurer : (FlagOptions) -> Unit {
    override fun invoke(options: FlagOptions) {
        options.enabled = true
    }
}
