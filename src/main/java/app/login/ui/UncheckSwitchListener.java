/*
 * Cancel handler for a dialog: dismisses it, then unchecks the given switch, which fires that
 * switch's own change listener.
 */
package app.login.ui;

import android.content.DialogInterface;
import android.widget.CompoundButton;

public final class UncheckSwitchListener implements DialogInterface.OnClickListener {

    public final CompoundButton switchView;

    public final void onClick(DialogInterface dialog, int w) {
        CompoundButton button = this.switchView;

        dialog.dismiss();
        button.setChecked(false);
    }

    public UncheckSwitchListener(CompoundButton switchView) {
        super();

        this.switchView = switchView;
    }
}
