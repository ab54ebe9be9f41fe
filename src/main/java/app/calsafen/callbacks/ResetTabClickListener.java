/*
 * Click handler that sets the fragment's step back to 0 and then calls
 * CalsaFenFragment.reloadFragment, so the reload runs after the step is reset.
 */
package app.calsafen.callbacks;

import android.view.View;

public class ResetTabClickListener implements View.OnClickListener {

    public final CalsaFenFragment fragment;

    public ResetTabClickListener(CalsaFenFragment sourceFragment) {
        fragment = sourceFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.step = 0;
        CalsaFenFragment.reloadFragment(fragment);
    }

}
