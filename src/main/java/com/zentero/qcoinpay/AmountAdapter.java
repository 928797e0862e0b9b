/*
 * List adapter that shows an array of amount strings. Each row is built in code as a
 * RelativeLayout with a single-line label and an 18.5dp icon aligned right. The icon's background
 * marks the row whose position equals selectedIndex, and setSelectedIndex moves the mark by asking
 * every row to rebind. Recycled rows find their views through an AmountViewHolder kept in the
 * row's tag.
 */
package com.zentero.qcoinpay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.res.LoadResource;

public final class AmountAdapter extends BaseAdapter
{
  private Activity context;
  private String[] items;
  private LoadResource resources;
  /**
   * Starts at 0, so the first row is marked until setSelectedIndex is called; an index outside the
   * list marks no row.
   */
  private int selectedIndex;

  public AmountAdapter(Activity activity, String[] amounts)
  {
    this.context = activity;
    this.items = amounts;
    this.resources = LoadResource.getInstance(this.context);
  }

  public final void setSelectedIndex(int index)
  {
    this.selectedIndex = index;
    notifyDataSetChanged();
  }

  @Override
  public final int getCount()
  {
    return this.items == null ? 0 : this.items.length;
  }

  @Override
  public final Object getItem(int position)
  {
    // There is no null check here; when items is null getCount returns 0, so no valid position
    // exists.
    return this.items[position];
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    AmountViewHolder holder;
    if (convertView == null)
    {
      RelativeLayout layout = new RelativeLayout(this.context);
      convertView = layout;
      // Both sizes pass through DisplayUtil.dpToPx, so they scale with screen density.
      int padding = DisplayUtil.dpToPx(this.context, 10.0F);
      layout.setPadding(padding, padding, padding, padding);
      int iconSize = DisplayUtil.dpToPx(this.context, 18.5F);
      TextView labelView = new TextView(this.context);
      // -13421773 is the ARGB int 0xFF333333, an opaque dark gray.
      labelView.setTextColor(-13421773);
      labelView.setSingleLine();
      labelView.setTextSize(14.0F);
      RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      // The right margin equals the icon size, so long labels stop before the icon.
      labelParams.rightMargin = iconSize;
      labelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      layout.addView(labelView, labelParams);
      ImageView iconView = new ImageView(this.context);
      iconView.setScaleType(ImageView.ScaleType.FIT_XY);
      RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      layout.addView(iconView, iconParams);
      holder = new AmountViewHolder(this);
      holder.label = labelView;
      holder.icon = iconView;
      convertView.setTag(holder);
    }
    else
    {
      holder = (AmountViewHolder)convertView.getTag();
    }
    // The background is set on every bind, so a recycled row never keeps the previous row's
    // selected state.
    if (position == this.selectedIndex)
      this.resources.loadViewBackgroundDrawable(holder.icon, "img_amount_press.png");
    else
      this.resources.loadViewBackgroundDrawable(holder.icon, "img_amount_nor.png");
    holder.label.setText(this.items[position]);
    return convertView;
  }
}
