package com.velrilio.capitalmobiwizard.include.SafetyNet;

import androidx.annotation.Keep;

/**
 * The payload of a SafetyNet attestation JWS. Only the two verdicts are read.
 */
@Keep
public class JWS {
    private boolean ctsProfileMatch;
    private boolean basicIntegrity;

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }
}
