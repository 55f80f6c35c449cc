package app.clicks;

import android.view.View;

public final class PrimaryActionClickListener implements View.OnClickListener {

    public final ActionDialog owner;

    /**
     * Holds the dialog whose controller is confirmed on click.
     */
    public PrimaryActionClickListener(ActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Confirm runs before dismiss, so the controller acts while the dialog is still showing.
        owner.getController().confirm();
        owner.dismiss();
    }

}
