/*
 * Builds the Q-coin pay screen in code: a list of fixed amounts above a pay button, plus a
 * non-cancelable progress dialog made once in onCreate. Tapping a row records its position, and
 * pressing pay disables the button, shows the dialog and posts the chosen amount as JSON on a new
 * thread. That thread turns the outcome into a status code and hands it, with the parsed reply, to
 * PayResultCallback on the main thread through mainHandler. showError and onPaySuccess are
 * package-visible, so other code in the package can show a failure or close the screen with
 * RESULT_OK.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zentero.framework.HttpLoaderCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Q-coin pay: the user picks an amount and presses pay; the Q-coin pay server's answer reaches
 * PayResultCallback. A paid order closes the screen with RESULT_OK and the merchant trade code in
 * the extra "mer_trade_code".
 */
public class QcoinActivity extends Activity
{
  /**
   * Name of the result extra; onPaySuccess stores the trade code under it.
   */
  public static final String EXTRA_MER_TRADE_CODE = "mer_trade_code";
  static final String PAY_URL = "http://qcoin.example:18805/qcoinpay/pay";
  /**
   * Amounts offered, in list order; the selected list position indexes this array directly, so the
   * adapter must show them in the same order.
   */
  static final String[] AMOUNTS = { "10", "30", "50", "100" };
  /**
   * Used for both the connect and the read timeout, so a stalled server ends the request as status
   * 3.
   */
  private static final int TIMEOUT_MILLIS = 15000;

  /**
   * Made non-cancelable in onCreate, so the Back key does not close it while a payment is pending.
   */
  ProgressDialog loadingDialog;
  String merTradeCode;
  private AmountAdapter adapter;
  /**
   * Starts at 0, so pressing pay without tapping a row pays AMOUNTS[0], "10".
   */
  private int selectedIndex;
  /**
   * Lets the worker thread in pay get back to the main thread, where the callback and UI work run.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ListView amountList = new ListView(this);
    this.adapter = new AmountAdapter(this, AMOUNTS);
    amountList.setAdapter(this.adapter);
    amountList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        selectedIndex = position;
        adapter.setSelectedIndex(position);
      }
    });
    // Height 0 with weight 1 lets the list take all the space the button leaves.
    layout.addView(amountList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
    Button payButton = new Button(this);
    payButton.setText("支付");
    payButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        pay(view);
      }
    });
    layout.addView(payButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    setContentView(layout);
    this.loadingDialog = new ProgressDialog(this);
    this.loadingDialog.setMessage("正在支付…");
    this.loadingDialog.setCancelable(false);
  }

  private void pay(View trigger)
  {
    // Disabled before the request starts, so a second tap cannot send another payment while this
    // one runs; the button goes to PayResultCallback so it can still be reached when the answer
    // comes.
    trigger.setEnabled(false);
    this.loadingDialog.show();
    // Read on the main thread before the worker starts; for example, selectedIndex 2 sends
    // {"amount":"50"}.
    final String amount = AMOUNTS[this.selectedIndex];
    final HttpLoaderCallback callback = new PayResultCallback(this, trigger);
    new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        // Stays null for every status except 1.
        JSONObject response = null;
        int status;
        try
        {
          // An empty reply makes post return null, which reaches the JSONObject constructor and
          // ends as status 4; a reply that is not JSON throws JSONException and ends as status 5.
          response = new JSONObject(post(new JSONObject().put("amount", amount).toString()));
          status = 1;
        }
        catch (SocketTimeoutException e)
        {
          // SocketTimeoutException extends IOException, so this catch must stay above the
          // IOException one, or timeouts would be reported as 2.
          status = 3;
        }
        catch (IOException e)
        {
          status = 2;
        }
        catch (NullPointerException e)
        {
          status = 4;
        }
        catch (Exception e)
        {
          status = 5;
        }
        // Copied into finals so that the inner Runnable can capture them.
        final int loaderStatus = status;
        final JSONObject loaderResponse = response;
        // The callback always runs on the main thread, as HttpLoaderCallback expects, failures
        // included.
        mainHandler.post(new Runnable()
        {
          @Override
          public void run()
          {
            callback.callback(loaderStatus, loaderResponse);
          }
        });
      }
    }).start();
  }

  /** POSTs the JSON body to the pay server and returns its reply, or null when the reply is empty. */
  private static String post(String body) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection)new URL(PAY_URL).openConnection();
    try
    {
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      // Sending a body makes HttpURLConnection turn the request into a POST.
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      // Closing the stream finishes the body before the reply is read.
      try (OutputStream out = connection.getOutputStream())
      {
        out.write(body.getBytes("UTF-8"));
      }
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      // getInputStream throws IOException for an HTTP error status, so such replies end as status
      // 2.
      try (InputStream in = connection.getInputStream())
      {
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
          reply.write(buffer, 0, n);
      }
      // An empty body gives null instead of "", which the caller turns into status 4.
      return reply.size() == 0 ? null : reply.toString("UTF-8");
    }
    finally
    {
      // Releases the connection on every path, exceptions included.
      connection.disconnect();
    }
  }

  void showError(String msg)
  {
    // The one-argument form shows a cancelable message.
    showError(msg, true);
  }

  /** Shows the message; a message that is not cancelable closes only through its OK button. */
  void showError(String msg, boolean cancelable)
  {
    new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, null)
        .setCancelable(cancelable).show();
  }

  void onPaySuccess(String tradeCode)
  {
    // Goes to whichever activity started this one for a result; the extra carries tradeCode as
    // given, null included.
    setResult(RESULT_OK, new Intent().putExtra(EXTRA_MER_TRADE_CODE, tradeCode));
    finish();
  }
}
