package tortafen.octomobsdk.ui.pay

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import app.core.purchase.flow.PurchaseType
import app.webview.SdkWebView
import util.createConfigContext

class BillingWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : SdkWebView(createConfigContext(context), attrs, defStyle) {

    override val TAG: String
        get() = "BillingWebView"
    override var parent: Any?
        get() = super.parent
        set(value) {
            // Assigning a parent also reruns setupWebView.
            super.parent = value
            setupWebView()
        }

    lateinit var onSkuSelected: (String, Int, String) -> Unit

    override fun onUrlRequested(url: String?) {
        if (url != null && url.startsWith("buy://")) {
            val uri = Uri.parse(url)
            val sku: String? = uri.host
            val requestCode: Int = uri.lastPathSegment?.toIntOrNull() ?: 0
            val type: String? = uri.getQueryParameter("type")
            if (sku != null && requestCode != 0) {
                onSkuSelected(sku, requestCode, type ?: PurchaseType.CONSUMABLE.value)
            }
        }
    }
}
