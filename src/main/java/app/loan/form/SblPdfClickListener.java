/*
 * Click handler for the SBL PDF. It opens the file named by buildTwoStrings from applyNo and
 * "SBL.pdf" in the owner's downloadDir if it exists; otherwise it calls the owner's downloadPdf
 * with applyNo and 2.
 */
package app.loan.form;

import android.view.View;

import app.strings.StringHelpers;

import java.io.File;

public class SblPdfClickListener implements View.OnClickListener {
    public final LoanOnlineVisitFragment owner;
    public final String applyNo;

    public SblPdfClickListener(LoanOnlineVisitFragment owner, String applyNo) {
        this.owner = owner;
        this.applyNo = applyNo;
    }

    @Override
    public void onClick(View view) {
        StringBuilder sb = new StringBuilder();
        File pdfFile = new File(owner.downloadDir, StringHelpers.buildTwoStrings(sb, applyNo, "SBL.pdf"));
        if (pdfFile.exists()) {
            owner.openPdf(pdfFile);
        } else {
            owner.downloadPdf(applyNo, 2);
        }
    }
}
