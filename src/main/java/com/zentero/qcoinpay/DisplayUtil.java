package com.zentero.qcoinpay;

import android.content.Context;

/** Turns density-independent pixels into pixels of the device's screen. */
final class DisplayUtil
{
  private DisplayUtil()
  {
  }

  static int dpToPx(Context context, float dp)
  {
    return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5F);
  }
}
