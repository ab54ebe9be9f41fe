/*
 * Handles the result of the entrust letter file request for HandVisitFragment. On success it logs,
 * shows the saved path in dark red in pdfFinishText and sends message 9003 to messageHandler. On
 * failure it logs an error line that includes uploadTag and sends message 2001 with arg1 1 and the
 * failure text.
 */
package app.garsarex.listeners;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.R;

public class EntrustLetterCallback implements HttpRequest.FileCallback {
    public final HandVisitFragment fragment;
    public final String fileName;
    public final String uploadTag;

    public EntrustLetterCallback(HandVisitFragment paramHandVisitFragment, String fn, String ut) {
        this.fragment = paramHandVisitFragment;
        this.fileName = fn;
        this.uploadTag = ut;
    }

    @Override
    public void onFileResult(long paramLong, boolean paramBoolean, String paramString) {
        if (paramBoolean) {
            fragment.logger.logInfo("HandVisitFragment", "Request result", "---eDDA取得劃撥帳戶扣款委託書 success---");
            // paramString is not used; the path shown is rebuilt from storageDir and the fileName
            // given to the constructor.
            String str = "委託書已下載至："+ AppConfig.storageDir +"/Download/劃撥帳戶扣款委託書/" + this.fileName;
            final SpannableString localSpannableString = new SpannableString(str);
            // The span starts at index 8, right after the eight-character 委託書已下載至： prefix, so only
            // the path is red; flag 34 is SPAN_EXCLUSIVE_INCLUSIVE.
            localSpannableString.setSpan(new ForegroundColorSpan(fragment.getResources().getColor(R.color.dark_red)), 8, str.length(), 34);
            // Callbacks run on the request thread, so the text is set on the view's UI thread.
            fragment.pdfFinishText.post(new Runnable() {
                @Override
                public void run() {
                    fragment.pdfFinishText.setText(localSpannableString);
                }
            });
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(9003));
        } else {
            StringBuilder localStringBuilder = StringHelpers.newBuilderWithTriple("error message:", "eDDA取得劃撥帳戶扣款委託書失敗", ", params:");
            // uploadTag fills the slot after ", params:" in the error line built just above.
            StringHelpers.appendAndSend(localStringBuilder, this.uploadTag, fragment.logger, "HandVisitFragment", "HttpRequest fail");
            fragment.messageHandler.sendMessage(fragment.messageHandler.obtainMessage(2001, 1, 0, "eDDA取得劃撥帳戶扣款委託書失敗"));
        }
    }
}
