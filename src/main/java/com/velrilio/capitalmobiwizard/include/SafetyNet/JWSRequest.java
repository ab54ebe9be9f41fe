/*
 * Carries one signed attestation string, which is set through its only setter; the class has no
 * getter.
 */
package com.velrilio.capitalmobiwizard.include.SafetyNet;

import androidx.annotation.Keep;

@Keep
public class JWSRequest {
    private String signedAttestation;

    public void setSignedAttestation(final String signedAttestation) {
        this.signedAttestation = signedAttestation;
    }
}
