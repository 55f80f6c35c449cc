/*
 * Shows the HTML game inside a full-screen dialog fragment. onCreateView inflates the layout, then
 * onViewCreated attaches callback-aware web and chrome clients to the TortaFenWebView, sets this
 * dialog as its parent, reinitialises it and loads PrefGame.htmlGameUrl. A lazily created
 * id-to-view cache saves repeated findViewById calls, and it is emptied when the view is
 * destroyed. Back presses are swallowed unless PrefGame.allowBackButtonForWebView is set, in which
 * case an actions dialog opens over the host activity.
 */
package app.ui.htmlgame

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import tortafen.octomobsdk.TortaFen
import tortafen.octomobsdk.TortaFenWebView
import tortafen.octomobsdk.R
import tortafen.octomobsdk.shared.PrefGame
import app.sdk.ui.BaseDialog
import util.showActionsDialog

/**
 * Hosts the HTML game in an TortaFenWebView. The web view is wired to this dialog in onViewCreated.
 */
class HtmlGameDialog : BaseDialog() {
    /**
     * Stays null until assigned; this class itself never reads or writes it.
     */
    var callback: TortaFen.TortaFenHTMLCallBack? = null

    companion object {

    }

    var viewCache: HashMap<Int, View?>? = null

    override fun getTheme(): Int {
        return R.style.GameDialogTheme
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The dialog returned here, not the one built by super, is the one shown. Its
        // onBackPressed never calls super, so a back press never dismisses the game directly.
        return object : Dialog(requireActivity(), R.style.GameDialogTheme) {
            override fun onBackPressed() {
                if (!PrefGame.allowBackButtonForWebView) {
                    return
                }
                // When the fragment is detached, activity is null and the press is ignored.
                activity?.let {
                    showActionsDialog(it)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_html_game, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The view exists by this point, so the first lookup finds the web view and caches it, and
        // the later lookups come from the cache.
        findCachedView<TortaFenWebView>(R.id.omwv)!!.webViewClient = CallbackWebViewClient(this)
        findCachedView<TortaFenWebView>(R.id.omwv)!!.webChromeClient = CallbackChromeClient(this)
        findCachedView<TortaFenWebView>(R.id.omwv)!!.parent = this
        // The clients and the parent are attached before the first load, so the first navigation
        // already goes through them.
        findCachedView<TortaFenWebView>(R.id.omwv)!!.reInit()
        // htmlGameUrl must be set by now, or the !! throws.
        loadUrl(PrefGame.htmlGameUrl!!)
        // Handler() binds to the current thread's looper, the main thread here, so
        // DelayedViewRunnable runs on the UI thread after 5000 ms.
        Handler().postDelayed(DelayedViewRunnable(this), 5000L)
    }

    /**
     * Returns null before the fragment has a view. A stored null, from an id missing in the
     * layout, counts as a miss and is searched again on every call.
     */
    fun <T : View> findCachedView(id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        @Suppress("UNCHECKED_CAST")
        var view: T? = viewCache!![id] as? T
        if (view == null) {
            // Nothing is cached while the fragment has no view yet
            val rootView = this.view ?: return null
            view = rootView.findViewById<T>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun clearCachedViews() {
        viewCache?.clear()
    }

    fun loadUrl(url: String) {
        val webView = findCachedView<TortaFenWebView>(R.id.omwv)
        webView?.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing drops references to the destroyed hierarchy, so a recreated view is looked up
        // afresh rather than served stale views.
        viewCache?.clear()
    }

}
