package broker;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the broker's stand-in (see {@link BrokerServer}): the one SMS code service of every
 * flow. A code is six random digits for a key (an ID or a mobile number), good for five minutes
 * and one check; "sending" it writes it to the server's log, where the person running the app
 * reads it. A key whose code was checked stays verified until {@link #takeVerified} uses it.
 */
public final class Sms {

    static final long LIFETIME = 5 * 60 * 1000L;

    private final BrokerServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> sentAt = new ConcurrentHashMap<>();
    private final Map<String, Long> verified = new ConcurrentHashMap<>();

    Sms(BrokerServer server) {
        this.server = server;
    }

    private static String key(String key) {
        return key.trim().toUpperCase(Locale.ROOT);
    }

    /** Makes a new code for the key and sends it to the mobile number (writes it to the log). */
    public String send(String key, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(key), code);
        sentAt.put(key(key), System.currentTimeMillis());
        server.print("SMS to " + mobile + " for " + key(key) + ": code " + code);
        return code;
    }

    /** Whether the code is the key's latest, unused and not expired; a right code marks the key verified. */
    public boolean check(String key, String code) {
        String sent = codes.get(key(key));
        Long at = sentAt.get(key(key));
        if (sent == null || at == null || System.currentTimeMillis() - at > LIFETIME || !sent.equals(code == null ? "" : code.trim())) {
            return false;
        }
        codes.remove(key(key));
        verified.put(key(key), System.currentTimeMillis());
        return true;
    }

    /** Whether the key's code was checked within the code's lifetime; the mark is used up. */
    public boolean takeVerified(String key) {
        Long at = verified.remove(key(key));
        return at != null && System.currentTimeMillis() - at <= LIFETIME;
    }
}
