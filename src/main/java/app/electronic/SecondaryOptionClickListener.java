package app.electronic;

import android.view.View;
import android.widget.CheckBox;

import app.http.AppState;

/**
 * Stores a checkbox's checked state in AppState.stepFlags at an index set by the owner's
 * agreementPage, then asks the owner to go to the next page. Stock uses index 1, SubBrokerage 6
 * and Trust 4, and any other page changes no flag but still moves on.
 */
public class SecondaryOptionClickListener implements View.OnClickListener {

    public final ElectronicAgreementFragment owner;

    public SecondaryOptionClickListener(ElectronicAgreementFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        boolean checked = ((CheckBox) v).isChecked();

        switch(owner.agreementPage) {
            case "Stock":
                AppState.getInstance().stepFlags[1] = checked;
                break;

            case "SubBrokerage":
                AppState.getInstance().stepFlags[6] = checked;
                break;

            case "Trust":
                AppState.getInstance().stepFlags[4] = checked;
                break;
        }

        owner.goToNextPage();
    }
}
