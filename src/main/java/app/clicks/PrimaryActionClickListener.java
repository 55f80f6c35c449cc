package app.clicks;

import android.view.View;

import app.sdk.ui.ConfirmDialog;

public final class PrimaryActionClickListener implements View.OnClickListener {

    public final ConfirmDialog owner;

    /**
     * Holds the dialog whose onConfirm runs on click.
     */
    public PrimaryActionClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Confirm runs before dismiss, so the callback runs while the dialog is still showing.
        owner.getOnConfirm().invoke();
        owner.dismiss();
    }

}
