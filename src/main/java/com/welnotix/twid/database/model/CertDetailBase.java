/*
 * Holds one certificate row as shown in lists, with public fields filled directly and three int
 * setters turning stored flag columns into booleans, where any value above zero is true and 0 or a
 * negative is false. Subclasses supply getCom, while the identifier is cn and local auth follows
 * patternEnabled. Equality and hash use only id.
 */
package com.welnotix.twid.database.model;

import java.util.Date;

/**
 * A row of the certs_with_app view. Equality is by id.
 */
public abstract class CertDetailBase implements CertDetail {
    public long id = -1;
    public String userId;
    public int state;
    public String cn;
    public String sn;
    public String issuerDn;
    public String subjectDn;
    public Date notBefore;
    public Date notAfter;
    public String chain;
    public String preAuth;
    public String certName;
    public int pwdCached;
    public boolean hasPwd;
    public boolean deviceBinding;
    public boolean patternEnabled;
    public String certClass;
    public long certKeyUsage;
    public String sortName = "";
    /**
     * When set, CertDetailView shows this instead of getCom().
     */
    public String title;

    public void setPwdSet(int value) {
        hasPwd = value > 0;
    }

    public void setDeviceBinding(int value) {
        deviceBinding = value > 0;
    }

    public void setPatternEnabled(int value) {
        patternEnabled = value > 0;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getIdentifier() {
        return cn;
    }

    @Override
    public boolean isLocalAuthEnabled() {
        return patternEnabled;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps a CertDetailWithIssuer and an OtherCertInfo with the same id
        // unequal.
        if (o == null || getClass() != o.getClass()) return false;
        return id == ((CertDetailBase) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves; e.g. id -1 is all ones, its upper
        // half shifted down is 0xFFFFFFFF, and the XOR leaves only high bits, so the int is 0.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", state=" + state + ", cn=" + cn + ", sn=" + sn
                + ", issuerDn=" + issuerDn + ", subjectDn=" + subjectDn + ", notBefore=" + notBefore
                + ", notAfter=" + notAfter + ", certName=" + certName + ", hasPwd=" + hasPwd + "}";
    }
}
