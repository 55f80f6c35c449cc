/*
 * onViewCreated gives the ServerWebView this fragment as its parent, sets its selection callback
 * and loads the page. A selection is passed to serverListener first, and the dialog closes after.
 */
package app.dialog.server

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.sdk.ui.BaseDialog
import tortafen.octomobsdk.R
import tortafen.octomobsdk.ui.server.ServerWebView

/**
 * Shows the server page. A server picked there (server://id) goes to serverListener and closes the
 * dialog.
 */
class ServerDialogFragment : BaseDialog() {

    /**
     * Must be set before a server is picked. If it is still unset when a pick arrives, the
     * callback throws UninitializedPropertyAccessException.
     */
    lateinit var serverListener: (Int) -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_server, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val webView = view.findViewById<ServerWebView>(R.id.swv)!!
        webView.parent = this
        webView.onServerSelected = { serverId ->
            serverListener(serverId)
            close()
        }
        webView.loadServerPage()
    }
}
