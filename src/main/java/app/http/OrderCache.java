package app.http;

import java.util.HashMap;
import java.util.Vector;

/**
 * 訂單資料快取
 */
public class OrderCache {
    /**
     * Vector makes each single call synchronized, but a sequence of calls is not atomic.
     */
    public HashMap<String, OrderRecord> ordersById = new HashMap<>();
    public Vector<OrderRecord> openOrders = new Vector<>();
    public Vector<OrderRecord> filledOrders = new Vector<>();
    public Vector<OrderRecord> closedOrders = new Vector<>();
    public Vector<OrderRecord> cancelledOrders = new Vector<>();
    public Vector<OrderRecord> historyOrders = new Vector<>();
    /**
     * Unlike the other lists, this one stays null until assigned, so callers must null-check it,
     * as AppState.clearCaches does.
     */
    public Vector<OrderRecord> pendingOrders;
    public HashMap<String, String> labels = new HashMap<>();
}
