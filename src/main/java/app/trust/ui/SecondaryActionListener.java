/*
 * Clicking runs CheckUserFragment.queryPlusId for the owning fragment.
 */
package app.trust.ui;

import android.view.View;

public class SecondaryActionListener implements View.OnClickListener {

    public final CheckUserFragment owner;

    public SecondaryActionListener(CheckUserFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        CheckUserFragment.queryPlusId(owner);
    }
}
