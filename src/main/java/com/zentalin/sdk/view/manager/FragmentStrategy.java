/*
 * Lists strategy articles for the current game and opens a chosen article in
 * FragmentStrategyConect. getData fetches on a worker thread and maps each result entry to
 * ItemTitle, ItemText and Itemcomment. Message 0 posts loadList, which sets a ListViewStrategy
 * adapter, reveals the empty view for zero rows and closes the loading dialog. A click stores the
 * article, deregisters this fragment from back presses and sends message 1, which shows the detail
 * fragment under detailTag. A back press in the detail triggers callBack, which detaches the
 * detail and re-registers this fragment. Otherwise a back press or the nothingexit view calls
 * closeFragment(2).
 */
package com.zentalin.sdk.view.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.controller.MethodManager;
import com.zentalin.sdk.tool.Constant;
import com.zentalin.sdk.tool.CustomProgressDialog2;
import com.zentalin.sdk.tool.FragmentUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStrategy extends ListFragment implements Observer {

	private View v = null;
	private String message = null;

	private ListViewStrategy adapter = null;

	private ArrayList<HashMap<String, Object>> strategies = null;
	private Runnable loadList = null;
	/**
	 * When true, update absorbs the next back press and clears the flag instead of calling
	 * closeFragment(2).
	 */
	private boolean callBackOnce = false;
	private int strategy_container_id;
	private static final String detailTag = "strategyDetail";
	/**
	 * Passed to FragmentUtils.show in message 1 to fill the strategy container.
	 */
	private static final Class detailClass = FragmentStrategyConect.class;
	/**
	 * Static, so FragmentStrategyConect dismisses the same dialog that a list click opens. The
	 * create and dismiss helpers in both classes read and null this one field.
	 */
	public static CustomProgressDialog2 progressDialog2 = null;

	Bundle m_bundle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(
				LSResource.getLayout_ls_managerfranment_strategy720(),
				container, false);

		v.setFocusableInTouchMode(false);

		v.findViewById(LSResource.getID_nothingexit())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View paramView) {
						((MainTabActivity) getActivity()).closeFragment(2);
					}
				});
		// Read in message 1 as the container that receives the detail fragment.
		strategy_container_id = LSResource.getID_strategy_container();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		startProgressTurnDialog("加载中...");
		new Thread(new Runnable() {
			public void run() {
				getData();
			}
		}).start();

		loadList = new Runnable() {
			public void run() {

				adapter = new ListViewStrategy(getActivity(), strategies);
				// Zero rows, including after a failed fetch, make the empty-list view visible.
				if (adapter.getCount() <= 0) {
					v.findViewById(LSResource.getID_strategynothing())
							.setVisibility(View.VISIBLE);
				}
				FragmentStrategy.this.setListAdapter(adapter);
				v.requestFocus();
				stopProgressTurnDialog();
			}
		};
		((MainTabActivity) getActivity()).onBackPressedObservable
				.addObserver(this);
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {
		m_bundle = new Bundle();
		// position indexes strategies, the list the adapter was built from.
		m_bundle.putString("commnet", strategies.get(position)
				.get("Itemcomment").toString());
		((MainTabActivity) getActivity()).onBackPressedObservable
				.deleteObserver(this);
		// This dialog stays up until the detail fragment renders the article and dismisses the
		// shared instance.
		startProgressTurnDialog("加载中...");
		Message message = new Message();
		message.what = 1;
		// The detail fragment is shown from the handler, after this click callback has returned.
		handler.sendMessage(message);

	}

	/**
	 * Called by the detail fragment on back. It detaches by "strategyDetail", the same tag as
	 * detailTag.
	 */
	public void callBack() {
		FragmentUtils.detachFragment(
				getActivity().getSupportFragmentManager(), "strategyDetail");
		((MainTabActivity) getActivity()).onBackPressedObservable
				.addObserver(this);
		// Returns focus to this fragment's root view once the detail is detached.
		v.requestFocus();
	}

	/**
	 * Any failure, including a null response or a missing key, sends the message with an empty
	 * list, so the dialog closes and the empty view shows.
	 */
	private void getData() {
		try {
			message = MethodManager.getInstance().doDateStrategy(
					Constant.gameId, getActivity());
			JSONObject json = new JSONObject(message);
			JSONArray articles = json.getJSONArray("result");
			JSONObject article;
			// The list is built fresh on each call. A parse error partway through sends control to
			// the catch, which discards the entries added so far.
			strategies = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < articles.length(); i++) {
				article = new JSONObject(articles.get(i).toString());
				HashMap<String, Object> map1 = new HashMap<String, Object>();
				map1.put("ItemTitle", article.getString("title"));
				map1.put("ItemText", article.getString("publishdate"));
				map1.put("Itemcomment", article.getString("article"));
				strategies.add(map1);
			}
			Message msg1 = new Message();
			msg1.what = 0;
			handler.sendMessage(msg1);
		} catch (Throwable e) {
			e.printStackTrace();
			strategies = new ArrayList<HashMap<String, Object>>();
			handler.sendEmptyMessage(0);
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			((MainTabActivity) getActivity()).onBackPressedObservable
					.deleteObserver(this);
		} else {
			// The empty indicator is hidden before reloading. loadList shows it again if the new
			// list is empty.
			v.findViewById(LSResource.getID_strategynothing()).setVisibility(
					View.GONE);
			startProgressTurnDialog("加载中...");
			// Old entries are dropped before the reload. The adapter is notified only if it
			// already exists.
			if (strategies != null) {
				strategies.clear();
				strategies = null;
			}
			// No adapter yet while the first load has not ended.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new Thread(new Runnable() {
				public void run() {
					getData();
				}
			}).start();
			((MainTabActivity) getActivity()).onBackPressedObservable
					.addObserver(this);
		}
		super.onHiddenChanged(hidden);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Posting loadList defers adapter creation to a later pass of the main thread's
				// queue.
				handler.post(loadList);
				break;
			case 1:
				// m_bundle carries the article under "commnet", the key FragmentStrategyConect
				// reads from its arguments.
				FragmentUtils.show(getActivity().getSupportFragmentManager(),
						strategy_container_id, detailTag, detailClass, null,
						null, m_bundle);
				break;
			}
		};
	};

	@Override
	public void update(Observable paramObservable, Object paramObject) {
		if (callBackOnce == true) {
			callBackOnce = false;
		} else {

			((MainTabActivity) getActivity()).closeFragment(2);
		}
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
	 * Adds the observer that onStop removed when the fragment starts again, unless the tab is hidden
	 * or an article shows, whose fragment takes the back press then.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!isHidden() && getActivity().getSupportFragmentManager().findFragmentByTag(detailTag) == null) {
			((MainTabActivity) getActivity()).onBackPressedObservable
					.addObserver(this);
		}
	}

	@Override
	public void onStop() {
		((MainTabActivity) getActivity()).onBackPressedObservable
				.deleteObserver(this);
		// Dismisses the shared dialog if it is still open when the fragment stops.
		stopProgressTurnDialog();
		super.onStop();
	}
}
