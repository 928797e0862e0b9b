package com.zentero.qcoinpay.res;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zentero.framework.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/** Loads the Q-coin pay screen's images, PNG files in the app's assets, by file name. */
public final class LoadResource
{
  private static LoadResource instance;
  private final Context context;

  private LoadResource(Context context)
  {
    this.context = context;
  }

  public static synchronized LoadResource getInstance(Context context)
  {
    Context application = context.getApplicationContext();
    if (instance == null || instance.context != application)
      instance = new LoadResource(application);
    return instance;
  }

  public void loadViewBackgroundDrawable(View view, String fileName)
  {
    try (InputStream in = this.context.getAssets().open(fileName))
    {
      view.setBackgroundDrawable(Drawable.createFromStream(in, fileName));
    }
    catch (IOException e)
    {
      LogUtil.e("LoadResource", fileName, e);
    }
  }
}
