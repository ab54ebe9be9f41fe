/*
 * Stores certificates, apps, web entries, users and their attributes in an SQLCipher database,
 * keyed by a secret from NativeCrypto. migrateAndOpen is the entry point: if the current file is
 * missing and an older file exists, it exports the old data into a new encrypted file and copies
 * the old schema version, then opens the database. Opening runs onCreate for a new file, or
 * onUpgrade to step an older schema up to version 15. Upgrade steps to 9, 12 and 13 also rewrite
 * rows: they hash user ids into user_attrs and fill the cert class and key usage columns by
 * parsing each stored certificate blob.
 */
package com.welnotix.twid.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welnotix.crypto.CryptoException;
import com.welnotix.util.Codecs;
import com.welnotix.twid.crypto.CertKeyStore;
import com.welnotix.twid.crypto.NativeCrypto;
import com.welnotix.twid.crypto.PkiHelper;
import com.welnotix.twid.database.type.CertState;
import com.welnotix.twid.database.type.CertType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import net.sqlcipher.database.SQLiteStatement;

public class DbHelper extends SQLiteOpenHelper
{
    private static final Logger log = LoggerFactory.getLogger(DbHelper.class);
    private static final String DB_NAME = "twidcert2.db";

    // dependencies
    public Context context;
    public NativeCrypto nativeCrypto;
    public CertKeyStore keyStore;

    public DbHelper(Context context,NativeCrypto nativeCrypto,CertKeyStore keyStore)
    {
        // The open helper compares 15 with the file's stored version, so this number must rise
        // with every new upgrade block in onUpgrade and match the schema that onCreate builds.
        super(context,DB_NAME,null, 15);

        this.context = context;
        this.nativeCrypto = nativeCrypto;
        this.keyStore = keyStore;

        log.debug("user kpp enabled: {}",false);
    }

    /**
     * Turns a plain attribute into the stored form: UTF-8 bytes, then
     * nativeCrypto.transformPrimary, then Base64. Every failure becomes an AssertionError, which
     * escapes onUpgrade and rolls back the whole upgrade transaction.
     */
    private String encryptAttr(String plainText)
    {
        if (nativeCrypto == null)
            throw new AssertionError("native crypto lib is required for user attr access");

        try {
            byte[] b = nativeCrypto.transformPrimary(Codecs.utf8ToBytes(plainText));

            return Codecs.toBase64(b);
        }catch (Exception e){
            throw new AssertionError(e);
        }
    }

    /**
     * Reads every certs row into a map first and writes only after the cursor is closed, so no
     * updates run while the query is still being read. A row whose key usage cannot be parsed is
     * logged and skipped, so its certkeyusage keeps its previous value, which is NULL right after
     * the version 13 column is added.
     */
    private static void fillKeyUsage(SQLiteDatabase db)
    {
        Cursor cur=db.query("certs",new String[]{"_id","cert"},null,null,null,null,null);
        Map<Long,Long> keyUsageMap=new HashMap<>();

        while (cur.moveToNext()){
            byte[] cert=cur.getBlob(cur.getColumnIndex("cert"));
            long id=cur.getLong(cur.getColumnIndex("_id"));

            try{
                Long kpBits= PkiHelper.getKeyUsageBits(cert);

                // A null result is turned into an exception so that it takes the same log-and-skip
                // path as a parse error.
                if (kpBits==null)
                    throw new Exception("parse cert keyusage fail.");

                keyUsageMap.put(id,kpBits);
                log.debug("cert keyusage: {}",kpBits);
            }catch (Exception e){
                log.error("get cert keyusage error",e);
            }
        }
        cur.close();

        SQLiteStatement stmtPut=db.compileStatement("UPDATE certs SET certkeyusage=? WHERE _id=?");

        for (Map.Entry<Long,Long> e:keyUsageMap.entrySet()){
            // Bindings are cleared before each reuse so that values from the previous row never
            // carry over.
            stmtPut.clearBindings();
            stmtPut.bindLong(1,e.getValue());
            stmtPut.bindLong(2,e.getKey());
            stmtPut.execute();
        }
        stmtPut.close();
    }

    /**
     * Uses a DISTINCT query and skips nulls and ids already in the map, so an id found in several
     * tables gets one entry. Each entry maps the plain id to CertStore.hashUserId of it.
     */
    private static void collectUserIds(SQLiteDatabase db,String tbl,String col,Map<String,String> toEncrypt)
    {
        Cursor cur=db.query(true,tbl,new String[]{col},null,null,null,null,null,null);
        while (cur.moveToNext()){
            String uid=cur.getString(0);

            if (uid==null || toEncrypt.containsKey(uid))
                continue;

            toEncrypt.put(uid,CertStore.hashUserId(uid));
        }
        cur.close();
    }

    /**
     * Follows the same read-then-write pattern as fillKeyUsage. Only non-null policy ids are
     * written, and only CryptoException is caught. Any other exception escapes and aborts the
     * upgrade transaction.
     */
    private static void fillCertClass(SQLiteDatabase db)
    {
        Cursor cur=db.query("certs",new String[]{"_id","cert"},null,null,null,null,null);
        Map<Long,String> certClassMap=new HashMap<>();

        while (cur.moveToNext()){
            byte[] cert=cur.getBlob(cur.getColumnIndex("cert"));
            long id=cur.getLong(cur.getColumnIndex("_id"));

            try{
                String certClass= PkiHelper.getCertPolicyId(cert);

                if (certClass!=null)
                    certClassMap.put(id,certClass);
                log.debug("cert class: {}",certClass);
            }catch (CryptoException e){
                log.error("get cert class error",e);
            }
        }
        cur.close();

        SQLiteStatement stmtPut=db.compileStatement("UPDATE certs SET certclass=? WHERE _id=?");

        for (Map.Entry<Long,String> e:certClassMap.entrySet()){
            stmtPut.clearBindings();
            stmtPut.bindString(1,e.getValue());
            stmtPut.bindLong(2,e.getKey());
            stmtPut.execute();
        }
        stmtPut.close();
    }

    // replaces each plain user id in the column by its hashed form
    private static void restoreUserIds(SQLiteDatabase db,String tbl,String col,Map<String,String> toEncrypt)
    {
        // The table and column names are concatenated into the SQL, so callers pass only fixed
        // names. Each entry rewrites every row whose column equals the plain id.
        SQLiteStatement stmtClean=db.compileStatement("UPDATE " + tbl + " SET " + col + "=? WHERE " + col + "=?");
        for (Map.Entry<String,String> e: toEncrypt.entrySet()){
            stmtClean.clearBindings();
            stmtClean.bindString(1,e.getValue());
            stmtClean.bindString(2,e.getKey());
            stmtClean.execute();
        }
        stmtClean.close();
    }

    /**
     * Every id from all four tables is collected before any table is rewritten. An id shared by
     * certs and users therefore maps to one hash, gets one user_attrs row, and is replaced by the
     * same hash everywhere. The rewrite must come after the insert, because the map keys are the
     * plain values the UPDATE matches on.
     */
    private void migrateUserAttrs(SQLiteDatabase db)
    {
        // collect user ids
        Map<String,String> toEncrypt=new HashMap<>();
        collectUserIds(db, "certs", "userid", toEncrypt);
        collectUserIds(db, "users", "_id", toEncrypt);
        collectUserIds(db, "com_users", "uid", toEncrypt);
        collectUserIds(db, "temp_keys", "csrcn", toEncrypt);

        //// migrate user ids to table user_attrs
        SQLiteStatement stmtInsert=db.compileStatement("INSERT INTO user_attrs VALUES(?,?,?,0)");

        // Each row is keyed by the hash with the name "uid". It stores the encrypted plain id and
        // authed set to 0. The (userid,name) key with ON CONFLICT REPLACE means a second run
        // overwrites the row instead of failing.
        for (Map.Entry<String,String> e: toEncrypt.entrySet()){
            stmtInsert.clearBindings();
            stmtInsert.bindString(1, e.getValue());
            stmtInsert.bindString(2, "uid");
            stmtInsert.bindString(3, encryptAttr(e.getKey()));
            stmtInsert.execute();
        }

        restoreUserIds(db, "certs", "userid", toEncrypt);
        restoreUserIds(db, "users", "_id", toEncrypt);
        restoreUserIds(db, "com_users", "uid", toEncrypt);
        restoreUserIds(db, "temp_keys", "csrcn", toEncrypt);
    }

    /**
     * It is synchronized so that two threads cannot both see the new file as missing and migrate
     * at the same time. If the new file already exists, the old file is ignored entirely.
     */
    public final synchronized SQLiteDatabase migrateAndOpen()
    {
        SQLiteDatabase dbOld;

        log.debug("getWritableDatabase called");

        log.debug("check db migration old");
        File fNew= context.getDatabasePath(DB_NAME);

        if (!fNew.exists())
        {
            log.debug("missing db file: {}", fNew);

            final String DB_NAME_OLD = "twidcert.db";
            File fOld = context.getDatabasePath(DB_NAME_OLD);
            boolean mv = false,cleanUp = false;

            // 如果舊的 DB 還存在 migrate it
            if (fOld.exists()) {
                log.debug("migrating twidcert.db");

                // The old file is opened with the key string shown, and its contents are copied
                // out through sqlcipher_export into the new file, attached under the key from
                // nativeCrypto.getDbKey().
                dbOld = SQLiteDatabase.openOrCreateDatabase(fOld, "", null);

                dbOld.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';",
                        fNew.getAbsolutePath(), nativeCrypto.getDbKey()));
                dbOld.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                dbOld.rawExecSQL("DETACH DATABASE encrypted;");

                // The old version is read and then written into the new file. The open helper then
                // upgrades from that version and does not call onCreate. For example, an old file
                // at version 8 gets onUpgrade(8,15), which runs the steps for 9 through 15.
                int oldVer = dbOld.getVersion();
                dbOld.close();

                log.debug("new db exists: {}",fNew.exists());

                dbOld = SQLiteDatabase.openDatabase(fNew.getAbsolutePath(), nativeCrypto.getDbKey(),
                        null, SQLiteDatabase.OPEN_READWRITE);
                dbOld.setVersion(oldVer);
                dbOld.close();

                cleanUp=true;
            }

            // The old file and its rollback journal are deleted only after a migration has run.
            // The delete result is only logged.
            if (cleanUp) {
                mv = fOld.delete();

                // remove sqlite journal
                File fJournal = new File(fOld.getParentFile(), DB_NAME_OLD + "-journal");
                if (fJournal.exists())
                    fJournal.delete();

                log.debug("old db removed: {}",mv);
            }
        }

        // Passing the same key used for the export lets the migrated file open. This call is also
        // what triggers onCreate or onUpgrade.
        return super.getWritableDatabase(nativeCrypto.getDbKey());
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        log.info("onCreate db {}, ver {}","twidcert3.db",15);

        // Builds the full version 15 schema in one transaction. An exception is logged and not
        // rethrown, and because setTransactionSuccessful is then skipped, every statement in this
        // block is rolled back.
        db.beginTransaction();
        try{
            //// create tables
            db.execSQL("CREATE TABLE certs ("+
                     // info
                     "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                     "userid TEXT,"+
                     "state INTEGER NOT NULL,"+
                     // cn
                     "cn TEXT NOT NULL,"+
                     "sn TEXT NOT NULL,"+
                     "issdn TEXT NOT NULL,"+
                     "subdn TEXT NOT NULL,"+
                     "type INTEGER NOT NULL,"+
                     "appwebsn INTEGER,"+
                     "registered INTEGER NOT NULL,"+
                     "combinedn TEXT,"+
                     "certlevel INTEGER,"+
                     "authlevel INTEGER,"+
                     "businesscode INTEGER,"+
                     "comno TEXT,"+
                     "raname TEXT,"+
                     "ntb INTEGER NOT NULL,"+
                     "nta INTEGER NOT NULL,"+
                     "chn TEXT,"+
                     "preauth TEXT,"+
                     "certname TEXT,"+
                     "pwdcached INTEGER NOT NULL,"+
                     "pwdset INTEGER NOT NULL,"+
                     "pwd BLOB,"+
                     "key TEXT NOT NULL,"+
                     "cert BLOB,"+
                     "errtry INTEGER NOT NULL,"+
                     "errlimit INTEGER,"+
                     "iserasekey INTEGER NOT NULL,"+
                     "errtime INTEGER,"+
                     "isdevicebinding INTEGER NOT NULL,"+
                     "patternpwd BLOB,"+
                     "certclass TEXT,"+
                     "certkeyusage INTEGER NOT NULL)");

            // The primary key sn with ON CONFLICT REPLACE means inserting an app with an existing
            // sn replaces the old row. The same rule applies to users, webs, com_users and conf on
            // their keys.
            db.execSQL("CREATE TABLE apps ("+
                     "sn INTEGER,"+
                     "appname TEXT NOT NULL,"+
                     "appid TEXT NOT NULL,"+
                     "appcom TEXT NOT NULL,"+
                     "appcomno TEXT NOT NULL,"+
                     "desc TEXT,"+
                     "state INTEGER NOT NULL,"+
                     "kind INTEGER NOT NULL,"+
                     "certlevel TEXT NOT NULL,"+
                     "authlevel TEXT NOT NULL,"+
                     "businesscode TEXT NOT NULL,"+
                     "twidrule TEXT NOT NULL,"+
                     "outerrule TEXT NOT NULL,"+
                     "urlscheme TEXT NOT NULL,"+
                     "authiv TEXT," +
                     "PRIMARY KEY(sn) ON CONFLICT REPLACE)");

            db.execSQL("CREATE TABLE users ("+
                     "_id TEXT,"+
                     "PRIMARY KEY(_id) ON CONFLICT REPLACE)");

            // Holds one value per (userid, name). The userid is the hashed id and the value is the
            // encrypted attribute written by migrateUserAttrs.
            db.execSQL("CREATE TABLE user_attrs ("+
                     "userid TEXT,"+
                     "name TEXT NOT NULL,"+
                     "value TEXT,"+
                     "authed INTEGER NOT NULL,"+
                     "PRIMARY KEY(userid,name) ON CONFLICT REPLACE)");

            db.execSQL("CREATE TABLE webs ("+
                     "sn INTEGER,"+
                     "url TEXT NOT NULL,"+
                     "desc TEXT NOT NULL,"+
                     "com TEXT NOT NULL,"+
                     "comno TEXT NOT NULL,"+
                     "state INTEGER NOT NULL,"+
                     "kind INTEGER NOT NULL,"+
                     "certlevel TEXT NOT NULL,"+
                     "authlevel TEXT NOT NULL,"+
                     "businesscode TEXT NOT NULL,"+
                     "twidrule TEXT NOT NULL,"+
                     "outerrule TEXT NOT NULL,"+
                     "icon BLOB,"+
                     "iswebview INTEGER DEFAULT 1 NOT NULL,"+
                     "allowwebsn TEXT NOT NULL,"+
                     "authiv TEXT,"+
                     "autoapplycert INTEGER DEFAULT 0,"+
                     "isloading INTEGER DEFAULT 1,"+
                     "isdevicebound INTEGER DEFAULT 0,"+
                     "isneedpwd INTEGER DEFAULT 0,"+
                     "isshowpartnerlist INTEGER DEFAULT 1," +
                     "PRIMARY KEY(sn) ON CONFLICT REPLACE)");

            db.execSQL("CREATE TABLE user_webs ("+
                     "userid TEXT NOT NULL,"+
                     "websn INTEGER NOT NULL,"+
                     "priority INTEGER NOT NULL)");

            db.execSQL("CREATE TABLE com_users ("+
                     "comno TEXT NOT NULL,"+
                     "uid TEXT NOT NULL,"+
                     "deviceId TEXT NOT NULL,"+
                     "PRIMARY KEY(comno,uid) ON CONFLICT REPLACE)");

            db.execSQL("CREATE TABLE conf ("+
                     "key TEXT NOT NULL,"+
                     "value TEXT NOT NULL,"+
                     "PRIMARY KEY(key) ON CONFLICT REPLACE)");

            //// create views
            db.execSQL("CREATE VIEW certs_with_app AS " +
                            "SELECT c._id," +
                            "c.userid," +
                            "c.state," +
                            "c.cn," +
                            "c.sn," +
                            "c.issdn," +
                            "c.subdn," +
                            "c.type," +
                            "c.ntb," +
                            "c.nta," +
                            "c.chn," +
                            "c.preauth," +
                            "c.certname," +
                            "c.pwdcached," +
                            "c.pwdset," +
                            "c.isdevicebinding," +
                            "c.patternpwd NOTNULL AS app_pattern_enabled," +
                            "c.certclass," +
                            "c.certkeyusage," +
                            "b.com AS app_com," +
                            "b.comno AS app_comno " +
                            "FROM certs AS c LEFT JOIN " +
                            "(SELECT w.sn,w.com,w.comno FROM webs AS w " +
                            "UNION ALL " +
                            "SELECT a.sn,a.appcom,a.appcomno FROM apps AS a) AS b " +
                            "ON c.appwebsn=b.sn");

            // Uses the same join as certs_with_app but exposes the cert's rule columns (combinedn,
            // levels, business code, comno) instead of password and display fields.
            db.execSQL("CREATE VIEW certs_with_rule AS " +
                            "SELECT c._id," +
                            "c.userid," +
                            "c.state," +
                            "c.cn," +
                            "c.sn," +
                            "c.issdn," +
                            "c.type," +
                            "c.combinedn," +
                            "c.certlevel," +
                            "c.authlevel," +
                            "c.businesscode," +
                            "c.comno," +
                            "c.ntb," +
                            "c.nta," +
                            "b.com AS rule_com," +
                            "b.comno AS rule_comno " +
                            "FROM certs AS c LEFT JOIN " +
                            "(SELECT w.sn,w.com,w.comno FROM webs AS w " +
                            "UNION ALL " +
                            "SELECT a.sn,a.appcom,a.appcomno FROM apps AS a) AS b " +
                            "ON c.appwebsn=b.sn");

            // The composite key with ON CONFLICT REPLACE means a row with the same tempkeysn, ubn,
            // csrcn and keyhash replaces the existing one.
            db.execSQL("CREATE TABLE temp_keys ("+
                     "tempkeysn INTEGER,"+
                     "ubn TEXT,"+
                     "csrcn TEXT,"+
                     "keyhash TEXT NOT NULL,"+
                     "pwdcached INTEGER NOT NULL,"+
                     "pwdset INTEGER NOT NULL,"+
                     "pwd BLOB,"+
                     "key TEXT NOT NULL,"+
                     "csr TEXT,"+
                     "errlimit INTEGER,"+
                     "iserasekey INTEGER NOT NULL,"+
                     "isdevicebinding INTEGER NOT NULL,"+
                     "certname TEXT,"+
                     "PRIMARY KEY(" +
                        "tempkeysn,"+
                        "ubn,"+
                        "csrcn,"+
                        "keyhash) ON CONFLICT REPLACE)");

            db.setTransactionSuccessful();
        }catch (Exception e){
            log.error("create db schema fail.",e);
        }finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Equal versions need no work, and returning here avoids opening an empty transaction.
        if (oldVersion == newVersion)
            return;

        log.info("onUpgrade db old ver {}, new ver {}",oldVersion,newVersion);

        // Each block runs when oldVersion is below its target and newVersion reaches it, so the
        // blocks apply in ascending order and add up. For example, 12 to 15 runs the blocks for
        // 13, 14 and 15. Everything shares one transaction, so an exception from any step rolls
        // back all steps.
        db.beginTransaction();
        try {
            if (oldVersion <= 1 && newVersion >= 2)
            {
                // Dropping the table discards any version 1 attribute rows before it is recreated
                // with the current layout.
                db.execSQL("DROP TABLE user_attrs");
                db.execSQL("CREATE TABLE user_attrs ("+
                         "userid TEXT,"+
                         "name TEXT NOT NULL,"+
                         "value TEXT,"+
                         "authed INTEGER NOT NULL,"+
                         "PRIMARY KEY(userid,name) ON CONFLICT REPLACE)");
            }

            if (oldVersion <= 2 && newVersion >= 3)
            {
                db.execSQL("CREATE TABLE com_users ("+
                         "comno TEXT NOT NULL,"+
                         "uid TEXT NOT NULL,"+
                         "deviceId TEXT NOT NULL,"+
                         "PRIMARY KEY(comno,uid) ON CONFLICT REPLACE)");

                // After com_users is created, certs in the REVOKED state are moved to DELETED.
                ContentValues v=new ContentValues();
                v.put("state", CertState.DELETED.value);
                db.update("certs",v,"state="+CertState.REVOKED.value,null);
            }

            if (oldVersion <= 3 && newVersion >= 4)
            {
                db.execSQL("ALTER TABLE user_webs ADD priority INTEGER DEFAULT 0 NOT NULL");
                // Setting priority from ROWID keeps the existing rows ordered as they were
                // inserted.
                db.execSQL("UPDATE user_webs SET priority= ROWID");
            }

            if (oldVersion <= 4 && newVersion >= 5)
            {
                db.execSQL("ALTER TABLE temp_keys ADD csr TEXT");
            }

            if (oldVersion <= 5 && newVersion >= 6)
            {
                db.execSQL("ALTER TABLE webs ADD iswebview INTEGER DEFAULT 1 NOT NULL");
            }

            if (oldVersion <= 6 && newVersion >= 7)
            {
                // Applies only to OTHER-type certs with no userid, giving them the first 10
                // characters of cn. For example, cn "ABCDEFGHIJKL" yields userid "ABCDEFGHIJ".
                db.execSQL("UPDATE certs SET userid= SUBSTR(cn,1,10) WHERE type="
                                + CertType.OTHER.value + " AND userid IS NULL");
            }

            if (oldVersion <= 7 && newVersion >= 8)
            {
                db.execSQL("ALTER TABLE certs ADD errtry INTEGER DEFAULT 0 NOT NULL");
                db.execSQL("ALTER TABLE certs ADD errlimit INTEGER");
                db.execSQL("ALTER TABLE certs ADD iserasekey INTEGER DEFAULT 0 NOT NULL");
                db.execSQL("ALTER TABLE certs ADD errtime INTEGER");
                db.execSQL("ALTER TABLE certs ADD isdevicebinding INTEGER DEFAULT 0 NOT NULL");

                db.execSQL("ALTER TABLE temp_keys ADD errlimit INTEGER");
                db.execSQL("ALTER TABLE temp_keys ADD iserasekey INTEGER DEFAULT 0 NOT NULL");
                db.execSQL("ALTER TABLE temp_keys ADD isdevicebinding INTEGER DEFAULT 0 NOT NULL");
            }

            if (oldVersion <= 8 && newVersion >= 9)
            {
                // user_attrs
                migrateUserAttrs(db);

                // clean deleted certs keys
                ContentValues v=new ContentValues();
                // The key column is NOT NULL, so deleted certs get an empty string rather than
                // NULL.
                v.put("key","");
                db.update("certs",v,"state="+CertState.DELETED.value,null);
            }

            if (oldVersion <= 9 && newVersion >= 10)
            {
                db.execSQL("ALTER TABLE temp_keys ADD certname TEXT");
            }

            if (oldVersion <= 10 && newVersion >= 11)
            {
                db.execSQL("ALTER TABLE certs ADD patternpwd BLOB");
            }

            if (oldVersion <= 11 && newVersion >= 12)
            {
                // The column must exist before fillCertClass writes into it. The allowwebsn
                // default '*' fills existing webs rows so that NOT NULL holds.
                db.execSQL("ALTER TABLE certs ADD certclass TEXT");

                db.execSQL("ALTER TABLE webs ADD allowwebsn TEXT DEFAULT '*' NOT NULL");

                fillCertClass(db);

                // CREATE VIEW fails if the view already exists, so the view is dropped first. This
                // version 12 definition does not yet include certkeyusage; the version 13 block
                // rebuilds it.
                db.execSQL("DROP VIEW IF EXISTS certs_with_app");
                db.execSQL("CREATE VIEW certs_with_app AS " +
                        "SELECT c._id," +
                        "c.userid," +
                        "c.state," +
                        "c.cn," +
                        "c.sn," +
                        "c.issdn," +
                        "c.subdn," +
                        "c.type," +
                        "c.ntb," +
                        "c.nta," +
                        "c.chn," +
                        "c.preauth," +
                        "c.certname," +
                        "c.pwdcached," +
                        "c.pwdset," +
                        "c.isdevicebinding," +
                        "c.patternpwd NOTNULL AS app_pattern_enabled," +
                        "c.certclass," +
                        "b.com AS app_com," +
                        "b.comno AS app_comno " +
                        "FROM certs AS c LEFT JOIN " +
                        "(SELECT w.sn,w.com,w.comno FROM webs AS w " +
                        "UNION ALL " +
                        "SELECT a.sn,a.appcom,a.appcomno FROM apps AS a) AS b " +
                        "ON c.appwebsn=b.sn");
            }

            if (oldVersion <= 12 && newVersion >= 13)
            {
                log.info("update db schema to version 13");

                db.execSQL("ALTER TABLE certs ADD certkeyusage TEXT");

                // add iv fields
                db.execSQL("ALTER TABLE apps ADD authiv TEXT");
                db.execSQL("ALTER TABLE webs ADD authiv TEXT");

                // Runs after the column is added, because fillKeyUsage writes certkeyusage for
                // each certificate it can parse.
                fillKeyUsage(db);

                // The view lists its columns explicitly, so it is rebuilt to expose the new
                // certkeyusage column.
                db.execSQL("DROP VIEW IF EXISTS certs_with_app");
                db.execSQL("CREATE VIEW certs_with_app AS " +
                        "SELECT c._id," +
                        "c.userid," +
                        "c.state," +
                        "c.cn," +
                        "c.sn," +
                        "c.issdn," +
                        "c.subdn," +
                        "c.type," +
                        "c.ntb," +
                        "c.nta," +
                        "c.chn," +
                        "c.preauth," +
                        "c.certname," +
                        "c.pwdcached," +
                        "c.pwdset," +
                        "c.isdevicebinding," +
                        "c.patternpwd NOTNULL AS app_pattern_enabled," +
                        "c.certclass," +
                        "c.certkeyusage," +
                        "b.com AS app_com," +
                        "b.comno AS app_comno " +
                        "FROM certs AS c LEFT JOIN " +
                        "(SELECT w.sn,w.com,w.comno FROM webs AS w " +
                        "UNION ALL " +
                        "SELECT a.sn,a.appcom,a.appcomno FROM apps AS a) AS b " +
                        "ON c.appwebsn=b.sn");
            }

            if (oldVersion <= 13 && newVersion >= 14)
            {
                log.info("update db schema to version 14");

                db.execSQL("CREATE TABLE conf ("+
                        "key TEXT NOT NULL,"+
                        "value TEXT NOT NULL,"+
                        "PRIMARY KEY(key) ON CONFLICT REPLACE)");
            }

            // Unlike the earlier blocks, this one checks only oldVersion, so it runs on every
            // upgrade that starts at 14 or lower. It adds the webs columns that onCreate defines
            // for version 15.
            if (oldVersion <= 14)
            {
                db.execSQL("ALTER TABLE webs ADD autoapplycert INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE webs ADD isloading INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE webs ADD isdevicebound INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE webs ADD isneedpwd INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE webs ADD isshowpartnerlist INTEGER DEFAULT 1");
            }

            // Reached only if every step succeeded. Without this call, endTransaction rolls back
            // every change made above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
