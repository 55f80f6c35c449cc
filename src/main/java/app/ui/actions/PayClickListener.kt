package app.ui.actions

import android.view.View
import tortafen.octomobsdk.TortaFen

/**
 * Holds no state, so one shared object serves every dialog. It hands off to TortaFen's pay flow.
 */
object PayClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        TortaFen.getInstance().pay.pay()
    }
}
