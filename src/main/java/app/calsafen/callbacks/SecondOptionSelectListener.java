/*
 * On each selection in its spinner, passes 2 and message code 9005 to the upload fragment's
 * handler through sendIntMessage. FirstOptionSelectListener does the same with 1 in place of 2.
 * Clearing the selection does nothing.
 */
package app.calsafen.callbacks;

import android.view.View;
import android.widget.AdapterView;

import app.strings.StringHelpers;

public class SecondOptionSelectListener implements AdapterView.OnItemSelectedListener {
   public final FutureUploadBankBooksFragment fragment;

   public SecondOptionSelectListener(FutureUploadBankBooksFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      StringHelpers.sendIntMessage(2, this.fragment.handler, 9005);
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }
}
