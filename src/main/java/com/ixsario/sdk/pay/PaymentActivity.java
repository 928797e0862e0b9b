/*
 * Entry screen of the payment flow. onCreate reads the PaymentRequestContext from the intent. If
 * the device is offline it finishes at once with PAYRESULT_FAIL_NET; otherwise it shows a progress
 * dialog and calls XCAPI.doPayment on a background thread. A 200 reply with a comma-separated
 * payType list fills a grid of payway icons and stores the out order number in the context, while
 * any other outcome finishes with a PaymentResults code. Tapping an icon starts the matching
 * provider activity with the context, except type 5, which first shows a confirm dialog. A
 * provider's result becomes this activity's result unless it is 0, which keeps the grid open.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsario.sdk.PaymentResults;
import com.ixsario.sdk.pay.ali.AliPayActivity_;
import com.ixsario.sdk.pay.aliscan.AliScanPayActivity_;
import com.ixsario.sdk.pay.pp.PpPayActivity_;
import com.ixsario.sdk.pay.qihoo.QihooPayActivity_;
import com.ixsario.sdk.pay.sheng.ShengPayActivity_;
import com.ixsario.sdk.pay.weixin.WeiXinScanPayActivity_;
import com.ixsario.sdk.pay.xccoin.IxsarioCoinPayActivity_;
import com.ixsario.sdk.pay.yee.YeePayActivity_;
import com.ixsario.xcapi.XCAPI;
import com.ixsario.xcobject.PaymentResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import tv.ixsario.sdk.NetworkException;
import tv.ixsario.sdk.R;
import tv.ixsario.sdk.XcAndroidUtils;
import tv.ixsario.sdk.XcUtils;

@EActivity(resName="xcsdk_payment")
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class PaymentActivity extends Activity
  implements View.OnClickListener, AdapterView.OnItemClickListener
{
  // onActivityResult handles only this request code.
  public static final int REQUEST_CODE_PAYMENT_PROVIDER = 1200;
  public static final int REQUEST_CODE_START_PAY = 888;
  private static final int DIALOG_ID_PROGRESS = 1;
  private static final int DIALOG_ID_YEE_CONFIRM = 2;
  private static final String LOG_TAG = PaymentActivity.class.getSimpleName();

  @ViewById(resName="xcsdk_pay_amount")
  TextView payAmountView;

  @ViewById(resName="xcsdk_payways")
  GridView paywaysGridview;
  private PaymentRequestContext paymentContext;
  private PaywayAdapter paywayAdapter;

  // Returns 0 for types with no icon. Type 21 gets an icon, but onPaywaySelected has no case for
  // it, so tapping it only shows the waiting toast.
  private int findPayTypeIcon(int type)
  {
    int icon = 0;
    if (type == 3)
      icon = R.drawable.payway_ali;
    else if (type == 5)
      icon = R.drawable.payway_yee;
    else if (type == 8)
      icon = R.drawable.payway_ixsario;
    else if (type == 19)
      icon = R.drawable.payway_pp;
    else if (type == 20)
      icon = R.drawable.payway_360;
    else if (type == 21)
      icon = R.drawable.payway_sm;
    else if (type == 22)
      icon = R.drawable.payway_sheng;
    else if (type == 24)
      icon = R.drawable.payway_aliscan;
    else if (type == 25)
      icon = R.drawable.payway_weixin;
    return icon;
  }

  // paymentType is set to -1 before every launch, so the provider never sees the way that was
  // picked. The context goes under "context", the key AbstractPayProviderActivity.onCreate reads.
  private void gotoProvider(Class<?> providerClass)
  {
    this.paymentContext.paymentType = -1;
    Intent intent = new Intent(this, providerClass);
    intent.putExtra("context", this.paymentContext);
    startActivityForResult(intent, REQUEST_CODE_PAYMENT_PROVIDER);
  }

  // way is one value from the server's payType list. Type 5 is only launched from onClick after
  // the confirm dialog; 21 and unknown values fall to default.
  private void onPaywaySelected(int way)
  {
    switch (way)
    {
    case 3:
      gotoProvider(AliPayActivity_.class);
      break;
    case 5:
      XcAndroidUtils.showActivityDialog(this, DIALOG_ID_YEE_CONFIRM);
      break;
    case 8:
      gotoProvider(IxsarioCoinPayActivity_.class);
      break;
    case 19:
      gotoProvider(PpPayActivity_.class);
      break;
    case 20:
      gotoProvider(QihooPayActivity_.class);
      break;
    case 22:
      gotoProvider(ShengPayActivity_.class);
      break;
    case 24:
      gotoProvider(AliScanPayActivity_.class);
      break;
    case 25:
      gotoProvider(WeiXinScanPayActivity_.class);
      break;
    default:
      Log.e(LOG_TAG, "不支持的支付方式：" + way);
      Toast.makeText(this, R.string.waiting_min, Toast.LENGTH_LONG).show();
      break;
    }
  }

  @AfterViews
  void afterViews()
  {
    // The amount is scaled by 0.01 before formatting, e.g. 1999 becomes 19.99.
    this.payAmountView.setText(String.format(getResources().getString(R.string.xcsdk_pay_amount_show), 0.01D * this.paymentContext.amount));
    // A transparent selector hides the grid's default highlight; the first item is checked in
    // showPayWays instead.
    this.paywaysGridview.setSelector(android.R.color.transparent);
    this.paywaysGridview.setGravity(Gravity.CENTER);
    this.paywaysGridview.setOnItemClickListener(this);
  }

  // Every path ends in finishPayment or showPayWays, which run on the UI thread and dismiss the
  // progress dialog. On a 200 status, paymentResponse.data is dereferenced without a null check.
  @Background
  void doStep1ServerRequest(PaymentRequestContext partnerReq)
  {
    PaymentResponse paymentResponse;
    try
    {
      paymentResponse = XCAPI.doPayment(partnerReq);
    }
    catch (NetworkException e)
    {
      Log.e(LOG_TAG, "调用payment失败，网络失败", e);
      finishPayment(PaymentResults.PAYRESULT_FAIL_NET);
      return;
    }
    catch (Exception e)
    {
      Log.e(LOG_TAG, "调用payment失败", e);
      finishPayment(PaymentResults.PAYRESULT_FAIL);
      return;
    }
    if (paymentResponse.status != 200)
    {
      Log.e(LOG_TAG, "failed to [payment]: " + paymentResponse.message);
      // The exact server message is the only way duplicate order numbers are told apart from other
      // creation failures.
      if ("order number has exists".equals(paymentResponse.message))
        finishPayment(PaymentResults.DUPLICATE_ORDER_NO);
      else
        finishPayment(PaymentResults.CREATE_ORDER_FAIL);
    }
    else if ((paymentResponse.data.payType != null) && (!paymentResponse.data.payType.isEmpty()))
    {
      // For example "3,24,25" gives {3, 24, 25}; a null or empty result finishes with NO_PAY_WAY.
      int[] payWays = XcUtils.stringToInts(paymentResponse.data.payType, ",");
      if ((payWays != null) && (payWays.length != 0))
        showPayWays(payWays, paymentResponse.data.outOrderNumber);
      else
        finishPayment(PaymentResults.NO_PAY_WAY);
    }
    else
    {
      finishPayment(PaymentResults.NO_PAY_WAY);
    }
  }

  // This can be reached from background work and from onCreate; the annotation moves it to the UI
  // thread, and the progress dialog is dismissed before the result is set.
  @UiThread
  void finishPayment(int resultCode)
  {
    XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_PROGRESS);
    Log.i(LOG_TAG, "Finish Payment: " + resultCode);
    setResult(resultCode);
    finish();
  }

  // One map per way with keys "type" and "icon", read back by PaywayAdapter.getView; a type listed
  // twice shows twice.
  @UiThread
  void showPayWays(int[] payWays, String outOrderNo)
  {
    XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_PROGRESS);
    this.paymentContext.outOrderNo = outOrderNo;
    List<Map<String, Object>> imglist = new ArrayList<Map<String, Object>>();
    for (int i = 0; i < payWays.length; i++)
    {
      int type = payWays[i];
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("type", type);
      map.put("icon", findPayTypeIcon(type));
      imglist.add(map);
    }
    this.paywayAdapter = new PaywayAdapter(this);
    this.paywayAdapter.addAll(imglist);
    this.paywaysGridview.setAdapter(this.paywayAdapter);
    // Posting with a 1 ms delay puts the selection after setAdapter has been handled, so focus and
    // the checked state start on the first icon.
    this.paywaysGridview.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        PaymentActivity.this.paywaysGridview.setSelected(true);
        PaymentActivity.this.paywaysGridview.requestFocusFromTouch();
        PaymentActivity.this.paywaysGridview.setSelection(0);
        PaymentActivity.this.paywaysGridview.setItemChecked(0, true);
      }
    }
    , 1L);
  }

  @Override
  public void onBackPressed()
  {
    // Back reports CANCEL_BUY at any stage, including while the step 1 request is still running.
    finishPayment(PaymentResults.CANCEL_BUY);
  }

  // Both buttons are in the type 5 confirm dialog. "go" dismisses it and launches the provider,
  // and "back" only dismisses it; the ids differ, so at most one branch runs.
  @Override
  public void onClick(View view)
  {
    if (view.getId() == R.id.xcsdk_yeepay_security_go)
    {
      XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_YEE_CONFIRM);
      gotoProvider(YeePayActivity_.class);
    }
    if (view.getId() != R.id.xcsdk_yeepay_security_back)
      return;
    XcAndroidUtils.dismissActivityDialog(this, DIALOG_ID_YEE_CONFIRM);
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args)
  {
    // Returns null for ids other than 1 and 2.
    Dialog dialog = null;
    switch (id)
    {
    case DIALOG_ID_PROGRESS:
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getResources().getString(R.string.xcsdk_progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        break;
      }
    case DIALOG_ID_YEE_CONFIRM:
      {
        View view = getLayoutInflater().inflate(R.layout.xcsdk_yeepay_confirm, null);
        view.findViewById(R.id.xcsdk_yeepay_security_go).setOnClickListener(this);
        view.findViewById(R.id.xcsdk_yeepay_security_back).setOnClickListener(this);
        AlertDialog confirmDialog = new AlertDialog.Builder(this).setView(view).create();
        dialog = confirmDialog;
        // Wrap-content size and a transparent window background leave only the inflated layout
        // visible.
        confirmDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        break;
      }
    default:
      break;
    }
    return dialog;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Code 0 means the provider recovered and the user may choose another way; results for other
    // request codes are ignored.
    if ((requestCode == REQUEST_CODE_PAYMENT_PROVIDER) && (resultCode != AbstractPayProviderActivity.ACTIVITY_RESPONSE_CODE_OTHER_PAY))
      finishPayment(resultCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.i(LOG_TAG, "SDK version: 1");
    this.paymentContext = PaymentRequestContext.of(getIntent());
    // The connectivity check comes before any server call, so an offline device never reaches
    // doStep1ServerRequest.
    if (!XcAndroidUtils.isOnline(this))
    {
      finishPayment(PaymentResults.PAYRESULT_FAIL_NET);
      return;
    }
    XcAndroidUtils.showActivityDialog(this, DIALOG_ID_PROGRESS);
    // The call returns at once; its outcome comes back through the @UiThread methods.
    doStep1ServerRequest(this.paymentContext);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // getView stores the type in the tag as a String, and it is parsed back here; position is not
    // used.
    int way = Integer.parseInt(view.getTag().toString());
    onPaywaySelected(way);
  }

  // Holds the maps built in showPayWays. Each cell is a single ImageView inflated from
  // xcsdk_paytype_item, and convertView is reused when given.
  private static class PaywayAdapter extends ArrayAdapter<Map<String, Object>>
  {
    private LayoutInflater mInflater;

    public PaywayAdapter(Context context)
    {
      super(context, R.layout.xcsdk_paytype_item);
      this.mInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ImageView view;
      if (convertView == null)
        view = (ImageView)this.mInflater.inflate(R.layout.xcsdk_paytype_item, parent, false);
      else
        view = (ImageView)convertView;
      Map<String, Object> item = getItem(position);
      // An icon of 0 (an unmapped type) is passed to setImageResource as is.
      view.setImageResource((Integer)item.get("icon"));
      view.setTag(String.valueOf(item.get("type")));
      return view;
    }
  }
}
