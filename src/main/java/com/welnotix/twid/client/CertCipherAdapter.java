/*
 * Implements CertAdapter.encrypt by returning CertStore.getComUserDeviceId for the same two
 * arguments, and turns database failures into a null result.
 */
package com.welnotix.twid.client;

import com.welnotix.twid.database.CertStore;
import com.welnotix.twid.database.DatabaseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertCipherAdapter implements CertAdapter {
    private static final Logger log = LoggerFactory.getLogger(CertCipherAdapter.class);
    public CertStore certStore;

    public CertCipherAdapter(CertStore certStore2) {
        this.certStore = certStore2;
    }

    @Override // com.welnotix.twid.client.CertAdapter
    public final String encrypt(String str, String str2) {
        try {
            return this.certStore.getComUserDeviceId(str, str2);
        } catch (DatabaseException e) {
            log.error("", e);
            return null;
        }
    }
}
