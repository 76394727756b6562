/*
 * Shows the details of one app, which arrives as a serialized AppInfo2 extra under
 * INTENT_NAME_DATA. onCreate inflates the layout, init reads the extra and looks up the views, and
 * showData fills them; each of those two steps finishes the activity when its input is missing.
 * Name, category and icon each go to two views, and the introduction fills both a short and a
 * whole text view, with onClick switching which one is visible. Screenshot URLs feed a PagedView,
 * and its page changes move the SelectorView's position.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvalio.data.AppInfo2;
import unnamed.LogUtils;
import com.valvalio.view.myview.PagedAdapter;
import com.valvalio.view.myview.PagedView;
import com.valvalio.view.myview.SelectorView;
import unnamed.ImageDownloader;
import unnamed.AppConstants;

import java.util.List;

public class AppMessageActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "AppMessageActivity";
	/**
	 * Callers use this key to put the AppInfo2 into the launching Intent; the value must be
	 * Serializable because init reads it with getSerializableExtra.
	 */
	public static final String INTENT_NAME_DATA = "intent_name_data";

	private TextView mTextViewBack;
	private TextView mTextViewName;
	private TextView mTextViewVersion;
	private TextView mTextViewNameBottom;
	private TextView mTextViewDownLoad;
	private TextView mTextViewObject;
	private TextView mTextViewTime;
	private TextView mTextViewSize;
	private TextView mTextViewRequire;
	private TextView mTextViewObjectBottom;
	private TextView mTextViewContent;
	private RatingBar mRatingBar;
	private ImageView mImageViewIcon;
	private ImageView mImageViewIconBottom;
	private TextView mTextViewContentWhole;
	private TextView mTextViewMore;
	private PagedView mPagedView;
	private SelectorView mSelectorView;

	/**
	 * Set once in init and stays null when the extra is absent, which makes showData finish the
	 * activity.
	 */
	private AppInfo2 mAppInfo2;
	/**
	 * Created in showData before the adapter is set, and shared with the screenshot adapter's
	 * getView, so pages can load through it.
	 */
	private ImageDownloader mImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo);
		init();
		showData();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		Intent intent = getIntent();
		// On null the activity finishes before any view is looked up; onCreate still calls
		// showData, which returns early because mAppInfo2 is still null.
		if (intent == null) {
			this.finish();
			return;
		}
		// A missing extra gives null here rather than an exception; showData checks for that.
		mAppInfo2 = (AppInfo2) intent.getSerializableExtra(INTENT_NAME_DATA);

		mTextViewBack = (TextView) findViewById(R.id.textview_backbutton);
		mImageViewIcon = (ImageView) findViewById(R.id.imageview_icon);
		mImageViewIconBottom = (ImageView) findViewById(R.id.imageview_iconbottom);
		mRatingBar = (RatingBar) findViewById(R.id.ratingbar);
		mTextViewName = (TextView) findViewById(R.id.textview_nametop);
		mTextViewNameBottom = (TextView) findViewById(R.id.textview_namebottom);
		mTextViewVersion = (TextView) findViewById(R.id.textview_version);
		mTextViewDownLoad = (TextView) findViewById(R.id.textview_download);
		mTextViewObject = (TextView) findViewById(R.id.textview_typetop);
		mTextViewObjectBottom = (TextView) findViewById(R.id.textview_type);
		mTextViewSize = (TextView) findViewById(R.id.textview_size);
		mTextViewTime = (TextView) findViewById(R.id.textview_time);
		mTextViewRequire = (TextView) findViewById(R.id.textview_system);
		mTextViewContent = (TextView) findViewById(R.id.textview_content);
		mTextViewContentWhole = (TextView) findViewById(R.id.textview_contentwhole);
		mPagedView = (PagedView) findViewById(R.id.pagedview);
		mTextViewMore = (TextView) findViewById(R.id.textview_more);
		mSelectorView = (SelectorView) findViewById(R.id.selectorview);

		// Only the back and more views take clicks, and onClick tells them apart by id.
		mTextViewBack.setOnClickListener(this);
		mTextViewMore.setOnClickListener(this);
	}

	private void showData() {
		if (mAppInfo2 == null) {
			this.finish();
			return;
		}
		mImageDownloader = new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
		// The same icon URL is downloaded once for each of the two icon views.
		mImageDownloader.download(mAppInfo2.getAppIconUrl(), mImageViewIcon);
		mImageDownloader.download(mAppInfo2.getAppIconUrl(), mImageViewIconBottom);
		// RatingBar takes a float but the level arrives as text; for example, "3.5" gives three
		// and a half stars, and an app sent without a level gets none.
		float level = 0;
		try {
			level = null == mAppInfo2.getAppLevel() ? 0 : Float.parseFloat(mAppInfo2.getAppLevel());
		} catch (NumberFormatException e) {
			level = 0;
		}
		mRatingBar.setRating(level);
		mTextViewName.setText(mAppInfo2.getAppName());
		mTextViewNameBottom.setText(mAppInfo2.getAppName());
		// The back button's label shows the app name.
		mTextViewBack.setText(mAppInfo2.getAppName());
		mTextViewVersion.setText(mAppInfo2.getAppVersion());
		mTextViewDownLoad.setText(mAppInfo2.getAppDownloads());
		mTextViewObject.setText(mAppInfo2.getAppCategory());
		mTextViewObjectBottom.setText(mAppInfo2.getAppCategory());
		mTextViewSize.setText(mAppInfo2.getAppPackageSize());
		mTextViewTime.setText(mAppInfo2.getAppLastDate());
		mTextViewRequire.setText(mAppInfo2.getAppPlatformVersion());
		// Both texts get the full introduction; only their visibility, toggled in onClick, makes
		// them differ on screen.
		mTextViewContent.setText(mAppInfo2.getAppIntroduction());
		mTextViewContentWhole.setText(mAppInfo2.getAppIntroduction());

		LogUtils.debug(TAG, "应用介绍 -------->" + mAppInfo2.getAppIntroduction());

		final List<String> urlList = mAppInfo2.getAppScreenshot();
		// With a null or empty list the pager is hidden, and no adapter or page listener is
		// attached.
		if ((null == urlList) || (0 == urlList.size())) {
			mPagedView.setVisibility(View.GONE);
		} else {
			LogUtils.debug(TAG, "应用图片个数 -------->" + urlList.size());
			mPagedView.setAdapter(new PagedAdapter() {

				@Override
				public int getCount() {
					return urlList.size();
				}

				@Override
				public Object getItem(int position) {
					return urlList.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					String url = urlList.get(position);
					// Pages are recycled: a new ImageView filling the parent is made only when no
					// view is handed back.
					if (null == convertView) {
						convertView = new ImageView(AppMessageActivity.this);
						convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					}
					// The tag holds the URL last loaded into this view, so a download starts only
					// for a new view or one that showed another URL. For example, a recycled view
					// tagged with the URL at index 2 keeps its image when asked for position 2,
					// but fetches the URL at index 0 when asked for position 0.
					if ((convertView.getTag() == null) || (!url.equals(convertView.getTag().toString()))) {
						mImageDownloader.download(urlList.get(position), (ImageView) convertView);
						LogUtils.debug(TAG, "应用url -------->" + urlList.get(position));
					}
					// The tag is set after the check so the next reuse compares against the URL
					// just shown.
					convertView.setTag(url);
					return convertView;
				}

			});

			// The indicator gets one slot per screenshot, so 4 URLs give 4 slots, and it follows
			// the page index below.
			mSelectorView.setCount(urlList.size());
			mPagedView.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener() {

				@Override
				public void onStopTracking(PagedView pagedView) {
				}

				@Override
				public void onStartTracking(PagedView pagedView) {
				}

				@Override
				public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
					mSelectorView.setPosition(newPage);
				}

			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textview_backbutton:
			this.finish();
			break;
		case R.id.textview_more:
			// If the short text is hidden it is shown and the whole text hidden, otherwise the
			// reverse, so after any click exactly one of the two is visible.
			if (mTextViewContent.getVisibility() == View.GONE) {
				mTextViewContentWhole.setVisibility(View.GONE);
				mTextViewContent.setVisibility(View.VISIBLE);
			} else {
				mTextViewContentWhole.setVisibility(View.VISIBLE);
				mTextViewContent.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
}
