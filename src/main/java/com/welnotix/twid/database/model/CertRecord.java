package com.welnotix.twid.database.model;

import java.util.Date;

/**
 * One row of the certs table. Negative numbers stand for a null column; id is -1 until the row
 * is inserted.
 */
public class CertRecord {
    public long id = -1;
    public String userId;
    public int state;
    public String cn;
    public String sn;
    public String issuerDn;
    public String subjectDn;
    public int type;
    public long appWebSn = -1;
    public boolean registered;
    public String combineDn;
    public int certLevel = -1;
    public int authLevel = -1;
    public int businessCode = -1;
    public String comNo;
    public String raName;
    public Date notBefore;
    public Date notAfter;
    public String chain;
    public String preAuth;
    public String certName;
    public int errTry;
    public int errLimit = -1;
    public Date errTime;
    public boolean eraseKey;
    public boolean deviceBinding;
    public int pwdCached;
    public boolean pwdSet;
    public String pwd;
    /** The key password derived from pwd (not stored). */
    public String pwdKey;
    public String key;
    public byte[] cert;
    public byte[] patternPwd;
    public String certClass;
    public long certKeyUsage;
    /** A new key password waiting to be applied (not stored). */
    public String pendingKeyPwd;
    /** Id of the key the certificate belongs to (not stored). */
    public String keyId;
    /** Issuer and subject names of the certificate as parsed (not stored). */
    public String issuerName;
    public String subjectName;

    public void setEraseKey(int value) {
        eraseKey = value > 0;
    }

    public void setDeviceBinding(int value) {
        deviceBinding = value > 0;
    }

    public void applyOptions(com.welnotix.twid.database.type.CsrOptions options) {
        pwdCached = options != null ? options.value : com.welnotix.twid.database.type.CsrOptions.NO.value;
    }

    public void setPwdSet(int value) {
        pwdSet = value > 0;
    }

    @Override
    public String toString() {
        return "CertRecord{id=" + id + ", state=" + state + ", cn=" + cn + ", sn=" + sn + ", type=" + type
                + ", issuerDn=" + issuerDn + ", subjectDn=" + subjectDn + ", appWebSn=" + appWebSn
                + ", certName=" + certName + ", errTry=" + errTry + ", errLimit=" + errLimit
                + ", eraseKey=" + eraseKey + ", deviceBinding=" + deviceBinding + ", pwdCached=" + pwdCached
                + ", pwdSet=" + pwdSet + "}";
    }
}
