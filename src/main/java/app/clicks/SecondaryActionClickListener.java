package app.clicks;

import android.view.View;

public final class SecondaryActionClickListener implements View.OnClickListener {

    public final ActionDialog owner;

    /**
     * Holds the dialog whose controller is cancelled on click.
     */
    public SecondaryActionClickListener(ActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Cancel runs before dismiss, the same order the primary action uses.
        owner.getController().cancel();
        owner.dismiss();
    }

}
