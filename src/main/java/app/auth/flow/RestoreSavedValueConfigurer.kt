package app.auth.flow

import app.auth.form.FormOptions
import app.network.formatBack
import tortafen.octomobsdk.shared.PrefUser

object RestoreSavedValueConfigurer : (FormOptions) -> Unit {
    override fun invoke(options: FormOptions) {
        // The stored googleOAuthWebId is prefilled through formatBack and stays editable.
        options.value = PrefUser.instance.googleOAuthWebId?.formatBack()
        options.prefilled = true
        options.editable = true
    }
}
