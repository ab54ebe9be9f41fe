/*
 * Dialog button listener that reads the selector's chosen item and, if there is one, reports it to
 * the fragment's handler as message 5001 with requestCode as arg2, then dismisses the dialog. For
 * requestCode 1 it also copies the selector's free-text entry into basicData.OccupationOther when
 * the item maps to "22" in the fragment's occupations list.
 */
package app.calsafen.callbacks;

import android.content.DialogInterface;

import app.ddl.StringPairList;
import app.radio.RadioGroupAdapter;

public class ItemDialogClickListener implements DialogInterface.OnClickListener {
    private final CalsaFenFragment fragment;
    private final RadioGroupAdapter selector;
    private final int requestCode;

    /**
     * Instantiate listener.
     *
     * @param fragment    Fragment
     * @param selector    Selector
     * @param requestCode Request code
     */
    public ItemDialogClickListener(CalsaFenFragment fragment, RadioGroupAdapter selector, int requestCode) {
        this.fragment = fragment;
        this.selector = selector;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String items = selector.getSelectedItem();
        // With no selection the dialog stays open and nothing is sent.
        if (items != null) {
            if (requestCode == 1) {
                // Responded to occupation selection.
                StringPairList ddlKeyToValue = fragment.occupations;
                // The null check skips the occupation lookup when the fragment has no occupations
                // list.
                if (ddlKeyToValue != null &&
                        ddlKeyToValue.getValueByKey(items).equals("22")) {
                    // Other occupation selected.
                    fragment.basicData.OccupationOther = selector.edits.get(items);
                }
            }
            fragment.handler.sendMessage(fragment.handler.obtainMessage(5001, 0, requestCode, items));
            dialog.dismiss();
        }
    }
}
