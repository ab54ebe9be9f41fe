/*
 * Builds and shows AlertDialogs: plain message dialogs with a single confirm button, and
 * confirm/cancel dialogs around a custom view. Each dialog pairs its button handler with a dismiss
 * listener and a DismissFlag shared between them, so the caller's callback runs once however the
 * dialog closes. Each public method shows the dialog before returning it.
 */
package com.welnotix.twid.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.welnotix.twid.core.R;

/**
 * Help generating alert dialogs.
 */
public class DialogUtil {

   private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(DialogUtil.class);
   
   private DialogUtil() {}
   
   /**
    * Show an alert.
    */
   public static DialogInterface showAlert(Context context, int titleRes, int msgRes) {
      // No callback: closing simply dismisses the alert.
      return showMessageDialog(
            context,
            context.getString(titleRes),
            context.getString(msgRes),
            /* listener */ null);
   }
   
   /**
    * Show a warning.
    */
   public static DialogInterface showWarning(Context context, String msg) {
      return showMessageDialog(
            context,
            context.getString(R.string.twid_alert_title_warn),
            msg,
            /* listener */ null);
   }
   
   /**
    * Like showWarning, but the listener is called once when the warning closes, by its button or
    * otherwise.
    */
   public static DialogInterface showWarningWithDismiss(Context context, String msg, DialogInterface.OnDismissListener listener) {
      return showMessageDialog(context,
            context.getString(R.string.twid_alert_title_warn),
            msg,
            listener);
   }
   
   /**
    * Callback for showCustomDialog; that method fills the view field with the dialog's content
    * view before showing, so onItemChosen can read what the user entered.
    */
   public static abstract class ViewClickListener implements DialogInterface.OnClickListener {
      public View view;
      public abstract void onItemChosen(int which, View view);
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
         // which is BUTTON_POSITIVE or BUTTON_NEGATIVE for button clicks, or BUTTON_NEUTRAL when
         // the dialog closed any other way.
         onItemChosen(which, view);
      }
      
   }
   
   public static DialogInterface showLayoutDialog(
         Context context,
         String title,
         int layoutId,
         ViewClickListener callback) {
      final String negText = context.getString(R.string.twid_btn_cancel);
      final String posText = context.getString(R.string.twid_btn_confirm);
      // Inflated without a parent since the dialog hosts it.
      final View view = LayoutInflater.from(context).inflate(layoutId, null);
      final DialogInterface dialog = showCustomDialog(context, title, view, negText, posText, callback);
      return dialog;
   }
   
   /**
    * Show a confirmation dialog with a custom view.
    */
   public static DialogInterface showCustomDialog(
         Context context,
         String title,
         View view,
         String negTxt,
         String posTxt,
         ViewClickListener listener) {
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setView(view);
      // Assigned before show(), so the callback never sees a null view.
      if (null != listener) listener.view = view;
      builder.setTitle(title);
      
      // Shared by the button and dismiss handlers so the callback fires only once.
      final DismissFlag flag = new DismissFlag();
      DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (!flag.done) {
               // Set before dismiss() because dismiss() triggers the dismiss listener below, which
               // would otherwise report a second, neutral result.
               flag.done = true;
               dialog.dismiss();
               if (listener != null) listener.onClick(dialog, which);
            }
         }
      };
      builder.setPositiveButton(posTxt, dialogListener);
      builder.setNegativeButton(negTxt, dialogListener);
      final AlertDialog dialog = builder.create();
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            if (!flag.done) {
               flag.done = true;
               // Back or another non-button closing is reported as BUTTON_NEUTRAL, a value no
               // button in this dialog uses.
               if (listener != null) listener.onClick(dialogInterface, DialogInterface.BUTTON_NEUTRAL);
            }
         }
      });
      dialog.show();
      return dialog;
   }
   
   private static DialogInterface showMessageDialog(
         Context context,
         String title,
         String msg,
         DialogInterface.OnDismissListener listener) {
      final String posTxt = context.getString(R.string.twid_btn_confirm);
      final AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(title);
      builder.setMessage(msg);
      
      final DismissFlag flag = new DismissFlag();
      builder.setPositiveButton(
            posTxt,
            new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                  if(!flag.done) {
                     // Set before dismiss() so the dismiss listener it triggers does not call the
                     // listener a second time.
                     flag.done = true;
                     dialog.dismiss();
                     if(listener != null) listener.onDismiss(dialog);
                  }
               }
            });
      
      AlertDialog alert = builder.create();
      alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialogInterface) {
            if(!flag.done) {
               flag.done = true;
               // Closings other than the confirm button also reach the caller's listener, once.
               if(listener != null) listener.onDismiss(dialogInterface);
            }
         }
      });
      alert.show();
      return alert;
   }

   /**
    * Mutable holder so anonymous handlers, which can only capture final locals, can share and
    * change one flag.
    */
   public static final class DismissFlag { public boolean done = false; }
}
