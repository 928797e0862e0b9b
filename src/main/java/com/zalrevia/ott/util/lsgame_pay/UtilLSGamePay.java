/*
 * Runs an in-app purchase through the payment SDK, reporting each outcome to a Handler as a
 * Message whose what is 100 (paid and verified), 101 (failure), 102 (already ordered) or 104
 * (verification answer unparsable or unexpected). The sequence runs in order on a background
 * thread. It checks for an existing order, makes a unique order serial and registers the order
 * with the server by GET. Only if the server answers "1" does it call the SDK. The SDK callback
 * hands the parsed body to checkResult, which asks the server to confirm the payment on another
 * thread.
 */
package com.zalrevia.ott.util.lsgame_pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zentalin.sdk.controller.GameInit;
import com.zentalin.sdk.tool.IDispatcherCallBack;
import com.zalrevia.ott.entity.PayforEntity;
import com.zalrevia.ott.entity.ResultEntity;
import com.zalrevia.ott.util.ali_shortcut.UtilAli;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.string.MD5Security;
import com.zalrevia.ott.util.thread.ThreadDownload;
import com.zalrevia.ott.value.ValueStatic;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UtilLSGamePay {

	private static final String TAG = "info-lsgamePay"; 
	
	// 单元支付
	public static void lsgamePay(final Context context, final PayforEntity pe, final Handler handler) {
		// All network work runs on this background thread; results reach the caller only through
		// handler messages.
		new ThreadDownload(){
			public void run() {
				super.run();
				
				// An order the user already owns stops here with 102, before any serial or server
				// order is created.
				if (UtilAli.verifyOrderNet(pe, null)) {
					Message.obtain(handler, 102, "102用户已经订购!").sendToTarget();
					return;
				}
				
				String order_serial;
				try {
					// The serial is the md5 of a random UUID, then "_" and the current epoch
					// milliseconds. It is captured by the SDK callback below so the later
					// verification can match the server-side order.
					order_serial = MD5Security.md5(UUID.randomUUID().toString()) + "_" + System.currentTimeMillis();
				} catch (Exception e1) {
					Logger.e(TAG, "订单号生成失败!");
					Logger.e(TAG, e1);
					Message.obtain(handler, 101, "101订单号生成失败!").sendToTarget();
					return;
				}
				
				// 订单请求地址
				String urlZalreVia = null;
				try {
					urlZalreVia = createLSGameURL(pe, order_serial);
				} catch (Exception e1) {
					Logger.e(TAG, e1);
					Message.obtain(handler, 101, "101生成请求url出错!(星河服务器)").sendToTarget();
					return;
				} 
				
				String result = UtilNet.getResponseFromUrlByGET(urlZalreVia, TAG, 2, 1000);
				try {
					ResultEntity re = UtilAli.parseresultEntity(result);
					// A res of "2" (already paid) sends 102 and skips payment, because the pay
					// branch needs "1". Any other value throws into the catch below, which reports
					// 101, as does any exception from parsing or from the SDK call.
					if (!"1".equals(re.getRes())) {
						Logger.e("info-payfor", "(星河服务器)返回结果为失败原因:"+re.getReason());
						if ("2".equals(re.getRes())) // 已经成功支付, 无需再次支付
						{
							Message.obtain(handler, 102, "102用户已经订购!").sendToTarget();
						} else {
							throw new RuntimeException("服务器出问题了!");
						}
					}
					
					// 支付
					if ("1".equals(re.getRes())) {
						Log.e("单元支付时价格参数====", pe.getUnitEntity().getYearAccode());
						// The unit entity's year accode is what this variant passes as the price
						// argument. Only callback tag 3 is handled; for any other tag the handler
						// receives nothing.
						GameInit.getInstance().Pay(pe.getUnitEntity().getYearAccode(), pe.getName(), context, new IDispatcherCallBack() {
							
							@Override
							public void onFinished(int tag, String body) {
								switch(tag){
							             case 3:
							            	 checkResult(handler,pe,  LSGameResultEntity.parse(body, order_serial));
							            	 break;
								}
							}
						});
					}
				} catch (Exception e) {
					Logger.e(TAG, "支付前发给服务器的通知失败");
					Logger.e(TAG, e);
					Message.obtain(handler, 101, "101无法连接服务器").sendToTarget();
				}
			}
		}.start();
	}
	
	// 商店支付
		public static void lsgameShopPay(final Context context, final PayforEntity pe, final Handler handler) {
			// Same sequence as lsgamePay; the only difference is that the price argument comes
			// from the commodity entity instead of the unit entity.
			new ThreadDownload(){
				public void run() {
					super.run();
					
					if (UtilAli.verifyOrderNet(pe, null)) {
						Message.obtain(handler, 102, "102用户已经订购!").sendToTarget();
						return;
					}
					
					String order_serial;
					try {
						order_serial = MD5Security.md5(UUID.randomUUID().toString()) + "_" + System.currentTimeMillis();
					} catch (Exception e1) {
						Logger.e(TAG, "订单号生成失败!");
						Logger.e(TAG, e1);
						Message.obtain(handler, 101, "101订单号生成失败!").sendToTarget();
						return;
					}
					
					// 订单请求地址
					String urlZalreVia = null;
					try {
						urlZalreVia = createLSGameURL(pe, order_serial);
					} catch (Exception e1) {
						Logger.e(TAG, e1);
						Message.obtain(handler, 101, "101生成请求url出错!(星河服务器)").sendToTarget();
						return;
					} 
					
					String result = UtilNet.getResponseFromUrlByGET(urlZalreVia, TAG, 2, 1000);
					try {
						ResultEntity re = UtilAli.parseresultEntity(result);
						if (!"1".equals(re.getRes())) {
							Logger.e("info-payfor", "(星河服务器)返回结果为失败原因:"+re.getReason());
							if ("2".equals(re.getRes())) // 已经成功支付, 无需再次支付
							{
								Message.obtain(handler, 102, "102用户已经订购!").sendToTarget();
							} else {
								throw new RuntimeException("服务器出问题了!");
							}
						}
						
						// 支付
						if ("1".equals(re.getRes())) {
							Log.e("商店支付时价格参数====", pe.getCommodityEntity().getYearAccode());
							// As in the unit variant, only tag 3 leads on to verification.
							GameInit.getInstance().Pay(pe.getCommodityEntity().getYearAccode(), pe.getName(), context, new IDispatcherCallBack() {
								
								@Override
								public void onFinished(int tag, String body) {
									switch(tag){
								             case 3:
								            	 checkResult(handler,pe,  LSGameResultEntity.parse(body, order_serial));
								            	 break;
									}
								}
							});
						}
					} catch (Exception e) {
						Logger.e(TAG, "支付前发给服务器的通知失败");
						Logger.e(TAG, e);
						Message.obtain(handler, 101, "101无法连接服务器").sendToTarget();
					}
				}
			}.start();
		}
	
	/**
	 * Verifies an SDK payment with the server. A null result, or one not marked success (for
	 * example a body missing "orderNumber"), is reported as 101 at once on the calling thread.
	 * Otherwise the verification runs on a new background thread.
	 */
	static void checkResult(final Handler handler, final PayforEntity pe, final LSGameResultEntity lsResult){
		// 支付方返回成功后, 向服务器验证支付结果
		if(lsResult != null && lsResult.result()){
			new ThreadDownload(){
				public void run() {
					super.run();
					
					String url = null;
					try {
						// The notify URL carries this app's serial and the SDK order number,
						// appended without URL encoding.
						url = getRequest(lsResult);
					} catch (Exception e1) {
						Logger.e(TAG, e1);
						Message.obtain(handler, 101, "101生成请求url出错!(星河服务器)").sendToTarget();
						return;
					} 
					
					String backary = UtilNet.getResponseFromUrlByGET(url, TAG, 3, 1000);
					ResultEntity re = null;
					try {
						// A response that cannot be parsed ends with 104, so the local order is
						// left unchanged.
						re = UtilAli.parseresultEntity(backary);
					} catch (Exception e) {
						Logger.e(TAG, e);
						Message.obtain(handler, 104, "解析（验证支付结果）失败").sendToTarget();
						return;
					}
					
					// 支付以后的处理
					if ("1".equals(re.getRes())) {
						// 本地入库, 修改为支付成功
						UtilAli.modifyOrderState(pe);
						Message.obtain(handler, 100, re.getReason()).sendToTarget();
					} else 
						if ("0".equals(re.getRes()))
						Message.obtain(handler, 101, re.getReason()).sendToTarget();
					else
						Message.obtain(handler, 104, re.getReason()).sendToTarget();
				}
				
				private String getRequest(LSGameResultEntity lsResult) {
					StringBuffer sb = new StringBuffer();
					sb.append("http://ott-server.example:19090/ottthreepoint").append("/zentalinPayNotify.htm")
					.append("?");
					
					sb.append("orderSerial=").append(lsResult.getZalreviaOrderNumber()).append("&");
					sb.append("orderNo=").append(lsResult.getLSGameOrderNumber());
					
					return sb.toString();
				}
				
				@SuppressWarnings("unused")
				private String postRequest(LSGameResultEntity lsResult){
					ArrayList<NameValuePair> valys = new ArrayList<NameValuePair>();
					valys.add(new BasicNameValuePair(d("uid="), ValueStatic.V_uid));
					valys.add(new BasicNameValuePair(d("platform="), ValueStatic.V_platform));
					valys.add(new BasicNameValuePair(d("channel="), "shafa"));
					valys.add(new BasicNameValuePair(d("vendor="), ValueStatic.V_vendor));
					valys.add(new BasicNameValuePair(d("version="), ValueStatic.V_version));
					valys.add(new BasicNameValuePair(d("dpi="), ValueStatic.V_dpi));
					valys.add(new BasicNameValuePair(d("lsOrderId="), lsResult.getLSGameOrderNumber()));
					valys.add(new BasicNameValuePair(d("order_serial="), lsResult.getZalreviaOrderNumber()));
					return downloadStrFromPost("http://ott-server.example:19090/ottthreepoint/zentalinPayNotify.htm", valys, "info-LSGame-checkPayResult");
				}
				
			}.start();
		} else {
			Message.obtain(handler, 101, "101无法连接服务器").sendToTarget();
		}
		
	}
	
	/**
	 * Builds the order-registration GET URL. Type 1 uses the key packageId and type 2 uses
	 * productId; any other type throws a RuntimeException, which both pay methods catch and report
	 * as 101. The name and serial are UTF-8 URL-encoded, while uid and price are appended raw. For
	 * example, type 2, id "p7" and discount "9.9" give
	 * "...?uid=<uid>&productId=p7&price=9.9&packageName=...&order_serial=...&order_source=lspay".
	 */
	public static String createLSGameURL(PayforEntity pet, String order_serial) throws UnsupportedEncodingException{
		StringBuffer sb = new StringBuffer();
		sb.append("http://ott-server.example:19090/ottthreepoint").append("/addZentalinOrder.htm.htm")
		.append("?");
		
		sb.append("uid=").append(ValueStatic.V_uid).append("&");
		
		if (pet.getType() == 1)
			sb.append("packageId=");
		else if (pet.getType() == 2)
		sb.append("productId=");
		else	
			throw new RuntimeException("未知订购产品种类");
		
		sb.append(pet.getPackageId()).append("&");
		sb.append("price=").append(pet.getDiscount()).append("&");
		sb.append("packageName=").append(URLEncoder.encode(pet.getName(), "UTF-8")).append("&");
		sb.append("order_serial=").append(URLEncoder.encode(order_serial, "UTF-8")).append("&");
		sb.append("order_source=").append(URLEncoder.encode("lspay", "UTF-8"));
		
		return sb.toString();
	}
	
	/**
	 * Builds a longer registration URL that also carries the device fields. Here the description
	 * and the price are URL-encoded, and order_source is set to a channel string instead of
	 * "lspay". Its type rule is the same as in createLSGameURL.
	 */
	private static String lsgamePayUrl(PayforEntity pe, String order_number) throws Exception{
		StringBuffer sb = new StringBuffer();
		sb.append("http://ott-server.example:19090/ottthreepoint").append("/addZentalinOrder.htm.htm")
		.append("?");
		
		sb.append("uid=").append(ValueStatic.V_uid).append("&");
		sb.append("platform=").append(ValueStatic.V_platform).append("&");
		sb.append("channel=").append("shafa").append("&");
		sb.append("vendor=").append(ValueStatic.V_vendor).append("&");
		sb.append("version=").append(ValueStatic.V_version).append("&");
		sb.append("dpi=").append(ValueStatic.V_dpi).append("&");
		
		if (pe.getType() == 1)
			sb.append("packageId=");
		else if (pe.getType() == 2)
		sb.append("productId=");
		else	
			throw new RuntimeException("未知订购产品种类");
		
		sb.append(pe.getPackageId()).append("&");
		sb.append("packageName=").append(URLEncoder.encode(pe.getName(), "UTF-8")).append("&");
		sb.append("order_serial=").append(URLEncoder.encode(order_number, "UTF-8")).append("&");
		sb.append("packageDesc=").append(URLEncoder.encode(pe.getDescription(), "UTF-8")).append("&");
		sb.append("order_source=").append("shafa").append("&");
		sb.append("price=").append(URLEncoder.encode(pe.getDiscount(), "UTF-8"));
				
		return sb.toString();
	}
	
	/**
	 * POST-pair form of lsgamePayUrl with unencoded values. The packageId or productId pair is
	 * added last, so an unknown type throws only after every other pair has been built.
	 */
	private static ArrayList<NameValuePair> lsgamePayUrlByPost(PayforEntity pe, String order_number) {
		ArrayList<NameValuePair> valys = new ArrayList<NameValuePair>();
		valys.add(new BasicNameValuePair(d("uid="), ValueStatic.V_uid));
		valys.add(new BasicNameValuePair(d("platform="), ValueStatic.V_platform));
		valys.add(new BasicNameValuePair(d("channel="), "shafa"));
		valys.add(new BasicNameValuePair(d("vendor="), ValueStatic.V_vendor));
		valys.add(new BasicNameValuePair(d("version="), ValueStatic.V_version));
		valys.add(new BasicNameValuePair(d("dpi="), ValueStatic.V_dpi));
		valys.add(new BasicNameValuePair(d("packageName="), pe.getName()));
		valys.add(new BasicNameValuePair(d("order_serial="), order_number));
		valys.add(new BasicNameValuePair(d("packageDesc="), pe.getDescription()));
		valys.add(new BasicNameValuePair(d("order_source="), "shafa"));
		valys.add(new BasicNameValuePair(d("price="), pe.getDiscount()));
		
		if (pe.getType() == 1)
			valys.add(new BasicNameValuePair(d("packageId="), pe.getPackageId()));
		else if (pe.getType() == 2)
			valys.add(new BasicNameValuePair(d("productId="), pe.getPackageId()));
		else
			throw new RuntimeException("未知订购产品种类");
		
		return valys;
	}
	
	// 去掉末尾一个字符 (如 "uid=" -> "uid")
	public static String d(String text){
		// An empty text gives substring(0, -1) and throws StringIndexOutOfBoundsException, so
		// callers always pass a key that ends with "=".
		return text.substring(0, text.length()-1);
	}
}
