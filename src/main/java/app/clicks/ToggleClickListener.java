package app.clicks;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {

    public final ActionDialog owner;

    /**
     * Holds the dialog whose checked state this click resets.
     */
    public ToggleClickListener(ActionDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Every click clears the checked state, whatever it was before.
        owner.setChecked(false);
    }

}
