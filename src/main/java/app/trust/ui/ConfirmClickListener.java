/*
 * Dialog button listener that stores nothing and does nothing, so a click only dismisses the
 * dialog.
 */
package app.trust.ui;

import android.content.DialogInterface;

public class ConfirmClickListener implements DialogInterface.OnClickListener
{
  public ConfirmClickListener(CheckUserFragment home)
  {
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {

  }
}
