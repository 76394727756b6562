/*
 * A header view that offers apps from an AppRecommendResponse that are not yet installed, for
 * download over mobile data or Wi-Fi. create() must run after the children are inflated and before
 * anything else, since the other methods use the looked-up child views. setAppData rebuilds the
 * app lists, and refreshUI then shows them as clickable tiles in a hidden bottom layout that a
 * click on the header opens and closes. The 3G and Wi-Fi buttons store "1" or "0" in their tags as
 * the chosen flag, set mNetType, and report chosen apps through the check interface while 3G is
 * chosen. getDownLoadList hands the chosen apps, stamped with mNetType, to the caller, and
 * downLoadState then locks the view.
 */
package com.ui.appdownloadflowcalculate;

import unnamed.ImageDownloader;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.AppInfo2;
import unnamed.LogUtils;
import com.valvalio.download.AppDownLoadInfo;
import com.valvalio.json.message.AppRecommendResponse;
import unnamed.AppConstants;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.List;

public class FlowCalculateTopView extends RelativeLayout {

	private TextView mTitleTextView;
	private TextView mContentTextView;
	private TextView mNameTextView;
	private TextView mPromptTextView;
	private TextView mTotalSizeTextView;
	private ImageButton m3gButton;
	private ImageButton mWifiButton;
	private int mCurrentType = -1; // 网络类型，0-2G/3G网络下显示3G和WIFI按钮，1-wifi网络下只显示WiFi按钮
	/**
	 * -1 while neither button is chosen, otherwise ConnectivityManager.TYPE_MOBILE or TYPE_WIFI;
	 * getDownLoadList copies it into every chosen app and its task.
	 */
	public int mNetType = -1;
	private LinearLayout mButtomLayout;

	private String mTitle;
	private String mContent;
	private String mName;
	/**
	 * mAppData holds every uninstalled app shown as a tile; mChooseData is the subset currently
	 * chosen and starts out equal to it after setAppData.
	 */
	private List<AppDownLoadInfo> mAppData = null;
	private List<AppDownLoadInfo> mChooseData = new ArrayList<AppDownLoadInfo>();
	private AppListViewAdapter.AppItemCheckInterface mCheckInterface;
	private ImageDownloader mLoader;
	private AppListViewAdapter mAdapter;

	/**
	 * True after downLoadState(); then header clicks no longer toggle the bottom layout and
	 * setNetType does nothing.
	 */
	private boolean mDownLoadState = false;
	private ImageView mIconImageView;
	private int mSubViewWidth = 0;
	private int mSubViewHeigh = 0;

	public FlowCalculateTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAppData = new ArrayList<AppDownLoadInfo>();
		mCurrentType = -1;
	}

	/**
	 * Returns this, so it can be chained after inflating the view.
	 */
	public FlowCalculateTopView create() {
		findViewById();
		init();
		return this;
	}

	public void setCheckInterface(AppListViewAdapter.AppItemCheckInterface checkInterface) {
		mCheckInterface = checkInterface;
	}

	/**
	 * 设置当前网络类型，0-2G/3G网络下显示3G和WIFI按钮，1-wifi网络下只显示WiFi按钮
	 * 
	 * @param type
	 */
	public void setCurrentType(int type) {
		mCurrentType = type;
		if (mCurrentType == 1) {
			m3gButton.setVisibility(View.GONE);
			mWifiButton.setVisibility(View.VISIBLE);
		} else {
			m3gButton.setVisibility(View.VISIBLE);
			mWifiButton.setVisibility(View.VISIBLE);
		}
	}

	public void setAdapter(AppListViewAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * A no-argument overload whose calls resolve to the inherited findViewById(int), so the child
	 * views must already be inflated.
	 */
	private void findViewById() {
		m3gButton = (ImageButton) findViewById(R.id.app_search_item_3g_check);
		mWifiButton = (ImageButton) findViewById(R.id.app_search_item_wifi_check);
		mTitleTextView = (TextView) findViewById(R.id.textview_title);
		mContentTextView = (TextView) findViewById(R.id.textview_content);
		mNameTextView = (TextView) findViewById(R.id.textview_like);
		mPromptTextView = (TextView) findViewById(R.id.textview_prompt);
		mButtomLayout = (LinearLayout) findViewById(R.id.below_linearlayout);
		mTotalSizeTextView = (TextView) findViewById(R.id.textview_total);

	}

	/**
	 * Reads the tile size used by refreshDownLoadData and wires the click handlers; the button
	 * handlers call mAdapter without a null check, so setAdapter must run before a button can be
	 * clicked.
	 */
	private void init() {
		mSubViewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.headviewsub_width);
		mSubViewHeigh = getContext().getResources().getDimensionPixelSize(R.dimen.headviewsub_height);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// While downloading, the tiles stay hidden; otherwise each click flips the bottom
				// layout and logs an analytics event only when opening it.
				if (!mDownLoadState) {
					if (mButtomLayout.getVisibility() == View.GONE) {
						mButtomLayout.setVisibility(View.VISIBLE);
						AnalyticsAgent.onEnvent(getContext(),"event_clickAppYouLove");
					} else {
						mButtomLayout.setVisibility(View.GONE);
					}
				}
			}
		});
		m3gButton.setSelected(false);
		m3gButton.setTag("0");
		m3gButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tag "1" means 3G is chosen: unchoose it and report false for every chosen app.
				// Otherwise choose 3G, unchoose Wi-Fi and report true for each chosen app.
				if (m3gButton.getTag().equals("1")) {
					mNetType = -1;
					m3gButton.setSelected(false);
					mAdapter.changeStateButton(false);
					m3gButton.setTag("0");
					int size = mChooseData.size();
					for (int i = 0; i < size; i++) {
						if (mCheckInterface != null)
							mCheckInterface.onClickCheckButton(mChooseData.get(i).appInfo2, false);
					}
				} else {
					mNetType = ConnectivityManager.TYPE_MOBILE;
					m3gButton.setSelected(true);
					mWifiButton.setSelected(false);
					mWifiButton.setTag("0");
					mAdapter.changeStateButton(true);
					m3gButton.setTag("1");
					int size = mChooseData.size();
					for (int i = 0; i < size; i++) {
						if (mCheckInterface != null)
							mCheckInterface.onClickCheckButton(mChooseData.get(i).appInfo2, true);
					}
				}
			}
		});
		mWifiButton.setSelected(false);
		mWifiButton.setTag("0");
		mWifiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unchoosing Wi-Fi reports nothing because Wi-Fi choices never go to the
				// interface. Choosing it unchooses 3G.
				if (mWifiButton.getTag().equals("1")) {
					mNetType = -1;
					mWifiButton.setSelected(false);
					mAdapter.changeStateButton(false);
					mWifiButton.setTag("0");

				} else {
					mNetType = ConnectivityManager.TYPE_WIFI;
					mWifiButton.setSelected(true);
					m3gButton.setSelected(false);
					// Only if 3G was chosen are its earlier true reports undone with false, so the
					// interface never gets a false for an app it was not told was chosen.
					if ("1".equals(m3gButton.getTag())) {
						int size = mChooseData.size();
						for (int i = 0; i < size; i++) {
							if (mCheckInterface != null)
								mCheckInterface.onClickCheckButton(mChooseData.get(i).appInfo2, false);
						}
					}
					m3gButton.setTag("0");
					mAdapter.changeStateButton(true);
					mWifiButton.setTag("1");
				}
			}
		});
	}

	/**
	 * 将appData中未安装的APP封装成AppDownLoadInfo放入mAppData中
	 * 
	 * @param appData
	 * @return
	 */
	public boolean setAppData(AppRecommendResponse appData) {
		mName = appData.getPackageName();
		mContent = appData.getPackageDesc();
		mTitle = appData.getTitle();
		// 封装业务json数据
		mAppData.clear();
		mDownLoadState = false;
		mNetType = -1;
		// Before the old chosen list is cleared, any 3G reports made for it are undone, so callers
		// do not keep apps from the previous response.
		String _3gButtonTag = (String) m3gButton.getTag();
		if (_3gButtonTag != null && true == _3gButtonTag.equals("1")) {
			int size = mChooseData.size();
			for (int i = 0; i < size; i++) {
				if (mCheckInterface != null)
					mCheckInterface.onClickCheckButton(mChooseData.get(i).appInfo2, false);
			}
		}
		mChooseData.clear();
		// Keeps only apps whose package is not installed; each becomes a download entry with a
		// task and is both shown and chosen.
		int size = appData.getListAppInfo().size();
		for (int i = 0; i < size; i++) {
			AppInfo2 appInfo = (AppInfo2) appData.getListAppInfo().get(i);
			boolean installed = appIsInstalled(appInfo.getAppPackageName());
			if (!installed) {
				appInfo.setInstalled(installed);
				AppDownLoadInfo appDownLoadInfo = new AppDownLoadInfo(appInfo);
				appDownLoadInfo.setTask(getContext());
				mAppData.add(appDownLoadInfo);
				mChooseData.add(appDownLoadInfo);
			}
		}
		// False means every app in the response is already installed, so there is nothing to
		// offer.
		return mChooseData.size() == 0 ? false : true;
	}

	private void refreshDownLoadData() {
		// Cleared first so that repeated refreshes do not add duplicate tiles.
		mButtomLayout.removeAllViews();
		int size = mAppData.size();
		for (int i = 0; i < size; i++) {
			View view = getPackageView(mAppData.get(i));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					mSubViewWidth, mSubViewHeigh);
			mButtomLayout.addView(view, lp);
		}
	}

	/**
	 * 刷新UI
	 */
	public void refreshUI() {
		// With no uninstalled apps, the previous display is left as it was. Otherwise both buttons
		// are reset to unchosen and the tiles are collapsed.
		if (mAppData != null && mAppData.size() != 0) {
			mTitleTextView.setText(mTitle);
			mContentTextView.setText(mContent);
			mNameTextView.setText(mName);
			m3gButton.setSelected(false);
			m3gButton.setTag("0");
			mWifiButton.setSelected(false);
			mWifiButton.setTag("0");
			mButtomLayout.setVisibility(View.GONE);
			mPromptTextView.setVisibility(View.GONE);
			mTotalSizeTextView.setVisibility(View.VISIBLE);
			showTotalSize();
			refreshDownLoadData();
		}
	}

	/**
	 * 获取控件选中的list集合 mChooseData -〉 listdate
	 * 
	 * @return
	 */
	public List<AppDownLoadInfo> getDownLoadList() {
		List<AppDownLoadInfo> listdate = new ArrayList<AppDownLoadInfo>();
		// With neither button chosen, an empty new list is returned.
		if (mWifiButton.getTag().equals("1") || m3gButton.getTag().equals("1")) {
			// This is mChooseData itself, not a copy, so changes made by the caller also change
			// this view's selection.
			listdate = mChooseData;
			int size = listdate.size();
			for (int i = 0; i < size; i++) {
				listdate.get(i).appInfo2.setConnectivityType(mNetType);
				listdate.get(i).task.mNetType = mNetType;
				
			}
		}

		return listdate;
	}

	/**
	 * 加载内容到LinearLayout中
	 * 
	 * @param data
	 * @return
	 */
	private View getPackageView(final AppDownLoadInfo data) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.sub_view_flowcalculatetop, null);
		TextView nameTextView = (TextView) view.findViewById(R.id.textview_name);
		nameTextView.setText(data.appInfo2.getAppName());
		ImageView iconImageView = (ImageView) view.findViewById(R.id.imageview_icon);
		final ImageView selector = (ImageView) view.findViewById(R.id.selector);
		// Made once on first use and then shared by all tiles.
		if (mLoader == null) {
			mLoader = new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
		}
		mLoader.download(data.appInfo2.getAppIconUrl(), iconImageView);

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChoose;
				// Toggles this app's place in mChooseData and switches the tile's marker to match,
				// then updates the shown total.
				if (mChooseData.contains(data)) {
					isChoose = false;
					mChooseData.remove(data);
					selector.setBackgroundResource(R.drawable.subview_cancel);
				} else {
					isChoose = true;
					mChooseData.add(data);
					selector.setBackgroundResource(R.drawable.subview_ok);
				}

				// Only 3G choices reach the interface, matching what the 3G button reports.
				if (mCheckInterface != null && m3gButton.getTag().equals("1"))
					mCheckInterface.onClickCheckButton(data.appInfo2, isChoose);
				
				showTotalSize();
			}
		});
		return view;
	}

	/**
	 * 检查是否安装
	 * 
	 * @param packageName
	 * @return
	 */
	private boolean appIsInstalled(String packageName) {
		boolean installed = false;
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// that case and any other exception are logged and give false.
			PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.printThrowable(e);
		} catch (Exception e){
			LogUtils.printThrowable(e);
		}
		return installed;
	}

	/**
	 * 设置网络类型，0-2G/3G下出现3G和wifi按钮，1-wifi下只出现wifi按钮
	 * 
	 * @param netType
	 */
	public void setNetType(int netType) {
		if (!mDownLoadState) {
			// Uses ConnectivityManager types: mobile shows both buttons, Wi-Fi shows only the
			// Wi-Fi button, and any other type leaves the buttons as they are.
			switch (netType) {
			case ConnectivityManager.TYPE_MOBILE:
				m3gButton.setVisibility(View.VISIBLE);
				mWifiButton.setVisibility(View.VISIBLE);
				break;
			case ConnectivityManager.TYPE_WIFI:
				m3gButton.setVisibility(View.GONE);
				mWifiButton.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 进入下载状态
	 */
	public void downLoadState() {
		// Hides the choosing controls and shows the prompt; nothing in this class sets the flag
		// back except setAppData.
		mDownLoadState = true;
		mPromptTextView.setVisibility(View.VISIBLE);
		mButtomLayout.setVisibility(View.GONE);
		m3gButton.setVisibility(View.GONE);
		mWifiButton.setVisibility(View.GONE);
		mTotalSizeTextView.setVisibility(View.GONE);
	}

	/**
	 * 查找下载任务是否已经完成
	 * 
	 * @return
	 */
	public boolean finishDownLoad() {
		boolean finish = true;
		int size = mChooseData.size();
		for (int i = 0; i < size; i++) {
			// A task with state 1 counts as unfinished; an empty chosen list counts as finished.
			if (1 == mChooseData.get(i).task.mState) {
				finish = false;
				break;
			}
		}
		return finish;
	}

	/**
	 * 获取选中状态
	 * 
	 * @return
	 */
	public boolean isChoose() {
		// True if either button's tag is "1".
		return m3gButton.getTag().equals("1") || mWifiButton.getTag().equals("1") ? true
				: false;
	}

	/**
	 * 取消选中状态
	 */
	public void unChoose() {
		// Resets only the buttons; mNetType and mChooseData are left as they are.
		m3gButton.setSelected(false);
		m3gButton.setTag("0");
		mWifiButton.setSelected(false);
		mWifiButton.setTag("0");
	}

	/**
	 * 获取应用总大小
	 * 
	 * @return
	 */
	public long getChooseTotal() {
		long total = 0l;
		int size = mChooseData.size();
		for (int i = 0; i < size; i++) {
			total += mChooseData.get(i).appInfo2.getAppPackageRealSize();
		}
		return total;
	}

	public void showTotalSize() {
		// Integer division by 1024 twice, so a total of 5,500,000 gives 5371 and then 5, shown as
		// "5M", and any total under 1,048,576 shows as "0M".
		mTotalSizeTextView.setText(getChooseTotal() / 1024 / 1024 + "M");
	}
}
