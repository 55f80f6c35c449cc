/*
 * The companion's launch packs the authorize URL, the token URL and the merged parameters into the
 * intent, and onCreate reads them back. The WebView loads the authorize page, and its client
 * watches every navigation for the redirect URI. The first matching URL starts exchangeCode, which
 * posts the code off the main thread and returns to the main thread to set the result and finish.
 * The exchange field is the only state shared between these steps. It blocks a second exchange and
 * is disposed when the activity is destroyed.
 */
package app.auth.common.launcher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.github.kittinunf.fuel.httpPost
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tortafen.authsocial.core.model.AuthSource
import util.getCode
import util.toResultObservable

/**
 * OAuth web screen: loads the authorize URL, takes the code from the redirect, exchanges it at the
 * token URL and returns the token JSON under [RESULT_KEY]. Closing the screen or a failed exchange
 * returns RESULT_CANCELED.
 */
class AuthLauncher : Activity() {

    /**
     * Stays null until an exchange starts. After that it is non-null, which blocks any later
     * redirect from starting another exchange.
     */
    private var exchange: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val params = intent.getSerializableExtra(EXTRA_PARAMS) as HashMap<String, String>
        // When the params carry no redirect_uri, this is empty, no URL is ever intercepted and no
        // result is set while the page stays open.
        val redirectUri = params["redirect_uri"].orEmpty()
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (redirectUri.isEmpty() || !url.startsWith(redirectUri)) return false
                exchangeCode(url, params)
                return true
            }
        }
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra(EXTRA_URI).orEmpty())
    }

    private fun exchangeCode(redirectUrl: String, params: HashMap<String, String>) {
        // A redirect that arrives while an exchange is running, or after one has run, is ignored.
        if (exchange != null) return
        val code = try {
            // If the code cannot be read from the redirect URL, the screen closes as canceled.
            getCode(redirectUrl)
        } catch (e: Exception) {
            finishWith(null)
            return
        }
        // The code is appended after the launch parameters. If those already hold a "code" key,
        // both pairs are sent.
        val fields = params.toList() + ("code" to code)
        // The POST runs on the io scheduler and the result is observed on the main thread, so
        // setResult and finish run on the UI thread. A null first component also cancels.
        exchange = toResultObservable(intent.getStringExtra(EXTRA_TOKEN_URL).orEmpty().httpPost(fields))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result -> finishWith(result.component1()) }, { finishWith(null) })
    }

    private fun finishWith(tokenJson: String?) {
        if (tokenJson == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(RESULT_KEY, tokenJson))
        }
        finish()
    }

    override fun onDestroy() {
        // Disposing drops an exchange that is still running, so its callback does not reach a
        // destroyed activity.
        exchange?.dispose()
        super.onDestroy()
    }

    companion object {
        const val RESULT_KEY = "5007b400-fe6c-4e65-834b-42ec5b91cd6e"
        private const val EXTRA_SOURCE = "source"
        private const val EXTRA_URI = "uri"
        private const val EXTRA_TOKEN_URL = "token_url"
        private const val EXTRA_PARAMS = "params"

        /**
         * Opens the screen for the authorize [uri]; the code is exchanged at [tokenUrl] with
         * [params] and [extra]. The result comes back to the activity under [requestCode].
         */
        fun launch(
            activity: Activity,
            requestCode: Int,
            source: AuthSource,
            uri: String,
            extra: Map<String, String>,
            tokenUrl: String,
            params: Map<String, String>
        ) {
            // In params + extra, a key present in both takes the value from extra. The copy into a
            // HashMap gives a Serializable extra.
            val intent = Intent(activity, AuthLauncher::class.java)
                .putExtra(EXTRA_SOURCE, source.name)
                .putExtra(EXTRA_URI, uri)
                .putExtra(EXTRA_TOKEN_URL, tokenUrl)
                .putExtra(EXTRA_PARAMS, HashMap(params + extra))
            // The result reaches the caller's onActivityResult under requestCode, with the token
            // JSON under RESULT_KEY on success.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
