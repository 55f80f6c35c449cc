package app.sdk

import android.view.ViewGroup
import tortafen.octomobsdk.TortaFen
import util.drawMenuButton
import util.getRootView

/**
 * Posted 5 s after register: draws the floating menu button on the activity's content view, as
 * DelayedViewRunnable does on the HTML game dialog.
 */
class DelayedTask(val tortaFen: TortaFen) : Runnable {
    override fun run() {
        val view = getRootView(tortaFen.activity)
        if (view is ViewGroup) {
            drawMenuButton(view)
        }
    }
}
