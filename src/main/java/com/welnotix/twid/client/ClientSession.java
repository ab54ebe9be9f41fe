/*
 * Holds one process-wide set of session values (token, user, device, server URL, expiry), shared
 * through a lazily created instance.
 */
package com.welnotix.twid.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientSession {
    private static final Logger log = LoggerFactory.getLogger(ClientSession.class);
    private static ClientSession instance;
    public Long expiresAt;
    public String token;
    public String userId;
    public String deviceId;
    public String serverUrl = null;

    private ClientSession() {
    }

    public static ClientSession getInstance() {
        // The instance is created on the first call and returned on every later call; its fields
        // stay null until callers set them.
        if (instance == null) {
            instance = new ClientSession();
        }
        return instance;
    }

    public final boolean hasExpiry() {
        return this.expiresAt != null;
    }
}
