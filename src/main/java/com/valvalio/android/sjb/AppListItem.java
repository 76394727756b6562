package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.domob.wall.core.bean.AdInfo;

import unnamed.AppConstants;
import unnamed.DomobService;
import unnamed.ImageDownloader;

/**
 * One offer of the offer wall (DomobListActivity) in a row of layout l_home_list_element: icon,
 * name, text, and a button that downloads or updates the app, or opens it once installed.
 */
public class AppListItem implements View.OnClickListener {

	public enum ItemStatus {
		DOWNLOAD, UPDATE, DOWNLOADING, INSTALLED
	}

	public interface ItemStatusListener {
		void onAppItemDownloadStatusChanged(ItemStatus status);
	}

	private Activity activity;
	private ItemStatusListener listener;
	private AdInfo adInfo;
	private DomobService dService;
	private ImageDownloader imageDownloader;
	private boolean downloading = false;

	/**
	 * downloadManager is the SDK's download manager; it reports the download's progress to
	 * DomobListActivity, not to the item. A null imageDownloader gets one over the image cache.
	 * type names the row kind ("APPItem"); offers have one kind only.
	 */
	public AppListItem(Activity activity, ItemStatusListener listener, AdInfo adInfo, DomobService dService,
			cn.dm.download.a downloadManager, ImageDownloader imageDownloader, String type) {
		this.activity = activity;
		this.listener = listener;
		this.adInfo = adInfo;
		this.dService = dService;
		this.imageDownloader = imageDownloader != null ? imageDownloader
				: new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
	}

	/**
	 * INSTALLED when the app is there at the offer's version or newer; otherwise DOWNLOADING once
	 * asked for, else UPDATE for an older installed version and DOWNLOAD for none.
	 */
	public ItemStatus getStatus() {
		PackageInfo info = null;
		if (adInfo.pkgName != null) {
			try {
				info = activity.getPackageManager().getPackageInfo(adInfo.pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				info = null;
			}
		}
		if (info != null && info.versionCode >= adInfo.versionCode) {
			return ItemStatus.INSTALLED;
		}
		if (downloading) {
			return ItemStatus.DOWNLOADING;
		}
		return info != null ? ItemStatus.UPDATE : ItemStatus.DOWNLOAD;
	}

	/** Fills a (possibly recycled) row in full. */
	public void bindListViews(View view, int position) {
		ImageView icon = (ImageView) view.findViewById(R.id.imageview_icon);
		icon.setImageResource(R.drawable.ic_launcher);
		imageDownloader.download(adInfo.getAdLogoUrl(), icon);
		((TextView) view.findViewById(R.id.textview_name)).setText(adInfo.getAdName());
		((TextView) view.findViewById(R.id.textview_content)).setText(adInfo.getAdText());
		Button button = (Button) view.findViewById(R.id.btn_ok);
		ItemStatus status = getStatus();
		switch (status) {
		case INSTALLED:
			button.setText("打开");
			break;
		case DOWNLOADING:
			button.setText("下载中");
			break;
		case UPDATE:
			button.setText("更新");
			break;
		default:
			button.setText("下载");
			break;
		}
		button.setEnabled(status != ItemStatus.DOWNLOADING);
		button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (getStatus()) {
		case INSTALLED: {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(adInfo.pkgName);
			if (intent != null) {
				activity.startActivity(intent);
			}
			break;
		}
		case DOWNLOAD:
		case UPDATE:
			downloading = true;
			dService.requestDownload(adInfo);
			listener.onAppItemDownloadStatusChanged(ItemStatus.DOWNLOADING);
			break;
		default:
			break;
		}
	}
}
