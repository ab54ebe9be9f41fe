/*
 * Selects the certificate that later sign tasks use and replies with its details. It clears the
 * shared currentCert, picks a cert through TwidCrypto.selectCertFor, and rejects locked, erased or
 * irreversible keys. It may ask the second result handler for a password, a confirmation or a
 * device-lock setup or check, each through executeBlocking on the TwidCrypto executor. It then
 * tries the password on the stored record, records the outcome, and on success stores the record
 * in currentCert, where the sign tasks read it. Any failure leaves currentCert null, because it is
 * cleared before selection starts.
 */
package com.welnotix.twid.client;

import android.app.KeyguardManager;
import android.content.Context;
import android.text.TextUtils;

import com.welnotix.async.Result;
import com.welnotix.async.ValueSink;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.cert.Event;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.model.WebComAccount;
import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.database.model.CertDetailBase;
import com.welnotix.twid.database.model.CertDetailWithIssuer;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.model.OtherCertInfo;
import com.welnotix.twid.database.type.CertState;
import com.welnotix.twid.util.EventBusHelper;

final class SelectSignerTask extends TwidCrypto.StringTask {

    private final String idNo;
    private final String appId;
    private final long certType;
    private final long certFlags;
    private final String keyPwd;
    /**
     * Handler for the interactive steps, kept apart from the one given to the superclass; the
     * CertSelector and CryptoResult checks and the prompt functions built with this task use this
     * one.
     */
    final TwidCrypto.ResultHandler resultHandler;
    private final Context context;

    SelectSignerTask(TwidCrypto crypto, TwidCrypto.ResultHandler resultHandler, String idNo, String appId, long certType, long certFlags, String keyPwd, TwidCrypto.ResultHandler resultHandler2, Context context) {
        crypto.super(resultHandler);
        this.idNo = idNo;
        this.appId = appId;
        this.certType = certType;
        this.certFlags = certFlags;
        this.keyPwd = keyPwd;
        this.resultHandler = resultHandler2;
        this.context = context;
    }

    @Override
    public final void execute() {
        TwidCrypto.getLogger().debug("selectSignerEx: {}, {}, {}, {}", this.idNo, this.appId, this.certType, this.certFlags);
        // Null becomes empty so that later checks need only TextUtils.isEmpty; an empty password
        // may later be replaced by one the handler supplies.
        String keyPwd2 = TwidCrypto.nullToEmpty(this.keyPwd);
        this.outer.currentCert = null;
        // The handler acts as the selector only if it implements CertSelector; otherwise null is
        // passed.
        Result selectResult = TwidCrypto.selectCertFor(this.outer, this.idNo, this.appId, this.certType, this.certFlags, this.resultHandler instanceof TwidCrypto.CertSelector ? (TwidCrypto.CertSelector) this.resultHandler : null);
        if (selectResult.error != null) {
            fail((WebClientError) selectResult.error);
            return;
        }
        // The selection value is an array holding the confirmed flag, the cert id and the company
        // number, in that order; a confirmed selection skips the confirmation prompt below.
        boolean confirmed = (Boolean) ((Object[]) selectResult.value)[0];
        long certId = (Long) ((Object[]) selectResult.value)[1];
        String comNo = (String) ((Object[]) selectResult.value)[2];
        try {
            // Device-bound certs need the phone-state permission, but only when a permission
            // checker is installed; without one the check is skipped.
            if (this.outer.certRepository.isDeviceBound(certId) && this.outer.permissionChecker != null) {
                WebClientError result = this.outer.permissionChecker.checkPermission(android.Manifest.permission.READ_PHONE_STATE);
                if (result != WebClientError.OK) {
                    fail(result);
                    return;
                }
            }
            // The state is checked before any prompt, so a locked, erased or irreversible key
            // fails without asking the user anything.
            CertState certState = this.outer.certRepository.getCertState(certId);
            if (certState == CertState.LOCKED) {
                fail(WebClientError.KEY_LOCKED);
                return;
            } else if (certState == CertState.ERASED) {
                fail(WebClientError.KEY_ERASED);
                return;
            } else if (certState == CertState.IRREVERSIBLE) {
                // Irreversible keys get a different error depending on whether they are bound to
                // the device.
                if (this.outer.certRepository.isDeviceBound(certId)) {
                    fail(WebClientError.BOUND_KEY_IRREVERSIBLE_ERROR);
                    return;
                } else {
                    fail(WebClientError.NOT_BOUND_KEY_IRREVERSIBLE_ERROR);
                    return;
                }
            } else {
                boolean keyRequirePwd = false;
                // The password prompt and the confirmation run only for CryptoResult handlers;
                // breaking out of this block after a prompted password skips the confirmation
                // step.
                pwdCheck:
                if (this.resultHandler instanceof TwidCrypto.CryptoResult) {
                    if (TextUtils.isEmpty(keyPwd2)) {
                        CertService2 certService = this.outer.certRepository;
                        WebComAccount appInfo = this.outer.certState;
                        CertService2.log.info("checkKeyRequirePwd: certId= {}, appInfo= {}", certId, appInfo);
                        // A password is required only when the cert has one and it is an issuer
                        // cert, belongs to a company other than the current account's, or cannot
                        // be opened without a pin.
                        CertDetailBase certInfo = certService.certRepo.getCertInfo(certId);
                        // a null pin tells whether the key can be opened without one
                        boolean requirePwd = certInfo.hasPwd && (certInfo instanceof CertDetailWithIssuer
                                || appInfo != null && !appInfo.comNo.equals(((OtherCertInfo) certInfo).comNo)
                                || !certService.resolveKeyPwd(certService.certRepo.getCert(certId, true), (String) null));
                        CertService2.log.debug("requireKeyPwd result: {}", requirePwd);
                        if (requirePwd) {
                            TwidCrypto.getLogger().info("signer cert require pwd");
                            final CertDetail detail = this.outer.certConverter.getDetailById(certId);
                            // The handler is asked for the password with the cert detail; an error
                            // fails the task, and a null answer becomes an empty password.
                            Result promptResult = TwidCrypto.getExecutor(this.outer).executeBlocking(detail, new SelectSignerRequestPasswordFunction(this), 0);
                            if (promptResult.error != null) {
                                fail((WebClientError) promptResult.error);
                                return;
                            } else {
                                keyPwd2 = TwidCrypto.nullToEmpty((String) promptResult.value);
                                break pwdCheck;
                            }
                        }
                    }
                    if (!confirmed) {
                        boolean requireConfirm = false;
                        final CertDetail detail = this.outer.certConverter.getDetailById(certId);
                        // Confirmation is needed for issuer certs, or when an account is set and
                        // its company number differs from the cert's.
                        if ((detail instanceof CertDetailWithIssuer) || !(this.outer.certState == null || this.outer.certState.comNo.equals(((OtherCertInfo) detail).comNo))) {
                            requireConfirm = true;
                        }
                        if (requireConfirm) {
                            TwidCrypto.getLogger().info("signer cert require confirmation");
                            Result confirmResult = TwidCrypto.getExecutor(this.outer).executeBlocking(detail, new SelectSignerConfirmCertFunction(this), 0);
                            if (confirmResult.error != null) {
                                fail((WebClientError) confirmResult.error);
                                return;
                            } else if (!(Boolean) confirmResult.value) {
                                fail(WebClientError.OPERATION_CANCELED);
                                return;
                            }
                        }
                    }
                }
                // Cert info is loaded only when no password is given and an account is set,
                // because only then is the company comparison below needed.
                Object signerInfo = TextUtils.isEmpty(keyPwd2) && this.outer.certState != null ? this.outer.certRepository.getCertInfo(certId) : null;
                // Device authentication is skipped when a password is given, when no account is
                // set, or when the cert's company number matches the account's; for example an
                // empty password with an account whose company differs from the cert's leaves
                // keyRequirePwd false and takes the device-lock path.
                if (!TextUtils.isEmpty(keyPwd2) || this.outer.certState == null || (signerInfo instanceof OtherCertInfo && this.outer.certState.comNo.equals(((OtherCertInfo) signerInfo).comNo))) {
                    keyRequirePwd = true;
                }
                if (!keyRequirePwd) {
                    TwidCrypto.getLogger().info("comNo not match, execute localAuth");
                    final CertDetail detail = this.outer.certConverter.getDetailById(certId);
                    boolean isSuccess = true;
                    KeyguardManager km = (KeyguardManager) this.context.getSystemService(Context.KEYGUARD_SERVICE);
                    // after a device lock has been set up, loop again so that it gets verified
                    do {
                        // With no secure lock, the handler is asked to set one up; an error or a
                        // false answer ends the task, and true keeps isSuccess set for another
                        // pass.
                        if (!km.isDeviceSecure()) {
                            TwidCrypto.getLogger().info("invoke onSetDeviceLock");
                            Result confirmResult = TwidCrypto.getExecutor(this.outer).executeBlocking(detail, new SelectSignerCheckLocalAuthFunction(this), 0);
                            TwidCrypto.getLogger().info("invoke onSetDeviceLock confirmResult = " + confirmResult.error + ", " + confirmResult.value);
                            if (confirmResult.error != null) {
                                fail((WebClientError) confirmResult.error);
                                return;
                            } else if (!(Boolean) confirmResult.value) {
                                TwidCrypto.getLogger().info("應該是取消");
                                fail(WebClientError.OPERATION_CANCELED);
                                return;
                            }
                        } else {
                            TwidCrypto.getLogger().info("invoke onVerifyDeviceLock");
                            // With a secure lock, the handler verifies it; only a true answer
                            // clears isSuccess and leaves the loop.
                            Result confirmResult = TwidCrypto.getExecutor(this.outer).executeBlocking(detail, new SelectSignerVerifyLocalAuthFunction(this), 0);
                            TwidCrypto.getLogger().info("invoke onVerifyDeviceLock confirmResult = " + confirmResult.error + ", " + confirmResult.value);
                            if (confirmResult.error != null) {
                                fail((WebClientError) confirmResult.error);
                                return;
                            } else if (!(Boolean) confirmResult.value) {
                                fail(WebClientError.OPERATION_CANCELED);
                                return;
                            } else {
                                isSuccess = false;
                            }
                        }
                    } while (isSuccess);
                }
                TwidCrypto.getLogger().debug("loading cert");
                CertService2 certService = this.outer.certRepository;
                CertService2.log.debug("getCert with pin: certId= {}", certId);
                CertRecord certRecord = certService.certRepo.getCert(certId, true);
                // The password is tried only on records that are neither locked nor erased;
                // otherwise pinVerified stays false and the record is dropped.
                boolean pinVerified = false;
                int state = certRecord.state;
                if (state != CertState.LOCKED.value && state != CertState.ERASED.value) {
                    pinVerified = certService.resolveKeyPwd(certRecord, keyPwd2);
                    int stateBefore = certRecord.state;
                    // The outcome of the try is recorded; a CancelEvent is posted only when
                    // updateCertErrorTry returns true and the state read before the call differs
                    // from the one after it.
                    if (certService.certRepo.updateCertErrorTry(certRecord, pinVerified) && stateBefore != certRecord.state) {
                        EventBusHelper.post(new Event.CancelEvent());
                    }
                }
                if (!pinVerified) {
                    certRecord = null;
                }
                TwidCrypto.getLogger().debug("cert: {}", certRecord);
                if (certRecord == null) {
                    // The state is read again after the try, so the error reflects the state at
                    // that point; a key that is neither locked nor erased counts as a wrong
                    // password.
                    CertState certState3 = this.outer.certRepository.getCertState(certId);
                    if (certState3 == CertState.LOCKED) {
                        fail(WebClientError.KEY_LOCKED);
                        return;
                    } else if (certState3 == CertState.ERASED) {
                        fail(WebClientError.KEY_ERASED);
                        return;
                    } else {
                        fail(WebClientError.PASSWORD_INVALID);
                        return;
                    }
                } else {
                    // The sign tasks read this record as the selected signer.
                    this.outer.currentCert = certRecord;
                    TwidCrypto.getLogger().debug("select signer done");
                    String certFp = null;
                    try {
                        // The fingerprint is the hex SHA-1 of the certificate bytes; if hashing
                        // fails, the error is only logged and the reply carries a null
                        // fingerprint.
                        certFp = Codecs.toHexString(CryptoUtil.sha1(certRecord.cert));
                    } catch (CryptoException e) {
                        TwidCrypto.getLogger().error("signPkcs7 calculate cert hash error: ", e);
                    }
                    // The reply pairs the company number from the selection with the record's
                    // details and its key id.
                    reply(new JsonBuilder.ComBuilder().setCom(comNo).setState(certRecord.state).setSerialNumber(certRecord.sn).setSubjectDn(certRecord.subjectDn).setIssuerDn(certRecord.issuerDn).setNotBefore(certRecord.notBefore).setNotAfter(certRecord.notAfter).setCertType(certRecord.type).setCertBase64(Codecs.toBase64(certRecord.cert)).setKeyUsage(certRecord.certKeyUsage).setCertFingerprint(certFp).setKeyId(certRecord.keyId));
                }
            }
        } catch (DatabaseException e2) {
            // A DatabaseException from any lookup in the try ends the task with LOAD_CERT_ERROR,
            // whatever step it came from.
            fail(WebClientError.LOAD_CERT_ERROR);
        }
    }
}
