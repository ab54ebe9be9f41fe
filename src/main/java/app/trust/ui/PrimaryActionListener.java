/*
 * Clicking runs CheckUserFragment.checkTrust for the owning fragment.
 */
package app.trust.ui;

import android.view.View;

public class PrimaryActionListener implements View.OnClickListener {

    public final CheckUserFragment owner;

    public PrimaryActionListener(CheckUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CheckUserFragment.checkTrust(owner);
    }
}
