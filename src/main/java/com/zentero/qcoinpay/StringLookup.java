package com.zentero.qcoinpay;

/** The text of each message that the Q-coin pay screen shows. */
final class StringLookup
{
  private StringLookup()
  {
  }

  static String getString(MessageKey key)
  {
    switch (key)
    {
    case net_io:
      return "网络连接失败，请检查网络";
    case net_timeout:
      return "网络连接超时，请稍后重试";
    case net_nullpointer:
      return "服务器没有返回数据";
    case pay_fail:
      return "支付失败";
    default:
      return "网络异常，请稍后重试";
    }
  }
}
