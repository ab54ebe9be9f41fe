/*
 * A click sets the form's step to 1 and calls reloadFragment with it, without validating or
 * copying any input.
 */
package app.calsafen.callbacks;

import android.view.View;

public class DraftSaveListener implements View.OnClickListener {

  public final CalsaFenFragment form;

  public DraftSaveListener(CalsaFenFragment form) {
    this.form = form;
  }

  @Override
  public void onClick(View v) {
    form.step = 1;
    CalsaFenFragment.reloadFragment(form);

  }
}
