package app.clicks;

import android.view.View;

public final class DialogActionClickListener implements View.OnClickListener {

    public final DialogHost owner;

    /**
     * Holds the host whose controller is confirmed on click.
     */
    public DialogActionClickListener(DialogHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // The controller is confirmed first, then the host is dismissed.
        owner.getController().confirm();
        owner.dismiss();
    }

}
