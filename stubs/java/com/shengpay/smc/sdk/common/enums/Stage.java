package com.shengpay.smc.sdk.common.enums;

/** Stand-in for the Shengpay SDK's environment switch. */
public enum Stage {
	PROD
}
