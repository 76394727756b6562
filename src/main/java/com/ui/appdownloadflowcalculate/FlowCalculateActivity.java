/*
 * Searches an app catalogue page by page, lists the results under a recommendation header, shows
 * how much of the month's mobile data would remain after the apps the user has checked, and queues
 * the checked apps for download. onCreate binds a traffic service and a download service, wires
 * the views and receivers, and runs a first search with the default keyword. Network replies come
 * back through after(), which routes on the reply's interface name to refreshAppListData or
 * headViewRefresh. Both service binders arrive asynchronously, so their connection callbacks patch
 * the remaining-data label, the header request, the list rows and the nav-bar counter once they
 * exist. Paging is driven by requestPage, isAutoLoading and isLoading, with a footer view acting
 * as the load-more indicator.
 */
package com.ui.appdownloadflowcalculate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.MainActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TabTopActivity;
import com.valvalio.data.AppInfo2;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import com.valvalio.download.AppDownLoadInfo;
import com.valvalio.download.DownLoadService;
import com.valvalio.download.DownLoadTask;
import com.valvalio.download.DownLoadUtils;
import com.valvalio.json.message.AppRecommendRequest;
import com.valvalio.json.message.AppRecommendResponse;
import com.valvalio.json.message.AppSearchRequest;
import com.valvalio.json.message.AppSearchResponse;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.logic.TaskHandlerListener;
import com.valvalio.nettraffic.NetTrafficService;
import unnamed.CarrierUtil;
import com.valvalio.view.progress.MyProgressDialogSpinner;
import unnamed.AppConstants;
import unnamed.AppController;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Acts as its own listener for request replies (before/after), list scrolling for paging, row
 * check changes for size accounting, and tab-routed activity results.
 */
public class FlowCalculateActivity extends TabTopActivity implements TaskHandlerListener, View.OnClickListener, AbsListView.OnScrollListener, AppListViewAdapter.AppItemCheckInterface, MainActivity.OnTabAactivityListener
{


	/**
	 * Compared against requestCode in onTabActivityResult to pick out speech-recognition results.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	/**
	 * Sent as capacityPage; a reply holding exactly this many items is taken to mean another page
	 * may follow.
	 */
	private static final int CAPACITY_PAGE = 10;
	private ListView appListView = null;
	private AppListViewAdapter appListAdapter = null;

	/**
	 * List position of the last visible data row, set in onScroll and compared with the adapter's
	 * last position when scrolling stops.
	 */
	private int mVisibleLastIndex = 0;

	/**
	 * Prefilled into the search box and searched at startup; replaced by each non-empty search
	 * input and also sent with recommendation requests.
	 */
	private String keyWord = "\u6e38\u620f";

	private Button downloadButton;
	private Button searchButton;
	private Button voiceButton;
	
	/**
	 * 1-based page to ask for next; reset to 1 by a new search and incremented only after a full
	 * page arrives.
	 */
	private int requestPage = 1;
	
	//应用下载界面按钮
	private EditText searchEditText;
	private RelativeLayout mLoadingRelativeLayout;//加载布局
	private TextView mOnClickTextView;//手动加载
	/**
	 * Whether more pages may exist; a scroll to the bottom requests a page only while this is true
	 * and isLoading is false.
	 */
	private boolean isAutoLoading = true;
	/**
	 * Set when a search request goes out and cleared in after() for every reply that is not a
	 * recommendation, so scrolling cannot stack requests.
	 */
	private boolean isLoading = false;
	private View mFootView;
	
	private TextView centerTextView;
	private Button downloadWifiButton;
	
	/**
	 * Null until NetTrafficService connects and again after it disconnects; every reader checks
	 * for null first.
	 */
	private NetTrafficService.TrafficBinder mService;
	
	//用来显示下载的应用个数
	private FrameLayout navigationBarRightFrameLayout;
	private TextView navigationRightTextView;
	
	//流量单位常量
	private long _1BYTE = 1L;
	private long _1KB = 1024L;
	private long _1MB = 1024 * 1024;
	/**
	 * 1024 * 1024 * 1024 is 1073741824, which still fits in int before being widened to long.
	 */
	private long _1GB = 1024 * 1024 * 1024;
	
	/**
	 * Kept non-negative by updateAvailableReal; keeps its previous value while the traffic service
	 * is unbound.
	 */
	private long availableReal = 0L;//用户可用的流量
	private long checkedReal = 0L;//用户选择的应用包大小
	/**
	 * Can go negative: with 50 MB available and 80 MB checked it is -30 MB, shown as -30.00MB.
	 */
	private long lastReal = 0L;//用户剩下的流量
	private final String defaultFlowUnit = "MB";//默认使用MB
	private final String _1BYTEFlowUnit = "B";
	private final String _1KBFlowUnit = "KB";
	private final String _1MBFlowUnit = "MB";
	private final String _1GBFlowUnit = "GB";
	
	
	/**
	 * Only the first onResume passes false to updateFlowCalculateUI; later resumes pass true.
	 */
	private boolean isInit = true;

	/**
	 * -1 for no usable network, 0 for connected mobile, 1 for connected Wi-Fi, as returned by
	 * getCurrentNetType.
	 */
	private int currentNetType = -1;

	
	private LinearLayout app_download_wifi_layout;
	private LinearLayout app_download_3g_layoutLayout;
	private TextView laveTextView;
	
	/**
	 * Inflated lazily on the first recommendation reply and shares appListAdapter with the list,
	 * so either may exist first.
	 */
	private FlowCalculateTopView mTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before the init methods, which all look up views in this layout.
		setContentView(R.layout.app_download_flow_calculate_view);
		
		// Binding completes later through the connection callbacks, so nothing below can rely on
		// mService or mDownloadManager yet.
		bindService();
		
		initNavigationBar();
		initSearchBar();
		initFlowCalculate();
		initAppListView();
		

		// 设置软键盘不要主动弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//注册网络变化的广播
		registerNetworkChangeBroadcast();
		// 注册应用下载的广播
		registerAppDownloadProgressBroadcast();
		// 按默认关键字发起搜索
		searchButtonOnClick();

		//监听广播
		IntentFilter filter=new IntentFilter();
		filter.addAction("action_download_start");
		filter.addAction("action_download_finish");
		// mReceiver toggles the adapter's download-running state on these two actions.
		registerReceiver(mReceiver, filter);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Rows re-read their task state on return, for example after visiting the download manager
		// screen; toastMessageShow is re-enabled here and cleared in onStop.
		if(appListAdapter != null){
			appListAdapter.refreshTask();
			appListAdapter.notifyDataSetChanged();
			appListAdapter.toastMessageShow = true;
		}
		AnalyticsAgent.onResume(this);
		
		// Both branches recompute the remaining data; only the flag passed on differs.
		if (isInit) {
			updateAvailableReal();
			updateFlowCalculateUI(false);
			isInit = false;
		}else {
			updateAvailableReal();
			updateFlowCalculateUI(true);
		}
		refreshCurrentNetType();
		updateNavigationBarRightView();
		// Asks again for recommendations when the header reports its downloads finished or is not
		// attached; sendHeadViewData drops the call while the traffic service is unbound or a
		// request is pending.
		if (mTopView != null && (mTopView.finishDownLoad() || appListView.getHeaderViewsCount() == 0)) {
			sendHeadViewData();
		}
		
		
	}
	
	
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AnalyticsAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if(appListAdapter != null){
			// Keeps the adapter from showing toasts while this screen is not visible.
			appListAdapter.toastMessageShow = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Every receiver registered in onCreate is unregistered here.
		unregisterNetworkChangeBroadcast();
		unregisterAppDownloadProgressBroadcast();
		unregisterReceiver(mReceiver);
		// Unbinding goes through the application context because bindService bound through it;
		// unbinding with another context would not match the connection.
		getApplicationContext().unbindService(mServiceConnected);
		getApplicationContext().unbindService(mDownLoadServceConnected);

		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Re-reads remaining traffic whenever the window regains focus, for example after a dialog
		// closes.
		if (hasFocus == true)
		{
			updateAvailableReal();
			updateFlowCalculateUI(hasFocus);
		}

	}
	/**
	 * Both the right button and its surrounding frame open the download manager; the text view
	 * shows the working-task count.
	 */
	private void initNavigationBar()
	{
		setTitleString(getResources().getString(R.string.text_bottom_bar_tijian));// 主标题
		setLeftButtonIsShow(false);
		setRightButtonIsShow(true);
		setRightButtonBg(R.drawable.navigation_bar_download_icon_xml);
		setRightButtonListener(rightBarButtonListener);
		navigationBarRightFrameLayout = (FrameLayout) findViewById(R.id.navigation_bar_right_layout);
		navigationBarRightFrameLayout.setOnClickListener(rightBarButtonListener);
		navigationRightTextView = (TextView) findViewById(R.id.navigation_bar_right_textview);
	}

	private void initSearchBar()
	{
		//搜索框
		searchEditText = (EditText) findViewById(R.id.search_bar_edittext);
		searchEditText.setText(keyWord);

		voiceButton = (Button) findViewById(R.id.search_bar_right_button);
		voiceButton.setOnClickListener(this);
		searchButton = (Button) findViewById(R.id.search_bar_search_button);
		searchButton.setOnClickListener(this);

		if (CarrierUtil.isCanUseSdCard()) {
			voiceButton.setVisibility(View.VISIBLE);
		}else{
			voiceButton.setVisibility(View.GONE);
		}
		voiceButton.setVisibility(View.GONE);
	}
	/**
	 * Two footers exist, one for Wi-Fi and one for mobile, each with its own download button;
	 * refreshCurrentNetType decides which is visible.
	 */
	private void initFlowCalculate(){
		
		app_download_wifi_layout = (LinearLayout) findViewById(R.id.app_flow_wifi_prompt_layout);
		app_download_3g_layoutLayout = (LinearLayout) findViewById(R.id.app_flow_3g_prompt_layout);
		
		laveTextView = (TextView) findViewById(R.id.app_search_flow_lave_textview);
		downloadButton = (Button) findViewById(R.id.app_flow_download_imagebutton);
		downloadButton.setOnClickListener(this);
		downloadWifiButton = (Button) findViewById(R.id.app_flow_download_wifi_imagebutton);
		downloadWifiButton.setOnClickListener(this);
		
	}

	private void initAppListView()
	{
		centerTextView = (TextView) findViewById(R.id.app_download_flow_center_prompt_textview);

		appListView = (ListView) findViewById(R.id.app_download_flow_calculate_listView);
		// Scroll callbacks feed the bottom-of-list paging check.
		appListView.setOnScrollListener(this);
	}


	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// The first recognized phrase replaces the search text without starting a search; an empty
		// result list just shows the keyboard.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (matches.size() > 0) {
				searchEditText.setText(matches.get(0));
			}else {
				showSoftInput(searchEditText);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}


	View.OnClickListener rightBarButtonListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Intent intent = new Intent(FlowCalculateActivity.this, AppDownloadManagerActivity.class);
			FlowCalculateActivity.this.startActivity(intent);

		}
	};
	/**
	 * 监听网络的变化的广播接收器
	 */
	private BroadcastReceiver mConnectIntentReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Only connected states refresh; a disconnect broadcast leaves the footers as they
			// were until the next connected event or onResume.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				NetworkInfo tmpInfo = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (tmpInfo != null && tmpInfo.isConnected()) {
					refreshCurrentNetType();
				}
			}
		}
	};
	/**
	 * 注册网络变化的广播
	 */
	private void registerNetworkChangeBroadcast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectIntentReceiver, filter);
	}
	/**
	 * 取消注册网络变化的广播
	 */
	private void unregisterNetworkChangeBroadcast()
	{
		this.unregisterReceiver(mConnectIntentReceiver);
	}

	private BroadcastReceiver mAppDownloadProgressReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			intent.getIntExtra("AppDownloadState", 0);
			
			
			if (action.equals("com.valvalio.App_Download_Progress_Broadcast"))
			{
			}
			
		}
	};
	
	/**
	 * 注册应用下载的广播
	 */
	private void registerAppDownloadProgressBroadcast()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvalio.App_Download_Progress_Broadcast");
		registerReceiver(mAppDownloadProgressReceiver, filter, null, null);
	}

	/**
	 * 取消注册应用下载的广播
	 */
	private void unregisterAppDownloadProgressBroadcast()
	{
		this.unregisterReceiver(mAppDownloadProgressReceiver);
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package; that and any other
	 * exception are logged and count as not installed.
	 */
	private boolean appIsInstalled(String packageName){
		PackageInfo packageInfo = null;

		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			LogUtils.printThrowable(e);
		}catch (Exception e) {
			packageInfo = null;
			LogUtils.printThrowable(e);
		}
		if(packageInfo == null){
			return false;
		}else{
			return true;
		}
	}
	/**
	 * Connecting, disconnected and any other network type all map to -1, not only a missing
	 * network.
	 */
	private int getCurrentNetType(Context context) {  
		int type = -1;  
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo info = cm.getActiveNetworkInfo();  
            if (info == null) {  
                type = -1;  
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI  
            		&& info.getState() == NetworkInfo.State.CONNECTED) {  
                type = 1;  
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE  
            		&& info.getState() == NetworkInfo.State.CONNECTED) {  
                type = 0;  
            } else {  
                type = -1;  
            }  
		return type;  
	}
	
	private void refreshCurrentNetType() {
		// Returns early when the footer layouts were not found, so the type is not updated in that
		// case.
		if (app_download_wifi_layout == null || app_download_3g_layoutLayout == null) {
			return;
		}
		currentNetType = getCurrentNetType(this);
		
        
        if (1 == currentNetType) {
	        app_download_wifi_layout.setVisibility(View.VISIBLE);
	        app_download_3g_layoutLayout.setVisibility(View.GONE);
		}else if (currentNetType == 0) {
			app_download_wifi_layout.setVisibility(View.GONE);
			app_download_3g_layoutLayout.setVisibility(View.VISIBLE);
		}else {
			app_download_wifi_layout.setVisibility(View.GONE);
			app_download_3g_layoutLayout.setVisibility(View.VISIBLE);
			showToast("\u5f53\u524d\u6ca1\u6709\u53ef\u7528\u7f51\u7edc!");
		}
        
        // Rows use the type to choose between their Wi-Fi and mobile behaviour.
        if (appListAdapter != null) {
        	appListAdapter.setNetworkType(currentNetType);
        	appListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 收到网络回来的数据 
	 */
	private void refreshAppListData()
	{
		// Hides the footer spinner whether or not the reply holds data.
		endSearchFootRefresh();
		// 获取应用列表数据 
		AppController.getInstance();
		// Reads the reply from the controller's shared business data rather than from the after()
		// argument; a null reply leaves all paging flags unchanged.
		AppSearchResponse appSearchResponse = AppController.businessData.appSearchResponse;
		if (appSearchResponse != null)
		{
			List<AppInfo2> appInfoList = appSearchResponse.getListAppInfo();
			if (appInfoList != null && appInfoList.size() > 0)
			{
				List<AppDownLoadInfo> appDownLoadInfos = new ArrayList<AppDownLoadInfo>();
				for (int i = 0; i < appInfoList.size(); i++)
				{
					AppInfo2 appInfo2 = appInfoList.get(i);
					// Checks each result against the package manager on this thread before
					// building its row.
					boolean isInstalled = appIsInstalled(appInfo2.getAppPackageName());
					appInfo2.setInstalled(isInstalled);
					
					AppDownLoadInfo info = new AppDownLoadInfo(appInfo2);
					
					
					info.setTask(FlowCalculateActivity.this);
					if (info.task != null) {
						// A task id of -1 means the app has no existing download. Otherwise the
						// task is replaced with the one the download manager holds, when it is
						// bound.
						if (appInfo2.getTaskId() != -1 && mDownloadManager != null) {
							DownLoadTask task = mDownloadManager.getTask(info.task.mTaskId);
							info.task = task;
							
						}
					}
					
					appDownLoadInfos.add(info);
				}
				
				// The footer is inflated once and added only when absent.
				createFootView();
				addFootView();
				if (appListAdapter == null){
					appListAdapter = new AppListViewAdapter(appDownLoadInfos, this,mDownloadManager);
					
					appListAdapter.setNetworkType(currentNetType);
					appListView.setAdapter(appListAdapter);
					appListAdapter.setCheckInterface(this);
					appListAdapter.setStateButton(downloadButton, downloadWifiButton);
					// The header may have come first: it and the list share this adapter.
					appListAdapter.setTopView(mTopView);
					if (mTopView != null) {
						mTopView.setAdapter(appListAdapter);
					}
				}else
				{
					// appDownLoadInfos is built in step with appInfoList, so index i refers to the
					// same app in both lists.
					for (int i = 0; i < appInfoList.size(); i++)
					{
						appListAdapter.addAppInfo2Item(appDownLoadInfos.get(i));
					}
					// Newly appended rows learn that downloads are already running.
					if (mDownloadManager != null && mDownloadManager.isWorking()) {
						appListAdapter.downLoadStart();
					}
					appListAdapter.notifyDataSetChanged();
				}

				// 翻页是否可用判断 
				if (appInfoList.size() == CAPACITY_PAGE)
				{
					isAutoLoading = true;
					requestPage++;
				} else
				{
					isAutoLoading = false;
					removeFootView();
				}
			}else
			{
				// An empty or missing item list also ends paging.
				isAutoLoading = false;
				removeFootView();
			}
		}
	}

	/**
	 * 调用Google语音识别部件
	 */
	private void speechRecognitionOnClick()
	{
		try {
			// check to see if a recognition activity is present
			PackageManager pm = getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
					RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
			// With no activity able to recognize speech, the voice package is fetched behind a
			// spinner; its outcome returns to after() under the interface name
			// InstallGoogleVoicePackage.
			if (activities.size() == 0) {
				MyProgressDialogSpinner pdialog = builderProgressDialogSpinner("\u6b63\u5728\u5bfc\u5165\uff0c\u8bf7\u7a0d\u5019...", false, null);
				pdialog.setPosition(0, 0);
				AppController.getInstance().installGoogleVoicePackage(pdialog, FlowCalculateActivity.this);
			}else {
				startSpeechRecognitionActivity();
		        
			}
		}catch (Exception e) {
			showToast("\u6ca1\u627e\u5230\u8bed\u97f3\u8bc6\u522b!");
		}
		
	}

	/**
	 * 响应搜索栏上的应用搜索按钮
	 */
	private void searchButtonOnClick()
	{
		String inputString = searchEditText.getText().toString();
		// Empty input stops here, so the current list and checks stay untouched.
		if (inputString == null || "".equals(inputString))
		{
			showToast("\u8bf7\u8f93\u5165\u641c\u7d22\u6761\u4ef6!");
			return;
		}
		resignSoftInput(searchEditText);
		// A new search resets paging, clears the checked size and empties the list before the
		// first page is requested.
		isAutoLoading = true;
		requestPage = 1;
		keyWord = inputString;
		checkedReal = 0L;
		if (appListAdapter != null) {
			appListAdapter.downLoadFinish();
			appListAdapter.clearAppInfo2List();
			appListAdapter.notifyDataSetChanged();
			
			//恢复底部选择的信息状态icon
			downloadButton.setBackgroundResource(R.drawable.one_key_download_button_unable);
			downloadButton.setEnabled(false);
			downloadWifiButton.setBackgroundResource(R.drawable.one_key_download_button_unable);
			downloadWifiButton.setEnabled(false);
			
			
		}
		// Recomputes the label with checkedReal now 0, so it shows the full remaining amount.
		updateAvailableReal();
		updateFlowCalculateUI(true);
		if (mTopView != null) {
			mTopView.unChoose();
		}
		// The footer comes back only once the first page arrives in refreshAppListData.
		removeFootView();
		sendAppSearchMessage();
	}

	/**
	 * networkType 1 takes the adapter's Wi-Fi selection and anything else the mobile selection;
	 * apps checked in the header are appended to either.
	 */
	private void downloadButtonOnClick(int networkType){
		if (appListAdapter != null)
		{
			List<AppDownLoadInfo> topDownLoads = new ArrayList<AppDownLoadInfo>();
			if (mTopView!= null) {
				topDownLoads = mTopView.getDownLoadList();
			}
			List<AppDownLoadInfo> downloadAppList;
			if ( networkType == 1) {
				downloadAppList = appListAdapter.getCheckListDataByWifi();
				downloadAppList.addAll(topDownLoads);
			}else {
				downloadAppList = appListAdapter.getCheckListData();
				downloadAppList.addAll(topDownLoads);
			}
			if (downloadAppList.size() > 0)
			{
				// The header switches to its download state only when it contributed apps.
				if (topDownLoads.size() > 0 && mTopView != null) {
					mTopView.downLoadState();
				}
				int size = downloadAppList.size();
				for (int i = 0; i < size; i++) {
					// Each chosen app is queued through DownLoadUtils with the content resolver
					// and the current manager, which may still be null.
					DownLoadUtils.startAppDownloadTask(getContentResolver(), mDownloadManager ,downloadAppList.get(i));
				}
				int resultTotle = 0;
				if (resultTotle == 0) {
					this.showToast("\u4f60\u52fe\u9009\u7684\u5e94\u7528\u5df2\u7ecf\u52a0\u5165\u5230\u4e0b\u8f7d\u961f\u5217!");
				}else if (downloadAppList.size() > 1) {
					this.showToast("\u4f60\u52fe\u9009\u7684\u90e8\u5206\u5e94\u7528\u5df2\u7ecf\u52a0\u5165\u5230\u4e0b\u8f7d\u961f\u5217!");
				}
				// Updates the nav-bar counter for the new tasks and clears the row checks.
				updateNavigationBarRightView();
				appListAdapter.clearCheckButtonState();
			}else {
				this.showToast("\u8bf7\u60a8\u9009\u62e9\u8981\u4e0b\u8f7d\u7684\u5e94\u7528!");
			}
		}else {
			this.showToast("\u8bf7\u641c\u7d22\u60a8\u60f3\u8981\u4e0b\u8f7d\u7684\u5e94\u7528!");
		}
		// Refreshes rows on every path, including when nothing was queued.
		if (appListAdapter != null) {
			appListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 响应用户按钮事件
	 */
	public void onClick(View view)
	{
		// Both download buttons log the same analytics event and differ only in the network type
		// they pass.
		switch (view.getId())
		{
		case R.id.app_flow_download_wifi_imagebutton://应用下载，下载按钮事件
			downloadButtonOnClick(1);
			
				AnalyticsAgent.onEnvent(this, "event_clickDownloadIcon");
			break;
		case R.id.app_flow_download_imagebutton://应用下载，下载按钮事件
			downloadButtonOnClick(0);
			
				AnalyticsAgent.onEnvent(this, "event_clickDownloadIcon");
			break;

		case R.id.search_bar_search_button:// 搜索按钮事件
			searchButtonOnClick();
			AnalyticsAgent.onEnvent(this, "event_clickSearchApp");
			break;
		case R.id.search_bar_right_button:// 语音按钮事件
			speechRecognitionOnClick();
			break;

		default:
			break;
		}

	}
	
	/**
	 * Tries sizes down from maxTextSize in 1 sp steps, using breakText to count how many
	 * characters fit in the padded width; the loop ends when the whole string fits or the size
	 * would drop below minTextSize, which is then used.
	 */
	@SuppressWarnings("unused")
	private void autoChangeTextViewFontSize(TextView textView,String text,float maxTextSize ,float minTextSize){
		if (textView == null || text == null) {
			return;
		}
		if (maxTextSize <= 0 || minTextSize <=0) {
			return;
		}
		
		int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(); // 获得最大像素数
		
		float tryTextSize = maxTextSize;
		int count = 0;
		do {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tryTextSize);
			count = textView.getPaint().breakText(text, true, maxWidth, null);
			tryTextSize--;
			if (tryTextSize < minTextSize) {
				tryTextSize = minTextSize;
				break ;
			}
		} while (text.length() != count);
		
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tryTextSize);
		textView.setText(text);
	}

	
	/**
	 * childView中的个小项加入后 刷新标题栏上的数量 
	 */
	private void updateNavigationBarRightView()
	{
		// The count is the manager's working tasks; zero hides the badge, and nothing changes
		// while the manager is unbound.
		if (mDownloadManager != null) {
			int count = mDownloadManager.getWorkingTask().size();
			if (count == 0) {
				navigationRightTextView.setVisibility(View.GONE);
			}else {
				navigationRightTextView.setVisibility(View.VISIBLE);
				navigationRightTextView.setText(count + "");
			}
		}
	}
	
	
	private void updateAvailableReal() {
		if (mService != null) {
			int simId = UserConfig.getInstance(this).getCurrentSim();
			// Uses the current SIM's monthly total minus its usage; a total of 500 MB with 520 MB
			// used is clamped to 0.
			long residue = mService.getTotalThisMonth(simId) - mService.getTrafficUsedThisMonth(simId);
			if (residue < 0) {
				availableReal = 0L;
			}else {
				availableReal = residue;
			}
		}
	}
	
	private void updateFlowCalculateUI(boolean hasFocus) {
		lastReal = availableReal - checkedReal;
		String resultRealUnit = defaultFlowUnit;//结果单位
		double resultTemp = (lastReal * 1.0);
		
		// The unit is chosen from the magnitude and the sign is kept: 1536 bytes falls in the KB
		// range and shows as 1.50KB, and zero shows as 0.00MB.
		long resultAbs = Math.abs(lastReal);
		
		if (resultAbs == 0) {
			resultRealUnit = defaultFlowUnit;
			resultTemp = (lastReal *1.0);
		}else if (resultAbs >= _1BYTE && resultAbs < _1KB) {
			resultRealUnit = _1BYTEFlowUnit;
			resultTemp = (lastReal *1.0) / _1BYTE;//转换成B
		}else if (resultAbs >= _1KB && resultAbs < _1MB) {
			resultRealUnit = _1KBFlowUnit;
			resultTemp = (lastReal *1.0) / _1KB;//转换成KB
		}else if (resultAbs >= _1MB && resultAbs < _1GB) {
			resultRealUnit = _1MBFlowUnit;
			resultTemp = (lastReal *1.0) / _1MB;//转换成MB
		}else if (resultAbs >= _1GB) {
			resultRealUnit = _1GBFlowUnit;
			resultTemp = (lastReal *1.0) / _1GB;//转换成GB
		}
		// String.format with no locale uses the default locale, so the decimal separator may
		// differ from a dot.
		String resultValueString = String.format("%.2f", resultTemp);
		laveTextView.setText(resultValueString + resultRealUnit);
	}

	@Override
	public void onClickCheckButton(AppInfo2 appInfo, boolean isCheck) {
		if (appInfo != null) {
			if (isCheck) {
				checkedReal += appInfo.getAppPackageRealSize();
			}else{
				checkedReal -= appInfo.getAppPackageRealSize();
			}
			updateFlowCalculateUI(true);
		}
	}
	
	/** 解释OnScrollListener中的参数
	 		firstVisibleItem：表示在当前屏幕显示的第一个listItem在整个listView中的位置（下标从0开始）

			visibleItemCount：表示在现时屏幕可以见到的ListItem的个数

			totalItemCount：表示ListView加载在adapter里的总共的item的个数
	 *
	 * 
	 * 使用visibleItemCount - 2而不用visibleItemCount - 1，因为visibleItemCount中包含加载更多的FooterView，
	 * 它所在的position为size - 1。
	 * 
	 * 
	 * */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		mVisibleLastIndex = firstVisibleItem + visibleItemCount - 2;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		if(appListAdapter != null)
		{
			// mVisibleLastIndex counts the recommend header too, so lastIndex does as well.
			int lastIndex = appListAdapter.getCount() - 1 + appListView.getHeaderViewsCount();
			// With one header and 10 rows, lastIndex is 10; if firstVisibleItem is 4 and 8 items
			// are visible, including the footer, mVisibleLastIndex is 4 + 8 - 2 = 10, so the next
			// page is requested.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastIndex == mVisibleLastIndex && isAutoLoading && !isLoading)
			{
				sendAppSearchMessage();
			}
		}
	}

	public void init()
	{
	}


	public void loadData()
	{
	}

	/**
	 * 发送获取应用列表数据的请求 
	 */
	private void sendAppSearchMessage()
	{
		// Set before anything else so a second scroll event cannot send another request while this
		// one is pending.
		isLoading = true;
		if (appListAdapter != null) {
			appListAdapter.downLoadFinish();
		}
		startSearchFootRefresh();
		
		
		UserConfig config = UserConfig.getInstance(FlowCalculateActivity.this);
		String appUserId = config.readAppUserId();

		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appUserId", appUserId);
		params.put("keyWord", keyWord);
		// requestPage is not advanced here; refreshAppListData advances it only when a full page
		// arrives.
		params.put("requestPage", requestPage);
		params.put("capacityPage", CAPACITY_PAGE);

		// The reply arrives later through after(), since this activity is passed as the listener.
		AppController.getInstance().requestAppSearchMessage(null, this, params);
	}

	public void before()
	{
	}

	/**
	 * TaskHandler:接口回调,请求返回后回调此方法 
	 */
	public void after(BaseResponse baseResponse)
	{
		// Clears any earlier error prompt before the reply is handled.
		centerTextView.setText("");
		if (baseResponse != null)
		{
			// 没有错误信息
			if (baseResponse.getErrorCode() == 0)
			{
				if (baseResponse.getInterfaceName().equals(AppSearchRequest.getMethodString())){
					refreshAppListData();
				}else if (baseResponse.getInterfaceName().equals("InstallGoogleVoicePackage")) {// 安装
				
					String filePath = AppConstants.TEMP_DIR;
					String fileName = "com.google.android.voicesearch.apk";
					// The voice package downloaded into the temp directory is handed to the
					// installer.
					CarrierUtil.softInstall(this, filePath, fileName);
					
				}else if (baseResponse.getInterfaceName().equals(AppRecommendRequest.getMethodString())){
					headViewRefresh();
				}
				
			} else
			{
				if (baseResponse.getInterfaceName().equals("InstallGoogleVoicePackage"))
				{
					showOkAlertDialog("\u4fe1\u606f\u63d0\u793a\uff1a", "\u8bed\u97f3\u8bc6\u522b\u4e0d\u53ef\u7528!", null);
				} else
				{
					
					// Other failures stop the footer spinner, and their message goes to the centre
					// prompt only when the list is empty.
					showToast(baseResponse.getErrorMsg());
					endSearchFootRefresh();
					if (appListAdapter == null || appListAdapter.getCount() == 0) {
						centerTextView.setText(baseResponse.getErrorMsg());
					}
				}
			}
		}
		// A recommendation reply releases the header request guard; any other reply, including a
		// null one, releases the search loading guard.
		if(baseResponse != null && baseResponse.getInterfaceName().equals(AppRecommendRequest.getMethodString()))
		{
			isSendHeadData = false;
		}else
		{
			isLoading = false;
		}
	}

	private void addFootView()
	{
		// Guards against adding the same footer twice.
		if (appListView.getFooterViewsCount() == 0) {
			appListView.addFooterView(mFootView);
		}
	}

	private void removeFootView()
	{
		// Removes only when exactly one footer is attached.
		if (1 == appListView.getFooterViewsCount()) {
			appListView.removeFooterView(mFootView);
		}
	}

	private void createFootView()
	{
		if (mFootView == null) {
			mFootView = LayoutInflater.from(this).inflate(R.layout.adapter_footview, null);
			mLoadingRelativeLayout = (RelativeLayout) mFootView.findViewById(R.id.relativelayout_loading);
			mOnClickTextView = (TextView) mFootView.findViewById(R.id.textview_onclick);
			// Tapping the footer text requests the next page by hand.
			mOnClickTextView.setOnClickListener(new View.OnClickListener()
			{
				
				public void onClick(View v)
				{
					sendAppSearchMessage();
				}
			});
		}
	}
	
	private void startSearchFootRefresh(){
		// Does nothing until the footer has been created by createFootView.
		if (mLoadingRelativeLayout != null) {
			mLoadingRelativeLayout.setVisibility(View.VISIBLE);
			mOnClickTextView.setVisibility(View.INVISIBLE);
		}
		
	}
	private void endSearchFootRefresh(){
		if (mLoadingRelativeLayout != null) {
			mLoadingRelativeLayout.setVisibility(View.INVISIBLE);
			mOnClickTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inflates and configures the header once, attaches it if absent, then removes it again when
	 * the reply has no apps; onResume re-requests while no header is attached.
	 */
	private void headViewRefresh(){
		
		AppController.getInstance();
		AppRecommendResponse response = AppController.businessData.appRecommendResponse;

		if (mTopView == null) {
			mTopView = (FlowCalculateTopView) LayoutInflater.from(this).inflate(R.layout.view_flowcalculatetop, null);
			mTopView.setAdapter(appListAdapter);
			mTopView.create();
			mTopView.setCurrentType(currentNetType);
			mTopView.setCheckInterface(this);
			if (appListAdapter != null) {
				appListAdapter.setTopView(mTopView);
			}
		}

		if (appListView.getHeaderViewsCount() == 0) {
			appListView.addHeaderView(mTopView);
		}
		
		boolean haveData = mTopView.setAppData(response);
		if (mTopView!= null) {
			mTopView.setCurrentType(currentNetType);
		}
		
		mTopView.refreshUI();
		if (!haveData && appListView.getHeaderViewsCount() > 0) {
			appListView.removeHeaderView(mTopView);
		}
	}
	
	private boolean isSendHeadData = false;
	/**
	 * Needs the traffic service because the request carries this month's total and used amounts;
	 * the flag keeps onResume and the service connection from both sending, and after() clears it.
	 */
	private void sendHeadViewData(){
		if (mService == null) {
			return;
		}

		if (isSendHeadData) {
			return;
		}
		isSendHeadData = true;

		UserConfig config = UserConfig.getInstance(FlowCalculateActivity.this);
		int simId = config.getCurrentSim();
		String appUserId = config.readAppUserId();
		
		
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("appUserId", appUserId);
		params.put("keyWord", keyWord);
		params.put("totalAmount", mService.getTotalThisMonth(simId));
		params.put("useAmount", mService.getTrafficUsedThisMonth(simId));
		
		AppController.getInstance().requestAppRecommendMessage(null, this, params);
	}


	private void bindService() {
        // Both services are bound with BIND_AUTO_CREATE through the application context.
        getApplicationContext().bindService(new Intent(this, DownLoadService.class), mDownLoadServceConnected, Context.BIND_AUTO_CREATE); 
        getApplicationContext().bindService(new Intent(this, NetTrafficService.class), mServiceConnected, Context.BIND_AUTO_CREATE);
    }
	
	private ServiceConnection mServiceConnected = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mService = null; 
		}

		// Once traffic figures are available, the label is computed and recommendations are
		// requested.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (NetTrafficService.TrafficBinder)service;
			updateAvailableReal();
			updateFlowCalculateUI(false);
			sendHeadViewData();
		} 
    };
    
    private ServiceConnection mDownLoadServceConnected = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mDownloadManager = null; 
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mDownloadManager = (DownLoadService.DownLoadManager)service; 
			// Shows the working-task count as soon as the manager is known.
			updateNavigationBarRightView();
			// Rows that came before the manager was bound get it now, with its live tasks.
			if (appListAdapter != null) {
				appListAdapter.setManager(mDownloadManager);
				appListAdapter.refreshTask();
				appListAdapter.notifyDataSetChanged();
			}
		} 
    };
    /**
     * Null until DownLoadService connects and again after it disconnects; rows and downloads
     * receive it when available.
     */
    private DownLoadService.DownLoadManager mDownloadManager;
    



    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(intent!=null&&!TextUtils.isEmpty(action)){
				// Start and finish broadcasts switch the adapter's download-running state, the
				// same state refreshAppListData sets when the manager is already working.
				if("action_download_start".equals(action)){//下载开始
					if (appListAdapter != null) {
						appListAdapter.downLoadStart();
					}
				}else if("action_download_finish".equals(action)){//下载完成
					if (appListAdapter != null) {
						appListAdapter.downLoadFinish();
					}
				}
			}
		}
	};
}
