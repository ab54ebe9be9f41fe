package com.welnotix.twid.client;

/**
 * Forgets the selected signer; signing tasks then fail with SIGNER_NOT_SELECTED until a new
 * selection succeeds.
 */
final class ResetKeyTask extends StringTask {
    ResetKeyTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler) {
        super(crypto, resultHandler);
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().q("resetKey");
        this.outer.currentCert = null;
        complete();
    }
}
