/*
 * Starts Zendesk support from support settings held in preferences, under an anonymous identity
 * built from stored user data. It then polls the user's support requests every minute on the SDK's
 * main handler.
 */
package app.support

import android.app.Application
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSupport
import tortafen.octomobsdk.shared.PrefUser
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support

object ZendeskBootstrap {
    // Fetches the support requests and reschedules itself every minute
    private val pollTask = object : Runnable {
        override fun run() {
            // If no provider is available the fetch is skipped, but the task still reschedules
            // itself.
            Support.INSTANCE.provider()?.requestProvider()?.getAllRequests(RequestListCallback())
            TortaFen.getInstance().mainHandler.postDelayed(this, 60000)
        }
    }

    fun initZendesk(application: Application) {
        PrefSupport.zendeskUrl?.let { zendeskUrl ->
            if (zendeskUrl.isNotBlank()) {
                // All three settings must be non-blank and Zendesk not yet initialized, so repeat
                // calls neither re-initialize nor start a second poll loop.
                PrefSupport.zendeskAppId?.let { zendeskAppId ->
                    if (zendeskAppId.isNotBlank() && !PrefSupport.zendeskClientId.isNullOrBlank() && !Zendesk.INSTANCE.isInitialized()) {
                        Zendesk.INSTANCE.init(application, PrefSupport.zendeskUrl!!, PrefSupport.zendeskAppId!!, PrefSupport.zendeskClientId!!)
                        // A null name field appears in the identifier as the text "null", since
                        // Kotlin string templates print null that way.
                        val identity = AnonymousIdentity.Builder()
                            .withNameIdentifier("${PrefUser.userName} - ${PrefUser.userNikNameSocial} - ${PrefUser.userNikName}")
                            .withEmailIdentifier(PrefUser.email)
                            .build()
                        Zendesk.INSTANCE.setIdentity(identity)
                        Support.INSTANCE.init(Zendesk.INSTANCE)
                        TortaFen.getInstance().mainHandler.post(pollTask)
                    }
                }
            }

        }
    }
}
