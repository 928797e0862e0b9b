/*
 * Reads a named image file from the app's assets and sets it as a view's background; each
 * getInstance call makes a new loader around the application context.
 */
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
  private final Context context;

  private LoadResource(Context context)
  {
    this.context = context;
  }

  public static LoadResource getInstance(Context context)
  {
    // Storing the application context rather than the one passed in keeps a loader from holding an
    // activity.
    return new LoadResource(context.getApplicationContext());
  }

  public void loadViewBackgroundDrawable(View view, String fileName)
  {
    try (InputStream in = this.context.getAssets().open(fileName))
    {
      view.setBackgroundDrawable(Drawable.createFromStream(in, fileName));
    }
    catch (IOException e)
    {
      // A file that cannot be opened is only logged, and the view keeps its background.
      LogUtil.e("LoadResource", fileName, e);
    }
  }
}
