/*
 * Passes a text string and a certificate to PkiHelper.encryptPkcs7 and replies with its output as
 * JSON under the key strCipher.
 */
package com.welnotix.twid.client;

import android.text.TextUtils;

import com.welnotix.util.Codecs;
import com.welnotix.twid.crypto.PkiHelper;

public final class EncryptTask extends TwidCrypto.StringTask {
    public final TwidCrypto crypto;
    public final String rawCert;
    public final String rawPlainText;

    public EncryptTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String rawPlainText, String rawCert) {
        crypto.super(resultHandler);
        this.crypto = crypto;
        this.rawPlainText = rawPlainText;
        this.rawCert = rawCert;
    }

    @Override // com.welnotix.twid.client.TwidCrypto.StringTask
    public final void execute() {
        TwidCrypto.getLogger().debug("certEncryptPkcs7, cert: {}", this.rawCert);
        String nullToEmpty = TwidCrypto.nullToEmpty(this.rawPlainText);
        String nullToEmpty2 = TwidCrypto.nullToEmpty(this.rawCert);
        // A null or empty text or certificate ends the task with INVALID_PARAM before any
        // encryption.
        if (TextUtils.isEmpty(nullToEmpty) || TextUtils.isEmpty(nullToEmpty2)) {
            fail(WebClientError.INVALID_PARAM);
            return;
        }
        // The encrypted bytes are those Codecs.toUtf16LeBytes returns for the text, so changing
        // that call changes what a receiver gets after decryption.
        String encryptPkcs7 = PkiHelper.encryptPkcs7(nullToEmpty2, Codecs.toUtf16LeBytes(nullToEmpty));
        JsonBuilder builder = new JsonBuilder.Pkcs7Builder((byte) 0);
        // The builder holds only this key, so its toString gives {"strCipher": <cipher>}.
        builder.values.put("strCipher", encryptPkcs7);
        reply(builder);
    }
}
