package app.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Base of the SDK's web windows (billing, servers). Pages load in place; every requested URL is
 * handed to onUrlRequested, and the window's own schemes (buy://, server://) stop there.
 */
abstract class SdkWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : WebView(context, attrs, defStyle) {

    abstract val TAG: String

    /**
     * The dialog that shows this window.
     */
    open var parent: Any? = null

    abstract fun onUrlRequested(url: String?)

    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebView() {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setBackgroundColor(Color.TRANSPARENT)
        webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d(TAG, "url requested: $url")
                onUrlRequested(url)
                return !URLUtil.isNetworkUrl(url)
            }
        }
    }
}
