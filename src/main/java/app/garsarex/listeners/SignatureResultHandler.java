/*
 * Forwards a signing result to owner.submitProfile. On error code "0" it passes true with the
 * signature entry of resultMap; otherwise it passes false with the error code.
 */
package app.garsarex.listeners;

import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

public class SignatureResultHandler implements TwidCrypto.ResultHandler {
    public final AccountFormFragment owner;

    public SignatureResultHandler(AccountFormFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onResult(String errorCode, String s1, Map<String, String> resultMap) {
        if (errorCode.equals("0")) {
            owner.submitProfile(true, resultMap.get("signature"));
        } else {
            owner.submitProfile(false, errorCode);
        }
    }
}
