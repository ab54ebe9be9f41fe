package sdk.dispatch;

import java.util.Vector;

/**
 * Collects dispatched requests in arrival order until a consumer takes them.
 */
public final class Dispatcher {

    public static final Vector<DispatchRequest> pending = new Vector<>();

    private Dispatcher() {
    }

    public static void dispatch(DispatchRequest request) {
        pending.add(request);
    }
}
