/*
 * Shows a full-screen game page in a web view and hides the app chrome shortly after the screen
 * appears. onCreate wires the web view to its clients, gives it this activity as parent and loads
 * the stored game URL. onPostCreate and onResume each start a two-step hide through one
 * main-thread handler. First the action bar hides after 100 ms, then the immersive system UI flags
 * are set 300 ms later. Back press asks for confirmation before finishing.
 */
package tortafen.octomobsdk.ui.html

import app.sdk.ui.ConfirmDialog
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ui.htmlgame.HtmlGameChromeClient
import app.ui.htmlgame.HtmlGameWebViewClient
import kotlinx.android.synthetic.main.activity_html.*
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import util.localized

class HTMLGameActivity : AppCompatActivity() {

    private val handler = Handler()

    private val showActionBarRunnable = Runnable { supportActionBar?.show() }

    /**
     * Cancels any pending action-bar show so the bar stays hidden, then queues the system-UI hide.
     */
    private fun hideActionBarAndDelay(activity: HTMLGameActivity) {
        activity.supportActionBar?.hide()
        activity.handler.removeCallbacks(activity.showActionBarRunnable)
        activity.handler.postDelayed(hideSystemUiRunnable, 300)
    }

    override fun onBackPressed() {
        try {
            val confirmDialog = ConfirmDialog
                .newInstance(localized("Quit game"),
                    localized("Are you sure you want to quit the game?")
                )
            confirmDialog.onConfirm = { finish() }
            confirmDialog.onCancel = { }

            val tr = supportFragmentManager.beginTransaction()
            tr.add(confirmDialog, "Inform")
            // Allows the dialog to be added even after state is saved; any IllegalStateException
            // is swallowed, so back press then does nothing.
            tr.commitAllowingStateLoss()
        } catch (ignore: IllegalStateException) {

        }
    }

    @SuppressLint("InlinedApi")
    private val hideSystemUiRunnable = Runnable {
        // Sticky immersive mode hides both bars, and a swipe shows them only briefly.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LOW_PROFILE)
    }

    private val hideActionBarRunnable = Runnable { hideActionBarAndDelay(this) }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_html)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        omwv.webViewClient = HtmlGameWebViewClient(this)
        omwv.webChromeClient = HtmlGameChromeClient(this)
        omwv.parent = this
        omwv.reInit()
        // Throws NullPointerException if no game URL has been stored.
        omwv.loadUrl(PrefGame.htmlGameUrl!!)
    }

    private fun scheduleHide(ms: Int) {
        // Clearing first keeps at most one pending hide, so onPostCreate followed by onResume just
        // restarts the 100 ms timer.
        handler.removeCallbacks(hideActionBarRunnable)
        handler.postDelayed(hideActionBarRunnable, ms.toLong())
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        scheduleHide(100)
    }

    override fun onResume() {
        super.onResume()

        scheduleHide(100)
    }

}
