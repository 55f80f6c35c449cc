package app.ui.pay

import android.widget.ProgressBar
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefSession
import tortafen.octomobsdk.ui.pay.BillingWebView
import app.network2.TortaFenApi
import a.c.n.c.billing.BillingOptions
import a.c.n.c.billing.BillingSessionRequest
import app.util.beGone
import app.util.requestWithDefaults
import app.util.thenLaunchApi

/**
 * Requests a billing session, then opens its payment window in the dialog's BillingWebView.
 */
class SessionLoader(val outer: PayDialog) : (TortaFenApi) -> Unit {

    override fun invoke(api: TortaFenApi) {
        val gameId = PrefSession.instance.getGameId2()
        thenLaunchApi(
            request = api
                .requestWithDefaults(
                    body = BillingSessionRequest(
                        options = BillingOptions(
                            transitData = outer.transitData?.getData(),
                            browserId = outer.sessionExtra
                        )
                    ),
                    gameId = gameId
                ),
            cb = { session ->
                outer.findCachedView<ProgressBar>(R.id.pb)!!.beGone()
                outer.sessionId = session.id
                outer.findCachedView<BillingWebView>(R.id.wv)!!.setParent(outer)
                outer.findCachedView<BillingWebView>(R.id.wv)!!.loadUrl(
                    "https://core." +
                            "${TortaFen.instance.getBaseUrl()}" +
                            "/payment-sessions" +
                            "/${session.id}" +
                            "/window"
                )

                if (outer.sessionId != null)
                    outer.findCachedView<BillingWebView>(R.id.wv)!!.setOnSkuSelected { sku, amount, type ->
                        outer.payListener(sku, amount, type, outer.sessionId!!)
                    }
            },
            fe = IgnoreResultLambda
        )
    }
}
