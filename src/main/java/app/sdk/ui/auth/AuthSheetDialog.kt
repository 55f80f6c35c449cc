package app.sdk.ui.auth

import android.view.Gravity
import android.view.ViewGroup
import app.clicks.BaseAuthDialog

/**
 * The authorization dialog as a sheet along the bottom of the screen.
 */
class AuthSheetDialog : BaseAuthDialog() {

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
