package app.session

import android.webkit.WebViewClient

/**
 * The SDK web views' default client: with a client set, links open inside the web view instead of
 * being handed to the browser.
 */
open class OctoWebViewClient : WebViewClient()
