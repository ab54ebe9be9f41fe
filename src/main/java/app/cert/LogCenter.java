/*
 * Writes tagged log lines through log4j to a per-user, per-day rolling file under
 * AppConfig.cacheFile and to LogCat, after passing each line through encode. configLog must run
 * first: until it sets logger, logError and logInfo do nothing. Each configLog call resets the
 * log4j configuration and installs fresh appenders, so calling it for another user sends later
 * lines to that user's file and, when the user changes, writes device details first.
 */
package app.cert;

import android.os.Build;

import app.http.CommonUtils;
import app.strings.StringHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

import de.mindpipe.android.logging.log4j.LogCatAppender;

public class LogCenter {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    public static LogCenter instance;

    public AppConfig config = AppConfig.getInstance();
    public Logger logger;
    public String lastUserId = null;
    /**
     * Built once when the instance is created, from cacheFile at that time; later changes to
     * cacheFile do not update it.
     */
    public String logFolder = config.cacheFile + File.separator;

    public static LogCenter getInstance() {
        if (instance == null) {
            instance = new LogCenter();
        }
        return instance;
    }

    /**
     * Message format is 「class」「method」message, encoded before it reaches log4j; any exception
     * while building or writing is swallowed so it never reaches the caller.
     */
    public void logError(String className, String method, String message) {
        if (this.logger != null) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("「");
                sb.append(className);
                sb.append("」");
                sb.append("「");
                sb.append(method);
                sb.append("」");
                sb.append(message);
                this.logger.error(encode(sb.toString()));
            } catch (Exception err) {
            }
        }
    }

    public void logInfo(String className, String method, String message) {
        if (this.logger != null) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("「");
                sb.append(className);
                sb.append("」");
                sb.append("「");
                sb.append(method);
                sb.append("」");
                sb.append(message);
                this.logger.info(encode(sb.toString()));
            } catch (Exception err) {
            }
        }
    }

    public void configLog(String userId) {
        try {
            // Calendar field 5 is DAY_OF_MONTH, so the file name cycles through at most 31 values
            // and the same day of the next month writes to the same file again.
            int date = Calendar.getInstance().get(5);
            Level ll = Level.DEBUG;
            // The user id goes through CommonUtils.sha256Hex before it is placed in the file name.
            String logName = "Log_v1/GO_plus_v1_" + CommonUtils.sha256Hex(userId) + "_" + date + ".log";
            String logPath = config.cacheFile + File.separator + logName;
            Level level = Level.DEBUG;
            Level level2 = Level.ERROR;
            Logger.getLogger("org.apache").setLevel(level2);
            Logger rootLogger = Logger.getRootLogger();
            // Clearing the repository drops appenders added by earlier calls, so repeated calls do
            // not write each line twice.
            LogManager.getLoggerRepository().resetConfiguration();
            LogLog.setInternalDebugging(false);
            Logger rootLogger2 = Logger.getRootLogger();
            PatternLayout patternLayout = new PatternLayout("%d [%-5p] %m%n");
            RollingFileAppender appender;
            try {
                appender = new RollingFileAppender(patternLayout, logPath);
            } catch (IOException ioe) {
                // Caught by the outer handler, which prints the trace; by then the configuration
                // is already reset and logger keeps its earlier value.
                throw new RuntimeException("Exception configuring log system", ioe);
            }
            // Up to 10 backups of 10 MiB each, so one day's file set holds at most about 110 MiB.
            appender.setMaxBackupIndex(10);
            appender.setMaximumFileSize(10 * 1024 * 1024); // 10Megabyte = 10*1024*1024
            // Flushing on every event keeps the file current if the process dies, at the cost of a
            // write per line.
            appender.setImmediateFlush(true);
            rootLogger2.addAppender(appender);
            Logger rootLogger3 = Logger.getRootLogger();
            // LogCat gets the bare message, which is already encoded by the time it reaches the
            // logger.
            PatternLayout patternLayout2 = new PatternLayout("%m%n");
            rootLogger3.addAppender(new LogCatAppender(patternLayout2));
            rootLogger.setLevel(level);
            this.logger = Logger.getLogger(logName);
            // Device details are logged only when a previous user exists and differs from userId;
            // the first call and repeat calls for the same user skip them.
            if (!(this.lastUserId == null || this.lastUserId.equals(userId))) {
                logDeviceInfo();
            }
            this.lastUserId = userId;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shifts every character so the log text is not stored as plain text
    public final String encode(String body) {
        // Adds 6005 to each UTF-16 unit and the char cast wraps modulo 65536, e.g. 'A' (65)
        // becomes 6070; reading a log back means subtracting 6005 the same way.
        StringBuilder sb = new StringBuilder();
        for (char c : body.toCharArray()) {
            sb.append((char) (c + 6005));
        }
        return sb.toString();
    }

    public void logDeviceInfo() {
        // Runs from configLog after the new appenders are in place, so these lines land in the
        // newly selected file and are encoded like any other message.
        logInfo("Brokermobiwizard", "LogCenter.configLog", StringHelpers.buildTwoStrings(StringHelpers.newBuilderWith("===== AppVersion "), config.cachedAccount, " ====="));
        StringBuilder sb = new StringBuilder();
        logInfo("Brokermobiwizard", "LogCenter.configLog", StringHelpers.appendIntAndString(sb.append("===== AndroidSdkVersion "), Build.VERSION.SDK_INT, " ====="));
        logInfo("Brokermobiwizard", "LogCenter.configLog", StringHelpers.concatThree("===== Android ", "廠商: " + Build.BRAND + " 手機型號: " + Build.MODEL, " ====="));
    }

}
