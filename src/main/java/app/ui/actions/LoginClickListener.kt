package app.ui.actions

import android.view.View
import tortafen.octomobsdk.shared.PrefGame
import sdk.util.browse

class LoginClickListener(
    private val owner: ActionsDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {

        // The !! relies on refreshUi hiding this button whenever communityUrl is null or blank.
        browse(owner, PrefGame.communityUrl!!, true)
    }
}
