/*
 * Holds one amount row's label and icon views; AmountAdapter.getView fills it and keeps it as the
 * row's tag.
 */
package com.zentero.qcoinpay;

import android.widget.ImageView;
import android.widget.TextView;

final class AmountViewHolder
{
  public ImageView icon;
  public TextView label;
  final AmountAdapter owner;

  AmountViewHolder(AmountAdapter adapter)
  {
    this.owner = adapter;
  }
}
