/*
 * Validates a merchant's payment request and opens the payment screen with it. Both startMe
 * overloads trim or default a few inputs and then run checkParameters, which throws
 * IllegalArgumentException at the first bad value before anything is launched. They then copy
 * every value into a Bundle under the INTENT_* keys and send it to PaymentActivity_ with
 * startActivityForResult and PaymentActivity.REQUEST_CODE_START_PAY, so the caller gets the result
 * back under that code. The key constants are package-private, and PaymentRequestContext.of reads
 * the extras back with the same keys.
 */
package com.ixsario.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentHelper {
    /** 合作商户ID */
    static final String INTENT_KEY_PARTNERID="partnerId";
    /** 支付金额（分） */
    static final String INTENT_KEY_AMOUNT="amount";
    /** 合作商户流水号 */
    static final String INTENT_KEY_ORDERNO="orderNo";
    /** 合作商户包名 */
    static final String INTENT_KEY_PACKAGENAME="packageName";
    /** 商品描述 */
    static final String INTENT_KEY_GOODSDES="goodsDes";
    /** 携带签名信息 */
    static final String INTENT_KEY_SIGNATURE="signature";
    /**
     签名类型 RSA, md5
     */
    static final String INTENT_KEY_SIGNTYPE="signType";
    /**
     合作商户回调地址 
     */
    static final String INTENT_KEY_NOTIFYURL="notifyUrl";
    /** 补充透传信息 */
    static final String INTENT_KEY_REMARK="remark";
    /** 渠道ID */
    static final String INTENT_KEY_CHANNELID="channelId";
    
    /** 调用方client_id */
    static final String INTENT_CLIENT_ID = "client_id";
    /** 调用方client_secret */
    static final String INTENT_CLIENT_SECRET = "client_secret";
    /** 调用方access_token */
    static final String INTENT_ACCESS_TOKEN = "accessToken";
    /**
     * 启动支付
     *
     * @param caller 启动支付的Activity
     * @param partnerId 小虫给SDK合作者的上家id
     * @param amount 交易金额，单位：分
     * @param signType 签名类型，RSA 或 md5
     * @param orderNo 商户订单号（商户自定义）
     * @param pkgName 包名
     * @param goodsDes 商品描述
     * @param signature 签名信息
     * @param notifyUrl 上家回调地址
     * @param remark 补充透传信息
     */
    public static void startMe(Activity caller, int partnerId,int amount,String signType,
                               String orderNo,String pkgName,String goodsDes, String signature,
                               String notifyUrl, String remark, String clientId, String clientSecret, String accessToken) {
        // Stays empty when notifyUrl is null, so the bundle never carries a null callback address.
        String notifyUrlTrim ="";
        // A null goodsDes becomes an empty string and is then rejected by checkRequiredString, so
        // it still fails as required; a padded value such as " Gem pack " is stored as "Gem pack".
        if(goodsDes!=null) {
            goodsDes=goodsDes.trim();
        } else {
            goodsDes="";
        }
        if(notifyUrl!=null){
            notifyUrlTrim = notifyUrl.trim(); 
        }
        // Validation runs before the Bundle is built, so pkgName and signature are known to be
        // non-null when they are trimmed below, and an invalid call starts no activity.
        checkParameters(partnerId, amount, signType, orderNo, pkgName,
                goodsDes,signature);
        final Bundle bundle=new Bundle();
        bundle.putInt(INTENT_KEY_PARTNERID, partnerId);
        bundle.putInt(INTENT_KEY_AMOUNT, amount);
        bundle.putString(INTENT_KEY_SIGNTYPE, signType);
        bundle.putString(INTENT_KEY_ORDERNO, orderNo);
        // Only pkgName, signature, goodsDes and notifyUrl are trimmed; orderNo, signType, remark
        // and the client values pass through unchanged.
        bundle.putString(INTENT_KEY_PACKAGENAME, pkgName.trim());
        bundle.putString(INTENT_KEY_GOODSDES, goodsDes);
        bundle.putString(INTENT_KEY_SIGNATURE, signature.trim());
        bundle.putString(INTENT_KEY_NOTIFYURL, notifyUrlTrim);
        bundle.putString(INTENT_KEY_REMARK, remark);
        bundle.putString(INTENT_CLIENT_ID, clientId);
        bundle.putString(INTENT_CLIENT_SECRET, clientSecret);
        bundle.putString(INTENT_ACCESS_TOKEN, accessToken);
        
        Intent payIntent = new Intent(caller, PaymentActivity_.class);
        payIntent.putExtras(bundle);
        caller.startActivityForResult(payIntent, PaymentActivity.REQUEST_CODE_START_PAY);
    }
    
    /**
     * Same steps as the overload above, plus channelId under INTENT_KEY_CHANNELID; the two bodies
     * must be kept in step when either changes.
     */
    public static void startMe(Activity caller, int partnerId,int amount,String signType,
            String orderNo,String pkgName,String goodsDes, String signature,
            String notifyUrl, String remark, String clientId, String clientSecret, String accessToken, String channelId) {
		String notifyUrlTrim ="";
		if(goodsDes!=null) {
			goodsDes=goodsDes.trim();
		} else {
			goodsDes="";
		}
		if(notifyUrl!=null){
			notifyUrlTrim = notifyUrl.trim(); 
		}
		checkParameters(partnerId, amount, signType, orderNo, pkgName,
		goodsDes,signature);
		final Bundle bundle=new Bundle();
		bundle.putInt(INTENT_KEY_PARTNERID, partnerId);
		bundle.putInt(INTENT_KEY_AMOUNT, amount);
		bundle.putString(INTENT_KEY_SIGNTYPE, signType);
		bundle.putString(INTENT_KEY_ORDERNO, orderNo);
		bundle.putString(INTENT_KEY_PACKAGENAME, pkgName.trim());
		bundle.putString(INTENT_KEY_GOODSDES, goodsDes);
		bundle.putString(INTENT_KEY_SIGNATURE, signature.trim());
		bundle.putString(INTENT_KEY_NOTIFYURL, notifyUrlTrim);
		bundle.putString(INTENT_KEY_REMARK, remark);
		// Stored as given, possibly null; PaymentRequestContext.of reads it back into its channel
		// field.
		bundle.putString(INTENT_KEY_CHANNELID, channelId);
		bundle.putString(INTENT_CLIENT_ID, clientId);
		bundle.putString(INTENT_CLIENT_SECRET, clientSecret);
		bundle.putString(INTENT_ACCESS_TOKEN, accessToken);
		
		Intent payIntent = new Intent(caller, PaymentActivity_.class);
		payIntent.putExtras(bundle);
		caller.startActivityForResult(payIntent, PaymentActivity.REQUEST_CODE_START_PAY);
	}
    /**
     * 校验参数
     */
    private static void checkParameters(int partnerId, int amount,
            String signType, String orderNo, String pkgName,String goodsDes, String signature) {
        // The checks run in this order and stop at the first failure, so partnerId 0 with amount
        // -5 reports only partnerId.
        if(partnerId<=0) {
            throw new IllegalArgumentException("partnerId is invalid: "+partnerId);
        }
        if(amount<=0) {
            throw new IllegalArgumentException("amount is invalid: "+amount);
        }
        
        // The comparison ignores case, so "rsa" or "MD5" pass; a null signType fails both
        // comparisons and is rejected.
        if(!"RSA".equalsIgnoreCase(signType) &&
           !"md5".equalsIgnoreCase(signType)) {
            throw new IllegalArgumentException("Invalid signType: "+signType);
        }
        checkRequiredString("orderNo", orderNo);
        checkRequiredString("pkgName", pkgName);
        checkRequiredString("goodsDes", goodsDes);
        checkRequiredString("signature", signature);
    }
    
    /**
     * Rejects null, empty and whitespace-only values, all with the same message naming the
     * parameter.
     */
    private static void checkRequiredString(final String name, final String str) {
        if(str==null) {
            throw new IllegalArgumentException(name+ " is required!");
        }
        if(str.trim().isEmpty()) {
            throw new IllegalArgumentException(name+ " is required!");
        }
    }
}
