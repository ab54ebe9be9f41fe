/*
 * Stores certificates, temporary keys, app and web lists, per-company device ids and user ids in
 * an SQLCipher database. Other tables hold user ids only as base64 SHA-256 hashes. The plain id is
 * encrypted with the native cipher into user_attrs and mapped back through a cache, so each writer
 * calls saveUserId inside its own transaction before it writes rows keyed by the hash. When the
 * cached-password option is REMEMBER, cert and temp-key passwords are encrypted with a key picked
 * by the device-binding flag. On read they are decrypted and turned into a password key by
 * CertKeyStore. The database is opened in the constructor and opened again when a PrimaryMarker
 * event is delivered.
 */
package com.welnotix.twid.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;

import com.welnotix.crypto.CryptoException;
import com.welnotix.crypto.CryptoUtil;
import com.welnotix.util.Codecs;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.NativeCrypto;
import com.welnotix.twid.database.model.AppEntry;
import com.welnotix.twid.database.model.CertDetailBase;
import com.welnotix.twid.database.model.CertDetailWithIssuer;
import com.welnotix.twid.database.model.CertRecord;
import com.welnotix.twid.database.model.OtherCertInfo;
import com.welnotix.twid.database.model.TempKeyEntry;
import com.welnotix.twid.database.model.WebComAccount;
import com.welnotix.twid.database.model.WebEntry;
import com.welnotix.twid.database.type.CertLevel;
import com.welnotix.twid.database.type.CertState;
import com.welnotix.twid.database.type.CertType;
import com.welnotix.twid.database.type.CsrOptions;
import com.welnotix.twid.database.type.WebKind;
import com.welnotix.twid.database.type.WebState;
import com.welnotix.twid.util.EventBusHelper;
import com.welnotix.twid.util.Marker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

public class CertStore {
    public static final Logger log = LoggerFactory.getLogger(CertStore.class);

    /**
     * Supplies the two password cipher keys and derives the password key from a decrypted or
     * default password, with device-bound and soft variants.
     */
    public CertKeyStore cryptoKeys;
    /**
     * Encrypts and decrypts the plain user id stored in user_attrs, through encryptAttr and
     * decryptAttr.
     */
    public NativeCrypto cipher;
    public DbHelper dbHelper;
    /**
     * Every method queries through this handle, and onEventMainThread replaces it.
     */
    public SQLiteDatabase db;

    /**
     * The database is opened here, so the store can be used as soon as it is constructed.
     */
    public CertStore(DbHelper dbHelper, CertKeyStore keys, NativeCrypto cipher) {
        this.cryptoKeys = keys;
        this.cipher = cipher;
        this.dbHelper = dbHelper;
        this.db = dbHelper.migrateAndOpen();
    }

    /**
     * Maps a hashed user id to its plain id. saveUserId and loadUserId fill it, nothing in this
     * class removes entries, and its only effect is to spare loadUserId a query.
     */
    private HashMap<String, String> userIdCache = new HashMap<String, String>();

    /**
     * Maps one certs row to a CertRecord. Optional integer columns are set only when not NULL, so
     * the record keeps its own defaults for them. The userid column is turned back into the plain
     * id by loadUserId, which throws when user_attrs has no row for that hash.
     */
    private CertRecord readCertEntry(Cursor cursor, boolean loadKey) throws DatabaseException {
        CertRecord ce = new CertRecord();
        ce.id = cursor.getLong(cursor.getColumnIndex("_id"));
        ce.userId = loadUserId(cursor.getString(cursor.getColumnIndex("userid")));
        ce.state = cursor.getInt(cursor.getColumnIndex("state"));
        ce.cn = cursor.getString(cursor.getColumnIndex("cn"));
        ce.sn = cursor.getString(cursor.getColumnIndex("sn"));
        ce.issuerDn = cursor.getString(cursor.getColumnIndex("issdn"));
        ce.subjectDn = cursor.getString(cursor.getColumnIndex("subdn"));
        ce.type = cursor.getInt(cursor.getColumnIndex("type"));
        // NULL here matches certToValues, which stores a negative appWebSn as NULL.
        if (!cursor.isNull(cursor.getColumnIndex("appwebsn")))
            ce.appWebSn = cursor.getLong(cursor.getColumnIndex("appwebsn"));
        ce.registered = cursor.getInt(cursor.getColumnIndex("registered")) > 0;
        ce.combineDn = cursor.getString(cursor.getColumnIndex("combinedn"));
        if (!cursor.isNull(cursor.getColumnIndex("certlevel")))
            ce.certLevel = cursor.getInt(cursor.getColumnIndex("certlevel"));
        if (!cursor.isNull(cursor.getColumnIndex("authlevel")))
            ce.authLevel = cursor.getInt(cursor.getColumnIndex("authlevel"));
        if (!cursor.isNull(cursor.getColumnIndex("businesscode")))
            ce.businessCode = cursor.getInt(cursor.getColumnIndex("businesscode"));
        ce.comNo = cursor.getString(cursor.getColumnIndex("comno"));
        ce.raName = cursor.getString(cursor.getColumnIndex("raname"));
        // Dates are kept as epoch milliseconds, as certToValues writes them with getTime().
        ce.notBefore = new Date(cursor.getLong(cursor.getColumnIndex("ntb")));
        ce.notAfter = new Date(cursor.getLong(cursor.getColumnIndex("nta")));
        ce.chain = cursor.getString(cursor.getColumnIndex("chn"));
        ce.preAuth = cursor.getString(cursor.getColumnIndex("preauth"));
        ce.certName = cursor.getString(cursor.getColumnIndex("certname"));
        ce.errTry = cursor.getInt(cursor.getColumnIndex("errtry"));
        if (!cursor.isNull(cursor.getColumnIndex("errlimit")))
            ce.errLimit = cursor.getInt(cursor.getColumnIndex("errlimit"));
        if (!cursor.isNull(cursor.getColumnIndex("errtime")))
            ce.errTime = new Date(cursor.getLong(cursor.getColumnIndex("errtime")));
        ce.setEraseKey(cursor.getInt(cursor.getColumnIndex("iserasekey")));
        ce.setDeviceBinding(cursor.getInt(cursor.getColumnIndex("isdevicebinding")));
        ce.pwdCached = cursor.getInt(cursor.getColumnIndex("pwdcached"));
        ce.setPwdSet(cursor.getInt(cursor.getColumnIndex("pwdset")));
        // With loadKey there are three cases. If a password is set and the option is REMEMBER, the
        // stored password is decrypted and the password key derived from it. If no password is
        // set, the default key for the binding kind is used. If a password is set but not
        // remembered, pwdKey stays unset and the caller must supply the password.
        if (loadKey) {
            if (ce.pwdSet && CsrOptions.fromValue(ce.pwdCached) == CsrOptions.REMEMBER)
                try {
                    ce.pwd = decryptCertPwd(cursor, ce.deviceBinding);
                    ce.pwdKey = ce.deviceBinding ? cryptoKeys.deviceEncode(ce.pwd) : cryptoKeys.softEncode(ce.pwd);
                } catch (CryptoException e) {
                    throw new DatabaseException("decrypt cert pwd error: ", e);
                }
            else if (!ce.pwdSet) ce.pwdKey = ce.deviceBinding ? cryptoKeys.deviceDefault() : cryptoKeys.softDefault();

            // The key column is read only when loadKey is true, so records read without it carry
            // no key material.
            ce.key = cursor.getString(cursor.getColumnIndex("key"));
        }
        // The certificate and pattern blobs are read whatever the loadKey flag says.
        ce.cert = cursor.getBlob(cursor.getColumnIndex("cert"));
        ce.patternPwd = cursor.getBlob(cursor.getColumnIndex("patternpwd"));

        // A stored null certClass is read as "0" for every cert type here. readCertDetail applies
        // this only to TWID certs.
        ce.certClass = cursor.getString(cursor.getColumnIndex("certclass"));
        if (ce.certClass == null)
            ce.certClass = "0";
        ce.certKeyUsage = cursor.getLong(cursor.getColumnIndex("certkeyusage"));
        return ce;
    }

    /**
     * Maps a webs row to a WebComAccount. The level columns hold the toString() text that
     * updateWebs wrote, which is parsed back with CertLevel.fromString.
     */
    public static WebComAccount readWebDetail(Cursor cursor) {
        WebComAccount r = new WebComAccount();
        r.accountId = cursor.getLong(cursor.getColumnIndex("sn"));
        r.url = cursor.getString(cursor.getColumnIndex("url"));
        r.desc = cursor.getString(cursor.getColumnIndex("desc"));
        r.com = cursor.getString(cursor.getColumnIndex("com"));
        r.comNo = cursor.getString(cursor.getColumnIndex("comno"));
        r.state = WebState.fromValue(cursor.getInt(cursor.getColumnIndex("state")));
        r.kind = WebKind.fromValue(cursor.getInt(cursor.getColumnIndex("kind")));
        r.certLevel = CertLevel.fromString(cursor.getString(cursor.getColumnIndex("certlevel")));
        r.authLevel = CertLevel.fromString(cursor.getString(cursor.getColumnIndex("authlevel")));
        r.businessCode = cursor.getString(cursor.getColumnIndex("businesscode"));
        r.twidRule = cursor.getString(cursor.getColumnIndex("twidrule"));
        r.outerRule = cursor.getString(cursor.getColumnIndex("outerrule"));
        byte[] iconBytes = cursor.getBlob(cursor.getColumnIndex("icon"));
        // An icon is built only from a non-empty blob, otherwise icon stays unset.
        // BitmapFactory.decodeByteArray returns null for bytes it cannot decode.
        if (iconBytes != null && iconBytes.length > 0) {
            android.graphics.drawable.BitmapDrawable image;
            Bitmap bmp = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            image = new android.graphics.drawable.BitmapDrawable(bmp);
            r.icon = image;
            image.setGravity(Gravity.FILL);
        }
        r.webView = cursor.getInt(cursor.getColumnIndex("iswebview")) != 0;
        r.allowWebSn = cursor.getString(cursor.getColumnIndex("allowwebsn"));
        r.authIv = cursor.getString(cursor.getColumnIndex("authiv"));
        r.autoApplyCert = cursor.getInt(cursor.getColumnIndex("autoapplycert")) != 0;
        r.loading = cursor.getInt(cursor.getColumnIndex("isloading")) != 0;
        // The isdevicebound column, written from WebEntry.deviceBound in updateWebs, is exposed
        // here as needsPhonePermission.
        r.needsPhonePermission = cursor.getInt(cursor.getColumnIndex("isdevicebound")) != 0;
        r.needPwd = cursor.getInt(cursor.getColumnIndex("isneedpwd")) != 0;
        r.showPartnerList = cursor.getInt(cursor.getColumnIndex("isshowpartnerlist")) != 0;
        return r;
    }

    /**
     * The key is chosen by the same deviceBinding test that certToValues used to encrypt, so a row
     * decrypts only while its binding flag is unchanged.
     */
    private String decryptCertPwd(Cursor c, boolean isDeviceBinding) throws CryptoException {
        byte[] bytes = c.getBlob(c.getColumnIndex("pwd"));
        return CryptoUtil.decrypt(isDeviceBinding ? cryptoKeys.getDeviceBoundPwdCipherKey() : cryptoKeys.getPwdCipherKey(), bytes);
    }

    /**
     * Returns the base64 SHA-256 digest of the id, and null for null. The same id always gives the
     * same hash, which is why the hash works as the lookup key in certs, temp_keys, com_users and
     * user_attrs.
     */
    public static String hashUserId(String userId) {
        if (userId == null) return null;
        try {
            userId = Codecs.toBase64(CryptoUtil.sha256Of(userId));
        } catch (CryptoException e) {
            // should never happen
            throw new AssertionError(e);
        }
        return userId;
    }

    // ---------------------------------------
    // certs
    // ---------------------------------------

    private ContentValues certToValues(CertRecord cert) throws DatabaseException {
        // Flattens a CertRecord into columns. A negative appWebSn, certLevel, authLevel or
        // businessCode becomes NULL, while errLimit is stored as it is. This method can change the
        // caller's cert.pwdSet. Example: with pwdCached REMEMBER, pwd "1234" and deviceBinding
        // true, the pwd column gets "1234" encrypted under the device-bound key; with any other
        // option it gets NULL.
        ContentValues cv = new ContentValues();
        cv.put("userid", hashUserId(cert.userId));
        cv.put("state", cert.state);
        cv.put("cn", cert.cn);
        cv.put("sn", cert.sn);
        cv.put("issdn", cert.issuerDn);
        cv.put("subdn", cert.subjectDn);
        cv.put("type", cert.type);
        // negative values are stored as null
        cv.put("appwebsn", cert.appWebSn >= 0 ? Long.valueOf(cert.appWebSn) : null);
        cv.put("registered", cert.registered ? 1 : 0);
        cv.put("combinedn", cert.combineDn);
        cv.put("certlevel", cert.certLevel >= 0 ? Integer.valueOf(cert.certLevel) : null);
        cv.put("authlevel", cert.authLevel >= 0 ? Integer.valueOf(cert.authLevel) : null);
        cv.put("businesscode", cert.businessCode >= 0 ? Integer.valueOf(cert.businessCode) : null);
        cv.put("comno", cert.comNo);
        cv.put("raname", cert.raName);
        cv.put("ntb", cert.notBefore != null ? Long.valueOf(cert.notBefore.getTime()) : null);
        cv.put("nta", cert.notAfter != null ? Long.valueOf(cert.notAfter.getTime()) : null);
        cv.put("chn", cert.chain);
        cv.put("preauth", cert.preAuth);
        cv.put("certname", cert.certName);
        cv.put("errtry", cert.errTry);
        cv.put("errlimit", cert.errLimit);
        cv.put("iserasekey", cert.eraseKey ? 1 : 0);
        cv.put("errtime", cert.errTime != null ? Long.valueOf(cert.errTime.getTime()) : null);
        cv.put("isdevicebinding", cert.deviceBinding ? 1 : 0);
        cv.put("pwdcached", cert.pwdCached);
        // A remembered password with no value cannot be stored, so the record is marked as having
        // no password, and readCertEntry will later give it the default password key.
        if (cert.pwd == null && CsrOptions.fromValue(cert.pwdCached) == CsrOptions.REMEMBER) {
            cert.pwdSet = false;
        }
        cv.put("pwdset", cert.pwdSet ? 1 : 0);
        if (cert.pwdSet && CsrOptions.fromValue(cert.pwdCached) == CsrOptions.REMEMBER) {
            try {
                byte[] bytesEnc = CryptoUtil.encrypt(
                        cert.deviceBinding ? cryptoKeys.getDeviceBoundPwdCipherKey() : cryptoKeys.getPwdCipherKey(),
                        cert.pwd);
                cv.put("pwd", bytesEnc);
            } catch (CryptoException e) {
                throw new DatabaseException("encrypt cert pwd error: ", e);
            }
        } else {
            // Writing NULL means an update also drops a password that was remembered before the
            // option changed.
            cv.put("pwd", (byte[]) null);
        }
        // The key and cert columns are put only when they are non-null, so an update with null
        // leaves the stored values in place. An empty string does overwrite, which is how
        // updateCertErrorTry and markCertsDeleted clear a key.
        if (cert.key != null)
            cv.put("key", cert.key);
        if (cert.cert != null)
            cv.put("cert", cert.cert);
        // patternpwd is always put, so an update with a null pattern clears the stored one.
        cv.put("patternpwd", cert.patternPwd);
        cv.put("certclass", cert.certClass);
        cv.put("certkeyusage", cert.certKeyUsage);
        return cv;
    }

    // insert cert and set its new id
    private CertRecord insertCert(CertRecord cert) throws DatabaseException {
        // Inserts the row and sets cert.id only after the insert succeeds. The user-id row and the
        // cert row commit or roll back together. Called from importCertWithTempKey, this
        // transaction is nested inside that one.
        log.debug("insert cert: {}", cert);
        ContentValues cv = certToValues(cert);

        try {
            db.beginTransaction();
            // The variable holds the plain id, and saveUserId hashes it itself.
            String hashedUid = cert.userId;
            if (hashedUid != null)
                saveUserId(hashedUid);
            // insert returns -1 when the row is not written. Throwing before
            // setTransactionSuccessful makes endTransaction roll back the user_attrs write as
            // well.
            long sn = db.insert("certs", null, cv);
            if (sn < 0) {
                throw new DatabaseException("insert cert error");
            }

            db.setTransactionSuccessful();
            cert.id = sn;
        } finally {
            db.endTransaction();
        }

        return cert;
    }

    /**
     * Rewrites all columns of an existing cert by id and requires id >= 0. certToValues runs
     * before the try, so its encryption errors propagate as DatabaseException. Errors from
     * saveUserId or the update are logged and give false. The transaction commits only when at
     * least one row changed.
     */
    final public boolean updateCert(CertRecord cert) throws DatabaseException {
        log.debug("update cert: {}", cert);

        if (cert.id < 0) throw new DatabaseException("not existing cert");

        // This may set cert.pwdSet to false on the caller's object, as described in certToValues.
        ContentValues cv = certToValues(cert);
        String where;
        where = "_id=" + cert.id;

        boolean isSuccess = false;
        try {
            db.beginTransaction();
            String hashedUid = cert.userId;
            if (hashedUid != null)
                saveUserId(hashedUid);
            if (db.update("certs", cv, where, null) > 0)
                isSuccess = true;
            if (isSuccess)
                db.setTransactionSuccessful();
        } catch (Exception ex) {
            log.error("update cert error: ", ex);
            return false;
        } finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Swaps a temp key for a cert in one transaction. It deletes the temp_keys row matching sn,
     * ubn, hashed csrcn and keyhash, and inserts the cert only if a row was deleted. It returns
     * false when nothing matched. A failing insertCert throws and rolls the delete back.
     */
    final public boolean importCertWithTempKey(CertRecord cert, TempKeyEntry tk)
            throws DatabaseException {
        log.debug("import cert with temp key: {}", tk);

        // delete temp key and insert cert in a transaction
        boolean isSuccess = false;
        db.beginTransaction();
        try {
            log.debug("delete temp key: {}", tk);
            String where = "tempkeysn=" + tk.tempKeySn;
            where += " and ubn=?";
            where += " and csrcn=?";
            // tempKeyToValues stores csrcn hashed, so the match must use the hash of the plain id.
            String hashedUid = hashUserId(tk.csrCn);
            where += " and keyhash=?";
            int dr = db.delete("temp_keys", where, new String[]{tk.ubn, hashedUid, tk.keyHash});
            log.trace("delete key result: {}", dr);
            if (dr > 0)
                isSuccess = true;
            // Returning here leaves the transaction unmarked, and the finally block ends it
            // without committing.
            if (!isSuccess) return false;

            insertCert(cert);

            db.setTransactionSuccessful();
            isSuccess = true;
        }
        finally {
            db.endTransaction();
        }
        return isSuccess;
    }

    /**
     * Keeps the failed-attempt counters in step on the in-memory cert and in its row, with a
     * single update and no transaction. A reset writes only when errTry > 0 and otherwise returns
     * false without touching the row. A failure increments the counter, stamps the time and, once
     * the limit is reached, locks the cert or erases its key.
     */
    final public boolean updateCertErrorTry(CertRecord cert, boolean isResetTryCount) {
        ContentValues values;
        String where;
        where = "_id=" + cert.id;

        if (isResetTryCount) {
            if (cert.errTry > 0) {
                cert.errTry = 0;
                values = new ContentValues();
                values.put("errtry", 0);
                log.debug("update cert reset error try by id: {}", cert.id);
                return db.update("certs", values, where, null) > 0;
            } else {
                log.info("no need to update cert error try");
                return false;
            }
        } else {
            // not reset ..
            cert.errTry++;
            cert.errTime = new Date();
            values = new ContentValues();
            values.put("errtry", cert.errTry);
            values.put("errtime", cert.errTime.getTime());
            // A negative errLimit means no limit. Example: with errLimit 3 and errTry 2, the
            // increment makes errTry 3, and 3 >= 3 sets ERASED if eraseKey is set and LOCKED
            // otherwise.
            if (cert.errLimit >= 0 && cert.errTry >= cert.errLimit) {
                // reached error try limit
                if (cert.eraseKey) {
                    // erase the key
                    cert.state = CertState.ERASED.value;
                    // An empty string rather than null clears the stored key here, and
                    // certToValues will also write it on later updates because it is non-null.
                    cert.key = "";
                    values.put("state", cert.state);
                    values.put("key", cert.key);
                } else {
                    cert.state = CertState.LOCKED.value;
                    values.put("state", cert.state);
                }
            }
        }

        boolean isSuccess = false;
        log.info("update cert error try: {}, state: {} by id: {}", cert.errTry, cert.state, cert.id);
        if (db.update("certs", values, where, null) > 0)
            isSuccess = true;
        return isSuccess;
    }

    /**
     * Reads from certs_with_app because readCertDetail needs its app_* columns. Throws when no row
     * has that id, and closes the cursor on both paths.
     */
    final public CertDetailBase getCertInfo(long sn) throws DatabaseException {
        log.debug("getCertInfo, id: {}", sn);
        String where = "_id=" + sn;
        Cursor r = db.query("certs_with_app", null, where, null, null, null, null);
        if (!r.moveToFirst()) {
            r.close();
            throw new DatabaseException("cert not exist");
        }
        CertDetailBase c = readCertDetail(r);
        r.close();
        return c;
    }

    /**
     * Reads the raw certs row. isLoadPrivateKey decides whether the password is decrypted and the
     * key column read, as in readCertEntry.
     */
    final public CertRecord getCert(long sn, boolean isLoadPrivateKey) throws DatabaseException {
        log.info("getCert, id: {}, loadKey: {}", sn, isLoadPrivateKey);
        String where = "_id=" + sn;

        Cursor r = db.query("certs", null, where, null, null, null, null);
        if (!r.moveToFirst()) {
            r.close();
            throw new DatabaseException("cert not exist");
        }
        CertRecord c = readCertEntry(r, isLoadPrivateKey);
        r.close();
        return c;
    }

    /**
     * Returns ids of OTHER-type certs for the company whose cn starts with uid or whose stored
     * hash equals hash(uid), newest notBefore first. Example: uid "A123" matches cn like 'A123%'.
     * States listed in types are excluded, and with no types there is no state filter.
     */
    final public List<Long> listWebCertIds(String comNo, String uid, CertState... types) {
        log.info("getMyWebCertId: {}, {}", comNo, uid);
        String where;
        where = "type=" + CertType.OTHER.value
                + " and (cn like ? or userid=?) and app_comno=?";

        // The state list is spliced into the SQL text and not bound, so it depends on how
        // joinStateCodes renders each CertState.
        if (types.length > 0)
            where += " and state not in " + joinStateCodes(Arrays.asList(types));

        // The parameters bind in order to the cn prefix, the hashed userid and app_comno.
        String[] whereParams = new String[] {
                uid + "%",
                hashUserId(uid),
                comNo
        };

        String orderBy;
        orderBy = "ntb desc";

        List<Long> list = new ArrayList<Long>();
        Cursor c = db.query("certs_with_app", new String[]{"_id"}, where, whereParams,
                null, null,
                orderBy);
        while (c.moveToNext()) {
            list.add(c.getLong(0));
        }
        c.close();
        return list;
    }

    /**
     * Wraps the items joined by TextJoiner in parentheses to form the operand of an SQL IN clause.
     * The text of each item is whatever TextJoiner makes of a CertState.
     */
    public static String joinStateCodes(List<CertState> types) {
        return "(" + TextJoiner.joinItems(types, ",") + ")";
    }

    /**
     * In one transaction, selects the ids of matching OTHER certs that are not yet DELETED,
     * matched as in listWebCertIds. It then sets them to DELETED with an empty key. Returns those
     * ids, or an empty array when none matched, which still commits. Returns null and rolls back
     * when the update count differs from the selected count.
     */
    final public long[] markCertsDeleted(String comNo, String uid) {
        log.info("update myweb certs state to DELETED and remove key by comNo: {}, uid: {}", comNo, uid);

        boolean isSuccess = true;
        int count = 0;
        db.beginTransaction();
        try {
            // 1. read ids to delete
            String[] columns = {"_id"};
            String where;
            where = "type=" + CertType.OTHER.value
                    + " and (cn like ? or userid=?) and app_comno=?"
                    + " and state" + "!=" + CertState.DELETED.value;
            String[] whereParams = new String[] {
                    uid + "%",
                    hashUserId(uid),
                    comNo
            };
            log.debug("where(select): {}, args: {}", where, whereParams);
            Cursor c = db.query("certs_with_app", columns, where, whereParams,
                    null, null, null);
            // The row count sizes the id array before the cursor is walked, so the select and the
            // array stay in step.
            count = c.getCount();
            long[] ids = new long[count];
            int i = 0;
            while (c.moveToNext()) {
                ids[i++] = c.getLong(0);
            }
            c.close();
            log.debug("cert count: {}", count);

            // 2. update
            if (count > 0) {
                ContentValues cv = new ContentValues();
                cv.put("state", CertState.DELETED.value);
                cv.put("key", "");
                // The ids are longs read from the database, so they are joined straight into the
                // IN list.
                String inClause = "(" + TextJoiner.joinLongs(ids, ",") + ")";
                where = "_id in " + inClause;
                log.trace("where(update): {}", where);
                int cr = db.update("certs", cv, where, null);
                log.trace("updated row: {}", cr);
                // Example: 3 ids selected but 2 rows updated gives false, and the whole change is
                // rolled back.
                isSuccess = count == cr;
            }
            if (!isSuccess) return null;

            db.setTransactionSuccessful();
            return ids;
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a cert detail without key or password material. A TWID type gives
     * CertDetailWithIssuer, and any other type gives OtherCertInfo with the app company fields.
     * The cursor must supply the app_* columns, as certs_with_app does.
     */
    final public CertDetailBase readCertDetail(Cursor r) throws DatabaseException {
        CertDetailBase c = null;

        if (r.getInt(r.getColumnIndex("type")) == CertType.TWID.value) {
            c = new CertDetailWithIssuer();
        }
        else {
            OtherCertInfo oc = new OtherCertInfo();
            oc.appCom = r.getString(r.getColumnIndex("app_com"));
            oc.comNo = r.getString(r.getColumnIndex("app_comno"));
            c = oc;
        }

        c.id = r.getLong(r.getColumnIndex("_id"));
        String hashedUid = r.getString(r.getColumnIndex("userid"));
        log.trace("hashed userid: {}", hashedUid);
        // loadUserId throws when the hash has no user_attrs row, so one such row makes the whole
        // read fail.
        c.userId = loadUserId(hashedUid);
        c.state = r.getInt(r.getColumnIndex("state"));
        c.cn = r.getString(r.getColumnIndex("cn"));
        c.sn = r.getString(r.getColumnIndex("sn"));
        c.issuerDn = r.getString(r.getColumnIndex("issdn"));
        c.subjectDn = r.getString(r.getColumnIndex("subdn"));
        c.notBefore = new Date(r.getLong(r.getColumnIndex("ntb")));
        c.notAfter = new Date(r.getLong(r.getColumnIndex("nta")));
        c.chain = r.getString(r.getColumnIndex("chn"));
        c.preAuth = r.getString(r.getColumnIndex("preauth"));
        c.certName = r.getString(r.getColumnIndex("certname"));
        c.pwdCached = r.getInt(r.getColumnIndex("pwdcached"));
        c.setPwdSet(r.getInt(r.getColumnIndex("pwdset")));
        c.setDeviceBinding(r.getInt(r.getColumnIndex("isdevicebinding")));
        // The pattern flag comes from the joined app row, not from the cert.
        c.setPatternEnabled(r.getInt(r.getColumnIndex("app_pattern_enabled")));

        c.certClass = r.getString(r.getColumnIndex("certclass"));
        // only TWID certs default to class "0"
        if (c.certClass == null && c instanceof CertDetailWithIssuer)
            c.certClass = "0";
        c.certKeyUsage = r.getLong(r.getColumnIndex("certkeyusage"));

        return c;
    }

    // ---------------------------------------
    // apps
    // ---------------------------------------

    final public boolean updateAppLists(Collection<AppEntry> apps,
            Collection<WebEntry> webs) throws DatabaseException {

        //update apps
        log.info("updateAppLists (transaction)");
        // Replaces both lists in one transaction. All apps are deleted, each app is written, and
        // then updateWebs replaces the webs. Any failed row returns false before the commit, so
        // the deletes roll back too and the old lists remain. SQLException is wrapped as
        // DatabaseException. Empty collections leave both tables empty after the commit.
        db.beginTransaction();
        try {
            log.info("update apps, count: {}, is delta: {}", apps.size(), false);
            {
                // Deleting first makes this a full replacement: apps missing from the new list
                // disappear.
                db.delete("apps", null, null);

                int count = 0, countTotal = 0;
                for (AppEntry app : apps) {
                    log.trace("insert app: {}", app);
                    ContentValues cv = new ContentValues();
                    cv.put("sn", app.sn);
                    cv.put("appname", app.appName);
                    cv.put("appid", app.appId);
                    cv.put("appcom", app.appCom);
                    cv.put("appcomno", app.appComNo);
                    cv.put("desc", app.desc);
                    cv.put("state", app.state);
                    cv.put("kind", app.kind);
                    cv.put("certlevel", app.certLevel != null? app.certLevel.toString() : null);
                    cv.put("authlevel", app.authLevel != null? app.authLevel.toString() : null);
                    cv.put("businesscode", app.businessCode);
                    cv.put("twidrule", app.twidRule);
                    cv.put("outerrule", app.outerRule);
                    cv.put("urlscheme", app.urlScheme);
                    cv.put("authiv", app.authIv);
                    // replace returns the new row id, or -1 when the row could not be written, and
                    // each -1 leaves count behind countTotal.
                    long sn = db.replace("apps", null, cv);
                    if (sn >= 0) count++;
                    countTotal++;
                }

                // Example: 5 apps with one failed write give 4 != 5, so false is returned and
                // everything is rolled back.
                boolean isSuccess = (count == countTotal);
                if (!isSuccess) return false;
            }

            // The webs are written in the same transaction, so a failure there also undoes the
            // apps.
            if (!updateWebs(webs))
                return false;

            log.info("updateAppLists succeeded, commit");
            db.setTransactionSuccessful();
            return true;
        } catch (SQLException e) {
            throw new DatabaseException("updateAppLists error", e);
        } finally {
            db.endTransaction();
        }
    }

    // replace all webs, true if every row was written
    private boolean updateWebs(Collection<WebEntry> webs) {
        // Opens no transaction of its own, so its delete and writes are undone only by the
        // caller's transaction, which updateAppLists provides.
        log.info("update webs, count: {}, is delta: {}", webs.size(), false);
        {
            // Deleting all rows first means webs missing from the new list are removed.
            db.delete("webs", null, null);

            int countTotal = 0;
            int count = 0;

            for (WebEntry w : webs) {
                log.trace("insert web: {}", w);
                ContentValues cv = new ContentValues();
                cv.put("sn", w.sn);
                cv.put("url", w.url);
                cv.put("desc", w.desc);
                cv.put("com", w.com);
                cv.put("comno", w.comNo);
                cv.put("state", w.state);
                cv.put("kind", w.kind);
                cv.put("certlevel", w.certLevel != null? w.certLevel.toString() : null);
                cv.put("authlevel", w.authLevel != null? w.authLevel.toString() : null);
                cv.put("businesscode", w.businessCode);
                cv.put("twidrule", w.twidRule);
                cv.put("outerrule", w.outerRule);
                // readWebDetail decodes these bytes into a drawable.
                cv.put("icon", w.icon);
                cv.put("iswebview", w.webView);
                cv.put("allowwebsn", w.allowWebSn);
                cv.put("authiv", w.authIv);
                cv.put("autoapplycert", w.autoApplyCert);
                cv.put("isloading", w.loading);
                cv.put("isdevicebound", w.deviceBound);
                cv.put("isneedpwd", w.needPwd);
                cv.put("isshowpartnerlist", w.showPartnerList);
                long sn = db.replace("webs", null, cv);
                // Besides a non-negative row id, a result of -999 also counts as written.
                if (sn >= 0 || sn == -999) count++;
                countTotal++;
            }
            return (count == countTotal);
        }
    }

    // ---------------------------------------
    // user_attr
    // ---------------------------------------

    // return hashed user id
    private String saveUserId(String uid) throws DatabaseException {
        // Hashes the id and stores the plain id in user_attrs under name "uid", encrypted and
        // base64-encoded by encryptAttr, resetting authed to 0 each time. Throws on a null id or a
        // failed replace. The cache is updated only after the write succeeds.
        log.trace("setUserAttrUserId, userId: {}", uid);
        if (uid == null) throw new DatabaseException("cannot insert null user attr");

        String hashedUid = hashUserId(uid);
        // The row is written on every call. Callers run this inside their own transaction, so a
        // rollback there also drops this row, and the next successful save writes it again. The
        // cache is keyed by hash and only spares loadUserId the query.
        {
            ContentValues cv = new ContentValues();
            cv.put("userid", hashedUid);
            cv.put("name", "uid");
            // encryptAttr and decryptAttr must stay inverse, or loadUserId cannot recover this
            // value.
            cv.put("value", encryptAttr(uid));
            cv.put("authed", 0);
            long sn = db.replace("user_attrs", null, cv);
            if (sn < 0) throw new DatabaseException("insert user attr error");
            userIdCache.put(hashedUid, uid);
        }
        return hashedUid;
    }

    // return user id
    private String loadUserId(String hashedUid) throws DatabaseException {
        // Returns null for a null hash. Otherwise it uses the cache, or queries user_attrs,
        // decrypts with decryptAttr and caches the result. A hash with no row throws "invalid
        // userId hash", and a decryption failure throws DatabaseException from decryptAttr.
        log.trace("getUserAttrUserId, userId: {}", hashedUid);
        String value = null;
        if (hashedUid == null) return null;
        // A cached entry skips both the query and the decryption.
        if (userIdCache.containsKey(hashedUid))
            value = userIdCache.get(hashedUid);
        else {
                String[] projection = new String[]{"value"};
                String userNameSelection = "userid=? and name=?";
                String[] values = {hashedUid, "uid"};
                Cursor c = db.query("user_attrs", projection, userNameSelection,
                        values, null, null, null);
                try {
                if (c.moveToFirst()) {
                    value = c.getString(0);
                } else
                    throw new DatabaseException("invalid userId hash");
                } finally {
                    c.close();
                }

                // Caching only after decryption succeeds keeps a value that failed to decrypt out
                // of the cache.
                value = decryptAttr(value);
                userIdCache.put(hashedUid, value);
        }

        return value;
    }

    // ---------------------------------------
    // device id hash
    // ---------------------------------------

    // create a new device id and store it
    // [uid] user id
    public final String resetComUserDeviceId(String comNo, String uid) throws DatabaseException {
        // Creates a new device id for the company and user, stores it and returns it. The user-id
        // save and the com_users write share one transaction.
        log.info("resetComUserDeviceId, comNo: {}, uid: {}", comNo, uid);

        // A random UUID has 36 characters, 4 of them dashes, so the result is 32 upper-case hex
        // digits.
        String d = UUID.randomUUID().toString().toUpperCase();
        d = d.replaceAll("-", "");

        ContentValues cv = new ContentValues();
        cv.put("comno", comNo);
        // The uid column holds the hash, which is what getComUserDeviceId searches by.
        cv.put("uid", hashUserId(uid));
        cv.put("deviceId", d);

        try {
            db.beginTransaction();
            String hashedUid = uid;
            if (hashedUid != null)
                saveUserId(hashedUid);

            // replace overwrites any existing row that conflicts on the table's unique key,
            // instead of failing.
            long sn = db.replace("com_users", null, cv);
            if (sn < 0) throw new DatabaseException("replace device id error");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return d;
    }

    // if not existed, create and return
    // [uid] user id
    public final String getComUserDeviceId(String comNo, String uid) throws DatabaseException {
        // Returns the stored device id for the company and hashed user, creating one through
        // resetComUserDeviceId when none exists. The query runs inside the transaction, so reading
        // and creating happen in one transaction, and the reset's own transaction nests inside it.
        log.info("getComUserDeviceId, comNo: {}, uid: {}", comNo, uid);

        Cursor c = null;
        String result = null;

        String[] projection = new String[]{"deviceId"};
        String where = "comno=? and uid=?";
        String searchUid = uid;
        String[] values = {comNo, hashUserId(searchUid)};

        db.beginTransaction();
        c = db.query("com_users", projection, where, values, null, null, null);
        try {
            if (c.moveToFirst()) {
                result = c.getString(c.getColumnIndex("deviceId"));
            } else
                result = resetComUserDeviceId(comNo, uid);
            db.setTransactionSuccessful();
            return result;
        }
        finally {
            db.endTransaction();
            c.close();
        }
    }

    // ---------------------------------------
    // temp keys
    // ---------------------------------------

    final public TempKeyEntry getTempKey(long sn,
            String ubn, String csrcn, String keyHash, boolean loadKey)
            throws DatabaseException {
        // Returns the matching temp key, or null when no row matches, unlike getCert, which
        // throws.
        log.info("getTempKey, sn: {}, comNo: {}, userId: {}, keyHash: {}",
                sn, ubn, csrcn, keyHash);
        String where = "tempkeysn=" + sn;
        String[] whereParams;
        // With a null keyHash the keyhash filter is left out, and the first row matching sn, ubn
        // and csrcn is returned.
        if (keyHash != null) {
            where += " and ubn=?";
            where += " and csrcn=?";
            String hashedUid = hashUserId(csrcn);
            where += " and keyhash=?";
            whereParams = new String[] {ubn, hashedUid, keyHash};
        } else {
            where += " and ubn=?";
            where += " and csrcn=?";
            String hashedUid = hashUserId(csrcn);
            whereParams = new String[] {ubn, hashedUid};
        }

        // loadKey decides, as in readTempKey, whether the password is decrypted and the key read.
        Cursor r = db.query("temp_keys", null, where, whereParams, null, null, null);
        if (!r.moveToFirst()) {
            r.close();
            return null;
        }
        TempKeyEntry tk = readTempKey(r, loadKey);
        r.close();
        log.trace("gotTempKey: {}", tk);
        return tk;
    }

    /**
     * Saves the user id and writes the temp_keys row with replace, both in one transaction. It
     * returns the same object, since no id is assigned here. tempKeyToValues may clear tk.pwdSet.
     */
    public final TempKeyEntry insertTempKey(TempKeyEntry tk) throws DatabaseException {
        log.debug("insert temp key: {}", tk);
        ContentValues cv = tempKeyToValues(tk);
        try {
            db.beginTransaction();
            // This holds the plain csrCn, and saveUserId hashes it.
            String hashedUid = tk.csrCn;
            if (hashedUid != null)
                saveUserId(hashedUid);

            long sn = db.replace("temp_keys", null, cv);
            if (sn < 0) throw new DatabaseException("insert temp key error");
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
        return tk;
    }

    /**
     * Follows the same password rules as certToValues, with two differences. errLimit is stored as
     * it is. When the password is not remembered, no pwd value is put at all, so the new row's pwd
     * column takes the table default.
     */
    private ContentValues tempKeyToValues(TempKeyEntry tk) throws DatabaseException {
        ContentValues cv = new ContentValues();
        cv.put("tempkeysn", tk.tempKeySn);
        cv.put("ubn", tk.ubn);
        cv.put("csrcn", hashUserId(tk.csrCn));
        cv.put("keyhash", tk.keyHash);
        cv.put("errlimit", tk.errLimit);
        cv.put("iserasekey", tk.getEraseKeyValue());
        cv.put("isdevicebinding", tk.getDeviceBindingValue());
        cv.put("pwdcached", tk.pwdCached);
        // A remembered password with no value cannot be stored, so the entry is marked as having
        // no password, and this changes the caller's object.
        if (tk.pwd == null && CsrOptions.fromValue(tk.pwdCached) == CsrOptions.REMEMBER) {
            tk.pwdSet = false;
        }
        cv.put("pwdset", tk.getPwdSetValue());
        if (tk.pwdSet && CsrOptions.fromValue(tk.pwdCached) == CsrOptions.REMEMBER) {
            try {
                byte[] bytesEnc = CryptoUtil.encrypt(
                        tk.deviceBinding ? cryptoKeys.getDeviceBoundPwdCipherKey(): cryptoKeys.getPwdCipherKey(),
                        tk.pwd);
                cv.put("pwd", bytesEnc);
            } catch (CryptoException e) {
                throw new DatabaseException("encrypt temp key pwd error: ", e);
            }
        }

        // The key, CSR and name are always put, so null values are stored as NULL.
        cv.put("key", tk.key);
        cv.put("csr", tk.csr);
        cv.put("certname", tk.certName);
        return cv;
    }

    /**
     * Mirrors readCertEntry. csrcn is mapped back to the plain id, the password and key are
     * handled only when loadKey is set, and the CSR and name are always read.
     */
    private TempKeyEntry readTempKey(Cursor cursor, boolean loadKey) throws DatabaseException {
        TempKeyEntry tk = new TempKeyEntry();
        tk.tempKeySn = cursor.getLong(cursor.getColumnIndex("tempkeysn"));
        tk.ubn = cursor.getString(cursor.getColumnIndex("ubn"));
        tk.csrCn = loadUserId(cursor.getString(cursor.getColumnIndex("csrcn")));
        tk.keyHash = cursor.getString(cursor.getColumnIndex("keyhash"));
        if (!cursor.isNull(cursor.getColumnIndex("errlimit")))
            tk.errLimit = cursor.getInt(cursor.getColumnIndex("errlimit"));
        tk.eraseKey = cursor.getInt(cursor.getColumnIndex("iserasekey")) > 0;
        tk.deviceBinding = cursor.getInt(cursor.getColumnIndex("isdevicebinding")) > 0;
        tk.pwdCached = cursor.getInt(cursor.getColumnIndex("pwdcached"));
        tk.pwdSet = cursor.getInt(cursor.getColumnIndex("pwdset")) > 0;
        // Same three cases as for certs: a remembered password is decrypted to derive the key, an
        // unset password gets the default key, and a set but not remembered password leaves pwdKey
        // unset.
        if (loadKey) {
            if (tk.pwdSet && CsrOptions.fromValue(tk.pwdCached) == CsrOptions.REMEMBER)
                try {
                    tk.pwd = decryptTempKeyPwd(cursor, tk.deviceBinding);
                    tk.pwdKey = tk.deviceBinding ? cryptoKeys.deviceEncode(tk.pwd) : cryptoKeys.softEncode(tk.pwd);
                } catch (CryptoException e) {
                    throw new DatabaseException("decrypt temp key pwd error: ", e);
                }
            else if (!tk.pwdSet) tk.pwdKey = tk.deviceBinding ?
                    cryptoKeys.deviceDefault() : cryptoKeys.softDefault();

            tk.key = cursor.getString(cursor.getColumnIndex("key"));
        }
        tk.csr = cursor.getString(cursor.getColumnIndex("csr"));
        tk.certName = cursor.getString(cursor.getColumnIndex("certname"));
        return tk;
    }

    /**
     * Uses the same deviceBinding key choice as tempKeyToValues, so a row decrypts only while its
     * binding flag is unchanged.
     */
    private String decryptTempKeyPwd(Cursor c,
                                     boolean isDeviceBinding) throws CryptoException {
        byte[] bytes = c.getBlob(c.getColumnIndex("pwd"));
        return CryptoUtil.decrypt(isDeviceBinding ?
                cryptoKeys.getDeviceBoundPwdCipherKey() : cryptoKeys.getPwdCipherKey(), bytes);
    }

    // ---------------------------------------
    // common
    // ---------------------------------------

    private String encryptAttr(String value) throws DatabaseException {
        // Encodes the value as UTF-8, runs it through cipher.transformPrimary and returns base64
        // text. Any exception is wrapped as DatabaseException.
        try {
            byte[] bv = cipher.transformPrimary(Codecs.utf8ToBytes(value));
            return Codecs.toBase64(bv);
        } catch (Exception e) {
            throw new DatabaseException("encrypt user attribute error", e);
        }
    }

    /**
     * Reverses encryptAttr through transformSecondary and returns UTF-8 text. Any exception,
     * including bad base64, is wrapped as DatabaseException.
     */
    private String decryptAttr(String value) throws DatabaseException {
        try {
            byte[] bv = cipher.transformSecondary(Codecs.fromBase64(value));
            return Codecs.bytesToUtf8(bv);
        } catch (Exception e) {
            throw new DatabaseException("decrypt user attribute error", e);
        }
    }

    /**
     * Opens the database again through migrateAndOpen and replaces the handle used by every
     * method.
     */
    public void onEventMainThread(Marker.PrimaryMarker event) {
        log.debug("onUserKppLoaded: open database");
        db = dbHelper.migrateAndOpen();
        // Unregistering means later events of this type no longer reach this object, so the reopen
        // happens once per registration.
        EventBusHelper.unregister(this);
    }
}
