/*
 * Hides the soft keyboard for whichever view under a given root currently has focus.
 */
package com.welnotix.twid.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtil {

   private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(KeyboardUtil.class);
   
   public static void hideKeyboard(Context context, View rootView) {
      log.trace("clearSoftInput, root view: {}", rootView);
      final InputMethodManager imm = (InputMethodManager)
            context.getSystemService(Context.INPUT_METHOD_SERVICE);
      View focusedView = rootView.findFocus();
      log.trace("clearSoftInput, current focus: {}", focusedView);
      // Nothing to do without an input method service or a focused view; the focused view's window
      // token tells the service which window's keyboard to hide.
      if (imm != null && focusedView != null) {
         imm.hideSoftInputFromWindow(
               focusedView.getWindowToken(),
               InputMethodManager.RESULT_UNCHANGED_SHOWN);
      }
   }
}
