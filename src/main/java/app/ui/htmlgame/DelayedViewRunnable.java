/*
 * Draws the menu button into the host dialog's root view when run. It does nothing when that view
 * is null or is not a ViewGroup.
 */
package app.ui.htmlgame;

import android.view.View;
import android.view.ViewGroup;

import util.AuthUtils;

public final class DelayedViewRunnable implements Runnable {

    public final HtmlGameDialog host;

    public DelayedViewRunnable(HtmlGameDialog host) {
        this.host = host;
    }

    @Override
    public final void run() {
        View view = host.getView();
        ViewGroup viewGroup = (ViewGroup) (!(view instanceof ViewGroup) ? null : view);
        if (viewGroup != null) {
            AuthUtils.drawMenuButton(viewGroup);
        }
    }

}
