package app.ui.actions

import android.view.View

/**
 * The menu's close button: closes the actions dialog and nothing else.
 */
class CloseClickListener(
    private val owner: ActionsDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.close()
    }
}
