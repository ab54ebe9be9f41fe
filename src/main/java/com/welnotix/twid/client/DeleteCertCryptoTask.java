/*
 * Deletes the temporary keys of one web company and user pair. execute turns null ids into empty
 * strings, clears currentCert on the crypto object and checks both ids. It then removes the
 * temporary keys of the pair through the cert repository. The call fails with CERT_NOT_FOUND when
 * the pair has no listed certificates and completes otherwise.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

/**
 * Deletes the temporary keys stored for one web company and user pair.
 */
public final class DeleteCertCryptoTask extends TwidCrypto.StringTask {
    public final TwidCrypto crypto;
    public final String rawUserId;
    public final String rawWebCom;

    public DeleteCertCryptoTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String rawWebCom, String rawUserId) {
        crypto.super(resultHandler);
        this.crypto = crypto;
        this.rawWebCom = rawWebCom;
        this.rawUserId = rawUserId;
    }

    @Override // com.welnotix.twid.client.TwidCrypto.StringTask
    public final void execute() {
        TwidCrypto.getLogger().debug("deleteCert. webCom: {}, uid: {}", this.rawWebCom, this.rawUserId);
        String nullToEmpty = TwidCrypto.nullToEmpty(this.rawWebCom);
        String nullToEmpty2 = TwidCrypto.nullToEmpty(this.rawUserId);
        // currentCert is cleared before validation, so even a rejected call drops it.
        this.crypto.currentCert = null;
        if (TextUtils.isEmpty(nullToEmpty) || TextUtils.isEmpty(nullToEmpty2)) {
            fail(WebClientError.INVALID_PARAM);
        } else if (this.crypto.certRepository.listCerts(this.rawWebCom, this.rawUserId).size() <= 0) {
            // Temporary keys are deleted even when no certificate exists, so this call fails but
            // the pending keys of the pair are still removed.
            this.crypto.certRepository.deleteTempKeys(nullToEmpty, nullToEmpty2);
            fail(WebClientError.CERT_NOT_FOUND);
        } else {
            this.crypto.certRepository.deleteTempKeys(nullToEmpty, nullToEmpty2);
            complete();
        }
    }
}
