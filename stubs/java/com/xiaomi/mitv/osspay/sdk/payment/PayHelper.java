package com.xiaomi.mitv.osspay.sdk.payment;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the TV pay SDK's PayHelper, the client of the TV's pay service (a billing service,
 * not rebuilt). The stand-in service is always there; its requests answer not paid unless a test's
 * own call to {@link #answerPaid(Bundle)} set the paid answer for the request's order and fee.
 */
public class PayHelper {

    private static final Map<String, Bundle> PAID_ORDERS = new HashMap<>();

    public PayHelper(Context context) {
    }

    /**
     * Makes the next request for this order's customer_orderId and payfee answer paid, with this order bundle
     * (mi_orderId, customer_orderId, paytime, payfee, createtime).
     */
    public static synchronized void answerPaid(Bundle order) {
        PAID_ORDERS.put(order.getString("customer_orderId"), order);
    }

    /** The paid answer set for this customer order id and fee, taken once; null when none was set. */
    static synchronized Bundle takePaidOrder(String cOrderId, long fee) {
        Bundle order = PAID_ORDERS.get(cOrderId);
        if (order == null || order.getLong("payfee") != fee) {
            return null;
        }
        return PAID_ORDERS.remove(cOrderId);
    }

    public PayRequest createRequest(Bundle data) {
        return new PayRequest(data);
    }

    public boolean isAvailable() {
        return true;
    }
}
