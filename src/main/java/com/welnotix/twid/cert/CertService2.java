/*
 * Manages stored certificates, their temporary keys and key passwords, and produces PKCS#1 and
 * PKCS#7 signatures with a certificate's key. Certificate searches build SQL where clauses over
 * the certs_with_app view, then optionally drop rows by key usage bits and sort the rest. Password
 * methods (resolveKeyPwd, validateKeyPwd, the temp-key checks) place the encoded password into the
 * record's pwdKey, and the static signing methods pass that pwdKey with the key blob to PkiHelper.
 * Encoded passwords for records in CACHE mode live in the shared pinCache, keyed by certificate
 * id, until an event-bus Marker.SecondaryMarker empties it. Password changes re-encrypt the key
 * blob, and changeKeyPwd then persists the record through CertStore.
 */
package com.welnotix.twid.cert;

import android.database.Cursor;

import com.welnotix.crypto.CryptoException;
import com.welnotix.util.Codecs;
import com.welnotix.twid.component.AppInfo;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.HashOptions;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.database.CertStore;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.SearchFilter;
import com.welnotix.twid.database.TextJoiner;
import com.welnotix.twid.database.model.CertDetailBase;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.model.TempKeyEntry;
import com.welnotix.twid.database.type.CertState;
import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.util.CommonUtil;
import com.welnotix.twid.util.EventBusHelper;
import com.welnotix.twid.util.Marker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CertService2 {

    public static final Logger log = LoggerFactory.getLogger(CertService2.class);
    public CertStore certRepo;
    /**
     * Turns a user password into its encoded form, with separate device-bound and software
     * variants, and supplies the encoded default used when a key has no password set.
     */
    public CertKeyStore pinCodec;
    public AppInfo keyStore;
    /**
     * Encoded passwords for certificates whose pwdCached option is CACHE, keyed by certificate id;
     * resolveKeyPwd, checkKeyPwd and applyKeyPwd fill it. A null value and a missing key both read
     * back as null, which makes resolveKeyPwd ask for input.
     */
    public Map<Long, String> pinCache = new HashMap<>();

    public CertService2(AppInfo keyStore, CertStore certRepo, CertKeyStore pinCodec) {
        this.keyStore = keyStore;
        this.certRepo = certRepo;
        this.pinCodec = pinCodec;
        // Registration lets the event bus deliver Marker.SecondaryMarker events to
        // onEventMainThread for as long as this instance lives.
        EventBusHelper.register(this);
    }

    public void onEventMainThread(Marker.SecondaryMarker event) {
        log.info("onAppClosed: clear cached pwd");
        // Once the cache is cleared, CACHE-mode certificates return to the "require input
        // password" path in resolveKeyPwd until a correct password is given again.
        pinCache.clear();
    }

    /**
     * 包裝 filterCerts()，再依 keyUsage 過濾
     */
    public final List<CertDetailBase> selectCertsByFilters(List<SearchFilter> filters, Date validTo, long flags, long keyUsage) {
        if (log.isDebugEnabled()) {
            log.info("selectCertsByFilters, validTo: {}, flags: {}, keyusage: {}", validTo, Long.toHexString(flags), keyUsage);
        }

        // 先用 CertService2 的 filter 過濾一輪
        List<CertDetailBase> filtered = filterCerts(filters, validTo, flags);
        // Count taken before key usage removal, used only in the summary log.
        int filterCount = filtered.size();

        // A keyUsage of zero skips this step, so the sorted result of filterCerts is returned
        // unchanged.
        if (keyUsage != 0) {
            log.debug("execute keyusage filter, request: {}", keyUsage);
            // On a database error filterCerts returns an immutable empty list; the loop body never
            // runs on it, so remove is never called there.
            Iterator<CertDetailBase> iterator = filtered.listIterator();
            while (iterator.hasNext()) {
                CertDetailBase x = iterator.next();
                boolean match = false;

                // A certificate is kept when it shares at least one of the nine checked bits (0x01
                // to 0x80 and 0x8000) with the request; other request bits are ignored. Example:
                // request 0x03 with certKeyUsage 0x02 keeps the cert, and certKeyUsage 0x100
                // removes it.
                if ((keyUsage & 0x01L) != 0 && (0x01L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x02L) != 0 && (0x02L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x04L) != 0 && (0x04L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x08L) != 0 && (0x08L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x10L) != 0 && (0x10L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x20L) != 0 && (0x20L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x40L) != 0 && (0x40L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x80L) != 0 && (0x80L & x.certKeyUsage) != 0) match = true;
                if ((keyUsage & 0x8000L) != 0 && (0x8000L & x.certKeyUsage) != 0) match = true;

                // Removal goes through the iterator so the list can shrink while it is being
                // walked.
                if (!match) {
                    iterator.remove();
                }
                log.info("execute keyusage filter, info: {}, result: {}", x.certKeyUsage, match);
            }
            log.info("keyusage filter complete, countOri: {}, countAfterFilter: {}", filterCount, filtered.size());
        }

        return filtered;
    }

    /**
     * 找一張憑證，排除已刪除、無憑證、註銷、鎖定、清除的，仍會回傳過期的憑證
     */
    public final CertRecord getFirstCert(String comNo, String userId) {
        // Ids come back with the listed states excluded, and expired certificates still pass;
        // which id comes first depends on the order listWebCertIds returns.
        List<Long> certIds = certRepo.listWebCertIds(comNo, userId,
                CertState.DELETED, CertState.NOCERT, CertState.REVOKED, CertState.LOCKED, CertState.ERASED);

        if (!certIds.isEmpty()) {
            long certId = certIds.get(0);
            try {
                return certRepo.getCert(certId, false);
            } catch (DatabaseException e) {
                log.error("", e);
                // The checked DatabaseException becomes an unchecked AssertionError, so callers
                // get no null result here and the error propagates.
                throw new AssertionError(e);
            }
        }

        // Null means no certificate survived the state exclusions.
        return null;
    }

    /**
     * 列出 NOCERT、DELETED 以外的憑證
     */
    public final List<CertRecord> listCerts(String comNo, String userId) {
        // Locked, revoked and erased certificates are included here, unlike in getFirstCert.
        List<Long> certIds = certRepo.listWebCertIds(comNo, userId, CertState.NOCERT, CertState.DELETED);
        List<CertRecord> certs = new ArrayList<>();
        if (!certIds.isEmpty()) {
            for (Long certId : certIds) {
                try {
                    CertRecord cert = certRepo.getCert(certId, false);
                    certs.add(cert);
                } catch (DatabaseException e) {
                    log.error("", e);
                    // One failing record aborts the whole listing; records loaded before it are
                    // discarded.
                    throw new AssertionError(e);
                }
            }
        }
        return certs;
    }

    public final boolean hasTempKey(long csrId, String issuerDn, String subjectDn, String alias) {
        try {
            // The result is false both when no entry exists and, in the catch below, when the
            // lookup throws.
            TempKeyEntry key = certRepo.getTempKey(csrId, issuerDn, subjectDn, alias, false);
            return key != null;
        } catch (DatabaseException e) {
            log.warn("", e);
            return false;
        }
    }

    /**
     * 改 userID 為 hash 後再存取
     */
    public final boolean deleteTempKeys(String comNo, String userId) {
        boolean changed = false;
        try {
            Logger storeLog = CertStore.log;
            storeLog.info("delete temp keys by comNo: {}, uid: {}", comNo, userId);
            // Where clause on the temp_keys table; both placeholders are filled from params in
            // order.
            String SQL_DELETE_TEMPKEYS_BY_USER = "ubn=? and csrcn=?";

            // The user id is hashed with CertStore.hashUserId, so only rows whose csrcn column
            // holds that hashed form match.
            String[] params = new String[]{
                    comNo,
                    CertStore.hashUserId(userId)
            };
            // The delete result is only logged; a count of zero does not change the return value.
            int act = certRepo.db.delete("temp_keys", SQL_DELETE_TEMPKEYS_BY_USER, params);
            storeLog.trace("delete key result: {}", act);

            // 移除裝置ID
            certRepo.resetComUserDeviceId(comNo, userId);

        } catch (DatabaseException e) {
            log.error("", e);
        }
        // Certificates are marked deleted even if temp key removal failed; any non-null array,
        // including an empty one, counts as a change.
        long[] ids = certRepo.markCertsDeleted(comNo, userId);
        changed = ids != null;

        if (changed) {
            // The event carries the affected ids so listeners can react to the deletion.
            EventBusHelper.post(new Event.CertEvent(comNo, userId, ids));
        }
        return changed;
    }

    public final CertRecord getCertWithoutPin(long certId) throws DatabaseException {
        log.debug("getCert without pin: certId= {}", certId);
        CertRecord info = certRepo.getCert(certId, false);
        // Both the encoded password and the key blob are dropped, so the returned record cannot be
        // used with the signing methods.
        info.pwdKey = null;
        info.key = null;
        return info;
    }

    public final CertState getCertState(long certId) throws DatabaseException {
        log.debug("getCertState: certId= {}", certId);
        CertRecord info = certRepo.getCert(certId, false);
        log.trace("cert state: {}", info.state);
        // The stored numeric state is mapped to the enum through CertState.fromCode.
        return CertState.fromCode(info.state);
    }

    public final boolean isDeviceBound(long certId) throws DatabaseException {
        log.debug("isDeviceBound: certId= {}", certId);
        CertRecord info = certRepo.getCert(certId, false);
        return info.deviceBinding;
    }

    public final CertDetailBase getCertInfo(long certId) {
        try {
            return certRepo.getCertInfo(certId);
        } catch (DatabaseException e) {
            log.error("getCertInfo error: ", e);
            // Errors are logged and turned into null, so callers must check for null.
            return null;
        }
    }

    /**
     * 取得金鑰密碼：未設密碼時用預設值，記住或快取時直接取用，否則驗證使用者輸入的密碼
     */
    public final boolean resolveKeyPwd(CertRecord info, String pwd) {
        // Order of sources: codec default when no password is set, stored pwdKey for REMEMBER,
        // pinCache for CACHE, otherwise the supplied pwd. Example: CACHE with an empty cache and
        // pwd "x" encodes and checks "x" and caches it; a later call with pwd null then succeeds
        // from the cache.
        log.debug("validKeyPwd: {}", info);
        String encodedPwd;
        if (!info.pwdSet) {
            if (info.deviceBinding) {
                encodedPwd = pinCodec.deviceDefault();
            } else {
                encodedPwd = pinCodec.softDefault();
            }
        } else if (CsrOptions.fromValue(info.pwdCached) == CsrOptions.REMEMBER) {
            encodedPwd = info.pwdKey;
        } else if (CsrOptions.fromValue(info.pwdCached) == CsrOptions.CACHE) {
            encodedPwd = pinCache.get(info.id);
        } else {
            encodedPwd = null;
        }
        // Only this branch verifies a password against the key; defaults, remembered and cached
        // values are accepted without a check.
        if (encodedPwd == null) {
            log.warn("require input password");
            if (pwd == null) {
                // A null pwd when one is needed gives false without touching the record.
                return false;
            }
            if (info.deviceBinding) {
                encodedPwd = pinCodec.deviceEncode(pwd);
            } else {
                encodedPwd = pinCodec.softEncode(pwd);
            }
            boolean result;
            try {
                // checkHelper tests the encoded password against the key blob; any exception
                // counts as a wrong password.
                result = PkiHelper.checkHelper(info.key, encodedPwd);
            } catch (Exception e) {
                log.error("checkKeyPwd checkPin error: ", e);
                return false;
            }
            if (!result) {
                return false;
            }
            // Only positive ids are cached, so records that are not yet stored never enter
            // pinCache.
            if (info.id > 0 && CsrOptions.fromValue(info.pwdCached) == CsrOptions.CACHE) {
                pinCache.put(info.id, encodedPwd);
            }
        }
        // On every true return pwdKey holds the encoded password the signing methods will pass on.
        // Unlike validateKeyPwd, no error counter is updated here.
        info.pwdKey = encodedPwd;
        return true;
    }

    public final boolean hasTempKeyPwd(long csrId, String issuerDn, String subjectDn, String alias)
            throws DatabaseException {
        log.info("checkTempKeyHasPwd: sn={}, ubn={}, userId={}, keyHash={}", csrId, issuerDn, subjectDn, alias);
        TempKeyEntry tempKey = certRepo.getTempKey(csrId, issuerDn, subjectDn, alias, false);
        // A missing entry is reported as having no password.
        if (tempKey == null) {
            return false;
        }
        log.trace("hasKeyPwd: {}", tempKey.pwdSet);
        return tempKey.pwdSet;
    }

    public final boolean checkTempKeyPwd(long csrId, String issuerDN, String subjectDN, String alias, String pwd)
            throws DatabaseException {
        log.info("checkTempKeyPwd: sn={}, ubn={}, userId={}, keyHash={}", csrId, issuerDN, subjectDN, alias);
        TempKeyEntry tempKey = certRepo.getTempKey(csrId, issuerDN, subjectDN, alias, true);

        // The check writes the encoded password into tempKey.pwdKey on success.
        boolean result = validateTempKeyPwd(tempKey, pwd);
        log.debug("checkKeyPwd result: {}", result);
        return result;
    }

    public final boolean checkTempKeyIsDeviceBound(long csrId, String issuerDN, String subjectDN, String alias)
            throws DatabaseException {
        log.info("checkTempKeyIsDeviceBound: sn={}, ubn={}, userId={}, keyHash={}", csrId, issuerDN, subjectDN, alias);
        TempKeyEntry info = certRepo.getTempKey(csrId, issuerDN, subjectDN, alias, false);
        // A missing entry counts as not device-bound.
        return info != null && info.deviceBinding;
    }

    /**
     * Temp-key version of checkKeyPwd without pinCache: with no password set the codec default is
     * used and true is returned without checking the key; with a password set, a null pwd gives
     * false.
     */
    public final boolean validateTempKeyPwd(TempKeyEntry info, String pwd) {
        log.debug("validKeyPwd: {}", info);
        boolean result = false;
        String encodedPwd = null;
        if (!info.pwdSet) {
            log.warn("password is not set");
            if (info.deviceBinding) {
                encodedPwd = pinCodec.deviceDefault();
            } else {
                encodedPwd = pinCodec.softDefault();
            }
            // The default goes into pwdKey so later key use has an encoded password.
            info.pwdKey = encodedPwd;
            result = true;
        } else {
            if (pwd != null) {
                if (info.deviceBinding) {
                    encodedPwd = pinCodec.deviceEncode(pwd);
                } else {
                    encodedPwd = pinCodec.softEncode(pwd);
                }
                try {
                    result = PkiHelper.checkHelper(info.key, encodedPwd);
                } catch (Exception e) {
                    log.error("checkKeyPwd checkPin error: ", e);
                    result = false;
                }
                if (result) {
                    // pwdKey changes only after a successful check, so a wrong password leaves the
                    // earlier value in place.
                    info.pwdKey = encodedPwd;
                }
            }
        }
        return result;
    }

    /**
     * 會自動更新錯誤次數
     */
    public final boolean changeKeyPwd(long certId, String oldPwd, String newPwd) throws DatabaseException {
        log.debug("changeKeyPwd: certId= {}", certId);
        // The record is loaded with the flag set to true, unlike the read-only lookups that pass
        // false.
        CertRecord info = certRepo.getCert(certId, true);

        // The old password check runs through validateKeyPwd so a failure updates the error count
        // and may change the state.
        boolean result = validateKeyPwd(info, oldPwd);
        if (!result) {
            log.info("changeKeyPwd: invalid pwd");
            return false;
        }

        // A passing validateKeyPwd has just filled pwdKey with the current encoded password, which
        // applyKeyPwd requires; the current caching option is applied again unchanged.
        result = applyKeyPwd(info, newPwd, CsrOptions.fromValue(info.pwdCached));
        if (!result) {
            log.info("changeKeyPwd: failed change pwd");
            return false;
        }

        try {
            // Any pending password is cleared in the same update that stores the re-encrypted key.
            info.pendingKeyPwd = null; // clear pending pwd
            result = certRepo.updateCert(info);
        } catch (DatabaseException e) {
            log.error("changeKeyPwd updateCert error: ", e);
            return false;
        }
        log.debug("changeKeyPwd result: {}", result);
        if (result) {
            // Listeners are told only after the record was written successfully.
            EventBusHelper.post(new Event.SerialEvent(certId));
        }
        return result;
    }

    public final boolean validateKeyPwd(CertRecord info, String pwd) {
        // Locked or erased records are refused before any check, so their error counter is not
        // updated.
        if (info.state == CertState.LOCKED.value || info.state == CertState.ERASED.value) {
            return false;
        }

        boolean result = checkKeyPwd(info, pwd);
        // State is captured before updateCertErrorTry, which may change info.state while recording
        // the attempt.
        int oldState = info.state;
        if (certRepo.updateCertErrorTry(info, result)) {
            if (oldState != info.state) {
                // CancelEvent is posted only when the update reports success and the state
                // actually changed, for example when too many failures change it.
                EventBusHelper.post(new Event.CancelEvent());
            }
        }

        return result;
    }

    /**
     * Like validateTempKeyPwd, but a correct password for a positive-id CACHE record is also
     * stored in pinCache.
     */
    private boolean checkKeyPwd(CertRecord info, String pwd) {
        log.debug("validKeyPwd: {}", info);
        boolean result = false;
        String encodedPwd = null;
        if (!info.pwdSet) {
            log.warn("password is not set");
            if (info.deviceBinding) {
                encodedPwd = pinCodec.deviceDefault();
            } else {
                encodedPwd = pinCodec.softDefault();
            }
            // With no password set, the default counts as correct without checking the key.
            info.pwdKey = encodedPwd;
            result = true;
        } else {
            if (pwd != null) {
                if (info.deviceBinding) {
                    encodedPwd = pinCodec.deviceEncode(pwd);
                } else {
                    encodedPwd = pinCodec.softEncode(pwd);
                }
                try {
                    result = PkiHelper.checkHelper(info.key, encodedPwd);
                } catch (Exception e) {
                    log.error("checkKeyPwd checkPin error: ", e);
                    result = false;
                }
                if (result) {
                    if (info.id > 0 && CsrOptions.fromValue(info.pwdCached) == CsrOptions.CACHE) {
                        pinCache.put(info.id, encodedPwd);
                    }
                    // pwdKey changes only on success, keeping earlier state on a wrong password.
                    info.pwdKey = encodedPwd;
                }
            }
        }
        return result;
    }

    /**
     * Requires info.pwdKey to already hold the current encoded password, for example from
     * checkKeyPwd. Otherwise the key blob cannot be re-encrypted. A null newPwd reverts to the
     * codec default and marks the key as having no password.
     */
    private boolean applyKeyPwd(CertRecord info, String newPwd, CsrOptions opts) {
        // Without the current encoded password the key blob cannot be decrypted for re-encryption.
        if (info.pwdKey == null) {
            throw new IllegalArgumentException("changeKeyPwd: missing cert kpp");
        }

        // A null newPwd selects the codec default for the key's binding type, matching what
        // resolveKeyPwd uses when pwdSet is false.
        String encodedPwd = null;
        boolean deviceBound = info.deviceBinding;
        if (newPwd != null) {
            if (deviceBound) {
                encodedPwd = pinCodec.deviceEncode(newPwd);
            } else {
                encodedPwd = pinCodec.softEncode(newPwd);
            }
        } else {
            if (deviceBound) {
                encodedPwd = pinCodec.deviceDefault();
            } else {
                encodedPwd = pinCodec.softDefault();
            }
        }

        try {
            // helperProcess re-encrypts the key from the old encoded password to the new one; on
            // failure the assignment is skipped, so info.key and every other field stay as they
            // were.
            info.key = PkiHelper.helperProcess(info.key, info.pwdKey, encodedPwd);
        } catch (CryptoException e) {
            log.error("changeKeyPwd changePin error: ", e);
            return false;
        }

        if (info.id > 0) {
            // The old cached value is dropped first, since it no longer opens the re-encrypted
            // key.
            pinCache.put(info.id, null); // clear cache
        }
        if (newPwd == null) {
            // Without a password the plain pwd is cleared and pwdSet turns false, so resolveKeyPwd
            // will use the default again.
            info.pwdSet = false;
            info.pwd = null;
            info.applyOptions(opts);
            info.pwdKey = encodedPwd; // set new device encode
        } else {
            info.pwdSet = true;
            info.applyOptions(opts);

            info.pwdKey = encodedPwd; // set new encode
            // The option is read after applyOptions, so the value it sets decides: REMEMBER keeps
            // the plain new password on the record, CACHE caches the encoded one for positive ids,
            // and any other option keeps neither.
            if (CsrOptions.fromValue(info.pwdCached) == CsrOptions.REMEMBER) {
                info.pwd = newPwd;
            } else {
                if (CsrOptions.fromValue(info.pwdCached) == CsrOptions.CACHE) {
                    if (info.id > 0) {
                        pinCache.put(info.id, encodedPwd);
                    }
                }
                info.pwd = null;
            }
        }
        // Nothing is persisted here; changeKeyPwd writes the record with updateCert.
        return true;
    }



    public static boolean verifySignature(String certBase64, String keyBlob, String keyPwd)
            throws CryptoException {
        // A fixed test string is signed with the key and verified against the certificate, so true
        // means the key and password belong to that certificate.
        String plain = "testCertificate";
        byte[] data = Codecs.utf8ToBytes(plain);
        HashOptions option = new HashOptions.Builder().withHashTypeDefault().options;
        String sig = Codecs.toBase64(PkiHelper.signPkcs1Single(keyBlob, keyPwd, data, option));

        return PkiHelper.verifySignature(certBase64, data, sig, option);
    }

    public static String signPkcs7(CertRecord info, byte[] plainData, long signOptions) {
        if (log.isDebugEnabled()) {
            log.info("signPkcs7, cert: {}, flags: {}", info, Long.toHexString(signOptions));
        }

        HashOptions.Builder builder = new HashOptions.Builder();
        // For PKCS#7, bit 0x400 adds PSS and bit 0x2000 picks the default hash type, otherwise the
        // legacy one. Example: 0x2400 gives PSS with the default hash, 0 gives the legacy hash
        // without PSS.
        if ((signOptions & 0x400L) == 0x400L) {
            builder.withPss();
        }
        if ((signOptions & 0x2000L) == 0x2000L) {
            builder.withHashTypeDefault();
        } else {
            builder.withHashTypeLegacy();
        }

        byte[] bytes;
        try {
            // The caller must already have set info.pwdKey, for example through resolveKeyPwd.
            bytes = PkiHelper.signPkcs7Single(info.key, info.pwdKey, info.cert, plainData, builder.options);
        } catch (CryptoException e) {
            log.error("signPkcs7: ", e);
            // Signing errors give null rather than an exception.
            return null;
        }
        log.info("signPkcs7: signPkcs7 ok");
        return Codecs.toBase64(bytes);
    }

    public static List<String> signPkcs7Batch(CertRecord info, List<byte[]> plainData, long signOptions) {
        if (log.isDebugEnabled()) {
            log.info("signPkcs7Batch, cert: {}, flags: {}", info, Long.toHexString(signOptions));
        }

        HashOptions.Builder builder = new HashOptions.Builder();
        if ((signOptions & 0x400L) == 0x400L) {
            builder.withPss();
        }
        if ((signOptions & 0x2000L) == 0x2000L) {
            builder.withHashTypeDefault();
        } else {
            builder.withHashTypeLegacy();
        }

        List<byte[]> signResults;
        try {
            // The batch either signs every input or fails as a whole; the result then is null, not
            // a partial list.
            signResults = PkiHelper.signPkcs7Batch(info.key, info.pwdKey, info.cert, plainData, builder.options);
        } catch (CryptoException e) {
            log.error("signPkcs7Batch error: ", e);
            return null;
        }
        log.info("signPkcs7Batch ok");
        List<String> signatures = new ArrayList<>();
        // Signatures are Base64-encoded in the order PkiHelper returned them.
        for (byte[] signature : signResults) {
            signatures.add(Codecs.toBase64(signature));
        }
        return signatures;
    }



    public static String signPkcs1(CertRecord info, byte[] plainData, long signOptions) {
        if (log.isDebugEnabled()) {
            log.info("signPkcs1, cert: {}, flags: {}", info, Long.toHexString(signOptions));
        }

        // For PKCS#1, bit 0x400 means the output is copied with cloneBytes instead of PSS.
        boolean cloneOutput = (signOptions & 0x400L) == 0x400L;
        // Hex is the default: Base64 is used only when bit 0x100 is set. Example: 0 gives hex,
        // 0x100 gives Base64, 0x500 gives a copied Base64 signature.
        boolean hexEncoding = (signOptions & 0x100L) != 0x100L;

        HashOptions.Builder builder = new HashOptions.Builder();
        if ((signOptions & 0x2000L) == 0x2000L) {
            builder.withHashTypeDefault();
        } else {
            builder.withHashTypeLegacy();
        }

        byte[] bytes;
        try {
            bytes = PkiHelper.signPkcs1Single(info.key, info.pwdKey, plainData, builder.options);
        } catch (CryptoException e) {
            log.error("signPkcs1: ", e);
            return null;
        }
        log.info("signPkcs1: signPkcs1 ok");
        if (cloneOutput || hexEncoding) {
            if (cloneOutput) {
                bytes = CommonUtil.cloneBytes(bytes);
            }

            if (hexEncoding) {
                return Codecs.toHexString(bytes);
            } else {
                return Codecs.toBase64(bytes);
            }
        }
        // Reached only when bit 0x400 is clear and bit 0x100 is set.
        return Codecs.toBase64(bytes);
    }

    public static List<String> signPkcs1Batch(CertRecord info, List<byte[]> plainData, long signOptions) {
        if (log.isDebugEnabled()) {
            log.info("signPkcs1Batch, cert: {}, flags: {}", info, Long.toHexString(signOptions));
        }

        boolean cloneOutput = (signOptions & 0x400L) == 0x400L;
        boolean hexEncoding = (signOptions & 0x100L) != 0x100L;

        HashOptions.Builder builder = new HashOptions.Builder();
        if ((signOptions & 0x2000L) == 0x2000L) {
            builder.withHashTypeDefault();
        } else {
            builder.withHashTypeLegacy();
        }

        List<byte[]> signResults;
        try {
            signResults = PkiHelper.signPkcs1Batch(info.key, info.pwdKey, plainData, builder.options);
        } catch (CryptoException e) {
            log.error("signPkcs1Batch error: ", e);
            return null;
        }
        log.info("signPkcs1Batch ok");
        List<String> signatures = new ArrayList<>();
        for (byte[] signature : signResults) {
            String sig;
            // The same 0x400 and 0x100 rules as signPkcs1 apply to each signature separately.
            if (cloneOutput || hexEncoding) {
                if (cloneOutput) {
                    signature = CommonUtil.cloneBytes(signature);
                }

                if (hexEncoding) {
                    sig = Codecs.toHexString(signature);
                } else {
                    sig = Codecs.toBase64(signature);
                }
            } else {
                sig = Codecs.toBase64(signature);
            }
            signatures.add(sig);
        }
        return signatures;
    }

    public static String signPkcs1FromHash(CertRecord info, byte[] hashedData) {
        if (log.isDebugEnabled()) {
            log.debug("signPkcs1FromHash, cert: {}", info);
        }

        String signature;
        try {
            // The input is already a hash, so no hash options are built and PkiHelper returns the
            // encoded string itself.
            signature = PkiHelper.signOne(info.key, info.pwdKey, hashedData);
        } catch (CryptoException e) {
            log.error("signPkcs1FromHash: ", e);
            return null;
        }
        log.info("signPkcs1FromHash: signPkcs1FromHash ok");
        return signature;
    }

    public static List<String> signPkcs1FromHashBatch(CertRecord info, List<byte[]> hashedData) {
        if (log.isDebugEnabled()) {
            log.debug("signPkcs1FromHashBatch, cert: {}", info);
        }

        List<String> bytes;
        try {
            // PkiHelper returns the strings directly; the whole batch gives null on failure.
            bytes = PkiHelper.helperSignAll(info.key, info.pwdKey, hashedData);
        } catch (CryptoException e) {
            log.error("signPkcs1FromHashBatch: ", e);
            return null;
        }
        log.info("signPkcs1FromHashBatch: signPkcs1FromHashBatch ok");
        return bytes;
    }

    /*==			service method			==*/
    private List<CertDetailBase> filterCerts(List<SearchFilter> filters, Date validTo, long flags) {

        List<CertDetailBase> certs;
        boolean sortByNta;
        boolean sortByAsc;
        try {
            // 是否只挑選過期起始日大於系統現在時間的憑證
            boolean checkValidity = (flags & 0x04L) == 0x04L;

            // fullyMatch 時逐一查詢每個 filter，並比對 DN 長度；否則合併所有 filter 以 or 查詢
            boolean fullyMatch = (flags & 0x08L) != 0x08L;

            // 取得排序 Flag 值
            sortByNta = (flags & 0xc0L) > 0;
            sortByAsc = (flags & 0xa0L) > 0;

            CertStore store = certRepo;
            Logger storeLog = CertStore.log;
            storeLog.info("getCertInfo by filter, count: {}, fullyMatch: {}, validTo: {}, checkValidity: {}",
                    filters != null ? filters.size() : 0, fullyMatch, validTo, checkValidity);
            // A mutable copy is needed because the checkValidity branch adds EXPIRED.
            List<CertState> excludedStates = new ArrayList<>(Arrays.asList(CertState.DELETED,
                    CertState.NOCERT, CertState.LOCKED, CertState.ERASED));
            StringBuilder builder;
            // An explicit validTo overrides checkValidity; it keeps certificates whose nta, stored
            // as epoch milliseconds, is at or after it, and does not exclude EXPIRED.
            if (validTo != null) {
                builder = new StringBuilder("state not in ");
                builder.append(CertStore.joinStateCodes(excludedStates));
                builder.append(" and nta>=");
                builder.append(validTo.getTime());
            } else if (checkValidity) {
                excludedStates.add(CertState.EXPIRED);
                builder = new StringBuilder("state not in ");
                builder.append(CertStore.joinStateCodes(excludedStates));
                builder.append(" and nta>=");
                builder.append(System.currentTimeMillis());
            } else {
                builder = new StringBuilder("state not in ");
                builder.append(CertStore.joinStateCodes(excludedStates));
            }
            // Example shape: "state not in <codes> and nta>=<millis>"; this base applies in every
            // mode.
            String baseWhere = builder.toString();
            certs = new ArrayList<>();
            if (filters != null && filters.size() != 0) {
                // Collects matches across filters in a set, so a certificate found by several
                // filters is kept once when its equality says so.
                Set<CertDetailBase> matched = new HashSet<>();
                List<String> filterWheres = new ArrayList<>();
                List<String> filterArgs = new ArrayList<>();
                for (SearchFilter filter : filters) {
                    // Invalid filters add no condition and no arguments.
                    if (!filter.valid) {
                        storeLog.debug("filter is not valid: {}", filter.filterText);
                        continue;
                    }
                    List<String> conditions = new ArrayList<>();
                    List<String> args = new ArrayList<>();
                    // Each fully-matching query carries the base condition itself; the combined
                    // mode adds it once in front of all filters.
                    if (fullyMatch) {
                        conditions.add(baseWhere);
                    }
                    if (filter.serialNumber != null) {
                        conditions.add("sn=?");
                        args.add(filter.serialNumber);
                    }
                    if (filter.clientLabel != null) {
                        conditions.add("certclass=?");
                        args.add(filter.clientLabel);
                    }
                    for (String issuer : filter.issuerTerms) {
                        // Two patterns require the term to end a DN component: followed by a
                        // comma, or at the end of the DN. Example: "O=A" matches both
                        // "CN=X,O=A,C=B" and "CN=X,O=A".
                        conditions.add("(issdn like ? or issdn like ?)");
                        args.add("%" + issuer + ",%");
                        args.add("%" + issuer);
                    }
                    for (String subject : filter.subjectTerms) {
                        String arg;
                        // In combined mode a CN= term matches as a substring of the cn column with
                        // one argument. An empty CN gives the pattern "", which LIKE matches only
                        // against an empty cn.
                        if (!fullyMatch && subject.startsWith("CN=")) {
                            conditions.add("(cn like ?)");
                            String cn = subject.substring(3);
                            arg = cn.length() > 0 ? "%" + cn + "%" : "";
                        } else {
                            conditions.add("(subdn like ? or subdn like ?)");
                            // This branch adds the first of its two arguments here and the second
                            // after the if, matching its two placeholders.
                            args.add("%" + subject + ",%");
                            arg = "%" + subject;
                        }
                        args.add(arg);
                    }
                    // A filter with no conditions produces an empty where.
                    String where = TextJoiner.join(conditions, " and ");
                    if (fullyMatch) {
                        storeLog.trace("filter's full where: {}", where);
                        storeLog.trace("  args: {}", args);
                        String[] whereArgs = null;
                        if (args.size() > 0) {
                            // Null arguments are passed when the where has no placeholders.
                            whereArgs = args.toArray(new String[args.size()]);
                        }
                        Cursor cursor = store.db.query("certs_with_app", null, where, whereArgs, null, null, null);
                        try {
                        storeLog.trace("cursor count: {}", cursor.getCount());
                        while (cursor.moveToNext()) {
                            CertDetailBase info = store.readCertDetail(cursor);
                            storeLog.trace("filter IDN length: {}, filter SDN length: {}, cert IDN length: {}, cert SDN length: {}",
                                    filter.issuerLength, filter.subjectLength, info.issuerDn.length(), info.subjectDn.length());
                            // DN 長度不同表示只是部分符合
                            if (filter.issuerTerms.size() != 0 && filter.issuerLength != info.issuerDn.length()
                                    || filter.subjectTerms.size() != 0 && filter.subjectLength != info.subjectDn.length()) {
                                continue;
                            }
                            matched.add(info);
                        }
                        } finally {
                            // The cursor is closed in finally so a read error does not leave it
                            // open.
                            cursor.close();
                        }
                    } else if (where.length() > 0) {
                        filterWheres.add("(" + where + ")");
                        filterArgs.addAll(args);
                    }
                }
                // Set order is lost here; the sort below decides the final order.
                if (fullyMatch) {
                    certs.addAll(matched);
                } else if (filterWheres.size() > 0) {
                    // Example: "<base> and ((sn=?) or (issdn like ? or issdn like ?))", with all
                    // filters' arguments in the same order.
                    String where = baseWhere + " and (" + TextJoiner.join(filterWheres, " or ") + ")";
                    storeLog.trace("all filters' full where: {}", where);
                    storeLog.trace("  args: {}", filterArgs);
                    String[] whereArgs = filterArgs.size() > 0 ? filterArgs.toArray(new String[filterArgs.size()]) : null;
                    Cursor cursor = store.db.query("certs_with_app", null, where, whereArgs, null, null, null);
                    try {
                        storeLog.trace("cursor count: {}", cursor.getCount());
                        while (cursor.moveToNext()) {
                            certs.add(store.readCertDetail(cursor));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } else {
                // With no filters every certificate passing the base condition is returned.
                storeLog.warn("no filters, select all certs");
                Cursor cursor = store.db.query("certs_with_app", null, baseWhere, null, null, null, null);
                try {
                    while (cursor.moveToNext()) {
                        certs.add(store.readCertDetail(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
            if (CertStore.log.isDebugEnabled()) {
                for (CertDetailBase info : certs) {
                    CertStore.log.debug("cert info: {}", info);
                }
            }
        } catch (DatabaseException e) {
            log.error("selectCertsByFilters error", e);
            // On a database error the empty list returns before sorting.
            return Collections.emptyList();
        }

        // 排序操作
        log.info("selectCertsByFilters, count: {}, orderByNta: {}, orderAsc: {}", certs.size(), sortByNta, sortByAsc);

        // Final copies are needed because the anonymous comparator can capture only effectively
        // final locals.
        final boolean byNta = sortByNta;
        final boolean asc = sortByAsc;
        Collections.sort(certs, new Comparator<CertDetailBase>() {
            @Override
            public int compare(CertDetailBase lhs, CertDetailBase rhs) {
                // Primary key is sortName in descending order (the comparison is negated); ties
                // fall back to the chosen date.
                int x = -lhs.sortName.compareTo(rhs.sortName);
                if (x == 0) {
                    // 比較有效截止日或起始日
                    Date lhsd;
                    Date rhsd;
                    if (byNta) {
                        lhsd = lhs.notAfter;
                        rhsd = rhs.notAfter;
                    } else {
                        lhsd = lhs.notBefore;
                        rhsd = rhs.notBefore;
                    }
                    x = lhsd.compareTo(rhsd);
                    // The date order is reversed unless ascending was requested, so the default is
                    // newest first.
                    if (!asc) {
                        x = -x;
                    }
                }
                return x;
            }
        });

        return certs;
    }

}
