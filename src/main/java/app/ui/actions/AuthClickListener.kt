package app.ui.actions

import android.view.View
import tortafen.octomobsdk.TortaFen

/**
 * Holds no state, so one shared object serves every dialog. It opens the auth dialog, which closes
 * the menu.
 */
object AuthClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        TortaFen.getInstance().auth.auth()
    }
}
