/*
 * Runs one PayRequest off the UI thread and reports the outcome to a PayCallback. doInBackground
 * calls runRequest, which turns a code 0 reply into a PayOrder through the owner's buildOrder and
 * copies the code and message of any other reply. onPostExecute then calls deliverResult on the UI
 * thread.
 */
package com.xiaomi.mitv.osspay.sdk.payment;

import android.os.AsyncTask;
import android.os.Bundle;

import com.xiaomi.mitv.osspay.sdk.data.PayOrder;
import com.xiaomi.mitv.osspay.sdk.data.PayResult;
import com.xiaomi.mitv.osspay.sdk.exception.PayException;
import com.xiaomi.mitv.osspay.sdk.proxy.PayCallback;

class PayOrderTask extends AsyncTask<Void, Void, PayResult> {

    private final PayRequest request;
    private final PayCallback callback;

    final PayManager owner;
    
    PayOrderTask(PayManager owner, PayRequest request, PayCallback callback) {
        this.owner = owner;
        this.request = request;
        this.callback = callback;
    }

    protected PayResult runRequest(Void... requests) {
        try {
            PayResult data = (PayResult) request.execute();
            // Code 0 means success; its data is read as the Bundle that buildOrder expects.
            if (data.getCode() == 0) {
                return new PayResult(0, null, owner.buildOrder((Bundle) data.getData()));
            } else {
                return new PayResult(data.getCode(), data.getMessage());
            }
        } catch (PayException ex) {
            // A thrown PayException becomes an ordinary error result, so the callback receives it
            // through onError.
            return new PayResult(ex.getCode(), ex.getMessage());
        }
    }

    protected void deliverResult(PayResult data) {
        // Without a callback the result is dropped.
        if (callback != null) {
            if (data.getCode() == 0) {
                callback.onSuccess((PayOrder) data.getData());
            } else {
                callback.onError(data.getCode(), data.getMessage());
            }
        }
    }

    @Override
    protected PayResult doInBackground(Void[] params) {
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(PayResult result) {
        deliverResult(result);
    }

}
