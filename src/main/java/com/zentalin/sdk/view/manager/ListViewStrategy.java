/*
 * Binds a list of maps to rows, each showing the "ItemTitle" value as title and the "ItemText"
 * value as date. Rows are recycled, with a ViewHolder stored in the row's tag so the two text
 * views are looked up once per inflated row.
 */
package com.zentalin.sdk.view.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据源读取和绑定
 */

public class ListViewStrategy extends BaseAdapter {

	private Context ctx;
	private List<String> listTitle = new ArrayList<String>();
	private List<String> listDate = new ArrayList<String>();
	/**
	 * Kept by reference from the constructor; getCount follows its current size.
	 */
	private ArrayList<HashMap<String, Object>> list = null;
	private LayoutInflater mInflater;
	private String message = null;

	public ListViewStrategy(Context context,
			ArrayList<HashMap<String, Object>> list) {
		this.ctx = context;
		this.list = list;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		// Returns the position itself, not the row's map.
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vHolder = null;
		// Inflates only when no recycled row is supplied; otherwise it reuses the holder saved in
		// the tag.
		if (convertView == null) {
			mInflater = LayoutInflater.from(ctx);
			vHolder = new ViewHolder();

			convertView = mInflater
					.inflate(
							LSResource
									.getLayout_ls_managerframent_strategy_listcontent720(),
							null);

			vHolder.tv_title = (TextView) convertView
					.findViewById(LSResource
							.getID_Strategylistcontent_title());
			vHolder.tv_date = (TextView) convertView
					.findViewById(LSResource.getID_Strategylistcontent_date());

			convertView.setTag(vHolder);
		} else {

			vHolder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null "ItemTitle" and "ItemText" values, because toString is
		// called on them directly.
		vHolder.tv_title.setText(list.get(position).get("ItemTitle")
				.toString());
		vHolder.tv_date.setText(list.get(position).get("ItemText").toString());

		return convertView;
	}

	// 在构造函数里面做数据源获取和绑定的准备工作
	// 新建一个类继承baseAdapter，实现视图添加工作
	private class ViewHolder {

		TextView tv_title;

		TextView tv_date;
	}

	class imagedata {
		String image;
		String text;
	}
}
