/*
 * Carries one payment request through the payment flow as a Serializable set of public fields. of
 * rebuilds the merchant's values from the Intent extras that PaymentHelper.startMe writes, using
 * the same key constants. It leaves the other fields, such as paymentType, outOrderNo,
 * ixsarioOrderNo and ixsarioNotifyUrl, at their defaults for other code to set; AliPayActivity,
 * for example, sets paymentType. toString renders the fields on one line.
 */
package com.ixsario.sdk.pay;

import android.content.Intent;

import java.io.Serializable;

import tv.ixsario.sdk.XcUtils;

public class PaymentRequestContext implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /** 是支持的支付方式 */
    public int paymentType;
    
    /** 上家ID */
    public int partnerId;
    /** 支付金额 */
    public int amount;
    /** 上家业务流水号 */
    public String partnerOrderNo;
    /** 上家的包名 */
    public String partnerPkgName;
    /** 上家回调地址 */
    public String partnerNotifyUrl;
    
    /**
     * of normalizes this to exactly "RSA" or "md5" when the received value matches either one,
     * ignoring case.
     */
    public String signType;
    public String sign;
    /** 商品描述 */
    public String goodsDes;
    
    /**
     * 补充透传信息
     */
    public String remark;
    
    public String clientId;
    
    public String clientSecret;
    
    public String accessToken;
    
    /** 可选的外部流水号 */
    public String outOrderNo;
    /**
     * of does not read this from the Intent, so it stays 0 until other code sets it.
     */
    public int userId;
    
    /** 使用的渠道 */
    public String channel;
    /** 小虫支付回调地址 */
    public String ixsarioNotifyUrl;
    
    /** 小虫的业务流水号 */
    public String ixsarioOrderNo;
    
    /** 用户电话 */
    public String phone;
    
    /** 本次交易过程中透传的一些参数 */
    public Object extra;
    
    /**
     * Missing extras fall back to partnerId -1 and amount 0, both values that
     * PaymentHelper.checkParameters would reject.
     */
    public static PaymentRequestContext of(Intent intent) {
        PaymentRequestContext req=new PaymentRequestContext();
        req.partnerId=intent.getIntExtra(PaymentHelper.INTENT_KEY_PARTNERID,-1);
        req.amount=intent.getIntExtra(PaymentHelper.INTENT_KEY_AMOUNT,0);
        req.partnerOrderNo=intent.getStringExtra(PaymentHelper.INTENT_KEY_ORDERNO);
        req.partnerPkgName=intent.getStringExtra(PaymentHelper.INTENT_KEY_PACKAGENAME);
        req.partnerNotifyUrl=XcUtils.trimToEmpty(intent.getStringExtra(PaymentHelper.INTENT_KEY_NOTIFYURL));
        req.signType=intent.getStringExtra(PaymentHelper.INTENT_KEY_SIGNTYPE);
        // For example, "Rsa" becomes "RSA" and "MD5" becomes "md5"; any other value, including
        // null, is kept as received.
        if("RSA".equalsIgnoreCase(req.signType)) {
            req.signType="RSA";
        } else if("md5".equalsIgnoreCase(req.signType)){
            req.signType="md5";
        }
        
        req.sign=intent.getStringExtra(PaymentHelper.INTENT_KEY_SIGNATURE);
        req.goodsDes=intent.getStringExtra(PaymentHelper.INTENT_KEY_GOODSDES);
        
        // remark and channel go through XcUtils.trimToEmpty, as the notify URL does, while sign,
        // goodsDes and the client values are copied as received.
        req.remark=XcUtils.trimToEmpty(intent.getStringExtra(PaymentHelper.INTENT_KEY_REMARK));
        // Filled from INTENT_KEY_CHANNELID, which only the second startMe overload writes.
        req.channel=XcUtils.trimToEmpty(intent.getStringExtra(PaymentHelper.INTENT_KEY_CHANNELID));
        
        req.clientId= intent.getStringExtra(PaymentHelper.INTENT_CLIENT_ID);
        req.clientSecret= intent.getStringExtra(PaymentHelper.INTENT_CLIENT_SECRET);
        req.accessToken= intent.getStringExtra(PaymentHelper.INTENT_ACCESS_TOKEN);
        
        
        return req;
    }

    @Override
    public String toString() {
        // Lists all twenty fields, in an order that differs from the declaration order.
        return "PaymentRequestContext [partnerId=" + partnerId + ", amount=" + amount + ", partnerOrderNo=" + partnerOrderNo + ", partnerPkgName=" + partnerPkgName
                + ", partnerNotifyUrl=" + partnerNotifyUrl + ", signType=" + signType + ", sign=" + sign + ", goodsDes=" + goodsDes + ", remark=" + remark + ", clientId=" + clientId
                + ", clientSecret=" + clientSecret + ", accessToken=" + accessToken + ", outOrderNo=" + outOrderNo + ", ixsarioOrderNo=" + ixsarioOrderNo + ", channel=" + channel
                + ", ixsarioNotifyUrl=" + ixsarioNotifyUrl + ", paymentType=" + paymentType + ", extra=" + extra + ", phone=" + phone + ", userId=" + userId + "]";
    }
    
    
}
