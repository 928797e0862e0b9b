package com.xiaomi.mitv.osspay.sdk.payment;

import android.os.Bundle;

import com.xiaomi.mitv.osspay.sdk.data.PayResult;
import com.xiaomi.mitv.osspay.sdk.exception.PayException;

/**
 * Stand-in for the TV pay SDK's PayRequest (billing, not rebuilt): one request to the TV's pay
 * service. It answers not paid, or paid with the order a test set through PayHelper.answerPaid for the
 * request's extra_corderId and extra_price.
 */
public class PayRequest {

    public static final int CODE_NOT_PAID = 1;

    private final Bundle data;

    PayRequest(Bundle data) {
        this.data = data;
    }

    public Object execute() throws PayException {
        Bundle order = PayHelper.takePaidOrder(data.getString("extra_corderId"), data.getLong("extra_price"));
        if (order == null) {
            return new PayResult(CODE_NOT_PAID, "order " + data.getString("extra_corderId") + " not paid");
        }
        return new PayResult(0, null, order);
    }
}
