/*
 * Forwards WebView loading progress to the owner dialog's HTML callback when one is set. When
 * progress reaches 100, it also reports the page as finished.
 */
package app.ui.htmlgame;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.TortaFen;

import org.jetbrains.annotations.Nullable;

public final class CallbackChromeClient extends WebChromeClient {

    public final HtmlGameDialog owner;

    public CallbackChromeClient(HtmlGameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(@Nullable WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        TortaFen.TortaFenHTMLCallBack tortaFenHTMLCallBack = owner.getCallback();
        if (tortaFenHTMLCallBack != null) {
            tortaFenHTMLCallBack.onProgressChanged(newProgress);
        }
        if (newProgress == 100) {
            // The callback is read again here rather than reused, so whatever the owner returns at
            // this moment is the one notified.
            TortaFen.TortaFenHTMLCallBack finishedCallback = owner.getCallback();
            if (finishedCallback != null) {
                // The URL comes from the WebView, and is null when the view itself is null.
                finishedCallback.onPageFinished(view != null ? view.getUrl() : null);
            }
        }
    }

}
