/*
 * Text watcher that copies the address field's full text into the form's custData.con_addr_ on
 * every change; only onTextChanged does anything.
 */
package app.trust.ui;

import android.text.Editable;
import android.text.TextWatcher;

public class ShortAddressWatcher
  implements TextWatcher
{
  public final TrustProfileFragment form;
  public ShortAddressWatcher(TrustProfileFragment p1)
  {
    form = p1;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    try
    {
      // Any exception raised here, such as one from a null custData, is swallowed so typing is not
      // interrupted.
      form.custData.con_addr_ = s.toString();
    } catch (Exception e)
    {
      // intentionally ignore
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
    // intentionally ignore
  }

  @Override
  public void afterTextChanged(Editable s)
  {
    // intentionally ignore
  }
}
