/*
 * Shows the app's downloads in two tabs, in progress and finished, which share one ListView and
 * swap between two adapters. onCreate binds two services: the traffic service supplies this
 * month's remaining data for the current SIM, and the download service's binder supplies the
 * working and finished task lists; the first list load waits for that binding. Download progress
 * broadcasts are passed through a Handler that reloads or redraws the visible tab, and
 * start/finish broadcasts go straight to the in-progress adapter. Tapping a row opens a popup
 * panel whose buttons either remove the entry and its apk file or open the app's details screen.
 */
package com.ui.appdownloadflowcalculate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.android.sjb.AppMessageActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.data.AppInfo2;
import com.valvalio.data.UserConfig;
import unnamed.LogUtils;
import com.valvalio.download.AppDownLoadInfo;
import com.valvalio.download.DownLoadService;
import com.valvalio.download.DownLoadUtils;
import com.valvalio.nettraffic.NetTrafficService;
import com.ui.base.BaseActivity;
import unnamed.AnalyticsAgent;

import java.io.File;
import java.util.List;

/**
 * 应用下载Activity类
 *
 */
public class AppDownloadManagerActivity extends BaseActivity implements View.OnClickListener, AppDownloadAdapter.AppDownloadStatusInterface, AdapterView.OnItemClickListener {
	private Button appDownloadingButton;
	private Button appDownloadFinishedButton;
	private LinearLayout currentLaveLayout;
	private LinearLayout wifiConnectLayout;
	private TextView currentLaveTextView;
	private ListView appDownloadListView;
	
	private int currentDownloadType = 256;  //处于下载哪种类型  256 正在下载; 257 下载完成

	/**
	 * Set when the download service connects and cleared when it disconnects; both list loaders
	 * call methods on it.
	 */
	private DownLoadService.DownLoadManager mManager;
	/**
	 * App of the row whose panel was last opened; the two panel buttons act on it.
	 */
	private AppInfo2 currentSelectedApp;
	/**
	 * Measured once in initPopupWindow; it is both the popup height and the upward offset when the
	 * panel is placed above a row.
	 */
	private int popupPanelViewHeight = 0;
	private LinearLayout popupPanelLayout;
	private Button popupPanelButton1;
	private Button popupPanelButton2;
	private PopupWindow popupWindow;
	/**
	 * Position of the row whose panel is open, or -1 when none is; a second tap on that same row
	 * closes the panel instead of reopening it.
	 */
	private int popupPanelCurrentIndex = -1;
	/**
	 * Last tapped position, kept for the cancel/delete button to remove that row.
	 */
	private int selectedItemIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The service bindings answer asynchronously on the main thread, so their callbacks run
		// after onCreate returns, when the list view and popup built below already exist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_download_manager_view);
		mResolver = getContentResolver();
		bindService();
		initNavigationBar();
		initDownloadType();
		initListView();
		initPopupWindow();

		registerAppDownloadProgressBroadcast();
		registerAppAddedOrRemovedBroadcast();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_download_start");
		intentFilter.addAction("action_download_finish");
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {	
		super.onPause();
		AnalyticsAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterAppDownloadProgressBroadcast();
		unregisterAppAddedOrRemovedBroadcast();
		// Undoes the three registrations and the two bindings made in onCreate. Unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		getApplicationContext().unbindService(mServiceConnected);
		getApplicationContext().unbindService(mDownLoadServiceConnected);
	}

	@Override
	public void init() {
	}

	private void initNavigationBar() {
		setTitleString("下载管理");

		setLeftButtonIsShow(true);
		setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		setLeftButtonListener(backListener);

		setRightButtonIsShow(false);
		setRightButtonBg(R.drawable.navigation_bar_download_icon_xml);
		setRightButtonListener(rightBarButtonListener);
	}
	
	private void initDownloadType(){
		appDownloadingButton = (Button)findViewById(R.id.app_download_downloading_button);
		// The in-progress tab starts selected, matching the initial currentDownloadType of 256.
		appDownloadingButton.setSelected(true);
		appDownloadingButton.setOnClickListener(this);
		
		appDownloadFinishedButton = (Button)findViewById(R.id.app_download_finished_button);
		appDownloadFinishedButton.setSelected(false);
		appDownloadFinishedButton.setOnClickListener(this);

		updateButtonTextColor();
	}
	
	/**
	 * Each selected tab has its own colour, and an unselected tab of either kind uses the shared
	 * note colour.
	 */
	private void updateButtonTextColor(){
		if (appDownloadingButton.isSelected()) {
			appDownloadingButton.setTextColor(getResources().getColor(R.color.color_current_flow)); 
		} else {
			appDownloadingButton.setTextColor(getResources().getColor(R.color.color_flow_note_and_detail));
		}
		
		if (appDownloadFinishedButton.isSelected()) {
			appDownloadFinishedButton.setTextColor(getResources().getColor(R.color.color_estimate_flow)); 
		} else {
			appDownloadFinishedButton.setTextColor(getResources().getColor(R.color.color_flow_note_and_detail));
		}
		
	}
	
	/**
	 * visible is a View visibility value; callers pass 0 (View.VISIBLE) or View.GONE. The three
	 * views are looked up on first use and cached in their fields.
	 */
	private void updateCurrentLaveTextView(int visible){
		if (currentLaveLayout==null){
			currentLaveLayout = (LinearLayout)findViewById(R.id.app_download_current_lave_layout);
		}
		currentLaveLayout.setVisibility(visible);
		
		if (wifiConnectLayout==null){
			wifiConnectLayout = (LinearLayout)findViewById(R.id.app_download_wifi_connect_layout);
		}
		wifiConnectLayout.setVisibility(visible);
		
		if (currentLaveTextView==null){
			currentLaveTextView = (TextView)findViewById(R.id.app_download_current_lave_value_textview);
		}
		// Remaining data is the monthly total minus the amount used on the current SIM, e.g. 500MB
		// total and 520MB used gives -20MB, shown as "0MB". With the traffic service not yet bound
		// the value stays 0, so "0MB" is shown as well.
		long currentLaveFlow = 0;
		if (mService!=null){
			int simId = UserConfig.getInstance(this).getCurrentSim();
			long totalFlow = mService.getTotalThisMonth(simId);
			long usedFlow = mService.getTrafficUsedThisMonth(simId);
			currentLaveFlow = totalFlow-usedFlow;
		}
		if (currentLaveFlow<=0){
			currentLaveTextView.setText("0MB");
		} else {
			currentLaveTextView.setText(AppDownloadAdapter.getFlowDataUnitByReal(currentLaveFlow)); 
		}
	}
	
	private void initListView(){
		appDownloadListView = (ListView)findViewById(R.id.app_download_manager_listView);
		appDownloadListView.setOnItemClickListener(this);
	}
	
	private void initPopupWindow(){
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		LinearLayout popupPanelView = (LinearLayout) inflater.inflate(R.layout.app_download_item_pop_panel, null, false); 
		popupPanelLayout = (LinearLayout)popupPanelView.findViewById(R.id.app_download_item_pop_panel_layout);		 
		
		popupPanelButton1 = (Button)popupPanelView.findViewById(R.id.app_download_item_button1);
		popupPanelButton1.setOnClickListener(this);
		
		popupPanelButton2 = (Button)popupPanelView.findViewById(R.id.app_download_item_button2);
		popupPanelButton2.setOnClickListener(this);
		
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
  
        // 先测量弹出面板，才能取得它的高度
        popupPanelView.measure(0, 0);  
        popupPanelViewHeight = popupPanelView.getMeasuredHeight();
		
		// The popup spans the full screen width and is exactly as tall as the measured panel.
		popupWindow = new PopupWindow(this); 
		popupWindow.setContentView(popupPanelView); 
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_window_transparent_bg));

		popupWindow.setWidth(dm.widthPixels);
		popupWindow.setHeight(popupPanelViewHeight);
		
		// With a background drawable set, focusable and outside-touchable let a tap outside the
		// panel close it.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		
		updatePopupPanelButton();
	}
	
	/**
	 * Button labels follow the active tab: 256 gives cancel download, 257 gives delete download,
	 * and both tabs get app details; any other type leaves the labels as they are.
	 */
	private void updatePopupPanelButton(){
		if (currentDownloadType==256){
			popupPanelButton1.setText("取消下载");
			popupPanelButton2.setText("应用详情");
		} else if (currentDownloadType == 257){
			popupPanelButton1.setText("删除下载");
			popupPanelButton2.setText("应用详情");
		}
	}
	
	private void showPopupWindowView(View view){
		int location[]=new int[2];  
        view.getLocationOnScreen(location);
        
        // A row near the bottom gets its panel above it. Example with screenHeight 1000: a row
        // whose top is at y=750 leaves 250 ≤ 300 below, so the panel is placed at 750 minus the
        // panel height; a row at y=400 leaves 600, so the panel goes just under the row, at 400
        // plus the row height.
        int heightSclan = screenHeight*3/10;
        int heightTemp  = screenHeight-location[1];
        if (heightTemp<=heightSclan){
			popupPanelLayout.setBackgroundResource(R.drawable.fire_menu_up);
			popupWindow.showAtLocation(appDownloadListView, Gravity.TOP, -location[0] , location[1]-popupPanelViewHeight);
        } else{        	
			popupPanelLayout.setBackgroundResource(R.drawable.fire_menu_down);
			popupWindow.showAtLocation(appDownloadListView, Gravity.TOP, -location[0] , location[1]+view.getMeasuredHeight());
        }
	}
	
	private void dismissPopupWindowView(){
		if (popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		// Reset even when the panel was not showing, so the next tap on any row opens it.
		popupPanelCurrentIndex = -1;
	}
	
	/**
	 * Loads the in-progress tab from the download service's working tasks. A null list leaves the
	 * view untouched. The existing adapter is reused only for a non-empty list, otherwise a new
	 * one is built, and setAdapter is called each time because the list view may be showing the
	 * finished adapter.
	 */
	private void loadAppDownloadingListData(){
		List<AppDownLoadInfo> downLoadList = DownLoadUtils.getAppDownLoadInfos(mResolver, mManager.getWorkingTask());
		if (downLoadList!=null){
			if ((appDownloadingAdapter!=null)&&(downLoadList.size()!=0)){
				appDownloadingAdapter.setAppDownloadList(downLoadList);
				appDownloadListView.setAdapter(appDownloadingAdapter);				
			} else {
				appDownloadingAdapter = new AppDownloadAdapter(this,mManager,downLoadList);
				appDownloadingAdapter.setDownloadType(256);
				appDownloadingAdapter.setAppDownloadStatusInterface(this);
				appDownloadListView.setAdapter(appDownloadingAdapter);	
			}
		}
	}
	
	/**
	 * Before the finished list reaches its adapter, each entry is flagged with whether its package
	 * is installed right now. The adapter is reused whenever it exists, even for an empty list.
	 */
	private void loadAppDownloadFinishedListData(){
		List<AppDownLoadInfo> downLoadList = DownLoadUtils.getAppDownLoadInfos(mResolver,mManager.getFinishTask());
		if (downLoadList!=null){

			int len = downLoadList.size();
			for (int i=0; i<len; i++){
		        AppInfo2 appInfo = downLoadList.get(i).appInfo2;
				boolean isInstalled = appIsInstalled(appInfo.getAppPackageName());
				appInfo.setInstalled(isInstalled);
			}
			
			if (appDownloadFinishedAdapter==null){
				appDownloadFinishedAdapter = new AppDownloadAdapter(this,mManager,downLoadList);
				appDownloadFinishedAdapter.setDownloadType(257);
				appDownloadFinishedAdapter.setAppDownloadStatusInterface(this);
				appDownloadListView.setAdapter(appDownloadFinishedAdapter);	
			} else {
				appDownloadFinishedAdapter.setAppDownloadList(downLoadList);
				appDownloadListView.setAdapter(appDownloadFinishedAdapter);	
			}
		}
	}
	
	private ContentResolver mResolver;
	private AppDownloadAdapter appDownloadingAdapter;
	private AppDownloadAdapter appDownloadFinishedAdapter;
	private NetTrafficService.TrafficBinder mService;
	/**
	 * On connect, the remaining-data line is refreshed and made visible (0); on disconnect,
	 * mService is cleared and later refreshes fall back to "0MB".
	 */
	private ServiceConnection mServiceConnected = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = (NetTrafficService.TrafficBinder) service;
			updateCurrentLaveTextView(0);
		}

	};
	
	/**
	 * The in-progress list is first loaded here, because the loaders need mManager.
	 */
	private ServiceConnection mDownLoadServiceConnected = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mManager = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mManager = (DownLoadService.DownLoadManager) service;
			loadAppDownloadingListData();
		}

	};

	/**
	 * Both services are bound through the application context, and onDestroy unbinds them through
	 * that same context.
	 */
	private void bindService() {
		Intent intent = new Intent(this, NetTrafficService.class);
		getApplicationContext().bindService(intent, mServiceConnected, Context.BIND_AUTO_CREATE);
		
		Intent intent1 = new Intent(this, DownLoadService.class);
		getApplicationContext().bindService(intent1, mDownLoadServiceConnected, Context.BIND_AUTO_CREATE);
	}

	View.OnClickListener rightBarButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

		}
	};
	
	/**
	 * Start and finish actions reach the in-progress adapter only while that tab is active and its
	 * adapter exists; on the finished tab they are ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(intent==null ||TextUtils.isEmpty(action)){
				return;
			}
			if ("action_download_start".equals(action)){
				if ((currentDownloadType==256)
						&&(appDownloadingAdapter!=null)){
					appDownloadingAdapter.downLoadStart();
				}
			} else if ("action_download_finish".equals(action)){
				if ((currentDownloadType==256)
						&&(appDownloadingAdapter!=null)){
					appDownloadingAdapter.downLoadFinish();
				}
			}
		}

	};
	
	//***************************************************** AppDownloadManagerActivity广播  *********************************************************
	
	public final int HandlerMessageWhatDownloadStatus = 4096;
    /**
     * Created with no Looper argument during construction on the main thread, so messages are
     * handled there. Nothing happens until the in-progress adapter exists.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {									
			if (msg.what == HandlerMessageWhatDownloadStatus) {  //更新列表数据
				Bundle bundle = msg.getData();
				int downLoadState = bundle.getInt("AppDownloadState");
				String appName = bundle.getString("AppDownloadName");
				if (appDownloadingAdapter!=null){
					// State 3 is handled as a completed download: the active tab's list is
					// reloaded and a success toast names the app. Any other state only redraws the
					// active adapter.
					if (downLoadState==3){
						if (currentDownloadType==256){
							loadAppDownloadingListData();
						} else if (currentDownloadType == 257) {
							loadAppDownloadFinishedListData();
						}
						showToast("\""+appName+"\"下载成功!");
					} else {
						//更新状态
						if (currentDownloadType==256){
							appDownloadingAdapter.notifyDataSetChanged();
						} else if (currentDownloadType==257){
							appDownloadFinishedAdapter.notifyDataSetChanged();		
						}						
					}
				}
			}
		}
	};

	@Override
	public void appDownloadStatus(AppInfo2 appInfo,View imageView) {
	}
	
	/**
	 * Copies the state (0 when absent) and the app name into a message bundle and queues it for
	 * the handler instead of updating the list directly.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        int downLoadState = intent.getIntExtra("AppDownloadState", 0);
	        String appName = intent.getStringExtra("AppDownloadName");
			if (action.equals("com.valvalio.App_Download_Progress_Broadcast")){
				Message msg = handler.obtainMessage();
				msg.what = HandlerMessageWhatDownloadStatus;
				Bundle bundle = new Bundle();
				bundle.putInt("AppDownloadState", downLoadState);
				bundle.putString("AppDownloadName", appName);
				msg.setData(bundle);
				handler.sendMessage(msg);			
			}
	    }
	};
	
	private void registerAppDownloadProgressBroadcast(){
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction("com.valvalio.App_Download_Progress_Broadcast");
	    // A null permission and a null scheduler mean any sender is accepted and delivery happens
	    // on the main thread.
	    registerReceiver(mIntentReceiver, intentFilter, null, null);
	}
	
	private void unregisterAppDownloadProgressBroadcast(){
		unregisterReceiver(mIntentReceiver);
	}		
	
	/**
	 * Registered for package added and removed broadcasts, but its handler does nothing.
	 */
	private BroadcastReceiver mAppPackageIntentReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
		}
		
	};
	
	private void registerAppAddedOrRemovedBroadcast(){
	    IntentFilter intentFilter = new IntentFilter();
	    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
	    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	    // Package broadcasts carry a package: URI as data, so without this scheme the filter would
	    // match none of them.
	    intentFilter.addDataScheme("package");
	    registerReceiver(mAppPackageIntentReceiver, intentFilter);
	}
	
	private void unregisterAppAddedOrRemovedBroadcast(){
		unregisterReceiver(mAppPackageIntentReceiver);
	}	
	
	/**
	 * True only when the package manager returns info for the name. A not-found error or any other
	 * exception is logged and counts as not installed.
	 */
	private boolean appIsInstalled(String packageName){
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName,0);
		} catch (PackageManager.NameNotFoundException e) {			
			LogUtils.printThrowable(e);
		} catch (Exception e){
			LogUtils.printThrowable(e);
		}
		
		return packageInfo==null?false:true;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedItemIndex = position;
		// A panel closed by an outside tap leaves the index set: only a showing panel is closed.
		if (popupPanelCurrentIndex==position && popupWindow.isShowing()){
			dismissPopupWindowView();
		} else {
			// The row's app comes from the adapter of the active tab, the in-progress one for 256
			// and the finished one otherwise.
			if (currentDownloadType==256){
				currentSelectedApp = ((AppDownLoadInfo) appDownloadingAdapter.getItem(position)).appInfo2;
			}else {	
				currentSelectedApp = ((AppDownLoadInfo) appDownloadFinishedAdapter.getItem(position)).appInfo2;
			}
			showPopupWindowView(view);
			// Recorded after showing, so the next tap on this row closes the panel.
			popupPanelCurrentIndex = position;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles four views: the two panel buttons and the two tab buttons.
		switch (v.getId()){
			case R.id.app_download_item_button1:{				
				dismissPopupWindowView();
				// Removes the tapped row from the active tab's adapter. Only if that works is the
				// app's apk deleted from the default download folder (when a file name is known
				// and the file exists), and then the list is redrawn. The delete result is not
				// checked.
				if (currentDownloadType==256){
					boolean isSuccess = appDownloadingAdapter.removeAppInfo2ByIndex(selectedItemIndex);
					if (isSuccess){
						if (currentSelectedApp != null){
							String filePathString = DownLoadUtils.DEFALUT_FOLDER_DOWNLOAD;
							String fileNameString = currentSelectedApp.getAppApkFileName();
							if (fileNameString != null){
								File file = new File(filePathString, fileNameString);
								if (file.exists()){
									file.delete();
								}
							}
						}
						
						appDownloadingAdapter.notifyDataSetChanged();
					}
				}else if (currentDownloadType == 257) {
					boolean isSuccess = appDownloadFinishedAdapter.removeAppInfo2ByIndex(selectedItemIndex);
					if (isSuccess){
						if (currentSelectedApp != null){
							String filePathString = DownLoadUtils.DEFALUT_FOLDER_DOWNLOAD;
							String fileNameString = currentSelectedApp.getAppApkFileName();
							if (fileNameString != null){
								File file = new File(filePathString, fileNameString);
								if (file.exists()){
									file.delete();
								}
							}
						}
						
						appDownloadFinishedAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			case R.id.app_download_item_button2:{
				dismissPopupWindowView();
				// The selected app travels to the details screen as an intent extra.
				if (currentSelectedApp != null){
					Intent intent = new Intent(this, AppMessageActivity.class);  //跳转至应用详情界面
					intent.putExtra("intent_name_data", currentSelectedApp);
					startActivity(intent);	
				}
				break;
			}
			case R.id.app_download_downloading_button:{
				// Does nothing when this tab is already selected. The type is set first because
				// updatePopupPanelButton reads it. The in-progress tab shows the remaining-data
				// line, and the finished tab hides it with View.GONE.
				if (!appDownloadingButton.isSelected()){
					currentDownloadType = 256;
					appDownloadingButton.setSelected(true);
					appDownloadFinishedButton.setSelected(false);
					updateButtonTextColor();
					updatePopupPanelButton();
					updateCurrentLaveTextView(0);
					loadAppDownloadingListData();
				}
				break;
			}
			case R.id.app_download_finished_button:{
				if (!appDownloadFinishedButton.isSelected()){
					currentDownloadType = 257;
					appDownloadingButton.setSelected(false);
					appDownloadFinishedButton.setSelected(true);
					updateButtonTextColor();
					updatePopupPanelButton();
					updateCurrentLaveTextView(View.GONE);
					loadAppDownloadFinishedListData();
				}
				break;				
			}
		}
	}

}
