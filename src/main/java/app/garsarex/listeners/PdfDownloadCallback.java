/*
 * Ends the signed contract PDF download started by SignedFormResultHandler. Both outcomes dismiss
 * the fragment's progress indicator, with different labels, and only success sends message 9004 to
 * messageHandler.
 */
package app.garsarex.listeners;

import app.http.HttpRequest;

public class PdfDownloadCallback implements HttpRequest.FileCallback {
    public final HandVisitFragment fragment;

    public PdfDownloadCallback(HandVisitFragment paramHandVisitFragment) {
        this.fragment = paramHandVisitFragment;
    }

    @Override
    public void onFileResult(long paramLong, boolean paramBoolean, String paramString) {
        if (paramBoolean) {
            HandVisitFragment.dismissProgress(this.fragment, "downloadPDF success");
            this.fragment.messageHandler.sendMessage(this.fragment.messageHandler.obtainMessage(9004));
        } else {
            HandVisitFragment.dismissProgress(this.fragment, "downloadPDF");
        }
    }
}
