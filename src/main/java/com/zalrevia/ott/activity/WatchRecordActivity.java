/*
 * Fetches the history on a background thread, parses it, and hands the outcome to a main-thread
 * Handler. Success attaches the list adapter; a failed fetch or parse shows a message and closes
 * the screen.
 */
package com.zalrevia.ott.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.entity.CourseEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.view.UtilPopWin;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.ArrayList;

/**
 * Lists the watch history loaded from the server. Selecting an entry opens LeTvPlayerAct for a
 * course with a cloud id, else VideoplayActivity for that course alone, as a watch record.
 */
public class WatchRecordActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemClickListener {
	private ListView lv;
	private ArrayList<CourseEntity> data;
	private MyAdapter adapter;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_record_mine);
		isUnifyProgressing=true;
		init();
	}
	
	private void init() {
		lv=(ListView) findViewById(R.id.lv_watch_record_mine);
		lv.setOnItemClickListener(this);
		lv.setItemsCanFocus(true);
		// What 1 means: data is parsed and the list can show. What 2 means: the fetch or parse
		// failed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					lv.setAdapter(adapter);
					lv.requestFocus(0);
					findViewById(R.id.pb_watch_record_mine).setVisibility(View.GONE);
					// The empty view is set only after loading, so the progress bar, not the empty
					// message, shows while the list loads.
					lv.setEmptyView(findViewById(R.id.empty_watch_record_mine));
					break;
				case 2:
					UtilPopWin.showCentered(WatchRecordActivity.this, "无法连接服务器，请稍后重试!");
					finish();
					break;
				}
			}
		};
		new BaseThread(){
			@Override
			public void run() {
				super.run();
				String response=UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(10), "info-watchRecord",3,3000);
				try {
					// The adapter reads data only once it is set on the list by message 1, after
					// data is assigned. If parsing throws, data stays null and message 2 closes
					// the screen.
					adapter=new MyAdapter();
					data=UtilJson.parseWatchRecord(response);
					Message.obtain(handler, 1).sendToTarget();
				} catch (Exception e) {
					Logger.e("info_-watchRecord-parse", e);
					Message.obtain(handler, 2).sendToTarget();
				}
			}
		}.start();
	}
	
	//-----------------------集体方法-------------------------------
	@Override
	public void onClick(View v) {
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	public void hasConnect() {
	}
	public void disConnect() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no cloud id, the queue is cleared so VideoplayActivity plays this course alone. The
		// extra makes it skip progress reports and finish at the end.
		if(TextUtils.isEmpty(data.get(position).getVideoUrlLd())){
			((MyApp)getApplication()).setPlayQueue(null);
			((MyApp)getApplication()).setCourse(data.get(position));
			Intent intent=new Intent(this,VideoplayActivity.class);
			intent.putExtra("is_watch_record",true);
			startActivity(intent);
			return;
		}
		// Courses with a cloud id pass their name, cloud id and course id to LeTvPlayerAct.
		Intent intent=new Intent(this,LeTvPlayerAct.class);
		intent.putExtra("VIDEONAME",data.get(position).getName());
		intent.putExtra("VIDEOID",data.get(position).getVideoUrlLd());
		intent.putExtra("COURSEID",data.get(position).getId());
		startActivity(intent);
	}
	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	private final class ViewHolder{
		TextView name;
		TextView time;
	}
	private final class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CourseEntity getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled, and its holder is stored in the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(WatchRecordActivity.this, R.layout.view_adapter_watch_record, null);
				holder.name=(TextView) convertView.findViewById(R.id.tv_name_watch_record_view);
				holder.time=(TextView) convertView.findViewById(R.id.tv_time_watch_record_view);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(data.get(position).getName());
			holder.time.setText(data.get(position).getWatchTime());
			return convertView;
		}
		
	}
}
