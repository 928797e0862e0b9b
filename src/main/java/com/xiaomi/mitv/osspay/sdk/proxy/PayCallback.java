package com.xiaomi.mitv.osspay.sdk.proxy;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;

/** Receives the outcome of PayManager.pay on the main thread. */
public interface PayCallback {

    void onSuccess(PayOrder order);

    void onError(int code, String msg);
}
