/*
 * Shows a server-selection dialog on the assigned activity once the SDK reports a logged-in user
 * and the internet check reports a connection. activity must be set before changeServer is called;
 * otherwise the call returns without doing anything. The listener handed to InternetCheckTask
 * chooses the outcome. When connected, it closes existing dialogs and adds a ServerDialogFragment
 * wired to a CoreServerSwitchHandler that wraps this Server. When not connected, it reports a
 * PaymentException through callBack.
 */
package tortafen.octomobsdk.features.server

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.dialog.server.ServerDialogFragment
import app.error2.PaymentException
import app.network.InternetCheckTask
import app.serverswitch.CoreServerSwitchHandler
import tortafen.octomobsdk.TortaFen
import util.closeAllDialogs
import util.isLoggedIn

class Server(internal val callBack: TortaFen.TortaFenCallBack?) {

    private val logTag = "TortaFen.Server"
    lateinit var activity: FragmentActivity

    fun changeServer() {
        // This guard prevents reading the uninitialized lateinit activity, which would throw.
        if (!::activity.isInitialized) {
            return
        }

        if (!isLoggedIn()) {
            Log.e(logTag, "Sdk isn't ready yet. Please wait for UserId callback")
            return
        }

        // The server dialog is shown only when an internet connection is available
        val listener = object : (Boolean) -> Unit {
            override fun invoke(connected: Boolean) {
                if (connected) {
                    val serverListener = CoreServerSwitchHandler(this@Server)
                    // Other dialogs are closed before the server dialog is added.
                    closeAllDialogs(activity)
                    try {
                        val dialog = ServerDialogFragment()
                        dialog.serverListener = serverListener
                        val ft = activity.supportFragmentManager.beginTransaction()
                        ft.add(dialog, "Server")
                        // The commit is allowed after the activity has saved its state. An
                        // IllegalStateException is swallowed, so callBack hears nothing in that
                        // case.
                        ft.commitAllowingStateLoss()
                    } catch (ignored: IllegalStateException) {
                    }
                } else {
                    Log.w(logTag, "Internet connection required")
                    this@Server.callBack?.onServerChangeError(PaymentException("Internet connection required."))
                }
            }
        }
        // The task is not stored; the listener receives the result.
        InternetCheckTask(listener)
    }


}
