/*
 * Turns the education label picked in a spinner into a numeric code stored in the profile form's
 * custData.edu_.
 */
package app.trust.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

import app.strings.StringHelpers;

public class EducationSpinnerListener
  implements AdapterView.OnItemSelectedListener
{
  public final TrustProfileFragment form;
  public EducationSpinnerListener(TrustProfileFragment form)
  {
    this.form = form;
  }
  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // An empty selection leaves edu_ untouched.
    if (null == parent.getSelectedItem()) return;
    String value = parent.getSelectedItem().toString().trim();
    HashMap<String, HashMap<String, String>> lookupTables = this.form.lookupTables;
    // The table comes from lookupTables through the "education" prefix and the form's
    // keyMapSuffix. A label missing from it leaves edu_ unchanged. A mapped value that is not
    // numeric makes Integer.valueOf throw NumberFormatException.
    if (((HashMap) StringHelpers.lookupMapEntry(
    StringHelpers.newBuilderWith("education"), this.form.keyMapSuffix, lookupTables
    )).containsKey(value))
    {
      HashMap<String, HashMap<String, String>> lookupTables1 = this.form.lookupTables;
      value = (String) ((HashMap) StringHelpers.lookupMapEntry(
              StringHelpers.newBuilderWith("education"), this.form.keyMapSuffix, lookupTables1
      )).get(value);
      form.custData.edu_ = Integer.valueOf(value);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {

  }
}
