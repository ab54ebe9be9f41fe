/*
 * Runs the two certificate flows of CertService as step pipelines on TaskRunner. makeCsr generates
 * a key pair and CSR and saves the key as a temporary entry. importCert looks up a temporary key
 * by the certificate's public-key hash, checks the PIN and the signature, and stores a full
 * CertRecord. Each step reads and writes one context object passed along the chain, and sets its
 * status to the step's own ResultCode as it starts, so a failed run reports the stage that stopped
 * it. A callback copies the outcome into the Result the method returns.
 */
package com.welnotix.twid.cert;

import com.welnotix.crypto.CryptoException;
import com.welnotix.task.NoOpListener;
import com.welnotix.task.StepResult;
import com.welnotix.task.TaskCallback;
import com.welnotix.task.TaskRunner;
import com.welnotix.task.TaskStep;
import com.welnotix.util.Codecs;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.CertificateInfo;
import com.welnotix.twid.crypto.CsrResult;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.database.CertStore;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.model.TempKeyEntry;
import com.welnotix.twid.database.type.CertState;
import com.welnotix.twid.database.type.CertType;
import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.util.EventBusHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertServiceImpl implements CertService {

    /**
     * Dependencies are stored as given, with no null checks; each is used only inside task steps,
     * so a null one fails only once a step uses it.
     */
    public CertServiceImpl(CertKeyStore keyProvider, CertStore store, CertService2 pinVerifier) {
        this.keyProvider = keyProvider;
        this.store = store;
        this.pinVerifier = pinVerifier;
    }

    /**
     * @see CertService#makeCsr
     */
    @Override
    public final Result<String> makeCsr(long sn, int keyType, String alias, String subject, String pin, CsrOptions keyUsage, boolean deviceBound, Integer certLevel, boolean keyFlag, String dnOverride, String keyTag) {
        LOG.info("execute MakeCsr");

        // Filled only by the callback below; whatever it holds when returned is what the caller
        // sees, and value stays null on failure.
        final Result<String> result = new Result<>();

        LOG.info("new MakeCsr Task");

        // Steps run in the order added: genKey must come before storeKey, which refuses to run
        // when keyEntry or csr is unset.
        new TaskRunner.Builder<>()
                .addStep(
                        new TaskStep() {

                            private StepResult genKey(MakeCsrContext ctx) {
                                // Set before any work, so a failure in this step makes the
                                // callback report GEN_KEY (1).
                                ctx.status = ResultCode.GEN_KEY;

                                // store key to temp key entity first
                                ctx.keyEntry = new TempKeyEntry();
                                // tempKeySn takes the caller's sn; importCert later copies it into
                                // the record's appWebSn.
                                ctx.keyEntry.tempKeySn = ctx.sn;
                                ctx.keyEntry.ubn = ctx.alias;
                                ctx.keyEntry.csrCn = ctx.subject;
                                // With a null certLevel, errLimit keeps whatever default
                                // TempKeyEntry gives it.
                                if (ctx.certLevel != null) {
                                    ctx.keyEntry.errLimit = ctx.certLevel;
                                }
                                ctx.keyEntry.eraseKey = ctx.keyFlag;
                                ctx.keyEntry.deviceBinding = ctx.deviceBound;
                                ctx.keyEntry.certName = ctx.keyTag;
                                // A null keyUsage is stored as CsrOptions.NO's value; importCert
                                // turns this number back into options with CsrOptions.fromValue.
                                ctx.keyEntry.pwdCached = (ctx.keyUsage != null ? ctx.keyUsage : CsrOptions.NO).value;
                                ctx.keyEntry.pwdSet = ctx.pin != null;
                                ctx.keyEntry.pwd = ctx.pin;

                                // The key-protection value comes from one of four calls: with a
                                // PIN, deviceEncode or softEncode of it, chosen by deviceBound;
                                // without one, deviceDefault or softDefault. For example, pin
                                // "1234" with deviceBound false uses softEncode("1234").
                                ctx.keyEntry.pwdKey = ctx.pin != null
                                        ? (ctx.deviceBound ? keyProvider.deviceEncode(ctx.pin) : keyProvider.softEncode(ctx.pin))
                                        : (ctx.deviceBound ? keyProvider.deviceDefault() : keyProvider.softDefault());

                                CsrResult keyResult;

                                try {
                                    // The DN is dnOverride when not null, otherwise subject;
                                    // generateCsr receives pwdKey, the same value importCert later
                                    // hands to PkiHelper.importCert with the stored key.
                                    keyResult = PkiHelper.generateCsr(ctx.keyType, ctx.dnOverride != null ? ctx.dnOverride : ctx.subject, ctx.keyEntry.pwdKey);

                                    // keyHash comes from the public key inside the Base64-decoded
                                    // CSR, so it matches the key generated just above.
                                    ctx.keyEntry.keyHash = PkiHelper.getCsrPublicKey(Codecs.fromBase64(keyResult.csr));
                                    ctx.keyEntry.key = keyResult.keySet;
                                    ctx.csr = keyResult.csr;
                                } catch (CryptoException | IllegalArgumentException e) {
                                    getLogger().error("MakeCsr.GenKeyStep error: ", e);
                                    return StepResult.ERROR;
                                }

                                getLogger().info("MakeCsr.GenKeyStep: ok");
                                return StepResult.SUCCESS;
                            }

                            @Override
                            public StepResult execute(Object holder) {
                                return genKey((MakeCsrContext) holder);
                            }
                        })
                // store key
                .addStep(
                        new TaskStep() {
                            private StepResult storeKey(MakeCsrContext ctx) {
                                // Marks STORE_KEY (2), so a failure here is reported as that
                                // stage.
                                ctx.status = ResultCode.STORE_KEY;

                                // Error
                                if (ctx.keyEntry == null || ctx.csr == null) {
                                    // Reached only if genKey left its outputs unset; status stays
                                    // STORE_KEY.
                                    return StepResult.ERROR;
                                }

                                try {
                                    // Persists the temporary key so a later getTempKey lookup in
                                    // importCert has an entry to match; a DatabaseException
                                    // becomes a step error.
                                    store.insertTempKey(ctx.keyEntry);
                                } catch (DatabaseException e) {
                                    getLogger().error("MakeCsr.StoreKeyStep error: ", e);
                                    return StepResult.ERROR;
                                }

                                getLogger().info("MakeCsr.StoreKeyStep: ok");
                                return StepResult.SUCCESS;
                            }

                            @Override
                            public StepResult execute(Object holder) {
                                return storeKey((MakeCsrContext) holder);
                            }
                        })
                .setListener(new NoOpListener())
                .setCallback(new TaskCallback() {
                    @Override
                    public final void onComplete(final boolean isSuccess, final Object holder, final Throwable e) {
                        MakeCsrContext ctx = (MakeCsrContext) holder;

                        if (isSuccess) {
                            result.status = ResultCode.OK;
                            result.value = ctx.csr;
                            return;
                        }

                        if (e != null) {
                            getLogger().error("MakeCsr error: ", e);

                            if (e instanceof SecurityException) {
                                result.status = ResultCode.PERMISSION;
                                return;
                            }
                        }
                        result.status = ctx.status;
                    }
                }).task
                .run(new MakeCsrContext(sn, keyType, alias, subject, pin, keyUsage, deviceBound, certLevel, keyFlag, dnOverride, keyTag));

        return result;
    }

    /**
     * @see CertService#importCert
     */
    @Override
    public final Result<CertRecord> importCert(long sn, String comNo, String alias, String b64Cert, String pin) {
        LOG.info("execute ImportCert");

        final Result<CertRecord> result = new Result<>();

        LOG.info("new ImportCert Task");

        // Four steps in a fixed order: loadKey fills keyEntry, prepareResult builds cert from it,
        // parseCert needs the cert.key and cert.pwdKey set by prepareResult, and storeCert saves
        // cert together with keyEntry.
        new TaskRunner.Builder<>()
                .addStep(
                        new TaskStep() {

                            private StepResult loadKey(ImportCertContext ctx) {
                                // LOAD_KEY (3) is reported if the certificate cannot be hashed, no
                                // key loads, or the PIN check fails.
                                ctx.status = ResultCode.LOAD_KEY;

                                try {
                                    // compare public key hash for key set and get origin temp key entry
                                    String hashCert = PkiHelper.getCertPublicKeyHash(Codecs.fromBase64(ctx.certB64));
                                    // The lookup combines the caller's sn, comNo and alias with
                                    // the public-key hash of the incoming certificate, which ties
                                    // the certificate to a temporary key through its public key.
                                    ctx.keyEntry = store.getTempKey(ctx.sn, ctx.comNo, ctx.alias, hashCert, true);
                                } catch (CryptoException e) {
                                    getLogger().error("ImportCert.LoadKeyStep invalid cert: ", e);
                                    return StepResult.ERROR;
                                } catch (DatabaseException e) {
                                    getLogger().error("ImportCert.LoadKeyStep load key error: ", e);
                                    return StepResult.ERROR;
                                }

                                // check pin
                                boolean isVerify = pinVerifier.validateTempKeyPwd(ctx.keyEntry, ctx.pin);

                                // A wrong PIN fails the whole import at this first step, before
                                // any record is built or stored.
                                if (!isVerify) {
                                    getLogger().info("ImportCert.LoadKeyStep pin error");
                                    return StepResult.ERROR;
                                }

                                return StepResult.SUCCESS;
                            }

                            @Override
                            public StepResult execute(Object holder) {
                                return loadKey((ImportCertContext) holder);
                            }
                        })
                .addStep(
                        new TaskStep() {
                            private StepResult prepareResult(ImportCertContext ctx) {
                                // IMPORT_CERT (4) is reported if PkiHelper.importCert throws.
                                ctx.status = ResultCode.IMPORT_CERT;

                                // prepare result
                                ctx.cert = new CertRecord();
                                try {
                                    byte[] certBin = Codecs.fromBase64(ctx.certB64);
                                    // The temporary key and its pwdKey go in with the certificate;
                                    // the returned string becomes cert.key, which parseCert then
                                    // uses to verify the signature.
                                    String importCert = PkiHelper.importCert(ctx.keyEntry.key, ctx.keyEntry.pwdKey, ctx.certB64);

                                    ctx.cert.cert = certBin;
                                    ctx.cert.key = importCert;
                                } catch (CryptoException e) {
                                    getLogger().error("PrepareResultStep importCert error: ", e);
                                    return StepResult.ERROR;
                                }

                                // The rest of the record is copied from the temporary entry, so
                                // errLimit, eraseKey, deviceBinding, certName and the PIN fields
                                // carry over unchanged from CSR time.
                                ctx.cert.userId = ctx.alias;
                                ctx.cert.appWebSn = ctx.keyEntry.tempKeySn;
                                ctx.cert.errLimit = ctx.keyEntry.errLimit;

                                ctx.cert.eraseKey = ctx.keyEntry.eraseKey;
                                ctx.cert.deviceBinding = ctx.keyEntry.deviceBinding;

                                ctx.cert.certName = ctx.keyEntry.certName;
                                // pwdCached holds the CsrOptions value stored by genKey; fromValue
                                // turns it back into options for the record.
                                ctx.cert.applyOptions(CsrOptions.fromValue(ctx.keyEntry.pwdCached));

                                ctx.cert.pwdSet = ctx.keyEntry.pwdSet;
                                ctx.cert.pwd = ctx.keyEntry.pwd;
                                ctx.cert.pwdKey = ctx.keyEntry.pwdKey;

                                // A new import starts ACTIVE and unregistered, under the caller's
                                // comNo.
                                ctx.cert.state = CertState.ACTIVE.value;
                                ctx.cert.type = (CertType.OTHER != null ? CertType.OTHER : CertType.TWID).value;
                                ctx.cert.comNo = ctx.comNo;
                                ctx.cert.registered = false;

                                getLogger().info("ImportCertStep: ok");
                                return StepResult.SUCCESS;
                            }

                            @Override
                            public StepResult execute(Object holder) {
                                return prepareResult((ImportCertContext) holder);
                            }
                        }
                )
                .addStep(
                        new TaskStep() {
                            private StepResult parseCert(ImportCertContext ctx) {
                                // PARSE_CERT (5) is reported for a failed signature check or an
                                // unreadable certificate.
                                ctx.status = ResultCode.PARSE_CERT;

                                CertificateInfo certInfo;
                                try {
                                    // Uses the cert.key and cert.pwdKey from prepareResult, so
                                    // this step must run after it; a false result stops the
                                    // import.
                                    boolean isValidSign = pinVerifier.verifySignature(ctx.certB64, ctx.cert.key, ctx.cert.pwdKey);
                                    if (!isValidSign) {
                                        getLogger().debug("ParseCertStep: cert invalid");
                                        return StepResult.ERROR;
                                    } else {
                                        certInfo = PkiHelper.readCertificateInfo(ctx.certB64);
                                    }
                                } catch (CryptoException e) {
                                    getLogger().error("ParseCertStep error: ", e);
                                    return StepResult.ERROR;
                                }

                                ctx.cert.sn = certInfo.serialNumber.toUpperCase(); //Convert to uppercase
                                ctx.cert.cn = certInfo.commonName;
                                ctx.cert.subjectDn = certInfo.subjectDn;
                                ctx.cert.issuerName = certInfo.issuerName;
                                ctx.cert.subjectName = certInfo.subjectName;
                                ctx.cert.notAfter = certInfo.notAfter;
                                ctx.cert.notBefore = certInfo.notBefore;
                                ctx.cert.issuerDn = certInfo.issuerDn;
                                // combineDn is built from issuerName and subjectName, so it must
                                // come after the two assignments above.
                                ctx.cert.combineDn = PkiHelper.concatDn(ctx.cert.issuerName, ctx.cert.subjectName);

                                //parse KeyUsage
                                try {
                                    // A failure to read the key-usage bits is only logged: the
                                    // step still succeeds, and certKeyUsage keeps the value
                                    // CertRecord started with.
                                    ctx.cert.certKeyUsage = PkiHelper.getKeyUsageBits(Codecs.fromBase64(ctx.certB64));
                                } catch (Exception e) {
                                    getLogger().error("setCertKeyUsage fail.", e);
                                    getLogger().error("b64Cert = " + ctx.certB64);
                                }

                                getLogger().info("ParseCertStep: ok");
                                return StepResult.SUCCESS;
                            }

                            @Override
                            public StepResult execute(Object holder) {
                                return parseCert((ImportCertContext) holder);
                            }
                        }
                )
                .addStep(
                        new TaskStep() {
                            private StepResult storeCert(ImportCertContext ctx) {
                                // STORE_CERT (6) is reported if the database call throws or
                                // returns false.
                                ctx.status = ResultCode.STORE_CERT;

                                boolean isSuccess;
                                try {
                                    // The certificate and its temporary key go to the store in one
                                    // call.
                                    isSuccess = store.importCertWithTempKey(ctx.cert, ctx.keyEntry);
                                } catch (DatabaseException e) {
                                    getLogger().error("", e);
                                    return StepResult.ERROR;
                                }

                                getLogger().debug("StoreCertStep: {}", isSuccess);

                                if (!isSuccess) {
                                    return StepResult.ERROR;
                                }

                                getLogger().info("StoreCertStep: ok");
                                // ResetEvent is posted only after the certificate is stored, never
                                // on a failed import.
                                EventBusHelper.post(new Event.ResetEvent());
                                return StepResult.SUCCESS;
                            }

                            @Override
                            public StepResult execute(Object holder) {
                                return storeCert((ImportCertContext) holder);
                            }
                        }
                )
                .setListener(new NoOpListener())
                .setCallback(new TaskCallback() {
                    @Override
                    public final void onComplete(final boolean isSuccess, final Object holder, final Throwable e) {
                        ImportCertContext ctx = (ImportCertContext) holder;

                        if (isSuccess) {
                            result.status = ResultCode.OK;
                            result.value = ctx.cert;
                            return;
                        }

                        if (e != null) {
                            getLogger().error("ImportCert error: ", e);

                            if (e instanceof SecurityException) {
                                result.status = ResultCode.PERMISSION;
                                return;
                            }
                        }
                        result.status = ctx.status;
                    }
                }).task
                .run(new ImportCertContext(sn, comNo, alias, b64Cert, pin));

        return result;
    }

    /**
     * Static accessor, so the anonymous step and callback classes log through this class's logger.
     */
    public static Logger getLogger() {
        return LOG;
    }

    /**
     * Supplies the encode and default calls that produce pwdKey in makeCsr.
     */
    public CertKeyStore keyProvider;

    /**
     * Holds temporary keys and imported certificates; used by storeKey, loadKey and storeCert.
     */
    public CertStore store;

    /**
     * Checks the PIN against the temporary key and verifies the certificate signature during
     * import.
     */
    public CertService2 pinVerifier;

    private static final Logger LOG = LoggerFactory.getLogger(CertServiceImpl.class);

    /**
     * Per-call state for makeCsr: final inputs set by the constructor, keyEntry and csr filled by
     * genKey, and status rewritten by each step as it starts, then read by the callback.
     */
    public static final class MakeCsrContext {
        // input
        public final long sn;
        public final int keyType; // key type for operation
        public final String alias;
        public final String subject;
        /**
         * May be null, in which case genKey stores CsrOptions.NO's value.
         */
        public final CsrOptions keyUsage;
        public final boolean deviceBound;
        public final Integer certLevel; // temp key entry data
        public final boolean keyFlag;
        /**
         * When not null, replaces subject as the DN given to generateCsr; subject is still saved
         * as csrCn.
         */
        public final String dnOverride;
        public final String keyTag;

        /**
         * Null means no PIN: genKey then uses a default pwdKey and sets pwdSet to false.
         */
        public final String pin;
        // data work
        public TempKeyEntry keyEntry;
        // result
        public String csr;
        /**
         * Null until the first step starts.
         */
        public ResultCode status;

        public MakeCsrContext(long sn, int keyType, String alias, String subject, String pin, CsrOptions keyUsage, boolean deviceBound, Integer certLevel, boolean keyFlag, String dnOverride, String keyTag) {
            this.sn = sn;
            this.keyType = keyType;
            this.alias = alias;
            this.subject = subject;
            this.pin = pin;
            this.keyUsage = keyUsage;
            this.deviceBound = deviceBound;
            this.certLevel = certLevel;
            this.keyFlag = keyFlag;
            this.dnOverride = dnOverride;
            this.keyTag = keyTag;
        }
    }

    /**
     * Per-call state for importCert: final inputs, keyEntry from loadKey, cert built by
     * prepareResult and completed by parseCert, and status naming the current stage.
     */
    public static final class ImportCertContext {
        public final long sn;
        public final String comNo;
        public final String alias;
        public final String pin;
        /**
         * Base64 certificate, decoded separately by loadKey, prepareResult and parseCert.
         */
        public final String certB64;

        // data work
        public TempKeyEntry keyEntry;
        public CertRecord cert;
        // result
        public ResultCode status;

        public ImportCertContext(long sn, String comNo, String alias, String certB64, String pin) {
            this.sn = sn;
            this.comNo = comNo;
            this.alias = alias;
            this.certB64 = certB64;
            this.pin = pin;
        }
    }
}
