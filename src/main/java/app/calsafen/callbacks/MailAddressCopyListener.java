/*
 * When the checkbox becomes checked, copies the native address and zip into the mailing fields and
 * stores the address in basicData.MailADDR. The zip is not stored there. Unchecking leaves every
 * field as it is.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.CheckBox;

public class MailAddressCopyListener implements View.OnClickListener {
    public final CalsaFenFragment fragment;

    public MailAddressCopyListener(CalsaFenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (((CheckBox) v).isChecked())
        {
            fragment.mailAddrEdit.setText(fragment.nativeAddrEdit.getText().toString());
            fragment.mailZipEdit.setText(fragment.nativeZipEdit.getText().toString());
            fragment.basicData.MailADDR = fragment.mailAddrEdit.getText().toString();
        }
    }
}
