package app.ui.actions

import tortafen.octomobsdk.TortaFen
import util.closeAllDialogs

/**
 * Runs once the game data of the new language is stored, which has already reloaded the HTML game
 * with its new address: closes the SDK's dialogs (the menu) so the reloaded game is in view.
 */
object GameDataReloadHandler : () -> Unit {
    override fun invoke() {
        closeAllDialogs(TortaFen.getInstance().activity)
    }
}
