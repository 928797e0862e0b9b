/*
 * Runs a game purchase screen that charges a product price from the player's balance, through
 * Alipay, or both, and reports the outcome to the game through GameInit.iDispatcherCallBack. Click
 * handlers and network callbacks never act directly: they post integer message codes to the shared
 * handler, which runs each step on the main thread. Before each server request, the handler sets
 * m_What, and startNoProgressDialog later uses it to decide how to parse the reply and which code
 * to post next. Order and Alipay state (orderid, out_trade_no, alipayUrl, the success result) live
 * in fields that later steps read.
 */
package com.zentalin.sdk.view.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.alipay.Result;
import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.AsyncHttpRequest;
import com.zentalin.sdk.tool.CallBackFinished;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomDialog;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.RequestCallback;
import com.zentalin.sdk.tool.Tools;
import com.zentalin.sdk.view.SysApplication;
import com.zentalin.sdk.view.login.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class PayActivity extends BaseActivity implements View.OnClickListener,RequestCallback {
	
	
	private TextView tv_payprop=null;
	private TextView tv_paymoney=null;
	private TextView tv_shijipaymoney=null;
	private Button btn_banlancepay =null;
	private CheckBox check_banlancepay=null;
	private Button btn_zhijiepay=null;
	private Button btn_alipay=null;
	private String gameId="";
	private String productId="";
	private String balance="";
	private String price="";
	private String productName="";
	private String orderid="";
	private String userid="";
	// Amount still owed after any balance deduction, as computed by getShijiMoney; it is sent as
	// the last item of each order request.
	private float shijimoney=0;
	private String alipayrequest="";
	private String out_trade_no="";
	private String alipayUrl="";
	private String alipaysuccess="";
	private String alipaysuccessresult="";
	private String machineimie=Tools.getMachineimie();
	
	// Message codes for the handler; other codes (3, 4, 7, 10, 20, 100, 300) are used as bare
	// literals below.
	private final static int alipay=123;
	private final static int alipayresult=124;
	
	
	private final static int setOrder=1;
	private final static int setAliOrder=2;
	private final static int success=0;
	private final static int Failure=-1;
	
	private final static int turnalipay=125;
	
	// Tells startNoProgressDialog how to read the next server reply: setAliOrder for order
	// creation, 3 for a direct pay confirmation, 10 for Alipay result verification.
	int m_What=Failure;

	private CustomProgressDialog2 progressDialog2=null;
	private CustomDialog cDialog=null;
	private View mView=null;
	private Context context = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context=this;
		
		
		
		
		this.setContentView(LSResource.getLayout_ls_payview());
		
		// Registers this screen with the app-wide activity list kept by SysApplication.
		SysApplication.getInstance().addActivity(this);
		
		initView();
		
	

	}
	
	
	// Copies the Alipay order string received from the server into the field that the payment
	// thread reads, then starts the payment.
	private void aliPaydata(){
		this.alipayrequest=this.alipayUrl;
		dealWithalipay();
	}
	
	//支付宝验证成功
	private void dealWithPaysuccess(String jObject){
		// An empty or "{}" Alipay result counts as a failed verification and opens the retry
		// dialog (code 20).
		if(!Tools.isEmpty(jObject)&&!"{}".equals(jObject)){
			try {
				this.alipaysuccessresult=jObject;
				this.alipaysuccess="true";
				
				Result result= new Result(jObject);
			
				// The Alipay result is an "&"-separated key/value string; it is turned into JSON
				// so that out_trade_no can be read and sent to the server for verification.
				JSONObject data=result.string2JSON(jObject, "&");
				
				JSONObject json = new JSONObject(data.toString());
				out_trade_no = json.getString("out_trade_no");
				
				Message msg= new Message();
				msg.what=alipayresult;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				
			}
			

		}else{
			Message msg= new Message();
			msg.what=20;
			handler.sendMessage(msg);
		}
	}

	// AliPay.pay blocks until the user finishes, so it runs on its own thread; its raw result
	// comes back to the handler as code alipay.
	public void dealWithalipay(){
		Runnable payRunnable = new Runnable() {  
	        @Override  
	        public void run() {  
	            // 构造AliPay 对象  
	            AliPay aliPay = new AliPay(PayActivity.this, handler);  
	            // 调用支付接口，获取支付结果  
	            String result = aliPay.pay(alipayrequest);  
	  
	            Message msg = new Message();  
	            msg.obj= result;
	            msg.what = alipay;  
	            handler.sendMessage(msg);  
	        }  
	    };  
	    
	    Thread payThread = new Thread(payRunnable);  
	    payThread.start();

	}
	
	// Runs every step of the payment flow on the main thread, so view updates and dialogs posted
	// from the timer or payment threads are safe to perform here.
	Handler handler=new Handler(){
		
		public void handleMessage(Message msg){
			
			switch(msg.what){
			// Fills the price, product name and balance labels from the Bundle that initView
			// posts; it also shows the amount still owed.
			case success:
			{
				String price=msg.getData().getString("price");
				String productName=msg.getData().getString("productName");
				String banlance=msg.getData().getString("balance");

				tv_paymoney.setText(price+"元");
				tv_payprop.setText(productName);
				btn_banlancepay.setText("优先使用余额支付，当前余额:"+banlance+"元");
				tv_shijipaymoney.setText("实际需支付："+String.valueOf(shijimoney)+"元");
				break;
			}
			case Failure:

				tv_payprop.setText("钻石");
				tv_paymoney.setText("元");
				break;
			// Creates an order with pay type "1" (direct or balance pay). m_What is set to
			// setAliOrder, so its reply is parsed the same way as an Alipay order.
			case setOrder:
				List<String> list=new ArrayList<String>();
				list.add(Constant.userId);
				list.add(Constant.gameId);
				list.add(price);
				list.add("1");
				list.add(balance);
				list.add(String.valueOf(shijimoney));
				
				startProgressDialog2("正在生成订单，请稍后...");
				new AsyncHttpRequest().doRequest(list, AsyncHttpRequest.GetOrder, PayActivity.this,PayActivity.this);

				m_What=setAliOrder;
				break;
			// Creates an order with pay type "2" (Alipay). If the reply has no alipayUrl, the flow
			// falls through to case 3 and confirms payment directly.
			case setAliOrder:
				List<String> aList=new ArrayList<String>();
				aList.add(Constant.userId);
				aList.add(Constant.gameId);
				aList.add(price);
				aList.add("2");
				aList.add(balance);
				aList.add(String.valueOf(shijimoney));

				startProgressDialog2("正在支付，请稍后...");
				new AsyncHttpRequest().doRequest(aList, AsyncHttpRequest.GetOrder, PayActivity.this,PayActivity.this);
				m_What=setAliOrder;
				break;
			// Confirms a payment that needs no Alipay step, sending the server order id together
			// with the Alipay success fields, which are still empty on this path.
			case 3:
				List<String> list1=new ArrayList<String>();
				list1.add(orderid);
				list1.add(alipaysuccess);
				list1.add(alipaysuccessresult);

				startProgressDialog2("正在支付，请稍后...");
				new AsyncHttpRequest().doRequest(list1, AsyncHttpRequest.PayOrder, PayActivity.this,PayActivity.this);
				m_What=3;
				break;
			case 20:
				AliPayFailuredialog();
				break;
			// Asks the server to verify a completed Alipay payment by its out_trade_no; this is
			// also what the retry button of the verification failure dialog sends.
			case alipayresult:
				List<String> list3=new ArrayList<String>();
				list3.add(out_trade_no);
				list3.add(alipaysuccess);
				list3.add(alipaysuccessresult);

				startProgressDialog2("正在验证订单，请稍后...");
				new AsyncHttpRequest().doRequest(list3, AsyncHttpRequest.PayOrderResult, PayActivity.this,PayActivity.this);
				m_What=10;
				break;
			case alipay:
				Result result= new Result((String) msg.obj);
				result.parseResult();
				// Only this exact status string counts as a successful Alipay payment; any other
				// status goes straight to the failure dialog.
				if ("操作成功(9000)".equals(result.resultStatus)) {
					dealWithPaysuccess(result.result);
				} else {
					payFailuredialog();
				}
				break;
			case turnalipay:
				aliPaydata();
				break;
			// Restyles the pay buttons after the balance checkbox changes. For example, with price
			// 10 and balance 12, ticking it greys out the Alipay button in non-B2B mode because
			// the balance alone covers the price.
			case 100:
				if(check_banlancepay.isChecked()){
					if(Tools.isB2B()){
						if(Float.parseFloat(price)<=Float.parseFloat(balance)){
							btn_zhijiepay.setText("余额支付");
						}else{
							btn_zhijiepay.setText("直接支付");
						}
					}else{
						if(Float.parseFloat(price)<=Float.parseFloat(balance)){
							btn_alipay.setFocusable(false);
							btn_alipay.setBackgroundColor(Color.argb(150,80,80,80));
							btn_zhijiepay.setFocusable(true);
							btn_zhijiepay.setBackgroundResource(LSResource.getDrawable_ls_btn_bg());
						}
					}
					tv_shijipaymoney.setVisibility(View.VISIBLE);
				}else{
					if(Tools.isB2B()){
						btn_zhijiepay.setText("直接支付");
					}else{
						if(Float.parseFloat(price)<=Float.parseFloat(balance)){
							btn_zhijiepay.setFocusable(false);
							btn_zhijiepay.setBackgroundColor(Color.argb(150,80,80,80));
							btn_alipay.setFocusable(true);
							btn_alipay.setBackgroundResource(LSResource.getDrawable_ls_btn_bg());
						}
					}
					tv_shijipaymoney.setVisibility(View.GONE);
				}
				
				break;
			case 4:
				paySuccessdialog();
				break;
			case 300:
				payFailuredialog();
				break;
			case 7:
				dealWithalipay();
				break;
			}
		}	
	};

	
	
	// Takes the balance button out of focus when the balance string is exactly "0", moving focus
	// to the direct-pay button.
	private void dealWithbutton(){
		if(balance.equals("0")){
			btn_banlancepay.setClickable(false);
			btn_banlancepay.setFocusable(false);
			btn_banlancepay.setFocusableInTouchMode(false);
			btn_zhijiepay.requestFocus();
		}
	}

	// Must run after setContentView, because it looks up the views and computes the owed amount
	// from the ticked state of the checkbox.
	private void initView(){

		tv_payprop=(TextView)findViewById(LSResource.getID_prop());
		tv_paymoney=(TextView)findViewById(LSResource.getID_amount());
		tv_shijipaymoney=(TextView)findViewById(LSResource.getID_shijizhifu());
		btn_banlancepay=(Button)findViewById(LSResource.getID_banlance());
		check_banlancepay=(CheckBox)findViewById(LSResource.getID_banlance_check());
		btn_zhijiepay=(Button)findViewById(LSResource.getID_pay_zhijie());
		btn_alipay=(Button)findViewById(LSResource.getID_pay_ali());
		
		btn_alipay.setOnClickListener(this);
		btn_banlancepay.setOnClickListener(this);
		btn_zhijiepay.setOnClickListener(this);
		
		mView=this.findViewById(LSResource.getID_payview());

		Intent intent=getIntent();
		productId=intent.getStringExtra("productId");
		balance=intent.getStringExtra("balance");
		price=intent.getStringExtra("price");
		productName=intent.getStringExtra("productName");
		// price and balance come from Intent extras and are parsed as floats here and in later
		// steps, so both must be numeric strings.
		shijimoney=getShijiMoney(balance, price);
		
		// In B2B mode only the direct-pay button is shown, at double width. Otherwise the two
		// buttons share the row and the balance-pay button starts greyed out.
		if(Tools.isB2B()){
			btn_alipay.setVisibility(View.GONE);
			btn_zhijiepay.setWidth(Tools.dip2px(this, 300));

			if(Float.parseFloat(balance)<=0){
				btn_zhijiepay.requestFocus();
				btn_banlancepay.setFocusable(false);
				btn_banlancepay.setBackgroundColor(Color.argb(150,80,80,80));
			}
			
		}else{
			btn_zhijiepay.setWidth(Tools.dip2px(this, 150));
			btn_alipay.setWidth(Tools.dip2px(this, 150));
			btn_zhijiepay.setText("余额支付");
			
			if(Float.parseFloat(balance)<=0){
				btn_alipay.requestFocus();
				btn_banlancepay.setFocusable(false);
				btn_banlancepay.setBackgroundColor(Color.argb(150,80,80,80));
				
				btn_zhijiepay.setFocusable(false);
				btn_zhijiepay.setBackgroundColor(Color.argb(150,80,80,80));
			}else{

				btn_zhijiepay.setFocusable(false);
				btn_zhijiepay.setBackgroundColor(Color.argb(150,80,80,80));
			}
		}
		
		
		
		// Label updates go through the handler as code 0 rather than being set directly, so they
		// use the same path as later refreshes.
		Message msg=new Message();
		msg.what=0;
		msg.getData().putString("price", price);
		msg.getData().putString("balance", balance);
		msg.getData().putString("productName", productName);

		handler.sendMessage(msg);
	}
	
	// Returns the amount still to pay. With the box ticked, the balance is subtracted, never below
	// zero: balance 3 and price 10 give 7, and balance 12 and price 10 give 0. A balance of zero
	// or less gives the full price, and an empty price gives 0. With the box unticked, it returns
	// the full price.
	private float getShijiMoney(String balance,String price){
		float order=0;
		if(check_banlancepay.isChecked()){
			if(Float.parseFloat(balance)<=0){
				order=Float.parseFloat(price);
			}else{
				if(!Tools.isEmpty(price)){
					float yue=Float.parseFloat(balance);
					float jiage=Float.parseFloat(price);
					if(yue>=jiage){
						order=0;
					}else{
						order=jiage-yue;
					}
				}else{
					order=0;
				}
			}
		}else{
			order=Float.parseFloat(price);
		}
		return order;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// Back, gamepad B and Select keys abandon the purchase. On key release they report result
		// "false" with whichever order number is known, then close the screen.
		if((event.getKeyCode()==KeyEvent.KEYCODE_BUTTON_B||event.getKeyCode()==KeyEvent.KEYCODE_BACK||event.getKeyCode()==KeyEvent.KEYCODE_BUTTON_SELECT)&&event.getAction()==KeyEvent.ACTION_UP){
			String orderNum = "";
			if(!Tools.isEmpty(this.orderid)){
				orderNum = this.orderid;
			}else{
				orderNum = this.out_trade_no;
			}
			// Purchase event code passed to the game callback; the success and failure dialogs
			// pass the same value.
			int purchase = 3;
			GameInit.iDispatcherCallBack.onFinished(purchase,new CallBackFinished().setResult("false").setOrderNumber(orderNum).toJsonString());
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
	public void onClick(View v) {
		Message msg=new Message();
		if(v.getId()==LSResource.getID_pay_zhijie()){
			
			msg.what=setOrder;
			handler.sendMessage(msg);
			hideMainView();
		}else if(v.getId()==LSResource.getID_pay_ali()){

			msg.what=setAliOrder;
			handler.sendMessage(msg);
			hideMainView();
		}else if(v.getId()==LSResource.getID_banlance()){
			// The checkbox is toggled through its companion button rather than tapped itself,
			// because dispatchTouchEvent swallows all touches.
			check_banlancepay.setChecked(check_banlancepay.isChecked()?false:true);

			shijimoney=getShijiMoney(balance,price);
			tv_shijipaymoney.setText("实际需支付："+String.valueOf(shijimoney)+"元");
			msg.what=100;
			handler.sendMessage(msg);
        }
	}

	
	// Handles a server reply one second after it arrives, on a Timer thread. It closes the
	// progress dialog, parses the body according to m_What, and posts the next message code to the
	// handler.
	private void startNoProgressDialog(long time,final String body){
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {

				stopProgressDialog2();
				
				Message msg=new Message();
				JSONObject jObject;
				switch(m_What){
				case setAliOrder:
					try {
						jObject = new JSONObject(body);
						orderid=jObject.getString("orderId");
						userid=jObject.getString("userId");
						// Whether the order reply carries an alipayUrl decides the path: with one,
						// it goes through the Alipay payment; without one, it confirms payment
						// directly with case 3.
						if(!jObject.isNull("alipayUrl")){
							JSONObject jObject2 = new JSONObject(jObject.getString("alipayUrl"));
		
							// alipayUrl holds a nested JSON string whose "info" member is the
							// request string that is passed to AliPay.pay.
							alipayUrl =jObject2.getString("info");

							msg.what=turnalipay;
							handler.sendMessage(msg);
						}else{
							msg.what=3;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what=300;
						handler.sendMessage(msg);
					}
					break;
				case 3:
					try {
						JSONObject jObject3 = new JSONObject(body);
						if(jObject3.getString("scode").equals("success")){
							msg.what=4;
							handler.sendMessage(msg);
						}else{
							msg.what=300;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						msg.what=300;
						handler.sendMessage(msg);
					}
					break;
				// Reply to Alipay verification: success shows the success dialog, and anything
				// else, including unparsable JSON, shows the retry dialog instead of a final
				// failure.
				case 10:
					try {
						JSONObject jObject3 = new JSONObject(body);
						if(jObject3.getString("scode").equals("success")){
							msg.what=4;
							handler.sendMessage(msg);
						}else{
							msg.what=20;
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						msg.what=20;
						handler.sendMessage(msg);
					}
					break;

				}
			}
		}, time);
	}
	
	@Override
	public void requestDidFinished(String body) {
		// Empty response bodies are dropped, so the progress dialog stays open and no further step
		// runs.
		if(!Tools.isEmpty(body)){
			
			startNoProgressDialog(1000, body);
		}
	}
	
	
	private void startProgressDialog2(String cs) {
		// The message is only set when a dialog is created. A call made while a dialog already
		// exists reshows it with its old text, which is why stopProgressDialog2 nulls the field.
		if (progressDialog2 == null){
			progressDialog2 = CustomProgressDialog2.createDialog(this);
			progressDialog2.setMessage(cs);
		}
		progressDialog2.show();
	}

	private void stopProgressDialog2() {
		if (progressDialog2 != null){
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}
	
	
	private void paySuccessdialog(){

		// After the user confirms, reports result "true" to the game, preferring the server order
		// id over the Alipay trade number, then closes the screen.
		CustomDialog customDialog = new CustomDialog.Builder(this,false)
		.setMessage("支付成功！")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						
						String orderNum = "";
						if(!Tools.isEmpty(orderid)){
							orderNum = orderid;
						}else{
							orderNum = out_trade_no;
						}
						int purchase = 3;
						GameInit.iDispatcherCallBack.onFinished(purchase,new CallBackFinished().setResult("true").setOrderNumber(orderNum).toJsonString());
						dialog.dismiss();
						finish();
					}
				}).create();
		
		try{
			customDialog.show();
		}catch(Exception e){
			
		}
	}
	
	
	private void payFailuredialog(){
		
		// Reports result "false" with the best known order number and closes the screen; the
		// payment flow ends here.
		CustomDialog customDialog = new CustomDialog.Builder(this,true)
		.setMessage("支付失败！")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						
						String orderNum = "";
						if(!Tools.isEmpty(orderid)){
							orderNum = orderid;
						}else{
							orderNum = out_trade_no;
						}

						int purchase = 3;
						
						GameInit.iDispatcherCallBack.onFinished(purchase,new CallBackFinished().setResult("false").setOrderNumber(orderNum).toJsonString());
						dialog.dismiss();
						finish();
					}
				}).create();
		
		try{
			customDialog.show();
		}catch(Exception e){
			
		}
	}
	
	private void AliPayFailuredialog(){
		
		// Verification failure does not end the purchase: the retry button reposts alipayresult,
		// which asks the server again with the same out_trade_no.
		CustomDialog customDialog = new CustomDialog.Builder(this,true)
		.setMessage("验证失败！")
		.setPositiveButton("请重试",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						Message msg=new Message();
						msg.what=alipayresult;
						handler.sendMessage(msg);
						dialog.dismiss();
					}
				}).create();
		
		try{
			customDialog.show();
		}catch(Exception e){
			
		}
	}
	
	

	// Hides the pay panel once a payment button is pressed, so that only the progress dialog and
	// result dialogs remain visible.
	private void hideMainView(){
		
		mView.setVisibility(View.GONE);
	}

	private void showMainView(){
		mView.setVisibility(View.VISIBLE);
	}
	
	// Consumes every touch event, so the screen can only be driven by keys and focus navigation.
	public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }
	

	@Override
	protected void onDestroy() {
		// Dismisses any open progress dialog so that it does not outlive the activity.
		stopProgressDialog2();
		super.onDestroy();
	}
	
	
}
