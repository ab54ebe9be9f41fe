/*
 * Forwards the outcome of a TwidCrypto operation to SettlementBankFragment.submitBankAccount. A
 * retCode of "0" passes true and the result map's "signature" entry. Any other code passes false
 * and the retCode itself, so the second argument is a signature or an error code depending on the
 * flag.
 */
package app.garsarex.listeners;

import com.welnotix.twid.client.TwidCrypto;

import java.util.Map;

public class GarsaRexResultHandler implements TwidCrypto.ResultHandler {
    public final SettlementBankFragment fragment;

    public GarsaRexResultHandler(SettlementBankFragment settlementBankFragment) {
        this.fragment = settlementBankFragment;
    }

    @Override // com.welnotix.twid.client.TwidCrypto.ResultHandler
    public void onResult(String retCode, String errType, Map<String, String> result) {
        if (retCode.equals("0")) {
            this.fragment.submitBankAccount(true, result.get("signature"));
        } else {
            this.fragment.submitBankAccount(false, retCode);
        }
    }

}
