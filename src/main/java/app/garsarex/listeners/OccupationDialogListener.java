/*
 * Handles the confirm button of an occupation choice dialog. It reads the adapter's selected key,
 * keeps the free text typed for kind 22 when type is 1, then posts message 5001 to the form's
 * handler and closes the dialog.
 */
package app.garsarex.listeners;

import android.content.DialogInterface;

import app.radio.RadioGroupAdapter;

public class OccupationDialogListener implements DialogInterface.OnClickListener{
    private final AccountFormFragment form;
    private final RadioGroupAdapter adapter;
    private final int type;

    public OccupationDialogListener(AccountFormFragment form, RadioGroupAdapter adapter, int type) {
        this.form = form;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String selectedValue = this.adapter.getSelectedItem();

        // With nothing selected the dialog stays open and no message is sent.
        if(selectedValue != null){
            //save the other occupation
            if(type == 1 && form.occupationList != null && form.occupationList.getValueByKey(selectedValue) != null){
                //22 其他
                if(form.occupationList.getValueByKey(selectedValue).equals("22")){
                    form.userData.occupationother = adapter.edits.get(selectedValue);
                }
            }

            // arg2 carries type and obj the selected key, so the handler can tell which dialog
            // answered.
            form.handler.sendMessage(form.handler.obtainMessage(5001, 0, type, selectedValue));
            dialog.dismiss();
        }
    }
}
