/*
 * On click, downloads a PDF for the current account into a folder under AppConfig.storageDir. It
 * builds a query string from EDDA path 26, the online ID, the local IP, the account ID and
 * Source=android. That string is appended to the gateway URL for entry 26, and a file request with
 * no post data is started whose result goes to EntrustLetterCallback.
 */
package app.garsarex.listeners;

import android.view.View;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import java.util.Objects;

public class PdfDownloadClickListener implements View.OnClickListener {
    public final HandVisitFragment fragment;

    public PdfDownloadClickListener(HandVisitFragment handVisitFragment) {
        this.fragment = handVisitFragment;
    }

    @Override
    public void onClick(View v) {
        HandVisitFragment access = this.fragment;
        Objects.requireNonNull(access);
        GarsaRexAccount account = GarsaRexAccount.getInstance();
        String str = StringHelpers.newBuilderWith("?Program=").append(access.prefs.getEddaPath(26)).append("&OnlineID=").append(account.getOnlineID())
                .append("&ClientIP=").append(access.prefs.getLocalIp()).append("&IDNO=").append(account.getOOID())
                .append("&Source=android").toString();
        String url = access.prefs.getGatewayUrl(26) + str;
        // All downloads go to one fixed subfolder of the app's storage directory.
        String dirName = StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.storageDir, "/Download/劃撥帳戶扣款委託書/");
        String fileName = StringHelpers.appendAccountId(account, new StringBuilder(), ".pdf");
        HttpRequest request = StringHelpers.createItemAfterCall(access.logger, "HandVisitFragment", "eddaPdfDownload", "---eDDA取得劃撥帳戶扣款委託書 Request---", "HandVisitFragment");
        request.url = url;
        request.postData = null;
        request.saveDir = dirName;
        request.fileName = fileName;
        request.requestType = 5;
        // The callback gets the file name it has to look for and the query string that was used.
        request.fileCallback = new EntrustLetterCallback(access, fileName, str);
        request.start();
    }
}
