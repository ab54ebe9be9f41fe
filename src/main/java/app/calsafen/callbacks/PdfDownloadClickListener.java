/*
 * Click listener that blocks progress until agreeCheckBox is ticked, sending message 2001 with a
 * prompt text instead. Once it is ticked, the listener shows a non-cancelable
 * PdfDownloadDialogFragment whose choices go to a PdfDownloadChoiceListener for the same fragment.
 */
package app.calsafen.callbacks;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public class PdfDownloadClickListener implements View.OnClickListener {
    private final CalsaFenPdfFragment fragment;

    public PdfDownloadClickListener(CalsaFenPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.agreeCheckBox.isChecked()) {
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, "請先勾選確認按鈕"));
        } else {
            DialogFragment dialogFragment = new PdfDownloadDialogFragment(new PdfDownloadChoiceListener(fragment));
            // Make the dialog non-cancelable.
            dialogFragment.setCancelable(false);
            // getDialog is null until the fragment has created its dialog. The null check avoids a
            // crash, and the earlier setCancelable on the fragment covers the dialog that is
            // created later.
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            dialogFragment.show(fragment.requireActivity().getSupportFragmentManager(), "PDFDownloadDialog");
        }
    }
}
