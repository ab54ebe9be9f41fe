/*
 * Runs certificate, signing, hashing, triple-DES and device-query operations asynchronously. Each
 * public operation wraps its work in a task, submits it to the single ThreadQueue executor and
 * reports through a ResultHandler. Inline tasks extend StringTask, whose MapTask base turns a
 * JsonBuilder's value map into an OK dispatch and a SecurityException into
 * PHONE_PERMISSION_NOT_GRANTED. Certificate lookup goes through selectCert, which filters stored
 * certificates and may wait on the executor while a CertSelector picks one. The public
 * collaborator fields must be set before tasks that use them run. destroy quits the queue thread,
 * after which isDestroyed reports true.
 */
package com.welnotix.twid.client;

import static com.welnotix.twid.client.WebClientError.CERT_NOT_FOUND;
import static com.welnotix.twid.client.WebClientError.ERROR;
import static com.welnotix.twid.client.WebClientError.INVALID_PARAM;
import static com.welnotix.twid.client.WebClientError.LOAD_CERT_ERROR;
import static com.welnotix.twid.client.WebClientError.OK;
import static com.welnotix.twid.client.WebClientError.OPERATION_CANCELED;
import static com.welnotix.twid.client.WebClientError.PHONE_PERMISSION_NOT_GRANTED;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.ValueCallback;

import com.welnotix.util.Codecs;
import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.async.AsyncFunction;
import com.welnotix.async.CallbackTask;
import com.welnotix.async.ForwardingCallback;
import com.welnotix.async.Result;
import com.welnotix.async.ResultCallback;
import com.welnotix.async.ThreadQueue;
import com.welnotix.async.ValueSink;
import com.welnotix.twid.DataHolder;
import com.welnotix.twid.component.AppInfo;
import com.welnotix.twid.database.DatabaseException;
import com.welnotix.twid.database.SearchFilter;
import com.welnotix.twid.database.model.CertDetail;
import com.welnotix.twid.database.model.CertDetailBase;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.model.WebComAccount;
import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.cert.CertService;
import com.welnotix.twid.cert.CertService2;
import com.welnotix.twid.util.CommonUtil;
import com.welnotix.twid.util.DeviceInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("Convert2Lambda")
public class TwidCrypto {

    private static final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(TwidCrypto.class);
    /**
     * Shared by every operation here; checkPhonePermission insists on running on its thread, and
     * selectCert calls executeBlocking on it from inside a running task.
     */
    public final ThreadQueue<WebClientError> executor = new ThreadQueue<WebClientError>(OK, ERROR, OPERATION_CANCELED);
    public Set<DialogInterface> dialogs = new HashSet<DialogInterface>();
    public BrowserClientProvider store;
    public TaskScheduler serviceClient;
    public AppInfo keyStore;
    public CertService2 certRepository;
    public CertService dataStore;
    public DetailProvider certConverter;
    public CertAdapter tokenManager;
    public OnRequestPermissionListener permissionListener;
    public PermissionChecker permissionChecker;

    /**
     * Cleared at the start of getCert and webCAQueryState; neither of those tasks assigns it
     * afterwards.
     */
    public CertRecord currentCert;

    public WebComAccount certState;

    /**
     * Maps the numeric selector passed to hash() to an algorithm; value holds the numbers 1
     * through 4.
     */
    public enum HashAlgorithm {
        MD5(1),
        SHA1(2),
        SHA256(3),
        SHA512(4);
        public int value;
        HashAlgorithm(int i) {
            value = i;
        }
        /**
         * Linear scan over the four constants; any unmatched number falls back to SHA1, so
         * fromValue(0) and fromValue(9) both give SHA1.
         */
        public static HashAlgorithm fromValue(int i) {
            for (HashAlgorithm entry : HashAlgorithm.values()) {
                if (entry.value == i) {
                    return entry;
                }
            }
            return SHA1;
        }
    }

    public void resetKey(final ResultHandler handler) {
        executor.submit(new ResetKeyTask(this, handler));
    }

    public void setData(final String data, final ResultHandler handler) {
        executor.submit(new StringTask(handler) {
            @Override
            public void execute() {
                // Stores the string in the DataHolder singleton and completes without building a
                // reply, so a later getData task returns it.
                DataHolder.getInstance().setSharedData(data);
                complete();
            }
        });
    }

    public void getData(final ResultHandler handler) {
        executor.submit(new StringTask(handler) {
            @Override
            public void execute() {
                String d = DataHolder.getInstance().getSharedData();
                reply(JsonBuilder.dataBuilder()
                    .setData(d));
            }
        });
    }

    /**
     * 請求使用者授權，如果該權限已被授與，則不會呼叫 request permission。
     */
    public void setRequestPermissionListener(final Context context, OnRequestPermissionListener listener) {
        // The listener is stored even when null, but a checker is built only for a non-null
        // listener, so passing null leaves a checker from an earlier call in place.
        permissionListener = listener;
        if (listener != null) {
            // Answers only READ_PHONE_STATE, delegating to checkPhonePermission with the captured
            // context; any other permission string yields ERROR.
            permissionChecker = new PermissionChecker() {
                @Override
                public WebClientError checkPermission(String permission) {
                    if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                        return checkPhonePermission(context);
                    }
                    return ERROR;
                }
            };
        }
    }

    /**
     * 回報目前使用者選擇或取得的憑證
     */
    public void getCert(final String filter, final String date, final long flags, final long seqid, final ResultHandler handler) {
        executor.submit(new StringTask(handler) {

            @Override
            public void execute() {
                log.debug("getCert: {}, {}, {}", filter, date, flags);
                currentCert = null;
                // The handler doubles as the chooser only when it also implements CertSelector;
                // otherwise selectCert never prompts and takes the first match. value holds
                // {prompted flag, certificate id as Long, com string}.
                final Result<Object[], WebClientError> result = selectCert(filter, date, flags, seqid,
                    handler instanceof CertSelector ? (CertSelector) handler : null);
                if (result.error == null) {
                    CertRecord certItem = null;
                    try {
                        // Loads the chosen record by id; a database failure ends the task with
                        // LOAD_CERT_ERROR.
                        certItem = certRepository.getCertWithoutPin((Long) result.value[1]);
                    } catch (DatabaseException e) {
                        fail(LOAD_CERT_ERROR);
                        return;
                    }
                    log.debug("cert: {}", certItem);
                    log.debug("getCert done");

                    String certHash = null;
                    // The fingerprint is the hex SHA-1 of the stored certificate bytes; if hashing
                    // throws, certHash stays null and the reply still goes out with a null
                    // fingerprint.
                    try {
                        certHash = Codecs.toHexString(CryptoUtil.sha1(certItem.cert));
                    } catch (CryptoException e) {
                        log.error("signPkcs7 calculate cert hash error: ", e);
                    }

                    // Fields are copied from the record, with the certificate re-encoded as Base64
                    // and com taken from the selection result rather than from the record.
                    final JsonBuilder.ComBuilder builder = new JsonBuilder.ComBuilder()
                        .setCom((String) result.value[2])
                        .setSerialNumber(certItem.sn)
                        .setState(certItem.state)
                        .setCommonName(certItem.cn)
                        .setIssuerDn(certItem.issuerDn)
                        .setSubjectDn(certItem.subjectDn)
                        .setNotBefore(certItem.notBefore)
                        .setNotAfter(certItem.notAfter)
                        .setCertBase64(Codecs.toBase64(certItem.cert))
                        .setCertName(certItem.certName)
                        .setCertFingerprint(certHash)
                        .setErrTry(certItem.errTry);
                    reply(builder);
                } else {
                    fail(result.error);
                }
            }
        });
    }

    public void hash(final String plainText, long hashMethod, final ResultHandler handler) {
        executor.submit(new StringTask(handler) {
            @Override
            public void execute() throws CryptoException {
                log.debug("hash, flags: {}, plainText: {}", hashMethod, plainText);
                // nullToEmpty also turns the literal text "null" into empty, so both a null
                // argument and "null" fail with INVALID_PARAM.
                final String plain = nullToEmpty(plainText);
                if (TextUtils.isEmpty(plain)) {
                    fail(INVALID_PARAM);
                    return;
                }

                // Hashing is over UTF-16LE bytes, not UTF-8: "A" becomes the two bytes 0x41 0x00,
                // so digests differ from those of the plain ASCII text.
                byte[] message = Codecs.toUtf16LeBytes(plain);
                byte[] hash;
                // The long selector is narrowed to int before lookup; unknown numbers end up
                // hashing with SHA-1 through fromValue and the default branch.
                final HashAlgorithm hm = HashAlgorithm.fromValue((int) hashMethod);
                switch (hm) {
                    case MD5:
                        hash = CryptoUtil.md5(message);
                        break;
                    case SHA256:
                        hash = CryptoUtil.sha256(message);
                        break;
                    case SHA512:
                        hash = CryptoUtil.sha512(message);
                        break;
                    case SHA1:
                    default:
                        hash = CryptoUtil.sha1(message);
                        break;
                }

                // The digest is returned Base64-encoded under the key hash.
                final JsonBuilder.PlainJsonBuilderH builder = new JsonBuilder.PlainJsonBuilderH((byte) 0);
                builder.values.put("hash", Codecs.toBase64(hash));
                reply(builder);
            }
        });
    }

    public void certEncryptPkcs7(final String plainText, final String certBase64, final long flags, final ResultHandler handler) {
        executor.submit(new EncryptTask(this, handler, plainText, certBase64));
    }

    public void selectSignerEx(final Context context, final String filter, final String date, String appInfo, long flags, long seqid, final ResultHandler handler) {
        executor.submit(new SelectSignerTask(this, handler, filter, appInfo, flags, seqid, date, handler, context));
    }

    public void deleteCert(final String cn, final String serial, final ResultHandler handler) {
        executor.submit(new DeleteCertCryptoTask(this, handler, cn, serial));
    }

    public void changePin(final String pin, final String strOldPin, String ksid, final String strChangeResult, final ResultHandler handler) {
        executor.submit(new ChangePwdTask(this, handler, pin, strOldPin, ksid, strChangeResult, handler));
    }

    /**
     * Exposes the private selectCert to code holding a TwidCrypto instance, as webCAQueryState's
     * task does; the Outcome is returned unchanged.
     */
    public static Outcome<Object[]> selectCertFor(TwidCrypto container, String queries, String endDate, long flags, long seqid, CertSelector cb) {
        return container.selectCert(queries, endDate, flags, seqid, cb);
    }

    /**
     * Used by MapTask's constructor and reply to reach the queue of the enclosing instance.
     */
    public static ThreadQueue<WebClientError> getExecutor(TwidCrypto container) {
        return container.executor;
    }

    public static org.slf4j.Logger getLogger() {
        return log;
    }

    public void signPkcs7(final String tobesigned, final long flag, final ResultHandler handler) {
        executor.submit(new SignPkcs7CryptoTask(this, handler, tobesigned, flag));
    }

    public void signPkcs7Batch(final List<String> tobesigned, long flag, final ResultHandler handler) {
        executor.submit(new SignPkcs7BatchTask(this, handler, flag, tobesigned));
    }

    public void importCert(Context ctx, final String certFileName, final String cryptAlgorithm,
                           final String strPin, final String strCertType, final ResultHandler handler) {
        executor.submit(new ImportCertCryptoTask(this, handler, certFileName, cryptAlgorithm, strPin, strCertType, ctx));
    }

    public void webCAQueryState(String userID, String filter, final ResultHandler handler) {
        executor.submit(new StringTask(handler) {
            @Override
            public void execute() {
                log.debug("webCAQueryCertState: {}, {}", userID, filter);
                // Cleared even when the user ID check below then fails.
                currentCert = null;

                if (TextUtils.isEmpty(userID)) {
                    fail(INVALID_PARAM);
                    return;
                }

                // isCertMultiType stays null unless a certificate is found, so the reply carries
                // null for it when no certificate exists.
                Boolean isCertMultiType = null;
                Boolean isReadyWebCA = true;
                Boolean isCertExist = false;
                // 4108 has both of its lowest two bits clear, so selectCert decides whether to
                // prompt from the match count alone: more than one match with a CertSelector
                // handler prompts.
                final long flags = 4108L;
                final Outcome<Object[]> result = TwidCrypto.selectCertFor(TwidCrypto.this, filter, "", flags, 0, handler instanceof CertSelector ? (CertSelector) handler : null);
                // CERT_NOT_FOUND is not treated as a failure here; it skips this block and leads
                // to the Apply suggestion, while any other error ends the task.
                if (result.error != CERT_NOT_FOUND) {
                    if (result.error != null) {
                        fail(result.error);
                        return;
                    }

                    CertRecord certItem = null;
                    try {
                        certItem = certRepository.getCertWithoutPin((Long) result.value[1]);
                    } catch (DatabaseException e) {
                        fail(LOAD_CERT_ERROR);
                        return;
                    }

                    // 30 天內到期的憑證可進行更新
                    Calendar select = Calendar.getInstance();
                    select.setTime(new Date());
                    select.add(Calendar.DATE, 30);

                    final Date d = select.getTime();
                    // True when notAfter falls before now plus 30 days, expired certificates
                    // included; e.g. notAfter 10 days ahead gives true, 45 days ahead gives false.
                    isReadyWebCA = certItem.notAfter.before(d);
                    isCertMultiType = true;
                    isCertExist = true;
                }

                // No certificate gives Apply, a certificate inside the 30-day window gives Renew,
                // one expiring later gives None; isCertMultiType is always true once a certificate
                // exists, so Renew is never blocked by it.
                String suggestAction = "Apply";
                if (isCertExist) {
                    if (isReadyWebCA) {
                        if (isCertMultiType) {
                            suggestAction = "Renew";
                        }
                    } else {
                        suggestAction = "None";
                    }
                }

                // ObjectMapBuilder lets the Boolean values, including a possible null, go into the
                // reply map as objects.
                final JsonBuilder builder = new JsonBuilder.ObjectMapBuilder<>((byte) 0);
                builder.values.put("userID", userID);
                builder.values.put("isCertExist", isCertExist);
                builder.values.put("isReadyWebCA", isReadyWebCA);
                builder.values.put("isCertMultiType", isCertMultiType);
                builder.values.put("suggestAction", suggestAction);
                reply(builder);
            }
        });
    }

    public void symDecrypt(final String cipher, final String key, final String iv, long out, final ResultHandler handler) {
        executor.submit(new StringTask(handler) {
            @Override
            public void execute() {
                log.debug("symDecrypt, cipher: {}, iv: {}", cipher, iv);
                // All three inputs pass through nullToEmpty, so null or "null" for any of them
                // fails with INVALID_PARAM.
                final String c = nullToEmpty(cipher);
                final String k = nullToEmpty(key);
                final String i = nullToEmpty(iv);
                if (TextUtils.isEmpty(c) || TextUtils.isEmpty(k) || TextUtils.isEmpty(i)) {
                    fail(INVALID_PARAM);
                    return;
                }
                // Key and IV arrive as hex text: 48 hex digits make the 24-byte triple-DES key and
                // 16 digits make the 8-byte IV; any other length is rejected before decoding.
                if (k.length() != 48 || i.length() != 16) {
                    fail(INVALID_PARAM);
                    return;
                }

                // The cipher text is Base64, and its whole decoded length is handed to
                // decryptDesEde.
                final byte[] data = Codecs.fromBase64(c);
                final byte[] hexKey = Codecs.fromHex(k);
                // This local byte array shadows the iv parameter for the rest of the method.
                final byte[] iv = Codecs.fromHex(i);
                final byte[] decrypted = CryptoUtil.decryptDesEde(hexKey, iv, data, data.length);
                // Overwrites the decoded key and IV copies with zeros once decryption returns.
                Arrays.fill(hexKey, (byte) 0);
                Arrays.fill(iv, (byte) 0);

                final JsonBuilder.PlainJsonBuilderL builder = new JsonBuilder.PlainJsonBuilderL((byte) 0);
                // The plaintext bytes go back Base64-encoded under strPlainText without being
                // turned into text, so data produced by symEncrypt comes back as its UTF-16LE
                // bytes.
                builder.values.put("strPlainText", Codecs.toBase64(decrypted));
                reply(builder);
            }
        });
    }

    public void symEncrypt(final String plainText, final String key, final String iv, long out, final ResultHandler handler) {
        executor.submit(new StringTask(handler) {
            @Override
            public void execute() {
                // Only the length of the plain text is logged, not its content.
                log.debug("symEncrypt, plainText length: {}, iv: {}", plainText == null ? 0 : plainText.length(), iv);
                final String p = nullToEmpty(plainText);
                final String k = nullToEmpty(key);
                final String i = nullToEmpty(iv);
                if (TextUtils.isEmpty(p) || TextUtils.isEmpty(k) || TextUtils.isEmpty(i)) {
                    fail(INVALID_PARAM);
                    return;
                }
                if (k.length() != 48 || i.length() != 16) {
                    fail(INVALID_PARAM);
                    return;
                }

                // Plain text is encoded UTF-16LE before encryption, as in hash(); e.g. "AB" gives
                // 4 bytes.
                final byte[] data = Codecs.toUtf16LeBytes(p);
                final byte[] hexKey = Codecs.fromHex(k);
                final byte[] iv = Codecs.fromHex(i);
                final byte[] encrypted = CryptoUtil.encryptDesEde(hexKey, iv, data, data.length);
                Arrays.fill(hexKey, (byte) 0);
                Arrays.fill(iv, (byte) 0);

                final JsonBuilder.PlainJsonBuilderJ builder = new JsonBuilder.PlainJsonBuilderJ((byte) 0);
                // The cipher bytes are returned Base64-encoded under strCipher.
                builder.values.put("strCipher", Codecs.toBase64(encrypted));
                reply(builder);
            }
        });
    }

    public void signPkcs1Batch(final List<String> batchPlainText, long flag, final ResultHandler handler) {
        executor.submit(new SignPkcs1BatchTask(this, handler, flag, batchPlainText));
    }

    public void signPkcs1FromHashBatch(final List<String> batchhash, final ResultHandler handler) {
        executor.submit(new SignPkcs1FromHashBatchTask(this, handler, batchhash));
    }

    public void signPkcs1FromHash(final String signdata, final ResultHandler handler) {
        executor.submit(new SignPkcs1FromHashTask(this, handler, signdata));
    }

    public void signPkcs1(final String signdata, long flag, final ResultHandler handler) {
        executor.submit(new SignPkcs1Task(this, handler, signdata, flag));
    }

    public boolean isDestroyed() {
        return executor.shutdown;
    }

    public void destroy() {
        // The thread is quit only on the first call; setting shutdown afterwards makes later calls
        // do nothing and isDestroyed return true.
        if (!executor.shutdown) {
            executor.thread.quit();
            executor.shutdown = true;
        }
    }

    public void makeCSREx(final Context ctx, final int keyLen, final String cn, String email, final String organization,
                          final int ou, String ou1, final ResultHandler handler) {
        executor.submit(new MakeCsrExTask(this, handler, keyLen, cn, email, organization, ou, ou1, ctx));
    }

    /**
     * Result specialised to WebClientError: one constructor carries a failure status, the other a
     * value, and callers in this class test error for null to tell them apart.
     */
    public static final class Outcome<T> extends Result<T, WebClientError> {

        public Outcome(WebClientError status) {
            super(status);
        }

        public Outcome(T value) {
            super(value);
        }
    }

    private Outcome<Object[]> selectCert(String queries, String endDate, long flags, long seqid, final CertSelector chooser) {
        // Both strings pass through nullToEmpty, so null or "null" means no filter and no end
        // date.
        queries = nullToEmpty(queries);
        endDate = nullToEmpty(endDate);

        Date d = null;
        // A non-empty end date must parse with CommonUtil.parseTimestamp or selection fails with
        // INVALID_PARAM.
        if (!TextUtils.isEmpty(endDate)) {
            try {
                d = CommonUtil.parseTimestamp(endDate);
            } catch (ParseException e) {
                log.error("selectSignerEx parse date error: ", e);
                return new Outcome<Object[]>(INVALID_PARAM);
            }
        }

        final ArrayList<SearchFilter> conditions = new ArrayList<SearchFilter>();
        if (!TextUtils.isEmpty(queries)) {
            try {
                // Filters are separated by "//" and empty segments are skipped, so "a//b" and
                // "a////b" both give two SearchFilters; any segment that fails to parse fails the
                // whole call with INVALID_PARAM.
                for (String o : queries.split("//")) {
                    if (o.length() > 0) {
                        final SearchFilter item = new SearchFilter(o);
                        conditions.add(item);
                    }
                }
            } catch (ParseException e) {
                log.error("SelectSignerEx parse filter error: ", e);
                return new Outcome<Object[]>(INVALID_PARAM);
            }
        }

        List<CertDetailBase> results = null;
        // Filters, date, flags and seqid all go to the repository; zero matches end with
        // CERT_NOT_FOUND before any conversion.
        results = certRepository.selectCertsByFilters(conditions, d, flags, seqid);
        final int size = results.size();
        if (size == 0) {
            return new Outcome<Object[]>(CERT_NOT_FOUND);
        }


        final List<CertDetail> converted = certConverter.prepareDetails(results);
        // flags 的最低兩位決定是否交由使用者選取憑證
        int position = converted.size() > 1 ? 1 : 0;
        // Both low bits set keeps the count-based default; the 2 bit alone forces no prompt; the 1
        // bit alone forces a prompt even for a single match; neither bit keeps the default. E.g.
        // flags 1 with one match gives position 1, flags 2 with three matches gives 0.
        if ((flags & 3L) != 3L) {
            if ((flags & 2L) == 2L) {
                position = 0;
            } else if ((flags & 1L) == 1L) {
                position = 1;
            }
        }

        // A prompt happens only with a chooser; without one, every case falls through to the first
        // match.
        if (position == 1 && chooser != null) {
            log.info("call handler for cert selection");
            // Hands an unmodifiable view of the converted list to chooser.selectCert through the
            // queue and waits for the Result holding the index put into the sink or an error.
            final Result<Integer, WebClientError> result = executor.executeBlocking(Collections.unmodifiableList(converted), new AsyncFunction<List<CertDetail>, Integer>() {
                @Override
                public void process(List<CertDetail> certDetails, ValueSink<Integer> sink) {
                    chooser.selectCert(certDetails, sink);
                }
            }, 0);

            if (result.error != null) {
                return new Outcome<Object[]>((WebClientError) result.error);
            } else {
                // The index must lie inside the converted list; with three certificates, 0 through
                // 2 are accepted and -1 or 3 yield ERROR.
                if (result.value >= 0 && result.value < converted.size()) {
                    CertDetail detail = converted.get(result.value);
                    // The leading true records that the user chose; the id in slot 1 is what
                    // getCert later casts to Long.
                    return new Outcome<Object[]>(new Object[]{true, detail.getId(), detail.getCom()});
                } else {
                    return new Outcome<Object[]>(ERROR);
                }
            }
        } else {
            // Without a prompt the first repository match is used and the leading flag is false.
            CertDetail detail = results.get(0);
            log.info("cert selected");
            return new Outcome<Object[]>(new Object[]{false, detail.getId(), detail.getCom()});
        }
    }

    /**
     * Returns "" for null or any text that trims to "null" ignoring case, such as " NULL "; every
     * other input is returned as given, untrimmed, so "  x " keeps its padding.
     */
    public static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        } else {
            return value.trim().equalsIgnoreCase("null") ? "" : value;
        }
    }

    /**
     * Maps 1 to CACHE, 2 to REMEMBER and 3 to null; 0, negatives and anything above 3 give NO, so
     * callers must cope with the null from 3.
     */
    public static CsrOptions toRememberMode(int value) {
        switch (value) {
            case 1:
                return CsrOptions.CACHE;
            case 2:
                return CsrOptions.REMEMBER;
            case 3:
                return null;
            default:
                return CsrOptions.NO;
        }
    }

    /**
     * Returns OK at once when a context exists and DeviceInfo.checkPermission returns 0 for
     * READ_PHONE_STATE. Otherwise it fails immediately with no listener; with one it waits on
     * CheckPhonePermissionFunction via executeBlocking, passing 60, and maps an error or a false
     * answer to PHONE_PERMISSION_NOT_GRANTED.
     */
    public final WebClientError checkPhonePermission(final Context ctx) {
        if (((ctx == null) || 0 != DeviceInfo.checkPermission(ctx, Manifest.permission.READ_PHONE_STATE))) {
            if (permissionListener == null) {
                return PHONE_PERMISSION_NOT_GRANTED;
            }
            // Tested only after the listener check, so a call off the queue thread with no
            // listener returns PHONE_PERMISSION_NOT_GRANTED instead of throwing.
            if (!executor.isOnThread()) {
                throw new IllegalThreadStateException("Method must be called on TwidCryptoThread");
            }

            Result<Boolean, WebClientError> r = executor.executeBlocking(null, new CheckPhonePermissionFunction(this, ctx), 60);
            if (r.error != null || !r.value) {
                return PHONE_PERMISSION_NOT_GRANTED;
            }
        }

        return OK;
    }

    public void queryDeviceID(Context context, String key, String did, ResultHandler handler) {
        executor.submit(new QueryDeviceIdCryptoTask(this, handler, key, did, context));
    }

    public interface OnRequestPermissionListener {
        /**
         * The host answers through cb with the user's decision on the named permission.
         */
        void onRequestPermission(String permission, ValueCallback<Boolean> cb);
    }

    public static interface PermissionChecker {
        public WebClientError checkPermission(String permission);
    }

    /**
     * The index put into the sink must lie within certs, or selectCert ends with ERROR.
     */
    public static interface CertSelector {
        public void selectCert(List<CertDetail> certs, ValueSink<Integer> sink);
    }

    public static interface CryptoResult {
        void checkLocalAuth(ValueSink<Boolean> sink);
        void requestPassword(CertDetail cert, ValueSink<String> sink);
        void verifyLocalAuth(ValueSink<Boolean> sink);
        void confirmCert(CertDetail cert, ValueSink<Boolean> sink);
    }

    public static interface PairCallback {
        void requestPasswordChange(ValueSink<Pair<String, String>> sink);
    }

    public static interface ResultHandler extends ResultCallback<Map<String, String>> {
        void onResult(String cmd, String dataName, Map<String, String> result);
    }

    public static class ForwardingResultHandler extends ForwardingCallback<Map<String, String>> implements ResultHandler {

        public ForwardingResultHandler(ResultHandler r) {
            super(r);
        }


    }

    /**
     * Base for the inline tasks above: results are string maps, and outer exposes the enclosing
     * TwidCrypto.
     */
    public abstract class StringTask extends MapTask<String> {
        public final TwidCrypto outer = TwidCrypto.this;

        public StringTask(ResultHandler handler) {
            super(handler);
        }
    }

    /**
     * Binds a callback task to the enclosing instance's queue; subclasses implement execute and
     * finish through reply, fail or complete.
     */
    public abstract class MapTask<V> extends CallbackTask<Map<String, V>, WebClientError> {

        public MapTask(ResultCallback<Map<String, V>> callback) {
            super(getExecutor(TwidCrypto.this), callback);
        }

        /**
         * Dispatches OK with the builder's values map through the queue to this task's callback.
         */
        public final <B extends JsonBuilder<B, V>, T extends JsonBuilder<B, V>> void reply(T replyBuilder) {
            getExecutor(TwidCrypto.this).dispatch(callback, OK, replyBuilder.values);
        }

        /**
         * A SecurityException from execute ends the task with PHONE_PERMISSION_NOT_GRANTED;
         * CryptoException and other runtime exceptions propagate to CallbackTask.
         */
        @Override
        public final void call() throws CryptoException {
            try {
                execute();
            } catch (final SecurityException e) {
                log.error("", e);
                fail(PHONE_PERMISSION_NOT_GRANTED);
            }
        }
    }

}
