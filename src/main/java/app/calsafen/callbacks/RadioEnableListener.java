package app.calsafen.callbacks;

import android.widget.RadioGroup;

import com.velrilio.capitalmobiwizard.calsafen.CalsaFenActivity;

/**
 * Any radio change re-syncs the seller fields and branch choices with the designate-seller
 * radio: all enabled when it is checked, all disabled otherwise. The group and checked id are
 * not read.
 */
public class RadioEnableListener implements RadioGroup.OnCheckedChangeListener {

  public final CalsaFenActivity activity;

  public RadioEnableListener(final CalsaFenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    if (activity.designateSellerCheckBox.isChecked()) {
      activity.salesIdEditText.setEnabled(true);
      activity.salesNicknameEditText.setEnabled(true);
      activity.firstBranchButton.setEnabled(true);
      activity.secondBranchButton.setEnabled(true);
      activity.companyRadioGroup.setEnabled(true);
    } else {
      activity.salesIdEditText.setEnabled(false);
      activity.salesNicknameEditText.setEnabled(false);
      activity.firstBranchButton.setEnabled(false);
      activity.secondBranchButton.setEnabled(false);
      activity.companyRadioGroup.setEnabled(false);
    }
  }
}
