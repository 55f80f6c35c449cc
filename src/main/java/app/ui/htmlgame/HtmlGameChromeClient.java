/*
 * Web chrome client for the HTML game activity. After the superclass handles a progress change, it
 * only checks that the activity reference is non-null.
 */
package app.ui.htmlgame;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import tortafen.octomobsdk.ui.html.HTMLGameActivity;

import org.jetbrains.annotations.Nullable;

public final class HtmlGameChromeClient extends WebChromeClient {

    public final HTMLGameActivity activity;

    public HtmlGameChromeClient(HTMLGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(@Nullable WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        HTMLGameActivity gameActivity = this.activity;
        if (gameActivity == null) {
            // With a null activity, throw null raises a NullPointerException.
            throw null;
        }
    }

}
