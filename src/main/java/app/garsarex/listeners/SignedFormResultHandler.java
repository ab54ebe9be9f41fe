package app.garsarex.listeners;

import app.cert.AppConfig;
import app.http.HttpRequest;
import app.strings.StringHelpers;

import com.velrilio.capitalmobiwizard.include.GarsaRexAccount;
import com.welnotix.twid.client.TwidCrypto;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * After the TWID signature callback, requests the signed contract PDF. Result code "0" means
 * signed. Any other code is passed to Timber with the message.
 */
public class SignedFormResultHandler implements TwidCrypto.ResultHandler {

    public final HandVisitFragment fragment;
    public final String moduleName;
    public final String plainText;

    /**
     * The order is swapped: the second argument is plainText and the third is moduleName.
     */
    public SignedFormResultHandler(HandVisitFragment paramHandVisitFragment, String paramString1,
                                   String paramString2) {
        this.fragment = paramHandVisitFragment;
        this.plainText = paramString1;
        this.moduleName = paramString2;
    }

    @Override
    public void onResult(String paramString1, String paramString2, Map<String, String> paramObject) {
        if (paramString1.equals("0")) {
            final String str = (String)paramObject.get("signature");
            HandVisitFragment fragment = this.fragment;
            GarsaRexAccount instance = GarsaRexAccount.getInstance();
            String url = fragment.prefs.getGatewayUrl(26);
            HashMap params = new HashMap();
            params.put("Program", "/OpenAccount/S0020");
            params.put("idno", instance.getOOID());
            params.put("onlineid", instance.getOnlineID());
            params.put("filetype", "2");
            params.put("module", this.moduleName);
            params.put("clientip", fragment.prefs.getLocalIp());
            params.put("source", "android");
            params.put("plain", this.plainText);
            params.put("sign", str);
            // The download directory ends with "/", while the File below uses the same folder
            // without it. Both point to storageDir/Download.
            String downloadDir = StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.storageDir, "/Download/");
            String fileName;
            // Only module "OpenAccount" gets the securities contract name. Every other module gets
            // the one-account contract name. Both are prefixed with the OOID.
            if (this.moduleName.equals("OpenAccount")) {
                fileName = StringHelpers.appendAccountId(instance, new StringBuilder(), "_證券開戶契約書.pdf");
            } else {
                fileName = StringHelpers.appendAccountId(instance, new StringBuilder(), "_範例一戶通開戶契約書.pdf");
            }
            File dir = new File(StringHelpers.buildTwoStrings(new StringBuilder(), AppConfig.storageDir, "/Download"));
            if (!dir.exists()) {
                // mkdir creates only the last folder, so storageDir must already exist.
                dir.mkdir();
            }
            // pdfFile is set before the request starts, so it already points at the target file
            // when PdfDownloadCallback runs.
            fragment.pdfFile = new File(dir, fileName);
            // Download the signed contract PDF
            HttpRequest request = new HttpRequest("HandVisitFragment");
            request.url = url;
            request.formFields = params;
            request.saveDir = downloadDir;
            request.fileName = fileName;
            // Type 10: the params go out as multipart form fields and the reply is saved to a file.
            request.requestType = 10;
            request.fileCallback = new PdfDownloadCallback(fragment);
            request.start();
        } else {
            timber.log.Timber.tag(paramString1).d(paramString2);
        }
    }

}
