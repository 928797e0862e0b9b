/*
 * Handles the reply to a Qcoin payment request for QcoinActivity. It first dismisses the
 * activity's loading dialog, then maps network status codes 2 to 5 to error messages. For status 1
 * it reads result_code, result_msg and record.mer_trade_code from the JSON; "0000" with a trade
 * code stores the code on the activity and calls onPaySuccess, and other replies show result_msg
 * or a default failure text. Status -1 and any unlisted value show nothing. The view that started
 * the request is re-enabled at the end on every path.
 */
package com.zentero.qcoinpay;

import android.view.View;

import com.zentero.framework.HttpLoaderCallback;
import com.zentero.framework.LogUtil;

import org.json.JSONObject;

final class PayResultCallback
  implements HttpLoaderCallback
{
  final QcoinActivity activity;
  final View triggerView;

  PayResultCallback(QcoinActivity qcoinActivity, View view)
  {
    this.activity = qcoinActivity;
    this.triggerView = view;
  }

  @Override
  public final void callback(int status, JSONObject response)
  {
    // Stays null when "record" or its "mer_trade_code" is missing; such a reply is not taken as paid.
    String tradeCode = null;
    this.activity.loadingDialog.dismiss();
    if (status == 2)
    {
      this.activity.showError(StringLookup.getString(MessageKey.net_io));
    }
    else if (status == 3)
    {
      this.activity.showError(StringLookup.getString(MessageKey.net_timeout));
    }
    else if (status == 5)
    {
      this.activity.showError(StringLookup.getString(MessageKey.net_ex));
    }
    else if (status == 4)
    {
      this.activity.showError(StringLookup.getString(MessageKey.net_nullpointer));
    }
    else if ((status != -1) && (status == 1))
    {
      String resultCode;
      String resultMsg;
      if (response != null)
      {
        resultCode = null;
        resultMsg = null;
        try
        {
          // getString throws when a key is missing. With no result_code, both fields stay null and
          // the default message is shown; with no record, the code and message are kept but
          // tradeCode stays null.
          resultCode = response.getString("result_code");
          resultMsg = response.optString("result_msg");
          tradeCode = response.getJSONObject("record").getString("mer_trade_code");
        }
        catch (Exception e)
        {
          LogUtil.e("QcoinActivity", "Exception", e);
        }
      }
      else
      {
        resultMsg = null;
        resultCode = null;
      }
      String defaultMsg = StringLookup.getString(MessageKey.pay_fail);
      // A missing or empty message is replaced by the pay_fail text, so the user always sees some
      // message.
      if ((resultMsg == null) || (resultMsg.equals("")))
        resultMsg = defaultMsg;
      if (resultCode != null)
      {
        // "0000" with its trade code means the payment succeeded
        if (resultCode.equals("0000") && (tradeCode != null))
        {
          this.activity.merTradeCode = tradeCode;
          this.activity.onPaySuccess(this.activity.merTradeCode);
        }
        else if (resultCode.equals("8805"))
        {
          // Only "8805" uses the two-argument showError with false.
          this.activity.showError(resultMsg, false);
        }
        else
        {
          this.activity.showError(resultMsg);
        }
      }
      else
      {
        this.activity.showError(resultMsg);
      }
    }
    this.triggerView.setEnabled(true);
  }
}
