/*
 * Prefills the Google Play form with the saved googleOAuthWebId, reversed through formatBack, and
 * leaves the field editable.
 */
package app.auth.flow

import tortafen.authsocial.googleplay.FormOptions
import app.network.formatBack
import tortafen.octomobsdk.shared.PrefUser

object RestoreSavedValueConfigurer : (FormOptions) -> Unit {
    override fun invoke(options: FormOptions) {
        options.value = PrefUser.googleOAuthWebId?.formatBack()
        options.prefilled = true
        options.editable = true
    }
}
