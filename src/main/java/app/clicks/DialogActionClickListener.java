package app.clicks;

import android.view.View;

import app.sdk.ui.ConfirmDialog;

public final class DialogActionClickListener implements View.OnClickListener {

    public final ConfirmDialog owner;

    /**
     * Holds the dialog whose onConfirm runs on click.
     */
    public DialogActionClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // onConfirm runs first, then the host is dismissed.
        owner.getOnConfirm().invoke();
        owner.dismiss();
    }

}
