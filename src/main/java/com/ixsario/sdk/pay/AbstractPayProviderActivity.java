/*
 * Base activity for one payment provider screen, started with a serialized PaymentRequestContext
 * under the "context" extra that onCreate reads into reqContext. doStep2ServerRequestAsync shows a
 * non-cancelable progress dialog and runs the subclass's doStep2ServerRequest on an AsyncTask;
 * onPostExecute hides the dialog and routes the outcome. On success the order number (or a QR code
 * URL for types 24 and 25) and the notify URL are written into the shared reqContext through
 * forStep2ServerResponseSuccess. On failure recoverPayment shows a toast and finishes with code 0.
 * finishPayment and recoverPayment post to the UI thread, so they may be called from any thread.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixsario.xcobject.XCRechargeData;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcAndroidUtils;

public abstract class AbstractPayProviderActivity extends Activity
{
  /**
   * recoverPayment returns this code, and PaymentActivity.onActivityResult ignores it, so the user
   * stays on the payway grid and can pick another way; it equals Activity.RESULT_CANCELED, so
   * leaving a provider with back gives the same result.
   */
  public static final int ACTIVITY_RESPONSE_CODE_OTHER_PAY = 0;
  private static final int DIALOG_ID_PROGRESS = 1;
  protected final String LOG_TAG = getClass().getSimpleName();
  /**
   * Null if the intent had no "context" extra; it is only set in onCreate, so it must not be used
   * before then.
   */
  protected PaymentRequestContext reqContext;

  /**
   * The dialog shown here is hidden at the start of onPostExecute, whichever branch follows.
   */
  protected void doStep2ServerRequestAsync()
  {
    showProgressDialog();
    new Step2ServerRequestTask().execute(this.reqContext);
  }

  /**
   * Runs on the AsyncTask's background thread. A thrown NetworkException leads to the network
   * message, any other exception to the generic one; a null return or a status other than 200 also
   * counts as failure.
   */
  protected abstract XCRechargeData doStep2ServerRequest(PaymentRequestContext requestContext)
    throws Exception;

  /**
   * resultCode is set before finish so the caller's onActivityResult receives it.
   */
  protected void finishPayment(final int resultCode)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        Log.i(AbstractPayProviderActivity.this.LOG_TAG, "Finish Payment: " + resultCode);
        AbstractPayProviderActivity.this.setResult(resultCode);
        AbstractPayProviderActivity.this.finish();
      }
    });
  }

  /**
   * The base ignores status and recovers with the generic failure message; subclasses can override
   * it to react to specific statuses.
   */
  protected void forStep2ServerResponseFail(int status)
  {
    recoverPayment(R.string.xcsdk_pay_fail_recover);
  }

  /**
   * Either argument may be null when the reply lacked the field; the base only stores the values
   * and neither continues the payment nor finishes the activity.
   */
  protected void forStep2ServerResponseSuccess(String ixsarioOrderNo, String ixsarioNotifyUrl)
  {
    this.reqContext.ixsarioOrderNo = ixsarioOrderNo;
    this.reqContext.ixsarioNotifyUrl = ixsarioNotifyUrl;
  }

  protected void hideProgressDialog()
  {
    XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_PROGRESS);
  }

  /**
   * Only DIALOG_ID_PROGRESS builds a dialog; any other id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id, Bundle args)
  {
    ProgressDialog dialog;
    switch (id)
    {
    case DIALOG_ID_PROGRESS:
      dialog = new ProgressDialog(this);
      dialog.setMessage(getResources().getString(R.string.xcsdk_paying));
      dialog.setIndeterminate(true);
      dialog.setCancelable(false);
      break;
    default:
      dialog = null;
      break;
    }
    return dialog;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.reqContext = ((PaymentRequestContext)getIntent().getSerializableExtra("context"));
  }

  /**
   * A messageRes of 0 or less skips the toast and returns silently. finishPayment posts once more,
   * so finish runs one UI message after the toast.
   */
  protected void recoverPayment(final int messageRes)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run()
      {
        if (messageRes > 0)
          Toast.makeText(AbstractPayProviderActivity.this, messageRes, Toast.LENGTH_LONG).show();
        AbstractPayProviderActivity.this.finishPayment(ACTIVITY_RESPONSE_CODE_OTHER_PAY);
      }
    });
  }

  protected void showProgressDialog()
  {
    XcAndroidUtils.showActivityDialog(this, DIALOG_ID_PROGRESS);
  }

  /**
   * The result type is Object so one value can carry either the XCRechargeData or the caught
   * Exception from the background thread to onPostExecute.
   */
  private class Step2ServerRequestTask extends AsyncTask<PaymentRequestContext, Void, Object>
  {
    @Override
    protected Object doInBackground(PaymentRequestContext[] params)
    {
      PaymentRequestContext requestContext = params[0];
      Object result;
      try
      {
        result = AbstractPayProviderActivity.this.doStep2ServerRequest(requestContext);
      }
      catch (Exception e)
      {
        result = e;
      }
      return result;
    }

    @Override
    protected void onPostExecute(Object result)
    {
      AbstractPayProviderActivity.this.hideProgressDialog();
      // This test must stay before the general Exception test, because NetworkException is an
      // Exception and would otherwise get the generic message.
      if ((result instanceof NetworkException))
      {
        Log.e(AbstractPayProviderActivity.this.LOG_TAG, "调用create/exchange失败，网络异常", (Exception)result);
        AbstractPayProviderActivity.this.recoverPayment(R.string.xcsdk_pay_fail_network_recover);
      }
      else if ((result instanceof Exception))
      {
        Log.e(AbstractPayProviderActivity.this.LOG_TAG, "调用create/exchange失败", (Exception)result);
        AbstractPayProviderActivity.this.recoverPayment(R.string.xcsdk_pay_fail_recover);
      }
      else
      {
        XCRechargeData data = (XCRechargeData)result;
        if (data == null)
        {
          Log.e(AbstractPayProviderActivity.this.LOG_TAG, "支付第二个接口返回null");
          AbstractPayProviderActivity.this.recoverPayment(R.string.xcsdk_pay_fail_recover);
        }
        else if (data.status != 200)
        {
          Log.e(AbstractPayProviderActivity.this.LOG_TAG, "支付第二个接口返回不成功，状态：" + data.status);
          AbstractPayProviderActivity.this.forStep2ServerResponseFail(data.status);
        }
        // Scan payments (24, 25) pass a QR code URL in place of the order number
        else if (AbstractPayProviderActivity.this.reqContext.paymentType == 24)
        {
          if ((data.payInfo != null) && (data.payInfo.data != null) && (data.payInfo.data.qrcodeUrl != null) && (!data.payInfo.data.qrcodeUrl.isEmpty()))
            AbstractPayProviderActivity.this.forStep2ServerResponseSuccess(data.payInfo.data.qrcodeUrl, null);
          else
            AbstractPayProviderActivity.this.forStep2ServerResponseSuccess(null, null);
        }
        else if (AbstractPayProviderActivity.this.reqContext.paymentType == 25)
        {
          if ((data.weixinInfo != null) && (data.weixinInfo.orderInfo != null) && (data.weixinInfo.orderInfo.code_url != null) && (!data.weixinInfo.orderInfo.code_url.isEmpty()))
          {
            Log.e("TAG", data.weixinInfo.orderInfo.code_url + "");
            AbstractPayProviderActivity.this.forStep2ServerResponseSuccess(data.weixinInfo.orderInfo.code_url, null);
          }
          else
          {
            AbstractPayProviderActivity.this.forStep2ServerResponseSuccess(null, null);
          }
        }
        else if (data.data != null)
        {
          AbstractPayProviderActivity.this.forStep2ServerResponseSuccess(data.data.orderNumber, data.data.notifyUrl);
        }
        else
        {
          AbstractPayProviderActivity.this.forStep2ServerResponseSuccess(null, null);
        }
      }
    }
  }
}
