package com.welnotix.twid.crypto;

import java.util.Date;

public final class CertificateInfo {
    public String serialNumber;
    public String subjectName;
    public String issuerName;
    public String subjectDn;
    public String issuerDn;
    /** The subject's SERIALNUMBER attribute (the holder's id). */
    public String holderId;
    /** The subject's CN attribute. */
    public String commonName;
    public String fingerprint;
    public Date notAfter;
    public Date notBefore;
    public String publicKeyHash;
}
