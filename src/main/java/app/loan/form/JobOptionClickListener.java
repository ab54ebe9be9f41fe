/*
 * Dialog button listener for an occupation picker. With no selected item it does nothing, so the
 * dialog stays open. Otherwise, when occupationDictionary maps the item to "22", it copies that
 * item's free text from the picker into custData.jobOther. It then posts what=5001 with the item
 * as obj and closes the dialog.
 */
package app.loan.form;

import android.content.DialogInterface;

import app.radio.RadioGroupAdapter;

public class JobOptionClickListener implements DialogInterface.OnClickListener {
    public final LoanPersonalProfileFragment fragment;
    public final RadioGroupAdapter picker;

    public JobOptionClickListener(LoanPersonalProfileFragment fragment, RadioGroupAdapter picker) {
        this.fragment = fragment;
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectedItem = picker.getSelectedItem();
        if(selectedItem != null) {
            // Occupation code "22" carries a free-text description
            if(fragment.occupationDictionary != null && fragment.occupationDictionary.getValueByKey(selectedItem) != null &&
                    fragment.occupationDictionary.getValueByKey(selectedItem).equals("22")) {
                // The picker's edits map is keyed by the item label, so the text typed beside that
                // option is stored.
                fragment.custData.jobOther = picker.edits.get(selectedItem);
            }
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(5001, selectedItem));
            dialog.dismiss();
        }
    }
}
