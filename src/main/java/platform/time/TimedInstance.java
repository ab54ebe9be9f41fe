package platform.time;

/**
 * An object stamped with the wall-clock time of its creation.
 */
public class TimedInstance {

    public final long createdAt;

    public TimedInstance() {
        createdAt = System.currentTimeMillis();
    }
}
