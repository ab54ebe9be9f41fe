package app.calsafen.callbacks;

import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

/**
 * Any radio change re-syncs five buttons with agreeCheckBox: all enabled when it is checked, all
 * disabled otherwise. The group and checked id are not read.
 */
public class RadioEnableListener implements RadioGroup.OnCheckedChangeListener {

  public final CalsaFenActivity activity;

  public RadioEnableListener(final CalsaFenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (activity.agreeCheckBox.isChecked()) {
      activity.nextButton.setEnabled(true);
      activity.negativeButton.setEnabled(true);
      activity.backButton.setEnabled(true);
      activity.signButton.setEnabled(true);
      activity.uploadButton.setEnabled(true);
    } else {
      activity.nextButton.setEnabled(false);
      activity.negativeButton.setEnabled(false);
      activity.backButton.setEnabled(false);
      activity.signButton.setEnabled(false);
      activity.uploadButton.setEnabled(false);
    }
  }
}
