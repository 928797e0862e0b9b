package com.zentero.qcoinpay;

/** Keys of the messages that the Q-coin pay screen shows. */
public enum MessageKey
{
  net_io, net_timeout, net_ex, net_nullpointer, pay_fail
}
