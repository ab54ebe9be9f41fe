/*
 * Taps on the bank book item set the fragment's photo file name from the online account's OOID,
 * then show a three-choice dialog whose pick goes to a listener bound to the same fragment.
 */
package app.garsarex.listeners;

import android.app.AlertDialog;
import android.view.View;

import app.cert.LogCenter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Opens the photo-source chooser for the settlement bank book. The pick is handled by
 * PhotoSourceDialogClickListener, and any failure is logged, not thrown.
 */
public class BankBookClickListener implements View.OnClickListener {
    private final SettlementBankFragment fragment;

    public BankBookClickListener(SettlementBankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Set before the try, so the name stays on the fragment even if building the dialog fails;
        // an OOID of 123 gives 123_bankbook.jpg.
        fragment.photoFileName = fragment.onlineAccount.getOOID() + "_bankbook.jpg";
        try {
            CharSequence[] items = {"拍攝照片", "選擇照片", "取消"};
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.requireActivity());
            builder.setItems(items, new PhotoSourceDialogClickListener(fragment));
            // A finishing activity gets no dialog; the builder is simply dropped.
            if (!fragment.requireActivity().isFinishing()) {
                builder.show();
            }
        } catch (Exception e) {
            // The stack trace is rendered into a string so the whole trace goes into one log
            // entry.
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            LogCenter.getInstance().logError("SettlementBankFragment", "showSelectedDialog", stringWriter.toString());
        }
    }
}
