/*
 * Clears the shared current signer and completes the task, so sign tasks run after it fail with
 * SIGNER_NOT_SELECTED until a signer is selected again.
 */
package com.welnotix.twid.client;

final class ResetKeyTask extends TwidCrypto.StringTask {
    ResetKeyTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler) {
        crypto.super(resultHandler);
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().debug("resetKey");
        this.outer.currentCert = null;
        complete();
    }
}
