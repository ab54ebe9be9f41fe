package com.velrilio.capitalmobiwizard.include.SafetyNet;

import androidx.annotation.Keep;

/**
 * The payload of a SafetyNet attestation JWS: the two verdicts, and the nonce and package name
 * that tie it to this app's request.
 */
@Keep
public class JWS {
    private boolean ctsProfileMatch;
    private boolean basicIntegrity;
    private String nonce;
    private String apkPackageName;

    public boolean isCtsProfileMatch() {
        return ctsProfileMatch;
    }

    public boolean isBasicIntegrity() {
        return basicIntegrity;
    }

    public String getNonce() {
        return nonce;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }
}
