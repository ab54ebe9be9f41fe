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
 * signed. Any other code is passed to j.a.a_2 with the message.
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
            String url = fragment.prefs.getServerUrl(26);
            HashMap params = new HashMap();
            params.put("Program", "/OpenAccount/S0020");
            params.put("idno", instance.getOOID());
            params.put("onlineid", instance.getOnlineID());
            params.put("filetype", "2");
            params.put("module", this.moduleName);
            params.put("clientip", fragment.prefs.getClientIp());
            params.put("source", "android");
            params.put("plain", this.plainText);
            params.put("sign", str);
            // The download directory ends with "/", while the File below uses the same folder
            // without it. Both point to rootPath/Download.
            String downloadDir = StringHelpers.concatPair(new StringBuilder(), AppConfig.rootPath, "/Download/");
            String fileName;
            // Only module "OpenAccount" gets the securities contract name. Every other module gets
            // the one-account contract name. Both are prefixed with the OOID.
            if (this.moduleName.equals("OpenAccount")) {
                fileName = StringHelpers.concatWithOoid(instance, new StringBuilder(), "_證券開戶契約書.pdf");
            } else {
                fileName = StringHelpers.concatWithOoid(instance, new StringBuilder(), "_範例一戶通開戶契約書.pdf");
            }
            File dir = new File(StringHelpers.concatPair(new StringBuilder(), AppConfig.rootPath, "/Download"));
            if (!dir.exists()) {
                // mkdir creates only the last folder, so rootPath must already exist.
                dir.mkdir();
            }
            // pdfFile is set before the request starts, so it already points at the target file
            // when PdfDownloadCallback runs.
            fragment.pdfFile = new File(dir, fileName);
            // Download the signed contract PDF
            HttpRequest request = new HttpRequest("HandVisitFragment");
            request.url = url;
            request.params = params;
            request.downloadDir = downloadDir;
            request.fileName = fileName;
            // The same timeout value is used by every download started from this fragment here.
            request.timeout = 10;
            request.fileCallback = new PdfDownloadCallback(fragment);
            request.start();
        } else {
            j.a.a_2.b(paramString1).a(paramString2);
        }
    }

    @Override
    public void onResult( String paramString1, String paramString2, Object paramObject) {
        // The signature comes from the map under key "signature". A non-Map argument throws
        // ClassCastException.
        Map map = (Map) paramObject;
        if (paramString1.equals("0")) {
            final String str = (String) map.get("signature");
            HandVisitFragment fragment = this.fragment;
            GarsaRexAccount instance = GarsaRexAccount.getInstance();
            String url = fragment.prefs.getServerUrl(26);
            HashMap params = new HashMap();
            params.put("Program", "/OpenAccount/S0020");
            params.put("idno", instance.getOOID());
            params.put("onlineid", instance.getOnlineID());
            params.put("filetype", "2");
            params.put("module", this.moduleName);
            params.put("clientip", fragment.prefs.getClientIp());
            params.put("source", "android");
            params.put("plain", this.plainText);
            params.put("sign", str);
            String downloadDir = StringHelpers.concatPair(new StringBuilder(), AppConfig.rootPath, "/Download/");
            String fileName;
            if (this.moduleName.equals("OpenAccount")) {
                fileName = StringHelpers.concatWithOoid(instance, new StringBuilder(), "_證券開戶契約書.pdf");
            } else {
                fileName = StringHelpers.concatWithOoid(instance, new StringBuilder(), "_範例一戶通開戶契約書.pdf");
            }
            File dir = new File(StringHelpers.concatPair(new StringBuilder(), AppConfig.rootPath, "/Download"));
            if (!dir.exists()) {
                dir.mkdir();
            }
            fragment.pdfFile = new File(dir, fileName);
            // Download the signed contract PDF
            HttpRequest request = new HttpRequest("HandVisitFragment");
            request.url = url;
            request.params = params;
            request.downloadDir = downloadDir;
            request.fileName = fileName;
            request.timeout = 10;
            request.fileCallback = new PdfDownloadCallback(fragment);
            request.start();
        } else {
            j.a.a_2.b(paramString1).a(paramString2);
        }
    }
}
