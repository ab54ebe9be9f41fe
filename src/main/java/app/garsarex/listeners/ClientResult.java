/*
 * Passes a signing result to owner.submitSignature. On error code "0" it passes the signature and
 * cn entries of resultMap; otherwise it passes the error code with an empty cn.
 */
package app.garsarex.listeners;

import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

public class ClientResult implements TwidCrypto.ResultHandler {
    public final AgreementSignFragment owner;

    public ClientResult(AgreementSignFragment owner) {
        this.owner = owner;
    }


    @Override
    public void onResult(String errorCode, String s1, Map<String, String> resultMap) {
        if (errorCode.equals("0")) {
            owner.submitSignature(true, resultMap.get("signature"), resultMap.get("cn"));
        } else {
            owner.submitSignature(false, errorCode, "");
        }
    }
}
