/*
 * Checks that LogCenter writes each user's entries to that user's own log file under the cache
 * directory. It also checks that the text after the level tag is stored shifted rather than as
 * typed. The test points AppConfig at the application's files directory, clears the logger's
 * remembered user, calls configLog for one user, logs an info and an error entry, and reads the
 * file back. It then does the same for a second user and checks that the first file did not
 * receive the second user's entry. The helpers rebuild the expected file path and text so the
 * assertions compare like with like.
 */
package app.cert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.http.CommonUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J11: configLog opens the user's rolling log file; entries are written shifted, per user. */
@RunWith(RobolectricTestRunner.class)
public class LogCenterTest {

    /**
     * The expected name joins the SHA-256 hex of the user ID, as passed to configLog, with the
     * current day of the month (1 to 31), so it names the file written today.
     */
    static File logFile(String uid) {
        return new File(AppConfig.getInstance().cacheFile, "Log_v1/GO_plus_v1_" + CommonUtils.sha256Hex(uid) + "_"
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ".log");
    }

    /**
     * A log line's text as the file holds it, written out: each character moved up by 6005, then
     * through the platform charset that the log file is written in.
     */
    static String stored(String encoded) {
        // Round-trips through the platform charset, so any character that charset cannot encode is
        // replaced here just as it was in the written file, and the expected text matches what
        // read() returns.
        return new String(encoded.getBytes(Charset.defaultCharset()), Charset.defaultCharset());
    }

    static String read(File file) throws Exception {
        // Decodes with the same platform charset as stored(), so both sides of each contains check
        // go through one decoding.
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    @Test
    public void writesEachUsersLogFileShifted() throws Exception {
        AppConfig.getInstance().cacheFile = RuntimeEnvironment.getApplication().getFilesDir();
        AppConfig.getInstance().cachedAccount = "5.2.1";
        LogCenter log = LogCenter.getInstance();
        // Cleared so configLog treats this user as new, whatever an earlier test left in the
        // shared singleton.
        log.lastUserId = null;

        log.configLog("A123456789");
        log.logInfo("LogInCenter", "userLogin", "---登入 Request---");
        log.logError("CertCenter", "checkCertStatus", "憑證取得失敗");
        String first = read(logFile("A123456789"));
        // The level tag is written in plain text; only what follows it is shifted.
        assertTrue(first.contains("[INFO ] " + stored("\u4781\u17c1\u17e4\u17dc\u17be\u17e3\u17b8\u17da\u17e3\u17e9\u17da\u17e7\u4782\u4781\u17ea\u17e8\u17da\u17e7\u17c1\u17e4\u17dc\u17de\u17e3\u4782\u17a2\u17a2\u17a2\u8df0\u68da\u1795\u17c7\u17da\u17e6\u17ea\u17da\u17e8\u17e9\u17a2\u17a2\u17a2")));
        assertTrue(first.contains("[ERROR] " + stored("\u4781\u17b8\u17da\u17e7\u17e9\u17b8\u17da\u17e3\u17e9\u17da\u17e7\u4782\u4781\u17d8\u17dd\u17da\u17d8\u17e0\u17b8\u17da\u17e7\u17e9\u17c8\u17e9\u17d6\u17e9\u17ea\u17e8\u4782\u7906\ua2be\u6b4b\u770c\u70a6\u7ccc")));
        // The plain method name must not appear, which shows the shift covers the method part of
        // the entry too.
        assertFalse(first.contains("userLogin"));

        log.configLog("B223456789");
        log.logInfo("HomeFragment", "onLogin", "second user");
        String second = read(logFile("B223456789"));
        assertTrue(second.contains(stored("\u4781\u17bd\u17e4\u17e2\u17da\u17bb\u17e7\u17d6\u17dc\u17e2\u17da\u17e3\u17e9\u4782\u4781\u17e4\u17e3\u17c1\u17e4\u17dc\u17de\u17e3\u4782\u17e8\u17da\u17d8\u17e4\u17e3\u17d9\u1795\u17ea\u17e8\u17da\u17e7")));
        assertTrue(second.contains(stored("\u4781\u17b7\u17e7\u17e4\u17e0\u17da\u17e7\u17e2\u17e4\u17d7\u17de\u17ec\u17de\u17ef\u17d6\u17e7\u17d9\u4782\u4781\u17c1\u17e4\u17dc\u17b8\u17da\u17e3\u17e9\u17da\u17e7\u17a3\u17d8\u17e4\u17e3\u17db\u17de\u17dc\u17c1\u17e4\u17dc\u4782\u17b2\u17b2\u17b2\u17b2\u17b2\u1795\u17b6\u17e5\u17e5\u17cb\u17da\u17e7\u17e8\u17de\u17e4\u17e3\u1795\u17aa\u17a3\u17a7\u17a3\u17a6\u1795\u17b2\u17b2\u17b2\u17b2\u17b2")));
        // The first user's file must not hold this tail of the second user's shifted entry, so
        // after configLog switches users, new entries go only to the new file.
        assertFalse(read(logFile("A123456789")).contains(stored("\u17e8\u17da\u17d8\u17e4\u17e3\u17d9\u1795\u17ea\u17e8\u17da\u17e7")));
    }
}
