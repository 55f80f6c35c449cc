package tortafen.octomobsdk.testing;

import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view that also notes the last web contents debugging switch (robolectric.properties shadows). */
@Implements(WebView.class)
public class RecordedWebView extends ShadowWebView {
    public static Boolean debugging;

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        debugging = enabled;
    }
}
