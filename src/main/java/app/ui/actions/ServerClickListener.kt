package app.ui.actions

import android.view.View
import tortafen.octomobsdk.TortaFen

/**
 * Holds no state, so one shared object serves every dialog. It opens the server selection, which
 * closes the menu.
 */
object ServerClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        TortaFen.getInstance().server.changeServer()
    }
}
