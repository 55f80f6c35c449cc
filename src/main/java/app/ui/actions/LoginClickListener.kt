package app.ui.actions

import android.view.View
import tortafen.octomobsdk.shared.PrefGame
import util.browse

class LoginClickListener(
    private val owner: ActionsDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {

        // The !! relies on refreshUi hiding this button whenever communityURL is null or blank.
        browse(owner, PrefGame.communityURL!!, true)
    }
}
