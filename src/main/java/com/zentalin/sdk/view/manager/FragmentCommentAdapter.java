/*
 * Adapts the comment rows built by FragmentComment to a ListView, one row per map. Each map must
 * hold "user", "date" and "content", whose string values fill three text views. Rows are recycled:
 * a new row is inflated only when the list offers none, and its text views are kept in a
 * ViewHolder stored as the row's tag. A reused row is then refilled without new lookups.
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

public class FragmentCommentAdapter extends BaseAdapter {

	private Context ctx;// 运行上下文
	private List<String> listuser = new ArrayList<String>();
	private List<String> listdate = new ArrayList<String>();
	private List<String> listcontent = new ArrayList<String>();
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list = null;

	public FragmentCommentAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.ctx = context;
		this.list = list;
	}

	/**
	 * The list passed in must be non-null; an empty list shows no rows.
	 */
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the row's map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder = new ViewHolder();
		if (convertView == null) {
			mInflater = LayoutInflater.from(ctx);
			convertView = mInflater.inflate(LSResource.getLayout_ls_fragmentrecommend_detail720(), null);

			vHolder.tv_user = (TextView) convertView.findViewById(LSResource.getID_user());
			vHolder.tv_date = (TextView) convertView.findViewById(LSResource.getID_date());
			vHolder.tv_content = (TextView) convertView.findViewById(LSResource.getID_content());

			convertView.setTag(vHolder);

		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.tv_user.setText(list.get(position).get("user").toString());
		vHolder.tv_date.setText(list.get(position).get("date").toString());
		vHolder.tv_content.setText(list.get(position).get("content").toString());

		return convertView;
	}

	private class ViewHolder {

		TextView tv_user;
		TextView tv_date;
		TextView tv_content;

	}
}
