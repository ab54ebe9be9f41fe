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

    static File logFile(String uid) {
        return new File(AppConfig.getInstance().cacheFile, "Log_v1/GO_plus_v1_" + CommonUtils.sha256Hex(uid) + "_"
                + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + ".log");
    }

    /** The text as stored through the platform charset, which the log file is written in. */
    static String stored(String text) {
        return new String(LogCenter.getInstance().encode(text).getBytes(Charset.defaultCharset()), Charset.defaultCharset());
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }

    @Test
    public void writesEachUsersLogFileShifted() throws Exception {
        AppConfig.getInstance().cacheFile = RuntimeEnvironment.getApplication().getFilesDir();
        AppConfig.getInstance().cachedAccount = "5.2.1";
        LogCenter log = LogCenter.getInstance();
        log.lastUserId = null;

        log.configLog("A123456789");
        log.logInfo("LogInCenter", "userLogin", "---登入 Request---");
        log.logError("CertCenter", "checkCertStatus", "憑證取得失敗");
        String first = read(logFile("A123456789"));
        assertTrue(first.contains("[INFO ] " + stored("「LogInCenter」「userLogin」---登入 Request---")));
        assertTrue(first.contains("[ERROR] " + stored("「CertCenter」「checkCertStatus」憑證取得失敗")));
        assertFalse(first.contains("userLogin"));

        log.configLog("B223456789");
        log.logInfo("HomeFragment", "onLogin", "second user");
        String second = read(logFile("B223456789"));
        assertTrue(second.contains(stored("「HomeFragment」「onLogin」second user")));
        assertTrue(second.contains(stored("「Brokermobiwizard」「LogCenter.configLog」===== AppVersion 5.2.1 =====")));
        assertFalse(read(logFile("A123456789")).contains(stored("second user")));
    }
}
