/*
 * Dialog that asks whether to download the account-opening PDF. The keep button shows a
 * non-cancelable progress dialog on the owning CalsaFenPdfFragment, points its pdfFile at the
 * target path and starts a download request whose result goes to PdfDownloadCallback. The abandon
 * button logs the choice and calls CalsaFenPdfFragment.onDownloadAbandoned, and both buttons then
 * dismiss the dialog. The owning fragment is reached only by casting the listener to
 * PdfDownloadChoiceListener, so a listener of any other class throws ClassCastException on click.
 */
package app.calsafen.callbacks;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.http.ServiceData;
import app.http.UserAccount;
import app.strings.StringHelpers;

import androidx.fragment.app.DialogFragment;

import com.velrilio.capitalmobiwizard.R;

import java.io.File;

public class PdfDownloadDialogFragment extends DialogFragment {

    public final PdfDownloadListener listener;

    /**
     * The framework re-creates fragments through this public no-argument constructor; an instance
     * made this way has a null listener, so both buttons only dismiss.
     */
    public PdfDownloadDialogFragment() {
        this(null);
    }

    public PdfDownloadDialogFragment(PdfDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Set in onCreateView and cleared in onDestroyView, so both are null whenever no view exists.
     */
    public Button keepButton;
    public Button abandonButton;

    // 定義回調介面
    public interface PdfDownloadListener {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View keepRootView = inflater.inflate(R.layout.fragment_future_open_pdf_download_dialog, container, false);
        keepButton = (Button) keepRootView.findViewById(R.id.dialog_keep_download);
        keepButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // With no listener, the click skips the download and only reaches the dismiss call
                // below.
                if (listener != null) {
                    // 下載開戶文件
                    CalsaFenPdfFragment pdfFragment = ((PdfDownloadChoiceListener) listener).fragment;
                    String pdfUrl = pdfFragment.pdfUrl;
                    (pdfFragment.progressDialog = new ProgressDialog(pdfFragment.getActivity())).setMessage("開戶文件下載中...");
                    pdfFragment.progressDialog.setCancelable(false);
                    pdfFragment.progressDialog.setCanceledOnTouchOutside(false);
                    // The progress dialog is shown only while the activity is not finishing, since
                    // showing a window on a finishing activity can fail; the download starts
                    // either way.
                    if (!pdfFragment.requireActivity().isFinishing()) {
                        pdfFragment.progressDialog.show();
                    }
                    UserAccount account = ServiceData.getInstance();
                    // The file goes under AppConfig.storageDir plus /Download/開戶文件/ and is named
                    // after the account ID; for example, an ID of A1 gives A1_開戶文件.pdf in that
                    // folder.
                    String dir = StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.storageDir, "/Download/開戶文件/");
                    String fileName = account.getID() + "_開戶文件.pdf";
                    // Assigned before start so that pdfFile already names the target file when the
                    // download begins.
                    pdfFragment.pdfFile = new File(dir, fileName);
                    HttpRequest request = new HttpRequest("CalsaFenPDFFragment");
                    request.url = pdfUrl;
                    request.saveDir = dir;
                    request.fileName = fileName;
                    // Type 11 is set together with saveDir, fileName and binaryCallback; this
                    // request sets no string callback.
                    request.requestType = 11;
                    request.binaryCallback = new PdfDownloadCallback(pdfFragment);
                    request.start();
                    pdfFragment.pdfLogger.logInfo("CalsaFenPDFFragment", "showDownloadPDFDialog",
                            "PDFOptionKeepDownload 下載開戶文件");
                }
                PdfDownloadDialogFragment.this.dismiss();
            }
        });

        abandonButton = (Button) keepRootView.findViewById(R.id.dialog_abandon_download);
        abandonButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    CalsaFenPdfFragment pdfFragment = ((PdfDownloadChoiceListener) listener).fragment;
                    pdfFragment.pdfLogger.logInfo("CalsaFenPDFFragment", "showDownloadPDFDialog",
                            "PDFOptionAbandonDownload 放棄下載開戶文件");
                    CalsaFenPdfFragment.onDownloadAbandoned(pdfFragment);
                }
                PdfDownloadDialogFragment.this.dismiss();
            }
        });

        return keepRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the button references lets the destroyed view hierarchy be freed while the
        // fragment instance lives on.
        keepButton = null;
        abandonButton = null;
    }

}
