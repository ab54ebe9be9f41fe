/*
 * Changes the password on a stored certificate key as an asynchronous string task. It finds the
 * certificate row by serial number and issuer DN, and refuses locked, erased or password-less
 * keys. It obtains missing passwords through the result handler when that handler supports pairs,
 * and checks a phone-state permission for device-bound keys. It then verifies the old password and
 * asks CertService2 for the change. Each path that returns normally ends in one call to fail with
 * a WebClientError or to complete.
 */
package com.welnotix.twid.client;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;

import com.welnotix.async.Keyed;
import com.welnotix.async.Result;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.database.CertStore;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.model.CertLookupKey;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.model.IssuerSerialLookupKey;
import com.welnotix.twid.database.type.CertState;
import org.slf4j.Logger;

public final class ChangePwdTask extends TwidCrypto.StringTask {
    public final TwidCrypto crypto;
    public final String issuerDn;
    public final String newPassword;
    public final String oldPassword;
    public final TwidCrypto.ResultHandler resultHandler;
    public final String serialNumber;

    public ChangePwdTask(TwidCrypto crypto, TwidCrypto.ResultHandler handler, String issuerDn, String serialNumber, String oldPassword, String newPassword, TwidCrypto.ResultHandler resultHandler) {
        // StringTask is an inner class of TwidCrypto, so this qualified super call supplies the
        // enclosing instance. handler goes to the task base, while resultHandler is kept
        // separately for the password request below.
        crypto.super(handler);
        this.crypto = crypto;
        this.issuerDn = issuerDn;
        this.serialNumber = serialNumber;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.resultHandler = resultHandler;
    }

    @Override // com.welnotix.twid.client.TwidCrypto.StringTask
    public final void execute() {
        WebClientError status;
        String issuerDn2 = TwidCrypto.nullToEmpty(this.issuerDn);
        String serialNumber2 = TwidCrypto.nullToEmpty(this.serialNumber);
        String oldPassword2 = TwidCrypto.nullToEmpty(this.oldPassword);
        String newPassword2 = TwidCrypto.nullToEmpty(this.newPassword);
        // TextUtils.isEmpty treats null and empty alike, so a missing issuer DN or serial skips
        // the whole lookup and ends with INVALID_PARAM.
        if (!TextUtils.isEmpty(issuerDn2) && !TextUtils.isEmpty(serialNumber2)) {
            try {
                CertService2 certService = this.crypto.certRepository;
                // The query always uses the upper-cased serial, e.g. 0a1f is matched as 0A1F.
                String serial = serialNumber2.toUpperCase();
                String issuer = PkiHelper.normalizeDn(issuerDn2);
                CertStore certStore = certService.certRepo;
                CertLookupKey lookupKey = new IssuerSerialLookupKey(serial, issuer);
                CertStore.log.info("get cert id by issdn: {}, serial: {}", lookupKey.getIssuerDn(), lookupKey.getSerialNumber());
                String[] columns = {"_id"};
                String selection;
                String[] selectionArgs;
                if (lookupKey.getIssuerDn() != null) {
                    // also match the issuer DN with its RDNs in reverse order
                    selection = "(issdn=? or issdn=?) and sn=?";
                    selectionArgs = new String[3];
                    selectionArgs[0] = lookupKey.getIssuerDn();
                    String dn = lookupKey.getIssuerDn();
                    // Splits on commas not preceded by a backslash, so an escaped comma stays
                    // inside its RDN. For CN=A\,B,O=C,C=TW the loop builds C=TW,O=C,CN=A\,B, while
                    // a DN with no unescaped comma yields the same string in both arguments.
                    String[] rdns = dn.split("(?<!\\\\),");
                    StringBuilder reversed = new StringBuilder(dn.length());
                    for (int i = rdns.length - 1; i >= 0; i--) {
                        if (i != rdns.length - 1) {
                            reversed.append(',');
                        }
                        reversed.append(rdns[i]);
                    }
                    selectionArgs[1] = reversed.toString();
                    selectionArgs[2] = lookupKey.getSerialNumber();
                } else {
                    selection = "sn=?";
                    selectionArgs = new String[]{lookupKey.getSerialNumber()};
                }
                // If several rows match, only the first row's _id is used.
                Cursor cursor = certStore.db.query("certs", columns, selection, selectionArgs, null, null, null);
                // A query with no row raises DatabaseException, which the catch below reports as
                // CERT_NOT_FOUND.
                if (!cursor.moveToNext()) {
                    cursor.close();
                    throw new DatabaseException("cert not exist");
                }
                long longValue = cursor.getLong(0);
                cursor.close();
                CertState certState = this.crypto.certRepository.getCertState(longValue);
                // State is checked before any password work, so a locked or erased key is reported
                // even when the supplied passwords are wrong or empty.
                if (certState == CertState.LOCKED) {
                    fail(WebClientError.KEY_LOCKED);
                    return;
                }
                if (certState == CertState.ERASED) {
                    fail(WebClientError.KEY_ERASED);
                    return;
                }
                CertService2 pwdService = this.crypto.certRepository;
                Logger serviceLog = CertService2.log;
                serviceLog.debug("checkKeyHasPwd: certId= {}", longValue);
                CertRecord certRecord = pwdService.certRepo.getCert(longValue, false);
                serviceLog.trace("hasKeyPwd: {}", certRecord.pwdSet);
                // A key with no password set ends with CERT_NO_PASSWORD before the supplied
                // passwords are looked at.
                if (!certRecord.pwdSet) {
                    fail(WebClientError.CERT_NO_PASSWORD);
                    return;
                }
                // If either password is null or empty, the pair from the handler replaces both,
                // including the one that was supplied.
                if (TextUtils.isEmpty(oldPassword2) || TextUtils.isEmpty(newPassword2)) {
                    TwidCrypto.getLogger().info("missing pwd");
                    // Only a PairCallback handler can supply passwords; any other handler ends the
                    // task with PASSWORD_INVALID.
                    if (!(this.resultHandler instanceof TwidCrypto.PairCallback)) {
                        fail(WebClientError.PASSWORD_INVALID);
                        return;
                    }
                    // Blocks this task until the pair request finishes. An error it reports
                    // becomes the task's failure, and a null result or a pair missing either half
                    // gives ERROR; otherwise first becomes the old password and second the new
                    // one.
                    Result runSync = TwidCrypto.getExecutor(this.crypto).executeBlocking(null, new PairCallbackFunction(this), 0);
                    Keyed error = runSync.error;
                    if (error != null) {
                        fail((WebClientError) error);
                        return;
                    }
                    Object value = runSync.value;
                    if (value == null || ((Pair) value).first == null || ((Pair) value).second == null) {
                        fail(WebClientError.ERROR);
                        return;
                    }
                    oldPassword2 = (String) ((Pair) value).first;
                    newPassword2 = (String) ((Pair) value).second;
                }
                if (this.crypto.certRepository.isDeviceBound(longValue)) {
                    TwidCrypto.PermissionChecker permissionChecker = this.crypto.permissionChecker;
                    // With no permission checker, the device-bound check is skipped; otherwise any
                    // result other than OK is the failure reported.
                    if (permissionChecker != null) {
                        WebClientError checkPermission = permissionChecker.checkPermission("android.permission.READ_PHONE_STATE");
                        if (checkPermission != WebClientError.OK) {
                            fail(checkPermission);
                            return;
                        }
                    }
                }
                CertService2 verifyService = this.crypto.certRepository;
                serviceLog.info("checkKeyPwd: certId= {}, forced= {}", longValue, Boolean.TRUE);
                // getCert is called here with true, unlike the earlier call with false, and the
                // record it returns is checked against the old password.
                boolean pwdMatched = verifyService.validateKeyPwd(verifyService.certRepo.getCert(longValue, true), oldPassword2);
                serviceLog.debug("checkKeyPwd result: {}", pwdMatched);
                if (!pwdMatched) {
                    // State is read again after a failed check so that a key now LOCKED or ERASED
                    // is reported as such rather than as PASSWORD_INVALID.
                    CertState certState2 = this.crypto.certRepository.getCertState(longValue);
                    if (certState2 == CertState.LOCKED) {
                        fail(WebClientError.KEY_LOCKED);
                        return;
                    } else if (certState2 == CertState.ERASED) {
                        fail(WebClientError.KEY_ERASED);
                        return;
                    } else {
                        fail(WebClientError.PASSWORD_INVALID);
                        return;
                    }
                } else if (!this.crypto.certRepository.changeKeyPwd(longValue, oldPassword2, newPassword2)) {
                    fail(WebClientError.CHANGE_PASSWORD_ERROR);
                    return;
                }
            } catch (DatabaseException e) {
                TwidCrypto.getLogger().warn("", e);
                status = WebClientError.CERT_NOT_FOUND;
                fail(status);
                return;
            }
            complete();
            return;
        }
        status = WebClientError.INVALID_PARAM;
        fail(status);
    }
}
