/*
 * Integer result codes for the payment flow, which PaymentActivity passes to setResult when it
 * finishes, such as success, failure, network failure, cancel, duplicate order or no payment way.
 */
package com.ixsario.sdk;

public class PaymentResults
{
  public static final int CANCEL_BUY = 93;
  public static final int CREATE_ORDER_FAIL = 95;
  public static final int DUPLICATE_ORDER_NO = 96;
  public static final int NO_PAY_WAY = 80;
  public static final int PAYRESULT_FAIL = 98;
  public static final int PAYRESULT_FAIL_NET = 97;
  public static final int PAYRESULT_OK = 99;
  public static final int PAYRESULT_PENDING = 92;
}
