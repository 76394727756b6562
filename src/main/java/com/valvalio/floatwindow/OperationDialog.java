/*
 * Shows a floating dialog with a grid of app icons and an "有N个应用" count, and lets the user clear
 * all listed apps or one at a time through NetworkStateController. create() binds views and
 * listeners; show() asks the controller for the app list and passes mHandler so results can come
 * back as messages. Both message codes replace mAppData and rewrite the count. Only
 * HANDLE_MESSAGE_GETAPPLIST creates and attaches the adapter; update() posts
 * HANDLE_MESSAGE_APPDATAUPDATE, which only refreshes an adapter already attached.
 */
package com.valvalio.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class OperationDialog extends FloatWindowDialog implements View.OnClickListener, Observer {
	
	private static final String TAG = "OperationDialog";
	
	private static final int HANDLE_MESSAGE_APPDATAUPDATE = 1;
	
	private static final int HANDLE_MESSAGE_GETAPPLIST = 10;
	
	private RelativeLayout mRelativeLayoutDialog;
	
	private Button mButtonCleanAll;
	
	private GridView mGridViewApp;
	
	private TextView mTextViewNetworkAppCount;
	
	private ActivityManager mActivityManager;
	
	private PackageManager mPackageManager;
	
	/**
	 * Starts empty so the count and clear() work before any message arrives; each message replaces
	 * this reference rather than copying into it.
	 */
	private List<ApplicationInfo> mAppData = new ArrayList<ApplicationInfo>();
	
	private NetworkStateController mController = NetworkStateController.getController(getContext());
	
	private AppInfoAdapter mAdapter;
	
	/**
	 * Created with no Looper argument, so messages are handled on the thread that constructed the
	 * dialog.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case HANDLE_MESSAGE_APPDATAUPDATE:
					// obj must be a non-null List of ApplicationInfo, because size() below
					// dereferences it; wrong element types would surface only later, in getView.
					mAppData = (List<ApplicationInfo>) msg.obj;
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					mTextViewNetworkAppCount.setText("有" + mAppData.size() + "个应用");
					break;
					
				case HANDLE_MESSAGE_GETAPPLIST:
					mAppData = (List<ApplicationInfo>) msg.obj;
					

					mTextViewNetworkAppCount.setText("有" + mAppData.size() + "个应用");
					
					// The first delivery attaches a new adapter to the grid; later ones reuse it,
					// which works because the adapter reads mAppData afresh on every call.
					if (mAdapter == null) {
						mAdapter = new AppInfoAdapter();
						mGridViewApp.setAdapter(mAdapter);
					} else {
						mAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
		
	}
	;
	
	public OperationDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks up the views by id and makes this dialog their click listener; it must run before any
	 * handler message, since the handler writes to the count label and grid set here.
	 */
	@Override
	public void create() {
		mRelativeLayoutDialog = (RelativeLayout) this
				.findViewById(R.id.relativelayout);

		mTextViewNetworkAppCount = (TextView) this
				.findViewById(R.id.textview_networkcount);

		mButtonCleanAll = (Button) this.findViewById(R.id.button_clean);
		mGridViewApp = (GridView) this.findViewById(R.id.gridview_networkapp);

		mRelativeLayoutDialog.setOnClickListener(this);
		mButtonCleanAll.setOnClickListener(this);
		
		mActivityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		mPackageManager = getContext().getPackageManager();
		
	}

	@Override
	public void show() {
		super.show();
		getConnectionType(getContext());
		mController.getNetworkApp(getContext(), mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_clean:
				mController.clear(getContext());
				mAppData.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mTextViewNetworkAppCount.setText("有" + mAppData.size() + "个应用");
				break;
		}
	}
	
	
	/**
	 * Maps the active network to a label: TYPE_WIFI gives "Wifi", any other active type gives
	 * "2G/3G", and no active network gives "未联网".
	 */
	public static String getConnectionType(Context context) {  
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();  
		if (activeNetInfo != null) {  
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
				return "Wifi";
			} else {  
				return "2G/3G";  
			}  
		}
		return "未联网"; 
	}

	/**
	 * Hands data to mHandler instead of touching mAppData here, so the list and views change on
	 * the handler's thread whichever thread notifies.
	 */
	@Override
	public void update(Observable observable, Object data) {
	
		Message msg = mHandler.obtainMessage();
		msg.what = HANDLE_MESSAGE_APPDATAUPDATE;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	private class AppInfoAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public AppInfoAdapter() {
			mInflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {

			return mAppData == null ? 0 : mAppData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mAppData == null ? null : mAppData.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.adapter_applist, null);

				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.imageview_appicon);
				holder.main = (RelativeLayout) convertView.findViewById(R.id.relativelayout_main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ApplicationInfo info = mAppData.get(position);
			holder.icon.setImageDrawable(info.loadIcon(mPackageManager));
			// A new listener is set on every bind, so a recycled row clears the app now at its
			// position, not the one it showed before.
			holder.main.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(info != null) {
						// Only the controller is told; mAppData is not changed here, so the count
						// and grid show its current contents.
						mController.clear(getContext(), info);
						mTextViewNetworkAppCount.setText("有" + mAppData.size() + "个应用");
						mAdapter.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			RelativeLayout main;
		}

	}
	
}
