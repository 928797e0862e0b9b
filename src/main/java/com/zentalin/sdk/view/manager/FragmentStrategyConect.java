/*
 * Shows one strategy article, given as HTML in the "commnet" argument, in a scrollable text view.
 * A worker thread runs Html.fromHtml with an image getter that downloads each embedded image
 * before returning it. The resulting Spanned text goes to the handler, which sets it on the view
 * and dismisses the dialog FragmentStrategy opened. A back press removes this observer and calls
 * callBack on the FragmentStrategy tagged "gamestrategy", which detaches this fragment.
 */
package com.zentalin.sdk.view.manager;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;
import com.zentalin.sdk.tool.CustomProgressDialog2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class FragmentStrategyConect extends Fragment implements Observer {

	private String article = "";
	private TextView articleView = null;

	// Loads each image of the article synchronously for Html.fromHtml
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		Vector<String> sources = new Vector<String>();
		// Shared with the download thread, which writes it before it sets isDone.
		Drawable drawable = null;
		boolean isDone = false;
		int index = 0;
		// Fetches sources at index, then advances index. Each getDrawable adds one source and
		// starts one fetch, so index stays in step. isDone marks the end.
		Runnable runnable = new Runnable() {
			public void run() {
				URL url;
				try {
					url = new URL(sources.elementAt(index));
					index += 1;
					URLConnection conn = url.openConnection();
					conn.connect();
					InputStream is = conn.getInputStream();
					drawable = Drawable.createFromStream(is, "111");
					is.close();
				} catch (IOException e) {
					// A failed download gives null for this image, and the rest of the article
					// still renders.
					drawable = null;
					e.printStackTrace();
				}
				if (drawable != null) {
					// Html lays the image out at these bounds, so the drawable keeps its intrinsic
					// width and height.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				}
				isDone = true;
			}
		};

		public Drawable getDrawable(String source) {
			sources.add(source);
			// Reset before the thread starts, so the loop waits for this image and not the
			// previous one.
			isDone = false;
			new Thread(runnable).start();

			// Polls on the calling thread every 100 ms. A download that takes 350 ms returns after
			// four sleeps, at about 400 ms.
			while (!isDone) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return drawable;
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				articleView.setText((Spanned) msg.obj);
				stopProgressTurnDialog();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				LSResource.getLayout_ls_assault_detailed720(), container, false);
		articleView = (TextView) view
				.findViewById(LSResource.getID_detailed_article());
		Bundle bundle = getArguments();
		// Without arguments nothing is rendered, and the shared dialog stays open until onStop
		// dismisses it.
		if (bundle != null) {
			article = bundle.getString("commnet");

			new Thread(new Runnable() {
				public void run() {
					// fromHtml blocks on each image download, so it runs on this worker thread and
					// not on the main thread.
					Spanned htmlSpan = Html.fromHtml(article, imageGetter,
							null);
					Message msg1 = new Message();
					msg1.what = 0;
					msg1.obj = htmlSpan;
					handler.sendMessage(msg1);
				}
			}).start();
		}
		articleView.requestFocus();
		articleView.setMovementMethod(ScrollingMovementMethod.getInstance());
		articleView.setFocusableInTouchMode(true);
		((MainTabActivity) getActivity()).onBackPressedObservable
				.addObserver(this);
		return view;
	}

	/**
	 * java.util.Observable notifies a copy of its observer list. FragmentStrategy, re-added inside
	 * callBack, therefore does not receive this same back press and close itself.
	 */
	@Override
	public void update(Observable paramObservable, Object paramObject) {
		((MainTabActivity) getActivity()).onBackPressedObservable
				.deleteObserver(this);
		((FragmentStrategy) getActivity().getSupportFragmentManager()
				.findFragmentByTag("gamestrategy")).callBack();
	}

	/**
	 * Adds the observer that onStop removed when the fragment starts again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		((MainTabActivity) getActivity()).onBackPressedObservable
				.addObserver(this);
	}

	@Override
	public void onStop() {
		((MainTabActivity) getActivity()).onBackPressedObservable
				.deleteObserver(this);
		stopProgressTurnDialog();
		super.onStop();
	}

	private void startProgressTurnDialog(String message) {
		if (FragmentStrategy.progressDialog2 == null) {
			FragmentStrategy.progressDialog2 = CustomProgressDialog2
					.createDialog(getActivity());
			FragmentStrategy.progressDialog2.setMessage(message);
		}
		FragmentStrategy.progressDialog2.show();
	}

	/**
	 * Clears the static field, so the next list click in FragmentStrategy creates a new dialog.
	 */
	private void stopProgressTurnDialog() {
		if (FragmentStrategy.progressDialog2 != null) {
			FragmentStrategy.progressDialog2.dismiss();
			FragmentStrategy.progressDialog2 = null;
		}
	}
}
