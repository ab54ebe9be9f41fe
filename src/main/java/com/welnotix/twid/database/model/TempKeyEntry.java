package com.welnotix.twid.database.model;

/**
 * One row of the temp_keys table: a key made for a CSR, waiting for its certificate.
 */
public class TempKeyEntry {
    public long tempKeySn;
    public String ubn;
    public String csrCn;
    public String keyHash;
    public String key;
    public int errLimit = -1;
    public boolean eraseKey;
    public boolean deviceBinding;
    public int pwdCached;
    public boolean pwdSet;
    public String pwd;
    /** The key password derived from pwd (not stored). */
    public String pwdKey;
    public String csr;
    public String certName;

    public int getEraseKeyValue() {
        return eraseKey ? 1 : 0;
    }

    public int getDeviceBindingValue() {
        return deviceBinding ? 1 : 0;
    }

    public int getPwdSetValue() {
        return pwdSet ? 1 : 0;
    }

    @Override
    public String toString() {
        return "TempKeyEntry{tempKeySn=" + tempKeySn + ", ubn=" + ubn + ", keyHash=" + keyHash
                + ", errLimit=" + errLimit + ", eraseKey=" + eraseKey + ", deviceBinding=" + deviceBinding
                + ", pwdCached=" + pwdCached + ", pwdSet=" + pwdSet + ", certName=" + certName + "}";
    }
}
