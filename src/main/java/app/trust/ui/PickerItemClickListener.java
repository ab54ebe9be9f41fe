/*
 * Confirm handler for a picker dialog. It reads the adapter's selected item and, in mode 1, saves
 * the typed "other" text when that work type maps to "22". It then posts message 5001 to the
 * form's handler with the mode in arg2 and the item as obj, and closes the dialog.
 */
package app.trust.ui;

import android.content.DialogInterface;

import app.radio.RadioGroupAdapter;

public class PickerItemClickListener
  implements DialogInterface.OnClickListener
{
  public final TrustProfileFragment form;
  public final RadioGroupAdapter item;
  public final int mode;
  public PickerItemClickListener(TrustProfileFragment form, RadioGroupAdapter item, int mode)
  {
    this.form = form;
    this.item = item;
    this.mode = mode;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    String mSelectedItem = item.getSelectedItem();
    // With nothing selected, nothing is posted and the dialog stays open.
    if (mSelectedItem != null)
    {
      if (mode == 1)
      {
        if (form.workTypeList != null && form.workTypeList.getValueByKey(mSelectedItem) != null && form.workTypeList.getValueByKey(mSelectedItem).equals("22"))
        {
          form.custData.worktp_other_ = item.edits.get(mSelectedItem);
        }
      }
      form.handler.sendMessage(form.handler.obtainMessage(5001, 0, mode, mSelectedItem));
      dialog.dismiss();
    }
  }
}
