/*
 * Shows a fixed start page in an embedded WebView with JavaScript enabled and keeps every followed
 * link inside that view. A progress dialog covers the load and closes when a page finishes. The
 * back key steps through the WebView history before it closes the screen.
 */
package com.valvalio.android.sjb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.android.sjb.ui.DialogHelper;

public class ExchangeTrafficBeeActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private String homeUrl;
	private Resources resources;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trafficbbee_web);
		homeUrl = "http://www.baidu.com/";
		initTitleBar();
		loadWebPage(homeUrl, new WebClient());
	}

	private void initTitleBar() {
		resources = getResources();
		DialogHelper.commondTitleBarConfiguration(this, resources.getString(R.string.traffic_bee_exchange_common_title),
				R.drawable.button_back_selector, 0, this, this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebPage(String url, WebClient client) {
		webView = (WebView) findViewById(R.id.wv_trafficbee);
		// The client is set before loadUrl, so the first load and every later link already go
		// through WebClient.
		webView.setWebViewClient(client);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		// 加载提示
		progressDialog = ProgressDialog.show(this, null, "\u9875\u9762\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u540e..");
		webView.reload();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commond_imagebutton_title_leftbutton: {
			finish();
			break;
		}
		default:
			break;
		}
	}

	private class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//在当前的webview中跳转到新的url
			view.loadUrl(url);
			// Loading the URL here and returning true keeps each link inside this WebView instead
			// of handing it to another app.
			return true;
		}

		/**
		 * Runs for each finished page, not only the first; dismissing a dialog that is already
		 * closed has no effect.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			//加载提示
			progressDialog.dismiss();
		}
	}

	/**
	 * Every key is consumed, not only Back. Back goes back one page, and closes the screen when
	 * there is none (the home page may redirect, so its URL is not compared).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (!webView.canGoBack()) {
				finish();
			} else {
				webView.goBack();
			}
		}
		return true;
	}

}
