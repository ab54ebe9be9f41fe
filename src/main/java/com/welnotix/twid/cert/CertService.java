/*
 * Contract for making a CSR backed by a temporary key, and for importing a certificate against
 * such a stored key, each reporting through a Result.
 */
package com.welnotix.twid.cert;

import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.type.CsrOptions;

public interface CertService {
    /**
     * Pairs a ResultCode with a value; CertServiceImpl sets value only when status is OK.
     */
    final class Result<T> {
        public ResultCode status;
        public T value;
    }

    Result<String> makeCsr(long sn, int keyType, String alias, String subject, String pin, CsrOptions keyUsage, boolean deviceBound, Integer certLevel, boolean keyFlag, String dnOverride, String keyTag);

    Result<CertRecord> importCert(long sn, String comNo, String alias, String b64Cert, String pin);
}
