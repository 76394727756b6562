/*
 * Feeds a ListView of transfer history records, showing each record's name, date, peer and a type
 * icon. getView reuses rows through a ViewHolder, then picks the icon from the record's file path.
 * An APK path gets the icon and label read from the archive itself through PackageManager, other
 * paths are matched by suffix against string-array resources, and anything unmatched keeps the
 * generic icon. The mode passed at construction decides whether the peer line shows the sender or
 * the receiver.
 */
package com.valvalio.android.quickfile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import unnamed.ItemHistory;
import unnamed.LogUtils;
import android.text.TextUtils;

import java.util.List;

/**
 * 传输记录Item
 * 
 */
public class AdapterHistory extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<ItemHistory> list;
	/**
	 * 0 shows the sender and 1 the receiver; any other value leaves the peer line's text as it is.
	 */
	private int mMode;
	
	
	public AdapterHistory(Context context, List<ItemHistory> items, int mode) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		list = items;
		mMode = mode;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View viewContent, ViewGroup parent) {
		ViewHolder 	viewHolder = null;
		if (viewContent == null) {
			viewHolder = new ViewHolder();
			viewContent = mLayoutInflater.inflate(R.layout.item_history, null);
			viewHolder.tvName = (TextView) viewContent.findViewById(R.id.tv_name);
			viewHolder.ivIcon = (ImageView) viewContent.findViewById(R.id.iv_thumb);
			viewHolder.tvFrom = (TextView) viewContent.findViewById(R.id.tv_desc);
			viewHolder.tvDate = (TextView) viewContent.findViewById(R.id.tv_date);
			
			viewContent.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) viewContent.getTag(); 
		}

		ItemHistory item = list.get(position);
		String nameString = item.name;
		viewHolder.tvName.setText(nameString);
		viewHolder.tvDate.setText(item.date);
		
		// From here nameString holds the file path, so the icon below is chosen from the path
		// rather than the display name.
		nameString = item.filePath;

		LogUtils.debug("AdapterHistory", item.toString());
		
		switch (mMode) {
		case 0:
			viewHolder.tvFrom.setText("来自：" + item.sender);
			break;

		case 1:
			viewHolder.tvFrom.setText("发给：" + item.receiver);
			break;
			
		default:
			break;
		}
		
		
		// Default icon, used when the path is empty, matches no list, or is an APK whose icon
		// can't be loaded.
		int iconId = R.drawable.all;
		if (!TextUtils.isEmpty(nameString)) {
			// Matches ".apk" anywhere in the path, not only at the end. On success the archive's
			// label replaces the shown name, and the method returns early with the archive's own
			// icon. If the icon is null or loading throws, control falls through to the default
			// icon.
			if (nameString.indexOf(".apk") != -1) {
				try {
					String pathApk = nameString;
					Drawable icon = this.loadApkIcon(mContext, pathApk);
					String appNameString = this.loadApkName(mContext, pathApk);
					if (appNameString != null) {
						viewHolder.tvName.setText(appNameString);
					}
					if (icon != null) {
						viewHolder.ivIcon.setImageDrawable(icon);
						return viewContent;
					}
				} catch (Exception e) {
				}
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingImage))) {
				iconId = R.drawable.picture;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingWebText))) {
				iconId = R.drawable.all;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingPackage))) {
				iconId = R.drawable.zip;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingAudio))) {
				iconId = R.drawable.mp3;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingVideo))) {
				iconId = R.drawable.videofile;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingText))) {
				iconId = R.drawable.txt;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingPdf))) {
				iconId = R.drawable.pdf;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingWord))) {
				iconId = R.drawable.doc;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingExcel))) {
				iconId = R.drawable.doc;
			} else if (this.checkEndsWithInStringArray(nameString, this.mContext.getResources().getStringArray(R.array.fileEndingPPT))) {
				iconId = R.drawable.ppt;

			}
		}
		viewHolder.ivIcon.setImageResource(iconId);;
		
		return viewContent;
	}

	class ViewHolder {
		TextView 	tvName;
		ImageView 	ivIcon;
		TextView 	tvFrom;
		TextView 	tvDate;
	}
	
	/**
	 * Parses the archive without installing it. Pointing sourceDir and publicSourceDir at the file
	 * makes loadIcon read the icon from the archive's own resources. Returns null if the file
	 * can't be parsed as a package.
	 */
	public Drawable loadApkIcon(Context context, String archiveFilePath) throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = archiveFilePath;
		appInfo.publicSourceDir = archiveFilePath;
		Drawable bm = appInfo.loadIcon(pm);
		return bm;
	}

	/**
	 * Same parsing as loadApkIcon, but returns the application label as a String, or null if the
	 * archive can't be parsed.
	 */
	public String loadApkName(Context context, String archiveFilePath) throws Exception {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		}
		ApplicationInfo appInfo = info.applicationInfo;
		appInfo.sourceDir = archiveFilePath;
		appInfo.publicSourceDir = archiveFilePath;
		String appName = (String) ((pm.getApplicationLabel(appInfo))).toString();

		return appName;
	}
	/**
	 * Returns true on the first ending that checkItsEnd ends with; an empty array gives false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

}
