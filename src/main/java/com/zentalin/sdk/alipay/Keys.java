/*
 * Static Alipay settings: merchant partner ID, seller account, merchant private key, Alipay public
 * key and the URL for remote payment-status notices.
 */
package com.zentalin.sdk.alipay;

public final class Keys {

	// 商户PID
	public static final String DEFAULT_PARTNER = "";
	// 商户收款账号
	public static final String DEFAULT_SELLER = "";
	// 商户私钥
	public static final String PRIVATE = "";
	// 支付宝公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
	// 远程通知支付状态的 url
	public static final String NOTIFY_URL = "";
}
