/*
 * Starts a payment. pay packs its arguments into a Bundle under fixed keys, gets a PayRequest from
 * PayHelper, and runs a PayOrderTask on AsyncTask's thread pool, so separate payments can overlap.
 * The task calls back into buildOrder to turn a successful reply Bundle into a PayOrder. The
 * preview flag is read at each pay call, so setPreview affects only later calls.
 */
package com.xiaomi.mitv.osspay.sdk.payment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;

public class PayManager {

    private PayHelper helper;

    private boolean preview = false;

    public PayManager(Context context) {
        helper = new PayHelper(context);
    }

    public void pay(long appId, String cOrderId, String productName, long priceFen, String productDesc, String extrasData, PayCallback callback) {
        Bundle data = new Bundle();
        // The current preview setting is copied into each request's Bundle.
        data.putBoolean("extra_preview", preview);
        data.putLong("extra_appid", appId);
        data.putLong("extra_price", priceFen);
        data.putString("extra_data", extrasData);
        data.putString("extra_corderId", cOrderId);
        data.putString("extra_orderDesc", productDesc);
        data.putString("extra_productName", productName);
        PayRequest request = helper.createRequest(data);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks rather than waiting
        // its turn on the serial executor.
        new PayOrderTask(this, request, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
    }
    
    public void setPreview(boolean preview) {
        this.preview = preview;
    }
    
    public boolean isAvailable() {
        return helper.isAvailable();
    }
    
    PayOrder buildOrder(Bundle data) {
        final String miOrderId;
        final String cOrderId;
        final long payTime;
        final long payFee; 
        final long createTime;
        // A null Bundle gives an order with null ids and zero times and fee. A Bundle missing a
        // long key yields 0 for it through getLong's default.
        if (data != null) {
            miOrderId = data.getString("mi_orderId");
            cOrderId = data.getString("customer_orderId");
            payTime = data.getLong("paytime");
            payFee = data.getLong("payfee");
            createTime = data.getLong("createtime");
        } else {
            miOrderId = null;
            cOrderId = null;
            payTime = 0;
            payFee = 0;
            createTime = 0;
        }
        // The constructor takes createTime before payFee, unlike the order of the locals above.
        return new PayOrder(miOrderId, cOrderId, payTime, createTime, payFee);
    }

}
