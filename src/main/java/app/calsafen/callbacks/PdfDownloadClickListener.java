package app.calsafen.callbacks;

import android.app.Dialog;
import android.view.View;

import b.n.b.c_2;

public class PdfDownloadClickListener implements View.OnClickListener {
    private final CalsaFenPdfFragment fragment;

    public PdfDownloadClickListener(CalsaFenPdfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.agreeCheckBox.isChecked()) {
            // The download is blocked until the confirmation box is checked. The user is told
            // through message 2001.
            fragment.handler.sendMessage(fragment.handler.obtainMessage(2001, 1, 0, "請先勾選確認按鈕"));
        } else {
            c_2 dialogFragment = new PdfDownloadDialog(new PdfDownloadListener(fragment));
            // Make the dialog non-cancelable.
            dialogFragment.q3 = false;
            // If a Dialog instance already exists, it is also made non-cancelable directly.
            Dialog dialog = dialogFragment.u3;
            if (dialog != null) {
                dialog.setCancelable(false);
            }
            dialogFragment.E0(fragment.o0().o(), "PDFDownloadDialog");
        }
    }
}
