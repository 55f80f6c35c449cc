package app.clicks;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

    public final ActionDialog owner;

    /**
     * Holds the dialog that a click closes.
     */
    public BackClickListener(ActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Only dismisses the dialog. The controller gets neither confirm nor cancel.
        this.owner.dismiss();
    }

}
