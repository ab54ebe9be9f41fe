/*
 * Outcome codes: OK is 0, PERMISSION is -1, and stages 1 to 6 follow the step order of makeCsr and
 * then importCert.
 */
package com.welnotix.twid.cert;

import com.welnotix.twid.database.type.Joinable;

public enum ResultCode implements Joinable {
    OK(0),
    GEN_KEY(1),
    STORE_KEY(2),
    LOAD_KEY(3),
    IMPORT_CERT(4),
    PARSE_CERT(5),
    STORE_CERT(6),
    PERMISSION(-1),;

    private ResultCode(int code) {
        this.code = code;
    }

    @Override
    public final int getCode() {
        return code;
    }

    private int code;
}
