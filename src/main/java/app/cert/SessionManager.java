/*
 * Lazily created, process-wide holder of login session state (account, password, session id and
 * flags), which the login handler writes into.
 */
package app.cert;

import app.http.OrderCache;

public class SessionManager
{
    public static SessionManager instance = null;
    public OrderCache httpSettings = new OrderCache();
    public String sessionId;
    public String userAccount = null;
    public String userPassword = null;
    public String  extraInfo;
    public boolean autoSaveEnabled = false;
    public boolean rememberMe = false;
    public int retryCount = 0;

    /**
     * Drops the instance, so the next getInstance call builds a fresh one with default fields.
     */
    public static void clearInstance()
    {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Returns an empty string rather than null when no session id is stored.
     */
    public String getSessionId(){
        if(sessionId == null) {
            return "";
        } else {
            return sessionId;
        }
    }

    public static SessionManager getInstance()
    {
        if (instance == null) {
            instance = new SessionManager();
        }

        return instance;
    }
}
