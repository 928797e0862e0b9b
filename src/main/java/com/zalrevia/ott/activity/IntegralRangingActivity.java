/*
 * On creation, a background thread fetches the ranking with a GET to request string 7, parses it
 * into data and sends the handler message 1, or message 2 on any exception. Message 1 hides the
 * progress bar, shows my rank and points from UtilJson.user and attaches RankAdapter. Any other
 * message shows a centered error popup and closes the screen. The network callbacks do nothing.
 */
package com.zalrevia.ott.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevia.ott.R;
import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.entity.IntegralEntity;
import com.zalrevia.ott.util.file.UtilNet;
import com.zalrevia.ott.util.log.Logger;
import com.zalrevia.ott.util.self.UtilJson;
import com.zalrevia.ott.util.thread.BaseThread;
import com.zalrevia.ott.util.view.UtilPopWin;
import com.zalrevia.ott.value.UtilgetValue;

import java.util.ArrayList;

/**
 * The points ranking: the leading users with their points, and my own rank and points.
 */
public class IntegralRangingActivity extends BaseActivity {
	private ListView lv;
	private ArrayList<IntegralEntity> data;

	/**
	 * Built during construction on the main thread, so its messages are handled there and the
	 * views are touched only on that thread. The worker assigns data before sending the message,
	 * so the list is set when message 1 is handled.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				findViewById(R.id.pb_integral_view).setVisibility(View.GONE);
				((TextView) findViewById(R.id.tv_my1_integral_view)).setText("我的排名: " + UtilJson.user.getIntegralRanking());
				((TextView) findViewById(R.id.tv_my2_integral_view)).setText("我的积分: " + UtilJson.user.getIntegral());
				lv.setAdapter(new RankAdapter());
				lv.requestFocus();
			} else {
				UtilPopWin.showCentered(IntegralRangingActivity.this, "无法连接服务器，请稍后重试!");
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_mine);
		isUnifyProgressing = true;
		lv = (ListView) findViewById(R.id.lv_integral_mine);
		new BaseThread() {
			@Override
			public void run() {
				String response = UtilNet.getResponseFromUrlByGET(UtilgetValue.getQuestStr(7), "info-integral-ranking", 3, 3000);
				try {
					// Any exception from parsing skips message 1 and sends message 2, so the
					// screen shows the error popup and closes instead of building a list.
					data = UtilJson.parseIntegral(response);
					Message.obtain(handler, 1).sendToTarget();
				} catch (Exception e) {
					Logger.e("info-integral-ranking", e);
					Message.obtain(handler, 2).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void hasConnect() {
	}

	@Override
	public void disConnect() {
	}

	private final class RankAdapter extends ArrayAdapter<IntegralEntity> {
		RankAdapter() {
			// The adapter wraps the data list itself, and it is created only while handling
			// message 1, after data has been assigned.
			super(IntegralRangingActivity.this, R.layout.view_adapter_integral, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the ListView hands one back, so all three texts are set
			// again on every call.
			View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.view_adapter_integral, parent, false);
			// Each row shows position + 1 as the rank (row 0 reads 1), the phone number or, when
			// that is empty, the MAC, and the points.
			IntegralEntity e = getItem(position);
			((TextView) v.findViewById(R.id.tv_ranging1_integral_view)).setText(String.valueOf(position + 1));
			((TextView) v.findViewById(R.id.tv_name_integral_view)).setText(TextUtils.isEmpty(e.getPhone()) ? e.getMac() : e.getPhone());
			((TextView) v.findViewById(R.id.tv_num_integral_view)).setText(e.getIntegral());
			return v;
		}
	}
}
