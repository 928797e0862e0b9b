/*
 * Binds a list of maps to rows, each showing the "ItemTitle" text and an image loaded by the
 * Universal Image Loader from the "Itemimage" value. Both the loader and its display options come
 * from the caller and are shared by every row. Recycled rows reuse the ViewHolder kept in their
 * tag.
 */
package com.zentalin.sdk.view.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zentalin.sdk.LSResource;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据源读取和绑定
 */

public class ListviewAdapter extends BaseAdapter {

	private Context ctx;
	private List<String> listTitle = new ArrayList();
	private List<String> listimage = new ArrayList();
	private ArrayList<HashMap<String, Object>> list = null;
	private LayoutInflater mInflater;
	private URL myFileUrl = null;
	private Bitmap bitmap = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	/**
	 * The loader and options are not created here; the caller controls caching and placeholders
	 * through them.
	 */
	public ListviewAdapter(Context context,
			ArrayList<HashMap<String, Object>> list,
			ImageLoader mImageLoader, DisplayImageOptions mOptions) {
		this.ctx = context;
		this.list = list;
		this.imageLoader = mImageLoader;
		this.options = mOptions;
	}

	public int getCount() {

		return list.size();
	}

	public Object getItem(int position) {

		// Returns the position, not the map for that row.
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh holder is filled only for a new row; for a recycled row it is replaced by the
		// one in the tag.
		ViewHolder vHolder = new ViewHolder();
		if (convertView == null) {
			mInflater = LayoutInflater.from(ctx);
			convertView = mInflater.inflate(
					LSResource.getLayout_ls_fragmentrecommend_list720(), null);

			vHolder.tv_content = (TextView) convertView
					.findViewById(LSResource.getID_fragmentrecommendlist_text1());
			vHolder.im_image = (ImageView) convertView
					.findViewById(LSResource.getID_fragmentrecommendlist_image1());

			convertView.setTag(vHolder);
		} else {

			vHolder = (ViewHolder) convertView.getTag();
		}
		// Each map needs non-null "ItemTitle" and "Itemimage" values, since toString is called on
		// both.
		vHolder.tv_content.setText(list.get(position).get("ItemTitle")
				.toString());
		// Called on every bind, including recycled rows, so the ImageView is pointed at this row's
		// image rather than keeping the previous row's one.
		this.imageLoader.displayImage(list.get(position).get("Itemimage")
				.toString(), vHolder.im_image, options);

		return convertView;
	}

	// 在构造函数里面做数据源获取和绑定的准备工作
	// 新建一个类继承baseAdapter，实现视图添加工作
	private class ViewHolder {

		TextView tv_content;

		ImageView im_image;
	}

}
