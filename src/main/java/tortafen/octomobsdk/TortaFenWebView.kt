/*
 * WebView set up for hosted game pages, built on the context from createConfigContext. It enables
 * JavaScript, DOM storage and popup windows, and turns off zoom, the wide viewport and the app
 * cache. On Lollipop and later it blocks mixed content. Media may autoplay without a user gesture,
 * and remote debugging follows the app's debuggable flag.
 */
package tortafen.octomobsdk

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import app.session.OctoWebViewClient
import util.createConfigContext

/**
 * WebView with the "JSInterface" JavaScript bridge attached.
 * ***parent*** (optional) - a dialog the bridge dismisses when the page closes a popup; call [reInit] after setting it.
 */
class TortaFenWebView @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : WebView(createConfigContext(context), attrs, defStyle) {

  val TAG = "TortaFenWebView"
  var parent: Any? = null

  init {
    // The init block runs before any caller can set parent, so this first bridge always gets a
    // null parent.
    initWebView()
    webViewClient = OctoWebViewClient()
  }

  private fun initWebView() {
    addJavascriptInterface(JavaScriptInterface(parent), "JSInterface")
    clearSslPreferences()
    with(settings) {
      domStorageEnabled = true
      loadWithOverviewMode = true
      useWideViewPort = false
      setSupportZoom(false)
      builtInZoomControls = false
      displayZoomControls = false
      @Suppress("DEPRECATION")
      setSupportMultipleWindows(true)
      @Suppress("DEPRECATION")
      javaScriptCanOpenWindowsAutomatically = true
      @Suppress("DEPRECATION")
      javaScriptEnabled = true
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
      }
      @Suppress("DEPRECATION")
      mediaPlaybackRequiresUserGesture = false
      @Suppress("DEPRECATION")
      setAppCacheEnabled(false)
    }
    // The FLAG_DEBUGGABLE bit is set only in debuggable builds. setWebContentsDebuggingEnabled is
    // static and applies to every WebView in the process.
    setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
    @Suppress("DEPRECATION")
    isFocusable = true
    @Suppress("DEPRECATION")
    isFocusableInTouchMode = true
  }

  fun reInit() {
    // Registers another JavaScriptInterface under the same "JSInterface" name, carrying the
    // current parent, and reapplies all the settings.
    initWebView()
  }
}
