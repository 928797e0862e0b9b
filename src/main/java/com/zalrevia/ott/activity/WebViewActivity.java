/*
 * Shows a full-screen WebView that loads the URL passed in the intent extra "webview_url", with
 * JavaScript on, file access off and the cache bypassed. The inner client keeps every followed
 * link inside the same view. Because of that, Back first walks the page history and only falls
 * through to the base activity when there is none, while gamepad Y or B closes the screen at once.
 */
package com.zalrevia.ott.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalrevia.ott.base.BaseActivity;
import com.zalrevia.ott.util.log.Logger;

@TargetApi(12)
public class WebViewActivity extends BaseActivity {
	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isUnifyProgressing = true;
		mWebView = new WebView(this);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new MyWebClient());
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		// 不使用缓存，始终从网络加载
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mWebView.setFocusable(true);
		setContentView(mWebView);
		String url = getIntent().getStringExtra("webview_url");
		Logger.i("info-webview-url", url);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down events are handled here; any other action goes straight to the base
		// activity.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 如果webview有上個页面
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				}
				// With no earlier page, Back is passed on to the base activity's handling below.
				break;
			case KeyEvent.KEYCODE_BUTTON_Y:
				finish();
				return true;
			case KeyEvent.KEYCODE_BUTTON_B:
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void hasConnect() {

	}

	@Override
	public void disConnect() {

	}

	private final class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			/**
			 * 当点击浏览器中的超链接时，会默认在浏览器内打开 重写shouldOverrideUrlLoading()方法，
			 * 代理我们自己处理
			 */
			view.loadUrl(url);
			// Returning true tells the WebView the load was handled here, after reloading the URL
			// into this same view.
			return true;
		}
	}
}
