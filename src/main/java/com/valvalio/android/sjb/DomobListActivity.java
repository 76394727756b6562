/*
 * Lists the ad items from DomobManager that offer an app download or update, one row per item. It
 * also forwards the download manager's progress events as reports to the shared DomobService.
 * onCreate sets up the header, title bar and downloader, loads the items and the service, creates
 * the status listener and then posts MSG_LOAD_ITEMS. The handler builds one AppListItem per
 * qualifying item and installs the adapter. Each download status change posts MSG_REFRESH, which
 * redraws the rows from the same list.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.domob.wall.core.bean.AdInfo;

import com.valvalio.android.sjb.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.DomobManager;
import unnamed.DomobService;
import unnamed.DomobService.ReportType;
import unnamed.DownloadAppInfo;
import unnamed.DownloadReportListener;

public class DomobListActivity extends Activity implements View.OnClickListener {

	private ListView listView;
	private View headerView;
	private DomobManager adManager;
	private List<AdInfo> adInfos;
	protected static final int MSG_REFRESH = 1;
	private Handler handler;
	private List<AppListItem> listItems;
	private AppListAdapter adapter;
	private static final int MSG_LOAD_ITEMS = 0;
	private AppListItem.ItemStatusListener downloadListener;
	/**
	 * Static, so every instance shares it; each onCreate replaces it with the manager's service.
	 */
	public static DomobService dService;
	private cn.dm.download.a downloadManager;
	/**
	 * Type tag passed to every AppListItem this screen builds.
	 */
	private String appItemType = "APPItem";

	{
		// Created in an instance initializer, so it exists before onCreate and before any listener
		// can post to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOAD_ITEMS:
					listItems = new ArrayList<AppListItem>();
					// Only DOWNLOAD and UPDATE items become rows and other action types are
					// skipped, so the list can be shorter than adInfos.
					for (AdInfo adinfo : adInfos) {
						switch (adinfo.getAdActionType()) {
						case DOWNLOAD:
						case UPDATE: {
							AppListItem appListItem = new AppListItem(DomobListActivity.this, downloadListener, adinfo,
									dService, downloadManager, null, appItemType);
							listItems.add(appListItem);
							break;
						}
						default:
							break;
						}
					}
					// A new adapter is built on each load rather than the old one being refreshed.
					adapter = new AppListAdapter();
					listView.setAdapter(adapter);
					break;
				case MSG_REFRESH:
					// Redraws the rows from the existing listItems without rebuilding the list.
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domob_list);
		initHeader();
		initTitleBar();
		initDownloader();
		adManager = DomobManager.getInstance(this);
		adInfos = adManager.getItems();
		dService = adManager.getDService();
		downloadListener = new AppListItem.ItemStatusListener() {
			@Override
			public void onAppItemDownloadStatusChanged(AppListItem.ItemStatus status) {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		};
		// Posted rather than run directly, so the rows are built after onCreate returns, with
		// downloadListener, dService and downloadManager already set.
		handler.sendEmptyMessage(MSG_LOAD_ITEMS);
	}

	private void initHeader() {
		listView = (ListView) findViewById(R.id.lv_domob_list);
		headerView = View.inflate(this, R.layout.item_traffic_mouthreport_feetitle, null);
		TextView first = (TextView) headerView.findViewById(R.id.detial_tv_first);
		TextView second = (TextView) headerView.findViewById(R.id.detial_tv_second);
		first.setText(getResources().getString(R.string.domob_earn_money_list));
		second.setText(getResources().getString(R.string.domob_earn_money_unit));
		// The header is added before any adapter is set on the list.
		listView.addHeaderView(headerView);
	}

	private void initDownloader() {
		downloadManager = cn.dm.download.a.getInstance(this);
		downloadManager.setDownloadReportListener(new DownloadReportListener() {

			@Override
			public void onDownloadWaitingReport(DownloadAppInfo downloadAppInfo) {

			}

			@Override
			public void onDownloadSuccessReport(DownloadAppInfo downloadAppInfo) {
				reportDownload(downloadAppInfo, ReportType.DL_FINISH);
			}

			@Override
			public void onInstallSuccessReport(DownloadAppInfo downloadAppInfo) {
				reportDownload(downloadAppInfo, ReportType.INSTALL_SUCCESS);
			}

			@Override
			public void onDownloadStartReport(DownloadAppInfo downloadAppInfo) {
				reportDownload(downloadAppInfo, ReportType.DL_START);
			}

			@Override
			public void onDownloadFailedReport(DownloadAppInfo downloadAppInfo) {
				reportDownload(downloadAppInfo, ReportType.DL_FAILED);
			}

			@Override
			public void onAutoRunReport(DownloadAppInfo downloadAppInfo) {
				reportDownload(downloadAppInfo, ReportType.AUTO_RUN);
			}
		});
		// Called only after the report listener is in place.
		downloadManager.initAllDownloadAppInfoList();
	}

	/**
	 * 广告sdk公共方法
	 */
	public static AdInfo buildAdInfo(DownloadAppInfo downloadAppInfo) {
		String appId = String.valueOf(downloadAppInfo.getAppId());
		AdInfo adInfo = new AdInfo(appId, downloadAppInfo.getPkgName(), downloadAppInfo.getVersionCode(),
				downloadAppInfo.getVersionName(), downloadAppInfo.getTr(), downloadAppInfo.getSid());
		return adInfo;
	}

	/**
	 * Any exception from building or sending the report is dropped, so a failed report never
	 * reaches the download manager's callback.
	 */
	private void reportDownload(DownloadAppInfo downloadAppInfo, ReportType reportType) {
		try {
			AdInfo adInfo = buildAdInfo(downloadAppInfo);
			if (null != adInfo) {
				dService.doDownLoadReport(adInfo, reportType);
			}
		} catch (Exception e) {
		}
	}

	private void initTitleBar() {
		DialogHelper.commondTitleBarConfiguration(this, getResources().getString(R.string.domob_earn_money),
				R.drawable.button_back_selector, 0, this, this);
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

	private class AppListAdapter extends BaseAdapter {
		/**
		 * getItem and getItemId return fixed values. Rows are read straight from listItems by
		 * adapter position, which does not count the header row.
		 */
		@Override
		public int getCount() {
			return listItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, and the AppListItem at that position fills
			// it.
			if (convertView == null) {
				convertView = View.inflate(DomobListActivity.this, R.layout.l_home_list_element, null);
			}
			AppListItem ai = listItems.get(position);
			ai.bindListViews(convertView, position);
			return convertView;
		}

	}

}
