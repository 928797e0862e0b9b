package com.zentero.framework;

import android.util.Log;

/** Logging for the zentero SDK. */
public final class LogUtil
{
  private LogUtil()
  {
  }

  public static void e(String tag, String msg, Throwable tr)
  {
    Log.e(tag, msg, tr);
  }
}
