package app.customer.attest;

import android.util.Base64;

import com.velrilio.capitalmobiwizard.include.SafetyNet.JWS;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class JwsVerifier {

    public final VerifyResultListener resultListener;
    /** The request's nonce (base64) and this app's package name, which an attestation must carry. */
    public String nonce, packageName;

    public interface VerifyResultListener {

        void onVerifyError(String message);

        void onVerifyResult(boolean isCtsProfileMatch, boolean isBasicIntegrity);
    }

    public JwsVerifier(VerifyResultListener listener){
        resultListener = listener;
    }

    public static JWS parseJws(JwsVerifier verifier, String resultString) {
        // The JWS contains three parts separated by dots; the second part holds the data.
        // Parse a JWS object from the second part of the response.
        String[] jwsParts = resultString.split("[.]");
        String dataJson = new String(Base64.decode(jwsParts[1], Base64.URL_SAFE), StandardCharsets.UTF_8);

        return new Gson().fromJson(dataJson, JWS.class);
    }
}
