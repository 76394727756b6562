/*
 * Shows the web page for a message in a WebView. onCreate reads the link and a page tag from the
 * intent extras, sets the title from the tag, configures the WebView, then loads the link behind a
 * progress dialog that onPageFinished closes. The back key steps back through the WebView history
 * before leaving the screen.
 */
package com.ui.message;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.android.sjb.R;
import com.ui.base.BaseActivity;
import unnamed.AnalyticsAgent;

/**
 * @Description: 消息详细信息界面
 * 
 */
public class MessageDetailActivity extends BaseActivity {


	// 页面显示数据源
	private String hrefUrl = null;

	// 传递过来的标识义哪个页面
	private String activityTag = null;

	private WebView webView = null;

	/**
	 * Created in loadUrl and closed by the WebView client once the page finishes loading.
	 */
	protected ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_view);
		Bundle extra = this.getIntent().getExtras();
		this.hrefUrl = extra.getString("HrefText");
		this.activityTag = extra.getString("ActivityTag");
		this.initNavigationBar();
		this.initWebView();
		this.loadUrl(hrefUrl);
	}

	/**
	 * 初始化标题信息
	 */
	private void initNavigationBar() {
		// The constant comes first in each comparison, so a null tag falls through to the unknown
		// page title without an exception.
		if ("Message_Detail_Activity".equals(activityTag)) {
			this.setTitleString("消息详情");
		} else if ("App_Detail_Activity".equals(activityTag)) {
			this.setTitleString("应用详情");
		} else {
			this.setTitleString("未知页面");
		}
		this.setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		this.setLeftButtonListener(backListener);
		this.setRightButtonIsShow(false);
	}

	/**
	 * 初始化WebView 控件
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.message_detail_webview);
		WebSettings settting = webView.getSettings();
		settting.setSupportZoom(true); // 支持缩放
		settting.setJavaScriptEnabled(true); // 支持javascript脚本
		settting.setLoadsImagesAutomatically(true); // 自动加载图片
		this.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条覆盖在内容上
		webView.setWebViewClient(new WebViewClient() {

			// Every link is loaded inside this WebView; returning true tells the WebView the load
			// is already handled.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				showToast("页面加载失败!");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog is closed only while still showing, because page loads started by
				// links or redirects call this again.
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
	}

	/**
	 * 装载Url地址
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		// A null or empty link shows the failure toast and loads nothing, so no dialog appears.
		if (url == null || "".equals(url)) {
			showToast("页面加载失败!");
		} else {
			pd = ProgressDialog.show(this, null, "正在载入详情,请稍候...");
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the WebView has history, back returns to its previous page; otherwise the default
		// back handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void init() {

	}

	@Override
	public void loadData() {

	}

	@Override
	protected void onResume() {
		// umeng
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// umeng
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

}
