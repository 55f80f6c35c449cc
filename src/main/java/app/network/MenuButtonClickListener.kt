package app.network

import android.view.View
import tortafen.octomobsdk.TortaFen

/**
 * The floating menu button: opens the actions menu.
 */
object MenuButtonClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        TortaFen.getInstance().showActionsMenu()
    }
}
