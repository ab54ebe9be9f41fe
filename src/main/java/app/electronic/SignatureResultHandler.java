/*
 * Passes a TwidCrypto signing result to AgreementFragment.onCertResult. Code "0" passes true with
 * the map's "signature" entry; any other code passes false with the code itself.
 */
package app.electronic;

import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

// 憑證簽章
public class SignatureResultHandler implements TwidCrypto.ResultHandler {
    public final AgreementFragment owner;

    public SignatureResultHandler(AgreementFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onResult(String s, String s1, Map<String, String> map) {
        if (s.equals("0")) {
            owner.onCertResult(true, map.get("signature"));
        } else {
            owner.onCertResult(false, s);
        }
    }
}
