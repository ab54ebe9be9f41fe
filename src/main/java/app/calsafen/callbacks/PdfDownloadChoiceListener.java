package app.calsafen.callbacks;

/**
 * The download dialog's listener: it hands the dialog the PDF page, whose URL, progress dialog
 * and logger the keep and abandon buttons use.
 */
public class PdfDownloadChoiceListener implements PdfDownloadDialogFragment.PdfDownloadListener {
    public final CalsaFenPdfFragment fragment;

    public PdfDownloadChoiceListener(CalsaFenPdfFragment fragment) {
        this.fragment = fragment;
    }
}
