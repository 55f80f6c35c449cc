package app.ui.actions

import android.view.View

/**
 * The menu's "Close the game" button: finishes every activity of the game's task.
 */
class ExitGameClickListener(
    private val owner: ActionsDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.activity?.finishAffinity()
    }
}
