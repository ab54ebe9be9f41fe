/*
 * Shows a list of certificate details, lets the user pick one, and reports its position or a
 * cancel through SignerListener. One click handler serves the Confirm and Cancel buttons and row
 * taps; a row tap records the position and then confirms at once. Confirm is wired after the
 * dialog is shown so that, with nothing selected, it shows an info alert and leaves the dialog
 * open. A shared dismissed flag lets only the first closing path report, and SignerAdapter
 * preselects the entry when the list holds only one.
 */
package com.welnotix.twid.certchooser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.welnotix.twid.core.R;
import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.util.DialogUtil;

import java.util.List;

public final class SignerDialog extends AlertDialog {

   /**
    * Set by the first path that closes the dialog; later paths see it and return, so the listener
    * hears at most one outcome.
    */
   private boolean dismissed;

   /**
    * Read only when the dialog closes; may be null, in which case nothing is reported.
    */
   public SignerListener listener;

   private SignerAdapter adapter;

   private ListView listView;

   private int titleRes = R.string.twid_title_dialog_cert_chooser;

   public SignerDialog(Context context, List<? extends CertDetail> certDetails) {
      super(context);
      setCanceledOnTouchOutside(false);
      setTitle(titleRes);

      final OnClickListener actionListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            if (dismissed)
               return;

            int pos = adapter.selectedIndex;
            // Nothing selected: Confirm shows an info alert and the dialog stays open, because its
            // view listener bypasses the automatic dismissal; Cancel just returns here, and the
            // framework's dismissal after the click reaches the dismiss listener, which reports
            // the cancel.
            if (pos < 0) {
               if (which == DialogInterface.BUTTON_POSITIVE)
                  DialogUtil.showAlert(getContext(),
                        R.string.twid_alert_title_info,
                        R.string.twid_msg_signer_not_selected);
               return;
            }

            // Marked before dismiss() so the dismiss listener that fires as a result does not
            // report a cancel as well.
            dismissed = true;
            dismiss();
            if (listener == null)
               return;

            // Cancel with a selection still reports a cancel, not the selected position.
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
               listener.onCancelled();
               break;
            case DialogInterface.BUTTON_POSITIVE:
               if (adapter == null)
                  break;
               // Reports the adapter position, which indexes the certDetails list given to the
               // constructor.
               listener.onSignerSelected(pos);
            }
         }
      };
      // The positive button's click handler is attached once the dialog is shown
      setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(
            R.string.twid_btn_confirm), (OnClickListener) null);

      // Runs once the buttons exist; replacing the button view's click listener means the
      // framework no longer dismisses the dialog on Confirm, so the action listener alone decides
      // whether to close.
      setOnShowListener(new OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {
            Button b = getButton(BUTTON_POSITIVE);
            b.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  actionListener.onClick(SignerDialog.this, BUTTON_POSITIVE);
               }
            });
         }
      });

      setButton(BUTTON_NEGATIVE, getContext().getString(
            R.string.twid_btn_cancel), actionListener);

      // Reports Back and other closings that skipped the click handler as a cancel.
      setOnDismissListener(new OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface arg0) {
            if (dismissed)
               return;
            dismissed = true;
            if (listener != null)
               listener.onCancelled();
         }
      });

      final LayoutInflater factory = LayoutInflater.from(getContext());
      listView = (ListView) factory.inflate(
            R.layout.twid_dialog_custom_cert_chooser, null);
      setView(listView);

      if (adapter == null) {
         adapter = new SignerAdapter(getContext(), certDetails);
      }

      listView.setAdapter(adapter);
      listView
            .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view,
                     int position, long id) {
                  // A tap selects and confirms in one step, taking the same path as pressing
                  // Confirm.
                  adapter.selectedIndex = position;
                  actionListener.onClick(SignerDialog.this,
                        DialogInterface.BUTTON_POSITIVE);
               }
            });
   }

   /**
    * At most one method is called per dialog, as it closes.
    */
   public static interface SignerListener {
      public void onCancelled();

      /**
       * which is the position of the chosen entry in the list passed to the constructor.
       */
      public void onSignerSelected(int which);
   }

   public static final class SignerAdapter extends BaseAdapter {

      /**
       * -1 means no selection.
       */
      public int selectedIndex = -1;

      private final List<? extends CertDetail> signers;

      private Context context;

      private int layoutRes = R.layout.twid_list_item_twid_detail_selectable;

      public SignerAdapter(
            Context context,
            List<? extends CertDetail> signers) {
         this.context = context;
         this.signers = signers;

         // With a single entry it is preselected, so Confirm works without a tap.
         if (signers.size() == 1)
            selectedIndex = 0;
      }

      @Override
      public int getCount() {
         return signers.size();
      }

      @Override
      public Object getItem(int position) {
         // Out-of-range positions give null rather than throwing.
         if (position < 0 || position >= signers.size())
            return null;

         return signers.get(position);
      }

      @Override
      public long getItemId(int position) {
         // Uses the certificate detail's own id rather than the position.
         return ((CertDetail) getItem(position)).getId();
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View view;
         CertDetailViewHolder holder;
         // New rows get a holder built from the inflated view; a recycled row's holder is read
         // back from its tag.
         if (convertView == null) {
            view = LayoutInflater.from(context).inflate(layoutRes, parent,
                  false);
            holder = new CertDetailViewHolder(view);
         } else {
            view = convertView;
            holder = (CertDetailViewHolder) convertView.getTag();
         }

         CertDetail signer = signers.get(position);
         holder.bind(signer);

         return view;
      }

   }

}
