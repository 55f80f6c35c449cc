package app.clicks;

import android.view.View;

import app.sdk.ui.ConfirmDialog;

public final class BackClickListener implements View.OnClickListener {

    public final ConfirmDialog owner;

    /**
     * Holds the dialog that a click closes.
     */
    public BackClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Only dismisses the dialog. Neither onConfirm nor onCancel runs.
        this.owner.dismiss();
    }

}
