/*
 * Click listener that calls the owning dialog's onCancel callback and then dismisses the dialog,
 * so the callback runs while the dialog is still showing.
 */
package app.clicks;

import android.view.View;

import app.sdk.ui.ConfirmDialog;

public final class SecondaryActionClickListener implements View.OnClickListener {

    public final ConfirmDialog owner;

    /**
     * Holds the dialog whose onCancel runs on click.
     */
    public SecondaryActionClickListener(ConfirmDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        owner.getOnCancel().invoke();
        owner.dismiss();
    }

}
