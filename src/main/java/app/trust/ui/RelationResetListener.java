/*
 * Dialog click handler that clears the form's relation_country5_, resets the introducer
 * nationality label to its prompt, and closes the dialog.
 */
package app.trust.ui;

import android.content.DialogInterface;

public class RelationResetListener implements DialogInterface.OnClickListener
{
  public final TrustProfileFragment form;

  public RelationResetListener(TrustProfileFragment data)
  {
    form = data;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    form.custData.relation_country5_ = "";
    form.introducerNationalityText.setText("請選擇");
    dialog.dismiss();
  }
}
