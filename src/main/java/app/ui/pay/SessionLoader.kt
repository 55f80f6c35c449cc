/*
 * Receives the API client that PayDialog requested and opens a billing session for
 * PrefSession.gameId, passing the dialog's transit data and extra pack id as options. On success
 * it hides the spinner, stores the session id on the dialog, attaches the dialog to the billing
 * web view, loads the session's window page and sends product picks to payListener. Failures go to
 * IgnoreResultLambda, so the spinner stays visible and nothing is reported.
 */
package app.ui.pay

import android.widget.ProgressBar
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.pay.BillingWebView
import app.network2.TortaFenApi
import a.c.n.c.billing.BillingOptions
import a.c.n.c.billing.BillingSessionRequest
import util.beGone
import util.requestWithDefaults
import util.thenApi

class SessionLoader(val outer: PayDialog) : (TortaFenApi) -> Unit {

    override fun invoke(api: TortaFenApi) {
        val gameId = PrefSession.gameId
        thenApi(
            requestWithDefaults(
                    api,
                    request = BillingSessionRequest(
                        options = BillingOptions(
                            transit = outer.transitData?.data,
                            externalPackId = outer.sessionExtra
                        )
                    ),
                    gameId = gameId
                ),
            { session ->
                beGone(outer.findCachedView<ProgressBar>(R.id.pb)!!)
                // The dialog's view must still exist when the response arrives, because the !!
                // lookups throw once it has been destroyed.
                outer.sessionId = session.id
                outer.findCachedView<BillingWebView>(R.id.wv)!!.parent = outer
                outer.findCachedView<BillingWebView>(R.id.wv)!!.loadUrl(
                    "https://core." +
                            "${TortaFen.getInstance().baseUrl}" +
                            "/payment-sessions" +
                            "/${session.id}" +
                            "/window"
                )

                // When session.id was null, no sku handler is installed, so picks never reach
                // payListener.
                if (outer.sessionId != null)
                    outer.findCachedView<BillingWebView>(R.id.wv)!!.onSkuSelected = { sku, amount, type ->
                        outer.payListener(sku, amount, type, outer.sessionId!!)
                    }
            },
            IgnoreResultLambda
        )
    }
}
