/*
 * Passes each page-finished event from the WebView to the owner dialog's HTML callback with the
 * loaded URL, and does nothing more when no callback is set.
 */
package app.ui.htmlgame;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.TortaFen;

import org.jetbrains.annotations.Nullable;

public final class CallbackWebViewClient extends WebViewClient {

    public final HtmlGameDialog owner;

    public CallbackWebViewClient(HtmlGameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(@Nullable WebView view, @Nullable String url) {
        super.onPageFinished(view, url);
        // Read on each event, so a callback set after this client was created is still reached.
        TortaFen.TortaFenHTMLCallBack tortaFenHTMLCallBack = owner.getCallback();
        if (tortaFenHTMLCallBack != null) {
            tortaFenHTMLCallBack.onPageFinished(url);
        }
    }

}
