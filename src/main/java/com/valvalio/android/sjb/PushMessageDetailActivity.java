package com.valvalio.android.sjb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AnalyticsAgent;

public class PushMessageDetailActivity extends Activity implements View.OnClickListener{
	private String linkUrl; //链接类型消息的链接地址
	private String activityTag;
	private String title;
	private String contentText; //短信息类型的消息内容
	private int type;
	private WebView webView;
	private TextView contentView;
	private Context context;
	
	protected ProgressDialog loadingDialog; //加载对话框
	
	private final String packageName = "com.valvalio.android.sjb";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_view);
		context = PushMessageDetailActivity.this;
		// The launching intent must carry extras; these five keys are read from them.
		Bundle bundle = getIntent().getExtras();
		linkUrl = bundle.getString("HrefText");
		activityTag = bundle.getString("ActivityTag");
		title = bundle.getString("Title");
		contentText = bundle.getString("Content");
		type = bundle.getInt("Type");
		initTitleBar();
		initViews();
	}
	private void initViews() {
		webView = (WebView)findViewById(R.id.message_detail_webview);
		contentView = (TextView)findViewById(R.id.message_detail_content);
		contentView.setOnClickListener(this);
		switch(type){
		case 1: //短信息类型的消息
			webView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(contentText);
			break;
		case 2: //链接类型的消息
			webView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			setupWebView();
			break;
		}
	}
	private void initTitleBar() {
		// The title bar always shows the fixed resource string, which replaces the Title extra
		// read in onCreate.
		title = getString(R.string.message_detail_title);
		DialogHelper.commondTitleBarConfiguration(this, title, R.drawable.button_back_selector, 0, this,this);
	}
	private void setupWebView(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		// Local file access is turned on only when the link starts with "file:".
		webSettings.setAllowFileAccess(linkUrl != null && linkUrl.startsWith("file:")); //下载的消息页(file:///)要读本地文件
		webSettings.setJavaScriptEnabled(true); //设置是否支持JavaScript脚本
		// A local link is handed off and the screen closes without loading anything.
		if(linkUrl != null && linkUrl.indexOf("local://")!=-1)
		{
			handleLocalUrl(linkUrl);
			finish();
		}
		else
		{
			//当本地网页通过URL引用网页时，如果要使用超链接，且点开后还是在当前的webview中显示，必须通过
			//重载WebViewClient，当对网页加载资源时，WebViewClient会被调用，这时需要判断如果加载的url，若不是要显示的网页则单独处理
			//否则直接显示,这里是直接显示
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  //滚动条风格，为0就是不给滚动条一点空间
			webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片资源
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //web页面加载策略，缓存优先
			// shouldOverrideUrlLoading always returns true, so the WebView never navigates on its
			// own. Local links are handed off, other non-empty links are loaded in this same view,
			// and empty ones are ignored.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if(!TextUtils.isEmpty(url)){
						if(url.indexOf("local://")!=-1){
							handleLocalUrl(url);
						}
						else
							view.loadUrl(url); //否则直接显示
					
					}
					return true;
				}
				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
				}
				@Override
				public void onReceivedError(
						WebView view, int errorCode,
						String description, String failingUrl) {
					DialogHelper.showToast(context, "页面加载失败!");
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					// Relies on loadPage having created loadingDialog before the page started
					// loading.
					if (PushMessageDetailActivity.this.loadingDialog.isShowing()) {
						PushMessageDetailActivity.this.loadingDialog.dismiss();
					}
				}
			});
			loadPage(linkUrl);
		}
	}

	
	private void loadPage(String url)
	{
		// A null or empty link shows a toast and creates no progress dialog.
		if(url==null||"".equals(url))
		{
			DialogHelper.showToast(context, "页面加载失败!");
			return;
		}
		//加载进度对话框
		loadingDialog = ProgressDialog.show(this, null, "正在载入详情,请稍候...");
		webView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//监听物理按键点击事件,可以对返回键监听
				// Back steps through the WebView's history first and leaves the activity only when
				// there is no earlier page.
				if((keyCode==KeyEvent.KEYCODE_BACK)&&webView.canGoBack())
				{ //返回同一个页面上的上一个页面，不退出当前活动
					//canGoBack()判断网页是否能返回到上一项
					webView.goBack();
					return true;
				}
				else return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		case R.id.message_detail_content: //短信类型消息的内容区域
			// Switching to type 2 and rebuilding the views loads the link in the WebView.
			if(!TextUtils.isEmpty(linkUrl)){ //当链接不为空时,当点击消息内容区域,如果有链接process该链接
				type = 2;
				initViews();
			}
			break;
		}
	}
	/**
	 * 处理local协议链接
	 * @param url
	 */
	private void handleLocalUrl(String url){
		try{
			if(url.length()>"local://".length()){
				String fixedUrl = "";
				String tag = "";
				String str = url.substring("local://".length());
				System.out.println(str);
				String [] params = str.split("/");
				if(params!=null){
					fixedUrl = params[0];
					if(params.length>1)
						tag = params[1];
					openFragmentOrActivity(fixedUrl,tag);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void openFragmentOrActivity(String fixedUrl,String Tag){
		// Uses this activity as the context for opening the target screen.
		FragmentFactory.startFragmentOrActivityByTag(context, fixedUrl, Tag);
	}
	

}
