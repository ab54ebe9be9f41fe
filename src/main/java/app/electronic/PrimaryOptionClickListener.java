/*
 * Stores a checkbox's checked state in AppState.stepFlags at an index set by the owner's
 * agreementPage, then asks the owner to go to the next page. Stock uses index 0, SubBrokerage 5
 * and Trust 3, and any other page changes no flag but still moves on.
 */
package app.electronic;

import android.view.View;
import android.widget.CheckBox;

import app.http.AppState;

public class PrimaryOptionClickListener implements View.OnClickListener {

    public final ElectronicAgreementFragment owner;

    public PrimaryOptionClickListener(ElectronicAgreementFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        boolean checked = ((CheckBox) v).isChecked();

        switch(owner.agreementPage) {
            case "Stock":
                AppState.getInstance().stepFlags[0] = checked;
                break;

            case "SubBrokerage":
                AppState.getInstance().stepFlags[5] = checked;
                break;

            case "Trust":
                AppState.getInstance().stepFlags[3] = checked;
                break;
        }

        owner.goToNextPage();
    }
}
