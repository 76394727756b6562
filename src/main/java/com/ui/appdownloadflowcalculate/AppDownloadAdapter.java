/*
 * Adapts a list of download entries to list rows in one of two modes, in progress or finished,
 * chosen by downloadType. In progress mode, a Handler loop calls notifyDataSetChanged once a
 * second, so each row redraws its progress, byte count and speed from the task's live fields.
 * setAppDownloadList, downLoadStart and downLoadFinish start or stop that loop. Tapping a row's
 * control area starts, pauses, installs or opens the app through the download manager or
 * CarrierUtil. getFlowDataUnitByReal turns byte counts into two-decimal B, KB, MB or GB strings.
 */
package com.ui.appdownloadflowcalculate;

import unnamed.ImageDownloader;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.AppInfo2;
import com.valvalio.download.AppDownLoadInfo;
import com.valvalio.download.DownLoadService;
import com.valvalio.download.DownLoadTask;
import com.valvalio.download.DownLoadUtils;
import unnamed.CarrierUtil;
import unnamed.AppConstants;

import java.util.List;

public class AppDownloadAdapter extends BaseAdapter {
	
	private static final int HANDLER_UPDATEUI = 1;
	private static final int REFRESHUI_TIME = 1000;
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	public static final int app_download_finished_type = 0X101;
	
	public static final int app_downloading_Type = 0X100;
	
	private int downloadType = app_downloading_Type;
	
	private List<AppDownLoadInfo> appDownloadArray;
	
	private ImageDownloader imageDownloader;
	
	private DownLoadService.DownLoadManager mManager;
	
	private AppDownloadStatusInterface appDownloadStatusInterface;
	
	/**
	 * The handler reschedules itself: each HANDLER_UPDATEUI message refreshes the list and posts
	 * another one REFRESHUI_TIME ms later. The loop therefore runs until removeMessages clears it.
	 * Because the Handler is built without a Looper argument, it binds to the looper of the thread
	 * that creates the adapter.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case HANDLER_UPDATEUI:
				notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(HANDLER_UPDATEUI, REFRESHUI_TIME);
				break;
			default:
				break;
			}
		}
		
	};
	
	interface AppDownloadStatusInterface
	{
		/*
		 * notification AppIntalledStatus is changed 
		 */
		public void appDownloadStatus(AppInfo2 appInfo2,View view);
	}
	
	/**
	 * Pending refresh messages are removed first, so that only one delayed chain exists. The loop
	 * is restarted only in in-progress mode, so a finished-mode list is never polled.
	 */
	public void setAppDownloadList(List<AppDownLoadInfo> tempAppDownloadArray)
	{
		mHandler.removeMessages(HANDLER_UPDATEUI);
		appDownloadArray = tempAppDownloadArray;
		if(downloadType == app_downloading_Type)
		{
			mHandler.sendEmptyMessage(HANDLER_UPDATEUI);
		}
	}
	
	/**
	 * Only the stored mode changes here. A refresh loop that is already running keeps running, and
	 * rows that were already inflated keep their layout.
	 */
	public void setDownloadType(int downloadType)
	{
		this.downloadType = downloadType;
	}
	
	/**
	 * A null argument is ignored, so the previous listener stays in place.
	 */
	public void setAppDownloadStatusInterface(AppDownloadStatusInterface appDownloadStatusInterface)
	{
		if(appDownloadStatusInterface != null)
		{
			this.appDownloadStatusInterface = appDownloadStatusInterface;
		}
	}
	
	/**
	 * List.remove throws IndexOutOfBoundsException for an index outside 0..size-1. The result
	 * comes from DownLoadUtils.removeAppDownloadTask, and false is returned only when the list
	 * held null at that slot. The list view is not notified here, so it updates on the next
	 * refresh tick or on the caller's notifyDataSetChanged.
	 */
	public boolean removeAppInfo2ByIndex(int index)
	{
		AppDownLoadInfo appDownLoadInfo = this.appDownloadArray.remove(index);
		if(appDownLoadInfo != null)
			return DownLoadUtils.removeAppDownloadTask(mContext.getContentResolver(), this.mManager, appDownLoadInfo);
		return false;
	}
	
	public AppDownloadAdapter(Context context,DownLoadService.DownLoadManager manager,List<AppDownLoadInfo> appDownloadInfoArray)
	{
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.appDownloadArray = appDownloadInfoArray;
		this.imageDownloader = new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
		this.mManager = manager;
		// downloadType still holds its default here, because setDownloadType can only run after
		// construction. In effect, manager.isWorking() alone decides whether polling starts, and
		// manager must not be null.
		if(this.downloadType == app_downloading_Type && manager.isWorking())
			mHandler.sendEmptyMessage(HANDLER_UPDATEUI);
	}

	@Override
	public int getCount() {
		return appDownloadArray.size();
	}

	@Override
	public Object getItem(int position) {
		return appDownloadArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Row views are recycled through a tag holder. The finished layout has no connection label or
	 * progress bar, so those holder fields stay null for it. That is why the progress bar is
	 * null-checked below, and why the connection label is only touched in in-progress mode.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppDownloadHolder holder = null;
		if(convertView == null)
		{
			holder = new AppDownloadHolder();
			if(downloadType == app_download_finished_type)
			{
				convertView = mInflater.inflate(R.layout.app_download_manager_list_item1_view, null);
				holder.appIconImageView = (ImageView) convertView.findViewById(R.id.app_download_left_imageview1);
				holder.appNameTextView = (TextView) convertView.findViewById(R.id.app_download_appname_textview1);
				holder.appSubTextView = (TextView) convertView.findViewById(R.id.app_download_prompt_textview1);
				holder.appControlTextView = (TextView) convertView.findViewById(R.id.app_download_status_textView1);
				holder.appControlView = (LinearLayout) convertView.findViewById(R.id.app_download_status_view1);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.app_download_manager_list_item_view, null);
				holder.appIconImageView = (ImageView) convertView.findViewById(R.id.app_download_left_imageview);
				holder.appNameTextView = (TextView) convertView.findViewById(R.id.app_download_appname_textview);
				holder.appConnectTypeTextView = (TextView) convertView.findViewById(R.id.app_download_connectType_textview);
				holder.appSubTextView = (TextView) convertView.findViewById(R.id.app_download_prompt_textview);
				holder.appDownloadProgressBar = (ProgressBar) convertView.findViewById(R.id.app_download_progressbar);
				holder.appControlTextView = (TextView) convertView.findViewById(R.id.app_download_status_textView);
				holder.appControlView = (LinearLayout) convertView.findViewById(R.id.app_download_status_view);
			}
			convertView.setTag(holder);
		}else
		{
			holder = (AppDownloadHolder) convertView.getTag();
		}
		final AppDownLoadInfo downLoadInfo = appDownloadArray.get(position);
		final AppInfo2 appDownloadInfo = downLoadInfo.appInfo2;
		final DownLoadTask task =  downLoadInfo.task;
		
		holder.appControlView.setTag(position);
		// In in-progress mode, a finished task installs from the default download folder, a
		// running task (OnStart) is paused, and any other state starts or resumes the download. In
		// finished mode, a complete task opens the app if it is installed, or otherwise installs
		// the APK from the task's own path.
		holder.appControlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 任务状态: 1 下载中, 3 下载完成
				if(downloadType == app_downloading_Type)
				{
					if(task.mState == DownLoadTask.State.OnFinish)
					{
						if(appDownloadInfo.getAppApkFileName() != null)
						{
							String fileName = appDownloadInfo.getAppApkFileName();
							CarrierUtil.softInstall(mContext,DownLoadUtils.DEFALUT_FOLDER_DOWNLOAD, fileName);
						}
					}
					else if(task.mState != DownLoadTask.State.OnStart)
					{
						DownLoadUtils.startAppDownloadTask(mContext.getContentResolver(), mManager, downLoadInfo);
					}else
					{
						mManager.pauseTask(task);
						notifyDataSetChanged();
					}
				}
				else
				{
					if(appDownloadInfo != null && 3 == task.mState)
					{
						if(appDownloadInfo.getAppApkFileName() != null)
						{
							boolean isInstall = appDownloadInfo.isInstalled();
							if(isInstall)
							{
								CarrierUtil.openCLD(mContext, appDownloadInfo.getAppPackageName());
							}else
							{
								String fileName = appDownloadInfo.getAppApkFileName();
								CarrierUtil.softInstall(mContext, task.mPath, fileName);
							}
						}
					}
				}
			}
		});
		
		String appName= "";
		int connectType ;
		String appSize;
		String appVersion;
		String appIconUrl;
		String downloadedString;                
		String speedString;
		String stateString;
		boolean isInstalled;
		int state;
		int process;
		
		if(appDownloadInfo.getAppName() != null) appName = appDownloadInfo.getAppName();
		connectType = appDownloadInfo.getConnectivityType();
		isInstalled = appDownloadInfo.isInstalled();
		if(appDownloadInfo.getAppPackageSize() == null)
		{
			appSize = "0MB";
		}else
		{
			appSize = appDownloadInfo.getAppPackageSize();
		}
		
		if(appDownloadInfo.getAppVersion() == null)
		{
			appVersion = "未知";
		}else{
			appVersion = appDownloadInfo.getAppVersion();
		}
		
		if(appDownloadInfo.getAppIconUrl() == null)
		{
			appIconUrl = "";
		}else
		{
			appIconUrl = appDownloadInfo.getAppIconUrl();
		}
		state = task.mState;
		// The percent is computed in long arithmetic, multiplying before dividing so the result
		// keeps integer precision. For example, 5,242,880 of 20,971,520 bytes gives 524,288,000 /
		// 20,971,520 = 25. A zero total yields 0 instead of dividing by zero.
		process = task.mTotalBytes != 0 ? (int)(task.mCurrentBytes * 100 / task.mTotalBytes) : 0;
		
		Log.e("progress", "mCurrentBytes = " + task.mCurrentBytes + "  " + "task.mTotalBytes = "+ task.mTotalBytes + "   " + process);
		
		downloadedString = getFlowDataUnitByReal(task.mCurrentBytes);
		// A negative speed is shown as zero.
		speedString = getFlowDataUnitByReal(task.mCurrentSpace < 0 ? 0:task.mCurrentSpace);
		
		holder.appNameTextView.setText(appName);
		if(holder.appDownloadProgressBar != null)
		{
			holder.appDownloadProgressBar.setProgress(process);
		}
		
		if(downloadType == app_download_finished_type)
		{
			// Finished rows show version and size, and their button reads open or install
			// depending on whether the app is already installed.
			holder.appSubTextView.setText("版本:" + appVersion + "|" + "大小:" + appSize);
			
			stateString = isInstalled ?"打开":"安装";
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.app_item_install_image);
			holder.appControlTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			holder.appControlTextView.setText(stateString);
		}else
		{
			String byteString = "未知";
			// Connection type 0 is labelled as a 3G download and 1 as a WiFi download. Any other
			// value keeps the unknown label.
			if(connectType == 0)
			{
				byteString = "3G下载";
			}else if(connectType == 1)
			{
				byteString = "WiFi下载";
			}
			
			holder.appConnectTypeTextView.setText(byteString);
			holder.appSubTextView.setText(downloadedString + "/" + appSize + "("+ speedString + "/秒" +")");
			
			Drawable drawable = null;
			stateString = "未知";
			
			// 任务状态: 1 下载中, 4 等待, 2 暂停, 3 完成, 6 失败
			if(state == 1)
			{
				drawable= mContext.getResources().getDrawable(R.drawable.app_item_pause_image);
				stateString = "暂停";
			}else if(state == 4)
			{
				drawable= mContext.getResources().getDrawable(R.drawable.app_item_pause_image);
				stateString = "等待";
			}else if(state == 2)
			{
				drawable = mContext.getResources().getDrawable(R.drawable.app_item_download_image);
				stateString = "继续";
			}else if(state == 3){
				drawable = mContext.getResources().getDrawable(R.drawable.app_item_install_image);
				stateString = "安装";
			}else if(state == 6)
			{
				drawable = mContext.getResources().getDrawable(R.drawable.app_item_redownload_image);
				stateString = "重试";
			}
			
			holder.appControlTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			holder.appControlTextView.setText(stateString);
		}
		
		// When no icon URL is set, an empty string is passed instead.
		imageDownloader.download(appIconUrl, holder.appIconImageView);
		return convertView;
	}
	
	public final class AppDownloadHolder
	{
		public ImageView appIconImageView;
		
		public TextView appNameTextView;
		
		public TextView appConnectTypeTextView;
		
		public TextView appControlTextView;
		
		public TextView appSubTextView;
		
		public ProgressBar appDownloadProgressBar;
		
		public LinearLayout appControlView;
	}
	
	/**
	 * 停止定时刷新下载列表
	 */
	
	public void downLoadFinish()
	{
		notifyDataSetChanged();
		mHandler.removeMessages(HANDLER_UPDATEUI);
	}
	
	public void downLoadStart()
	{
		// Removing pending messages first keeps repeated calls from stacking parallel loops that
		// would refresh faster than once a second.
		mHandler.removeMessages(HANDLER_UPDATEUI);
		mHandler.sendEmptyMessage(HANDLER_UPDATEUI);
	}

	
	   /**
	    * The unit labels are final. The byte sizes are filled in by the static block below as
	    * successive powers of 1024.
	    */
	   public static final String defaultFlowUnit;			//默认的流量单位

	   public static final String _1BYTEFlowUnit;           //1B所代表的单位

	   public static final String _1KBFlowUnit;             //1Kb所代表的单位

	   public static final String _1MBFlowUnit;             //1Mb所代表的单位

	   public static final String _1GBFlowUnit;             //1Gb所代表的单位

	   public static long _1BYTE;                //1B

	   public static long _1KB;                  //1KB

	   public static long _1MB;                  //1MB

	   public static long _1GB;                  //1GB

	   static {

	        defaultFlowUnit = "KB";

	        _1BYTEFlowUnit = "B";

	        _1KBFlowUnit = "KB";

	        _1MBFlowUnit = "MB";

	        _1GBFlowUnit = "GB";

	        _1BYTE = 1L;

	        _1KB = _1BYTE * 1024L;

	        _1MB = _1KB * 1024L;

	        _1GB = _1MB * 1024L;

	    }   
	   
	   /**
	    * The input is scaled by the largest unit it reaches. For example, 1,572,864 falls in the
	    * MB range and gives 1.5, so the result is "1.50MB". Values under 1024 use long division in
	    * bytes, so 500 gives "500.00B". Zero, and any negative value (which matches no branch),
	    * come out as "0.00KB". String.format uses the default locale, so the decimal separator can
	    * differ between devices.
	    */
	   public static String getFlowDataUnitByReal(long oldFlowData)

	    {
	    	
		   String newDataUnit;
		   float  newFlowData = 0;
	        newDataUnit = defaultFlowUnit;
	        if(oldFlowData == 0L)
	        {
	        	newDataUnit = defaultFlowUnit;
	        	newFlowData = oldFlowData;
	        }
	        else
	        if(oldFlowData >= _1BYTE && oldFlowData < _1KB)
	        {
	            newDataUnit = _1BYTEFlowUnit;
	            newFlowData = oldFlowData / _1BYTE;
	        } else
	        if(oldFlowData >= _1KB && oldFlowData < _1MB)
	        {
	            newDataUnit = _1KBFlowUnit;
	            newFlowData = (float) oldFlowData / _1KB;
	        } else
	        if(oldFlowData >= _1MB && oldFlowData < _1GB)
	        {
	            newDataUnit = _1MBFlowUnit;
	            newFlowData = (float) oldFlowData / _1MB;
	        } else
	        if(oldFlowData >= _1GB)
	        {
	            newDataUnit = _1GBFlowUnit;
	            newFlowData = (float) oldFlowData / _1GB;
	        }
	        return String.format("%.2f",newFlowData) + newDataUnit;

	    }
	
}
