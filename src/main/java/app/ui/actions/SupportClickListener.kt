package app.ui.actions

import android.view.View
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefGame
import tortafen.octomobsdk.shared.PrefSupport
import app.support.SupportRequestCallback
import app.support.ZendeskBootstrap
import util.browse
import zendesk.support.Support

class SupportClickListener(
    private val owner: ActionsDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val htmlUrl = PrefGame.supportURL
        // A supportURL containing "http" opens in the browser. Otherwise Zendesk is used only if
        // both its URL and app id are set, and if neither applies the click does nothing.
        if (htmlUrl?.contains("http") == true) {
            browse(owner, PrefGame.supportURL!!, true)
        } else {
            val zdk = PrefSupport.zendeskUrl
            if (!zdk.isNullOrBlank() && !PrefSupport.zendeskAppId.isNullOrBlank()) {
                ZendeskBootstrap.initZendesk(TortaFen.getInstance().application)
                // Zendesk is initialised on every click. The request list is skipped if the dialog
                // has no context.
                owner.context?.let { Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(SupportRequestCallback(it)) }
            }
        }
    }
}
