package app.clicks;

import android.view.View;

import app.sdk.ui.ConfirmDialog;

public final class ToggleClickListener implements View.OnClickListener {

    public final ConfirmDialog owner;

    /**
     * Holds the dialog this click answers "no" (unchecked) for.
     */
    public ToggleClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every click gives the negative answer (onCancel), whatever was chosen before; the dialog
        // stays open.
        owner.getOnCancel().invoke();
    }

}
