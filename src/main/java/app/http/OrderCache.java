/*
 * A plain container with no methods, holding order records by key, by group and as a combined
 * list, plus account numbers by key. Unlike the other lists, pendingOrders starts as null.
 */
package app.http;

import java.util.HashMap;
import java.util.Vector;

/**
 * 訂單資料快取
 */
public class OrderCache {
    public HashMap<String, OrderRecord> orderByKey = new HashMap<>();
    public Vector<OrderRecord> allOrders = new Vector<>();
    public Vector<OrderRecord> ofOrders = new Vector<>();
    public Vector<OrderRecord> tsOrders = new Vector<>();
    public Vector<OrderRecord> tfOrders = new Vector<>();
    public Vector<OrderRecord> osOrders = new Vector<>();
    public Vector<OrderRecord> pendingOrders;
    public HashMap<String, String> accountNoByKey = new HashMap<>();
    public Vector<OrderRecord> combinedAccount = new Vector<>();
}
