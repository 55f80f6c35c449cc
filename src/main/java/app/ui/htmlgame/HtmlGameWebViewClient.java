/*
 * WebView client for the HTML game activity. Its page-finished hook runs the superclass behavior
 * and otherwise only checks the activity reference.
 */
package app.ui.htmlgame;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import tortafen.octomobsdk.ui.html.HTMLGameActivity;

import org.jetbrains.annotations.Nullable;

public final class HtmlGameWebViewClient extends WebViewClient {

    public final HTMLGameActivity activity;

    public HtmlGameWebViewClient(HTMLGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(@Nullable WebView view, @Nullable String url) {
        super.onPageFinished(view, url);
        HTMLGameActivity gameActivity = this.activity;
        if (gameActivity == null) {
            // With a null activity, throw null raises a NullPointerException from onPageFinished.
            throw null;
        }
    }

}
