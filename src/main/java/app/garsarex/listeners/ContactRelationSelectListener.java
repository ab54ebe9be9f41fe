/*
 * Copies the relation value for the emergency-contact spinner's current selection into the account
 * form's userData.urgentcontactrelation.
 */
package app.garsarex.listeners;

import android.view.View;
import android.widget.AdapterView;

public class ContactRelationSelectListener implements AdapterView.OnItemSelectedListener {

    public final AccountFormFragment owner;

    public ContactRelationSelectListener(AccountFormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The value is read at the spinner's selected position, not the callback's position
        // argument, and relationValues needs an entry at that index; a null entry leaves the
        // previous relation in place.
        String value = owner.relationValues.get(owner.emergencyRelationSpinner.getSelectedItemPosition());
        if (value != null) {
            owner.userData.urgentcontactrelation = value;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
