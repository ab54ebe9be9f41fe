/*
 * Stores a checkbox's checked state in AppState.stepFlags[2], but only on the Stock agreement
 * page, then asks the owner to go to the next page whatever the page is.
 */
package app.electronic;

import android.view.View;
import android.widget.CheckBox;

import app.http.AppState;

public class StockOptionClickListener implements View.OnClickListener {

    public final ElectronicAgreementFragment owner;

    public StockOptionClickListener(ElectronicAgreementFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {

        boolean checked = ((CheckBox) v).isChecked();

        switch(owner.agreementPage) {
            case "Stock":
                AppState.getInstance().stepFlags[2] = checked;
                break;
        }

        owner.goToNextPage();
    }
}
