/*
 * Shows a list of recommended games and reloads it each time the fragment is shown again. getInfo
 * runs on a worker thread, turns the reply's result array into maps keyed ItemTitle and Itemimage,
 * and sends success. The handler then posts loadList, which sends setresult. That case builds a
 * ListviewAdapter on the main thread, sets it on the list and dismisses the loading dialog opened
 * in onCreate or onHiddenChanged. While shown and started, the fragment observes the activity's
 * back-press observable, and a back press calls closeFragment(3).
 */
package com.zentalin.sdk.view.manager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FragmentRecommend extends Fragment implements
		Observer {
	/**
	 * Message codes for the handler: getInfo sends success and loadList sends setresult.
	 */
	private static final int Failure = -1;
	private static final int success = 0;
	private static final int setresult = 1;

	private ListviewAdapter adapter = null;
	/**
	 * Written by the worker thread in getInfo and read on the main thread when the handler builds
	 * the adapter.
	 */
	private ArrayList<HashMap<String, Object>> games = null;
	private ListView lv;
	/**
	 * Assigned in onCreate on the main thread. The handler runs on that same thread and cannot
	 * take the success message until onCreate returns, so loadList is already set when it is
	 * posted.
	 */
	private Runnable loadList = null;
	private CustomProgressDialog2 progressDialog2 = null;
	private View view;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// success posts loadList, which sends setresult back to this same handler. The adapter
			// is built only on that second pass.
			case success:
				handler.post(loadList);
				break;
			case setresult:
				// A new adapter is built on every load and shares MainTabActivity's imageLoader
				// and options.
				adapter = new ListviewAdapter(getActivity(), games,
						((MainTabActivity) getActivity()).imageLoader,
						((MainTabActivity) getActivity()).options);
				// setAdapter replaces the previous adapter, so a reload shows only the newly
				// fetched rows.
				lv.setAdapter(adapter);
				view.requestFocus();
				stopProgressTurnDialog();
				break;
			case Failure:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(LSResource.getLayout_ls_fragmentrecommend720(),
						container, false);

		initView();

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened before the fetch starts, and setresult dismisses it once the list is set.
		startProgressTurnDialog("加载中...");
		new Thread(new Runnable() {
			public void run() {
				getInfo();
			}
		}).start();

		loadList = new Runnable() {
			public void run() {
				Message msg1 = new Message();
				msg1.what = setresult;
				handler.sendMessage(msg1);// 向Handler发送消息
			}
		};
		((MainTabActivity) getActivity()).onBackPressedObservable
				.addObserver(this);
	}

	private void initView() {
		lv = (ListView) view
				.findViewById(LSResource.getID_fragmentrecommend_list());
	}

	/**
	 * An empty response still sends success, with an empty list, and so does a reply that cannot
	 * be read.
	 */
	private void getInfo() {

		try {
			String result = MethodManager.getInstance().findGamesRecom("", "",
					"0", getActivity());
			// An empty reply gives an empty list, which the adapter shows as no rows.
			games = new ArrayList<HashMap<String, Object>>();
			if (!Tools.isEmpty(result)) {
				JSONObject json = new JSONObject(result);
				JSONArray jArray = json.getJSONArray("result");
				for (int i = 0; i < jArray.length(); i++) {
					// Each element is re-parsed from its string form. A missing gameName or
					// gameLogo throws, and the catch then replaces everything parsed so far with
					// an empty list.
					JSONObject game = new JSONObject(jArray.get(i)
							.toString());
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					map1.put("ItemTitle", game.getString("gameName"));
					map1.put("Itemimage", game.getString("gameLogo"));
					games.add(map1);

				}
			}
			Message msg1 = new Message();
			msg1.what = success;
			handler.sendMessage(msg1);
		} catch (JSONException e) {
			e.printStackTrace();
			games = new ArrayList<HashMap<String, Object>>();
			handler.sendEmptyMessage(success);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Each time the fragment is shown again the list is fetched anew, with the loading
			// dialog up until setresult.
			startProgressTurnDialog("加载中...");
			if (games != null) {
				// The old list is emptied and dropped before the worker thread builds a new one.
				games.clear();
				games = null;
			}
			// No adapter yet while the first load has not ended.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new Thread(new Runnable() {
				public void run() {
					getInfo();
				}
			}).start();
			((MainTabActivity) getActivity()).onBackPressedObservable
			.addObserver(this);
		} else {
			((MainTabActivity) getActivity()).onBackPressedObservable
			.deleteObserver(this);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void update(Observable paramObservable, Object paramObject) {
		((MainTabActivity) getActivity()).closeFragment(3);
	}

	private void startProgressTurnDialog(String message) {
		if (progressDialog2 == null) {
			progressDialog2 = CustomProgressDialog2.createDialog(getActivity());
			progressDialog2.setMessage(message);
		}
		progressDialog2.show();
	}

	private void stopProgressTurnDialog() {
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
	}

	/**
	 * Adds the observer that onStop removed when the fragment starts again, unless the tab is hidden.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden()) {
			((MainTabActivity) getActivity()).onBackPressedObservable
					.addObserver(this);
		}
	}

	@Override
	public void onStop() {
		((MainTabActivity) getActivity()).onBackPressedObservable
				.deleteObserver(this);
		// Dismisses a dialog that is still open when the fragment stops, so the next start creates
		// a new one.
		stopProgressTurnDialog();
		super.onStop();
	}

}
