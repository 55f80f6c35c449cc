package tortafen.octomobsdk.ui.server

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import app.webview.SdkWebView
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.shared.PrefSession
import util.createConfigContext

class ServerWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : SdkWebView(createConfigContext(context), attrs, defStyle) {

    override val TAG: String
        get() = "ServerWebView"

    override var parent: Any?
        get() = super.parent
        set(value) {
            super.parent = value
            setupWebView()
        }

    lateinit var onServerSelected: (Int) -> Unit

    override fun onUrlRequested(url: String?) {
        if (url != null && url.startsWith("server://")) {
            val uri = Uri.parse(url)
            onServerSelected(uri.host?.toIntOrNull() ?: 0)
        }
    }

    fun loadServerPage() {
        loadUrl(serverUrl)
    }

    /**
     * Rebuilt on each read, so it uses the session key current at load time.
     */
    private val serverUrl
        get() = "https://core.${TortaFen.getInstance().baseUrl}/api/v2/game-servers/window?session_key=${PrefSession.gameSessionKey}"
}
