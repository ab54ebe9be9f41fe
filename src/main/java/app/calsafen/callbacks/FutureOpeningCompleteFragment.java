/*
 * Builds the final screen shown after the opening flow completes. It inflates the layout,
 * configures logging with the ServiceData ID when one is known, sets a fixed headline and hides
 * the secondary text. The two image buttons are wired to link listeners that each hold this
 * fragment. The constructor also builds a Handler for message 2001 that drives the progressDialog
 * field and the alert dialogs.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.cert.AppConfig;
import app.cert.LogCenter;
import app.http.CommonUtils;
import app.http.ServiceData;
import com.velrilio.capitalmobiwizard.R;

public class FutureOpeningCompleteFragment extends Fragment {

   public View rootView;
   public LogCenter logger;
   public ProgressDialog progressDialog;
   public ImageButton facebookButton;
   public ImageButton androidButton;

   /**
    * The no-argument Handler constructor binds the handler to the Looper of the thread that
    * creates the fragment.
    */
   public FutureOpeningCompleteFragment() {
      /* Handles 2001 messages: dismisses the progress dialog and shows an info or error alert based on msg.arg1. */
      new Handler() {
         @Override
         public void handleMessage(Message msg) {
            if (msg.what == 2001) {
               // arg1 selects the alert; for example, obtainMessage(2001, 1, 0, text) gives a
               // type-2 Error alert showing text. Any value other than 0 or 1 only dismisses the
               // progress dialog.
               int failType = msg.arg1;
               String failMessage = (String) msg.obj;
               if (progressDialog != null && progressDialog.isShowing()) {
                  progressDialog.dismiss();
                  // The field is cleared after dismissing so a later message does not try to
                  // dismiss the same dialog again.
                  progressDialog = null;
               }
               if (failType == 0) {
                  // Info
                  CommonUtils.showAlertDialog(0, "Info", failMessage, FutureOpeningCompleteFragment.this.getActivity());
               } else if (failType == 1) {
                  // Error
                  CommonUtils.showAlertDialog(2, "Error", failMessage, FutureOpeningCompleteFragment.this.getActivity());
               }
            }
         }
      };
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      AppConfig.getInstance();
      this.rootView = layoutInflater.inflate(R.layout.fragment_opening_open_complete_final, viewGroup, false);
      // The elevation value is in pixels and lifts the root view above its container.
      this.rootView.setElevation(50.0f);
      EditText editText;
      TextView textView;
      ImageButton imageButton;
      this.logger = LogCenter.getInstance();
      String iD = ServiceData.getInstance().getID();
      // Logging is configured only when an ID exists, and any exception from configLog is dropped
      // so the view is still built.
      if (iD != null) {
         try {
            this.logger.configLog(iD);
         } catch (Exception e) {
         }
      }
      editText = (EditText) this.rootView.findViewById(R.id.oopening_complete_final_edit_enterCellPhone);
      Button button = (Button) this.rootView.findViewById(R.id.oopening_complete_final_btn_sendMsg);
      imageButton = (ImageButton) this.rootView.findViewById(R.id.oopening_complete_final_btn_capitalHand);
      this.androidButton = (ImageButton) this.rootView.findViewById(R.id.oopening_complete_final_btn_android);
      this.facebookButton = (ImageButton) this.rootView.findViewById(R.id.oopening_complete_final_btn_capitalHandFB);
      textView = (TextView) this.rootView.findViewById(R.id.oopening_complete_final_txt_finish);
      TextView textView2 = (TextView) this.rootView.findViewById(R.id.oopening_complete_final_txt_finishInfo);
      textView.setText("\u606d\u559c\u60a8\u5df2\u5b8c\u6210\u671f\u8ca8\u958b\u6236");
      // 8 is View.GONE, so the secondary text takes no layout space.
      textView2.setVisibility(8);
      // FacebookLinkClickListener starts its view intent through this fragment.
      this.facebookButton.setOnClickListener(new FacebookLinkClickListener(this));
      this.androidButton.setOnClickListener(new AndroidLinkClickListener(this));
      return this.rootView;
   }


}
