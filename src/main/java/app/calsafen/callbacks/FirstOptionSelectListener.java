/*
 * On each selection in its spinner, passes 1 and message code 9005 to the upload fragment's
 * handler through sendIntMessage. SecondOptionSelectListener passes 2 with the same code. Clearing
 * the selection does nothing.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.AdapterView;

import app.strings.StringHelpers;

public class FirstOptionSelectListener implements AdapterView.OnItemSelectedListener {
   public final FutureUploadBankBooksFragment fragment;

   public FirstOptionSelectListener(FutureUploadBankBooksFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      StringHelpers.sendIntMessage(1, this.fragment.handler, 9005);
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
