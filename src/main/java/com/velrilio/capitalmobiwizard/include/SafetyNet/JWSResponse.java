/*
 * Exposes one signature-validity flag through a getter; the field stays false until something
 * outside this class assigns it.
 */
package com.velrilio.capitalmobiwizard.include.SafetyNet;

import androidx.annotation.Keep;

@Keep
public class JWSResponse {
    private boolean isValidSignature;

    public boolean isValidSignature() {
        return isValidSignature;
    }
}
