package com.xiaomi.mitv.osspay.sdk.payment;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the TV pay SDK's PayHelper, the client of the TV's pay service (a billing service,
 * not rebuilt). The stand-in service is always there; its requests answer not paid unless a test's
 * own call to {@link #answerPaid(Bundle)} sets the paid answer of the next request.
 */
public class PayHelper {

    private static Bundle paidOrder;

    public PayHelper(Context context) {
    }

    /** Makes the next request answer paid, with this order bundle (mi_orderId, customer_orderId, paytime, payfee, createtime). */
    public static synchronized void answerPaid(Bundle order) {
        paidOrder = order;
    }

    static synchronized Bundle takePaidOrder() {
        Bundle order = paidOrder;
        paidOrder = null;
        return order;
    }

    public PayRequest createRequest(Bundle data) {
        return new PayRequest(data);
    }

    public boolean isAvailable() {
        return true;
    }
}
