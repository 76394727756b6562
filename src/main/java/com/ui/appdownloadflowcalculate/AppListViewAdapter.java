/*
 * Backs a list of downloadable apps, where each row shows an app either with two check buttons
 * (mobile data and WIFI) or with download progress and a control button. Each row's check state is
 * kept in a list that runs alongside the app list, and the getters turn the checked rows into
 * download requests. A self-rescheduling Handler redraws the list every second while downloads
 * run. Every redraw also re-reads each app's installed flag from the PackageManager.
 * setStateButton must be called before any path that enables or disables the one-key buttons.
 */
package com.ui.appdownloadflowcalculate;

import unnamed.ImageDownloader;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb.AppMessageActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.data.AppInfo2;
import unnamed.LogUtils;
import com.valvalio.download.AppDownLoadInfo;
import com.valvalio.download.DownLoadService;
import com.valvalio.download.DownLoadTask;
import com.valvalio.download.DownLoadUtils;
import unnamed.CarrierUtil;
import unnamed.AppConstants;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

public class AppListViewAdapter extends BaseAdapter {
	
	private static final String	TAG						=	"AppListViewAdapter";
	/**
	 * Holds the caller's own list, not a copy, so the caller and addAppInfo2Item/clearAppInfo2List
	 * both change the same list.
	 */
	private List<AppDownLoadInfo>	appArray				=	null;
	/**
	 * Per-row check state at the same index as appArray: 0 none, 1 mobile data, 2 WIFI. getView
	 * and checkListener index it by row position, so it must stay the same length as appArray.
	 */
	private List<Integer>			appCheckArray			=	null;
	private Context					mContext;
	private LayoutInflater			mInflater;
	private AppItemCheckInterface	checkInterface;
	/**
	 * -1 until setNetworkType is called; getView treats 1 as WIFI and hides the mobile-data check
	 * button for it.
	 */
	private int currentNetworkType = -1;
    private DownLoadService.DownLoadManager mManager;
    private ImageDownloader imageDownloader;
    /**
     * Makes the WIFI-first toast appear at most once for the adapter's lifetime, since toastShow
     * clears it after the first display.
     */
    public boolean toastMessageShow = true;
	/**
	 * Set through setStateButton; clearCheckButtonState and changeStateButton use both buttons
	 * without a null check.
	 */
	private Button	mBtnWIFIState;
	private Button	mBtn3GState;
	/**
	 * Optional; when set and isChoose() is true, changeStateButton keeps the buttons enabled even
	 * with no row checked.
	 */
	private FlowCalculateTopView mTopView;
	
	//控制刷新UI
	private static final int HANDLER_UPDATEUI =	1;	
	private static final int REFRESHUI_TIME	  =	1000;
	/**
	 * Each HANDLER_UPDATEUI message redraws the list and posts the next one after REFRESHUI_TIME
	 * ms, so one message keeps a one-second refresh loop going until downLoadFinish removes it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
		    case HANDLER_UPDATEUI:
		    	AppListViewAdapter.this.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(HANDLER_UPDATEUI, REFRESHUI_TIME);
				break;
			
			}
		};
	};

	
	/**
	 * The list must not be null, because its size is read right away to build the check-state
	 * list.
	 */
	public AppListViewAdapter(List<AppDownLoadInfo> app2List, Context context, DownLoadService.DownLoadManager manager) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.appArray = app2List;
		this.mManager = manager;
		String imageCacheFilePath = AppConstants.IMAGE_CACHE_DIR;
		this.imageDownloader = new ImageDownloader(imageCacheFilePath);
		this.appCheckArray = new ArrayList<Integer>();
		// Starts every row unchecked (state 0), giving one entry per app.
		for (int i = 0; i < this.appArray.size(); i++) {
			this.appCheckArray.add(0);
		}
		// If the download manager already has work running, the refresh loop starts at once
		// instead of waiting for downLoadStart.
		if(manager != null && manager.isWorking()){
	    	mHandler.sendEmptyMessage(HANDLER_UPDATEUI);
	    }
	}
	
	public void setTopView(FlowCalculateTopView view){
		this.mTopView = view;
	}
	
	/**
	 * Resets every row to unchecked and disables both one-key buttons, so setStateButton must have
	 * run first.
	 */
	public void clearCheckButtonState(){
		for (int i = 0; i < this.appCheckArray.size(); i++) {
			this.appCheckArray.set(i, 0);
		}
		this.notifyDataSetChanged();
		this.mBtnWIFIState
				.setBackgroundResource(R.drawable.one_key_download_button_unable);	// 不可用背景
		this.mBtnWIFIState.setEnabled(false);
		this.mBtn3GState
				.setBackgroundResource(R.drawable.one_key_download_button_unable);
		this.mBtn3GState.setEnabled(false);
	}

	/**
	 * A null argument is ignored and keeps any interface set earlier.
	 */
	public void setCheckInterface(AppItemCheckInterface appInterface) {
		if (appInterface != null) {
			this.checkInterface = appInterface;
		}
	}

	public void setManager(DownLoadService.DownLoadManager manager) {
		this.mManager = manager;
	}

	public void setNetworkType(int type) {
		this.currentNetworkType = type;
	}

	public int getNetworkType() {
		return this.currentNetworkType;
	}

	public void setStateButton(Button wifi, Button _3G) {
		this.mBtnWIFIState = wifi;
		this.mBtn3GState = _3G;
	}

	@Override
	public int getCount() {
		return this.appArray.size();
	}

	@Override
	public Object getItem(int position) {
		return appArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AppItemViewHolder holder;
		// Recycled rows reuse the holder kept in the view tag, so every view state below is set on
		// each bind rather than assumed.
		if (convertView == null) {
			holder = new AppItemViewHolder();
			convertView = mInflater.inflate(R.layout.app_search_item_view, null);
			holder.appIconImageView		  = (ImageView   )convertView.findViewById(R.id.app_search_item_icon_imageview);
			holder.appNameTextView		  = (TextView)convertView.findViewById(R.id.app_search_item_name_textview);
			holder.appDownloadsTextView   = (TextView)convertView.findViewById(R.id.app_search_item_downloads_textview);
			holder.appSizeTextView		  = (TextView)convertView.findViewById(R.id.app_search_item_size_textview);
			holder.app3GCheckButton		  = (ImageButton   )convertView.findViewById(R.id.app_search_item_3g_check);
			holder.appWifiCheckButton	  = (ImageButton   )convertView.findViewById(R.id.app_search_item_wifi_check);
			holder.appInstalledTextView   = (TextView)convertView.findViewById(R.id.app_search_item_installed_textview);
			holder.progressBar   		  = (ProgressBar)convertView.findViewById(R.id.app_download_progressbar);
			holder.appControlTextView     = (TextView)convertView.findViewById(R.id.app_download_status_textView);
			holder.appControlView  		  = (LinearLayout)convertView.findViewById(R.id.app_download_status_view);
			holder.appProgressView	      = (TextView)convertView.findViewById(R.id.app_download_progress_textview);
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.rel);
			convertView.setTag(holder);
		} else {
			holder = (AppItemViewHolder) convertView.getTag();
		}
		
		// The row position is stored in each check button's tag, because one shared checkListener
		// serves all rows and reads the position from there.
		holder.app3GCheckButton.setTag(position);
		holder.app3GCheckButton.setOnClickListener(checkListener);
		holder.appWifiCheckButton.setTag(position);
		holder.appWifiCheckButton.setOnClickListener(checkListener);
	
		// The task is captured when the row is bound; the click handler below re-reads info and
		// its task from appArray.
		final AppDownLoadInfo info = (AppDownLoadInfo)this.appArray.get(position);
		final AppInfo2 appInfo = info.appInfo2;
		final DownLoadTask task = info.task;
		holder.rel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,AppMessageActivity.class);
				intent.putExtra("intent_name_data", appInfo);
				mContext.startActivity(intent);
			}
		});
		// Missing fields fall back to fixed display text, so the row never shows null.
		String appPkgName = "";
		if (appInfo.getAppName() != null) {
			appPkgName = appInfo.getAppName();
		}
		
		String appDownloads = "0+下载";
		if (appInfo.getAppDownloads() != null) {
			appDownloads = appInfo.getAppDownloads();
		}
		
		if (appInfo.getAppLevel() != null) {
			appInfo.getAppLevel();	// 不显示LEVEL
		}
		
		String appSize = "0MB";
		if (appInfo.getAppPackageSize() != null) {
			appSize = appInfo.getAppPackageSize();
		}
		
		String appIconUrl = "";
		if (appInfo.getAppIconUrl() != null) {
			appIconUrl = appInfo.getAppIconUrl();
		}
		
		holder.appNameTextView.setText(appPkgName);
		// 没有进行中的任务，或已安装
		if(-1==info.task.mTaskId||task.mState == DownLoadTask.State.OnDestroy || appInfo.isInstalled()){
			holder.appDownloadsTextView.setVisibility(View.VISIBLE);
			holder.appSizeTextView.setVisibility(View.VISIBLE);
			holder.app3GCheckButton.setVisibility(View.VISIBLE);
			holder.appWifiCheckButton.setVisibility(View.VISIBLE);
			holder.appControlView.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			
			holder.appDownloadsTextView.setText(appDownloads);
			holder.appSizeTextView.setText(appSize);
			
			holder.appProgressView.setVisibility(View.GONE);
			// Installed apps hide both check buttons and the size, and show only the control view
			// labelled to open the app.
			if(appInfo.isInstalled()){
				holder.app3GCheckButton.setVisibility(View.GONE);
				holder.appWifiCheckButton.setVisibility(View.GONE);
				holder.appSizeTextView.setVisibility(View.GONE);
				holder.appControlView.setVisibility(View.VISIBLE);
				// 显示安装（打开）按钮
				Drawable bDrawable = null;
				String bStr = "";
				bDrawable = mContext.getResources().getDrawable(R.drawable.app_item_install_image);
				bStr = "打开";
				holder.appControlTextView.setCompoundDrawablesWithIntrinsicBounds(null, bDrawable, null, null);
				holder.appControlTextView.setText(bStr);
			}else{
				holder.appInstalledTextView.setVisibility(View.GONE);
				holder.appSizeTextView.setVisibility(View.VISIBLE);
				// Network type 1 is WIFI, so only the WIFI check button is offered; any other
				// value shows both.
				if (currentNetworkType == 1) {
					// WIFI情况下，3G CheckBox不可用
					holder.app3GCheckButton.setVisibility(View.GONE);
					holder.appWifiCheckButton.setVisibility(View.VISIBLE);
				} else {
					// 2/3/4G ，都可用
					holder.app3GCheckButton.setVisibility(View.VISIBLE);
					holder.appWifiCheckButton.setVisibility(View.VISIBLE);
				}
			}
			// 记住当前checkBox的值
			int checkState = this.appCheckArray.get(position);
			if (2 == checkState) {
				holder.app3GCheckButton.setSelected(false);
				holder.appWifiCheckButton.setSelected(true);
			} else if (1 == checkState) {
				holder.app3GCheckButton.setSelected(true);
				holder.appWifiCheckButton.setSelected(false);
			} else {
				holder.app3GCheckButton.setSelected(false);		
				holder.appWifiCheckButton.setSelected(false);
			}
		}else{
            //显示进度条
            {
                holder.appDownloadsTextView.setVisibility(View.INVISIBLE);
                holder.appSizeTextView.setVisibility(View.INVISIBLE);
                holder.app3GCheckButton.setVisibility(View.INVISIBLE);
                holder.appWifiCheckButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.appControlView.setVisibility(View.VISIBLE);
                holder.appProgressView.setVisibility(View.VISIBLE);
                //设置进度
                int per = task.mTotalBytes != 0 ? (int) (task.mCurrentBytes * 100 / task.mTotalBytes) : 0;
                holder.progressBar.setProgress(per);
                holder.appProgressView.setText(per + "%");
                // 显示下载/安装/暂停/继续 按钮
                Drawable bDrawable = null;
                String bStr = "未知";
                // Maps the task state to the control icon and label: pause while running, wait
                // while pending, resume when paused, install/open when finished, retry on error.
                // Any other state keeps the fallback label with no icon.
                if(task.mState == DownLoadTask.State.OnStart){
                    bDrawable = mContext.getResources().getDrawable(R.drawable.app_item_pause_image);
                    bStr = "暂停";
                }else if(task.mState == DownLoadTask.State.OnPending){
                    bDrawable = mContext.getResources().getDrawable(R.drawable.app_item_pause_image);
                    bStr = "等待";
                }else if(task.mState == DownLoadTask.State.OnPause){
                    bDrawable = mContext.getResources().getDrawable(R.drawable.app_item_download_image);
                    bStr = "继续";
                }else if(task.mState == DownLoadTask.State.OnFinish){
                    bDrawable = mContext.getResources().getDrawable(R.drawable.app_item_install_image);
                    if(appInfo.isInstalled()){
                        bStr = "打开";
                    }else{
                        bStr = "安装";
                    }
                    
                    holder.appDownloadsTextView.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.appDownloadsTextView.setText(appDownloads);
                    holder.appProgressView.setVisibility(View.GONE);
                }else  if(task.mState == DownLoadTask.State.OnError){
                    bDrawable = mContext.getResources().getDrawable(R.drawable.app_item_redownload_image);
                    bStr = "重试";
                }
                holder.appControlTextView.setCompoundDrawablesWithIntrinsicBounds(null, bDrawable, null, null);
                holder.appControlTextView.setText(bStr);
            }
            
        }
		holder.appControlView.setTag(position);
		// The handler reads the row's info and task from appArray when clicked, not when bound, so
		// it acts on the task that refreshTask may have swapped in since.
		holder.appControlView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppDownLoadInfo info = (AppDownLoadInfo)appArray.get(position);
				AppInfo2 appInfo = info.appInfo2;
				DownLoadTask task = info.task;
				// 点击控制事件
	    		if(appInfo.getAppPackageName() != null){
		    		boolean isInstall = appInfo.isInstalled();
		    		if(isInstall){
		    			// Installed apps are opened; otherwise a task state of 3 installs the file
		    			// named by the app from task.mPath, a non-running task is started or
		    			// resumed, and a running task is paused.
		    			CarrierUtil.openCLD(mContext, appInfo.getAppPackageName());
		    		}else{
		    			if(3 == task.mState){
		    				String file = appInfo.getAppApkFileName();
		    				CarrierUtil.softInstall(mContext, task.mPath, file);
		    			}else if (task.mState != DownLoadTask.State.OnStart) {
		    				DownLoadUtils.startAppDownloadTask(mContext.getContentResolver(), mManager, info);
		    			}else{
		    				mManager.pauseTask(task);
		    			}
		    		}
	    		}
	    	
			}
		});
		// The icon is requested on every bind; an empty URL is passed through when the app has
		// none.
		this.imageDownloader.download(appIconUrl, holder.appIconImageView);
		
		return convertView;
	}
	
	/**
	 * One listener serves both check buttons of every row. It tells them apart by view id and
	 * finds the row by the position kept in the tag.
	 */
	View.OnClickListener checkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ImageButton cBtn = (ImageButton) v;
			// The tag is the Integer set in getView.
			int pos = (Integer) v.getTag();
			int checkState = appCheckArray.get(pos);
			// Mobile-data button: WIFI(2) or none(0) moves to 1 and reports true; 1 moves back to
			// 0 and reports false.
			if (v.getId() == R.id.app_search_item_3g_check) {
				if (2 == checkState) {
					// 2:WIFI click as 3g
					cBtn.setSelected(true);
					appCheckArray.set(pos, 1);
					if (checkInterface != null) {
						checkInterface.onClickCheckButton(appArray.get(pos).appInfo2,true);
					}
				} else if (1 == checkState) {
					// 1:3G click again
					cBtn.setSelected(false);
					appCheckArray.set(pos, 0);
					if (checkInterface != null) {
						checkInterface.onClickCheckButton(appArray.get(pos).appInfo2,false);
					}
				} else if (0 == checkState) {
					// 0:Normal click 3g
					cBtn.setSelected(true);
					appCheckArray.set(pos, 1);
					if (checkInterface != null) {
						checkInterface.onClickCheckButton(appArray.get(pos).appInfo2,true);
					}
				}
				
			} else if (v.getId() == R.id.app_search_item_wifi_check) {
				if (0 == checkState) {
					// 0:Normal click as wifi
					toastShow();
					cBtn.setSelected(true);
					appCheckArray.set(pos, 2);
				} else if (1 == checkState) {
					// 1:3g click as wifi
					toastShow();
					cBtn.setSelected(true);
					appCheckArray.set(pos, 2);
					if (checkInterface != null) {
						checkInterface.onClickCheckButton(appArray.get(pos).appInfo2,false);
					}
				} else if (2 == checkState) {
					// 2:wifi click again
					cBtn.setSelected(false);
					appCheckArray.set(pos, 0);
				}
			}
			
			// Switches on the state from before the click: a row that was 0 is now checked, so the
			// buttons are enabled. A row that was 1 or 2 may now be unchecked, so
			// changeStateButton(false) disables them only if nothing stays checked.
			switch (checkState) {
			case 0:
				changeStateButton(true);
				// 点击普通APP
				AnalyticsAgent.onEnvent(mContext, "event_clickOrdinaryApp");
				break;
			case 1:
			case 2:
				changeStateButton(false);
				break;

			default:
				break;
			}
			// Redraws so the other button of the same row shows its new selection.
			notifyDataSetChanged();
		}
		
	};
	
	/**
	 * Shows the WIFI-first message only on the first WIFI pick.
	 */
	private void toastShow(){
		if(toastMessageShow){
			Toast.makeText(mContext, mContext.getResources().getString(R.string.wififirst_message), Toast.LENGTH_SHORT).show();
			toastMessageShow = false; 
		}
	}

	// 添加APP到列表中
	public void addAppInfo2Item(AppDownLoadInfo appInfo) {
		// Appends to both lists together so row indexes still match between them.
		if (appInfo != null && appArray != null && appCheckArray != null) {
			this.appArray.add(appInfo);
			this.appCheckArray.add(0);
		}
	}

	/**
	 * Clears both lists together so they stay the same length.
	 */
	public void clearAppInfo2List() {

		if (appArray != null && appCheckArray != null) {
			this.appArray.clear();
			// 重新初始化checkarray
			this.appCheckArray.clear();
		}
	}

	/* WIFI网络下的checkbox勾选APP */
	public List<AppDownLoadInfo> getCheckListDataByWifi() {
		// Collects rows checked for WIFI (state 2), marks them with connectivity type 1, and
		// refreshes each task before returning them.
		List<AppDownLoadInfo> checkList = new ArrayList<AppDownLoadInfo>();
		for (int i = 0; i < this.appCheckArray.size(); i++) {
			int checkState = this.appCheckArray.get(i);
			if (2 == checkState) {
				final AppDownLoadInfo info = appArray.get(i); 
				final AppInfo2 appInfo2Temp = info.appInfo2;
				// Gives each APK a name from app id, current millis and row index joined as text;
				// e.g. id 42, millis 1000, row 3 gives "42_10003.apk".
				appInfo2Temp.setAppApkFileName(appInfo2Temp.getAppId() + "_" + System.currentTimeMillis() + i + ".apk");
				appInfo2Temp.setConnectivityType(1);
				info.refreshTask();
				checkList.add(appArray.get(i));
			}
		}
		return checkList;
	}

	/* 2/3/4G网络下的checkbox勾选APP */
	public List<AppDownLoadInfo> getCheckListDataBy2G3G() {
		// Same as the WIFI getter, but for state 1, marked with connectivity type 0.
		List<AppDownLoadInfo> checkList = new ArrayList<AppDownLoadInfo>();
		for (int i = 0; i < this.appCheckArray.size(); i++) {
			int checkState = this.appCheckArray.get(i);
			if (1 == checkState) {
				final AppDownLoadInfo info = appArray.get(i); 
				final AppInfo2 appInfo2Temp = info.appInfo2;
				appInfo2Temp.setAppApkFileName(appInfo2Temp.getAppId() + "_" + System.currentTimeMillis() + i + ".apk");
				appInfo2Temp.setConnectivityType(0);
				info.refreshTask();
				checkList.add(appArray.get(i));
			}
		}
		return checkList;
	}

	/**
	 * Collects every checked row, sets connectivity type 0 for mobile data and 1 for WIFI, and
	 * names each file from app id and millis only.
	 */
	public List<AppDownLoadInfo> getCheckListData() {
		List<AppDownLoadInfo> checkList = new ArrayList<AppDownLoadInfo>();
		for (int i = 0; i < this.appCheckArray.size(); i++) {
			int checkState = this.appCheckArray.get(i);
			if (1 == checkState || 2 == checkState) {
				final AppDownLoadInfo info = appArray.get(i); 
				final AppInfo2 appInfo2Temp = info.appInfo2;
				appInfo2Temp.setAppApkFileName(appInfo2Temp.getAppId() + "_" + System.currentTimeMillis() + ".apk");
				if (1 == checkState) {
					// 2/3/4G下载
					appInfo2Temp.setConnectivityType(0);
				} else if (2 == checkState) {
					// wifi下载
					appInfo2Temp.setConnectivityType(1);
				}
				info.refreshTask();
				checkList.add(appArray.get(i));
			}
		}
		return checkList;
	}

	public String getAppDetailUrl(int pos) {
		// Out-of-range positions and rows with no app info return null.
		if (pos >= 0 && pos < this.appArray.size()) {
			AppInfo2 appInfo = appArray.get(pos).appInfo2;
			if (appInfo != null) {
				return appInfo.getAppDetailUrl();
			}
		}
		return null;
	}

	/**
	 * 更改一键传按钮状态
	 * @param _3G : true 时启用按钮；false 时若没有APP被选中则置为不可用
	 */
	public void changeStateButton(boolean _3G) {
		// With no rows there is nothing to compare, so the buttons are left as they are.
		if (appCheckArray == null || appCheckArray.size() == 0) {
			return;
		}

		if (_3G) {
			this.mBtnWIFIState.setBackgroundResource(R.drawable.one_key_download_xml);
			this.mBtnWIFIState.setEnabled(true);
			this.mBtn3GState.setBackgroundResource(R.drawable.one_key_download_xml);
			this.mBtn3GState.setEnabled(true);
		} else {
			// Disables only when no row is in state 1 or 2 and the top view does not report a
			// choice.
			if (!appCheckArray.contains(1) && !appCheckArray.contains(2)) {
				if(mTopView == null||!mTopView.isChoose()){
					this.mBtnWIFIState.setBackgroundResource(R.drawable.one_key_download_button_unable); // 不可用背景
					this.mBtnWIFIState.setEnabled(false);
					this.mBtn3GState.setBackgroundResource(R.drawable.one_key_download_button_unable);
					this.mBtn3GState.setEnabled(false);
				}
			}
		}
	}
	
	//全部下载完毕
	public void downLoadFinish(){
		// Does one last redraw, then stops the one-second loop.
		notifyDataSetChanged();
		mHandler.removeMessages(HANDLER_UPDATEUI);
	}
	
	public void downLoadStart(){//有下载就马上刷新
		// Removes any pending message first, so that repeated calls keep only one refresh loop
		// running.
		mHandler.removeMessages(HANDLER_UPDATEUI);
    	mHandler.sendEmptyMessage(HANDLER_UPDATEUI);
	}
	
	@Override
	public void notifyDataSetChanged() {
		if (this.appArray != null) {
			int count = this.appArray.size();
			for(int i =0 ;i< count;i++){
				AppDownLoadInfo info = this.appArray.get(i);
				info.appInfo2.setInstalled(appIsInstalled(info.appInfo2.getAppPackageName()));//当前apk安装
			}
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Returns true only if the PackageManager returns package info; a missing package or any other
	 * exception is logged and gives false.
	 */
	private boolean appIsInstalled(String packageName) {
		boolean isInstallApp = false;
		PackageInfo pi = null;
		try {
			pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printThrowable(e);
		} catch (Exception e) {
			LogUtils.printThrowable(e);
		}
		if (pi != null) {
			isInstallApp = true;
		}
		return isInstallApp;
	}
	
	/**
	 * Rebinds every row to its download task: the task id is reset to -1 and
	 * info.setTask(mContext) runs. If that leaves a task and a task id other than -1, the task is
	 * replaced by the manager's instance with the same id, so mManager must be set then.
	 */
	public void refreshTask(){
		if (this.appArray != null) {
			int count = this.appArray.size();
			for(int i =0 ;i< count;i++){
				AppDownLoadInfo info = this.appArray.get(i);
				info.appInfo2.setTaskId(-1);
				info.setTask(mContext);
				//从下载管理器中取出对应的Task
				if(info.task != null && info.appInfo2.getTaskId() != -1){
					DownLoadTask task = mManager.getTask(info.task.mTaskId);
					info.task = task;
				}
			}
		}
	}

	/**
	 * Caches a row's child views in the row tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public final class AppItemViewHolder {
		public ImageView 	appIconImageView;
		public TextView 	appNameTextView;
		public TextView 	appDownloadsTextView;
		public LinearLayout appControlView;
		public TextView 	appControlTextView;
		public TextView 	appProgressView;
		public TextView 	appSizeTextView;
		public ImageButton 	appWifiCheckButton;
		public ImageButton 	app3GCheckButton;
		public TextView 	appInstalledTextView;
		public ProgressBar  progressBar;
		public RelativeLayout rel;

	}
	
	/**
	 * Told when a row's mobile-data pick changes: true when it becomes 1, false when it leaves 1.
	 * WIFI picks alone are not reported.
	 */
	public interface AppItemCheckInterface {
		/**
		 * Check Button click
		 * @param appInfo : APP info
		 * @param _3G : Choose 2/3/4G will return true, choose WIFI will false
		 */
		public void onClickCheckButton(AppInfo2 appInfo, boolean _3G);
	}
	
}
