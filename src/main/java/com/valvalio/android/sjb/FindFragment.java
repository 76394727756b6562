/*
 * Shows a paged list of discovery items, each opening a link, video, audio or download when
 * tapped. On view creation page 0 is read from the local database. If rows exist, they are shown
 * at once while the server's page 0 is requested, and the first non-empty server page wipes the
 * cached rows and database. Pages arrive through appendItems, which advances pageIndex only on a
 * full page. Scrolling to the footer then reads the next page from the database while fromCache
 * holds, otherwise from the server.
 */
package com.valvalio.android.sjb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.ui.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsAgent;
import com.valvalio.json.message.BaseResponse;
import unnamed.BusinessTask;
import unnamed.DiscoveryItem;
import unnamed.DownloadMode;
import unnamed.DiscoveryRequest;
import unnamed.DiscoveryResponse;
import unnamed.ImageDownloader;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;

public class FindFragment extends Fragment implements OnClickListener,
		OnScrollListener {
	/**
	 * Values of DiscoveryItem.getType() that choose the button label, the intent's MIME type and
	 * the analytics event name; any other value gives an empty label, an intent without data and
	 * an empty event name.
	 */
	private static final int TYPE_BROWSE = 0;
	private static final int TYPE_DOWNLOAD = 1;
	private static final int TYPE_WATCH = 2;
	private static final int TYPE_LISTEN = 3;
	public static final String FIND_FRAGMENT_TAG = "FindFragment";

	private ListView listView;
	private FindAdapter adapter;
	private List<DiscoveryItem> items = new ArrayList<DiscoveryItem>();
	/**
	 * Entry of SimCardInfo.imsis for the current SIM index, used as the key for reading the push
	 * id that is sent as the request uid.
	 */
	private String simKey;
	private PreferenceStore pushManager;

	private BusinessTask currentTask;
	private View loadingView;
	/**
	 * Next page to load, shared by the database and server paths; reset to 0 by initViews and
	 * clearCache, and incremented by appendItems only when exactly pageSize items arrive.
	 */
	private int pageIndex = 0;
	private int pageSize = 6;
	private View footerView;
	private RelativeLayout footerLoadingLayout;
	private TextView footerTextView;
	/**
	 * Adapter index of the last item row on screen, computed in onScroll with the footer row left
	 * out.
	 */
	private int lastVisibleIndex = 0;
	private boolean hasMore = true;
	/**
	 * Set before a load starts and cleared when a page is appended or a response ends, so repeated
	 * idle scroll events don't start overlapping loads.
	 */
	private boolean loadingMore;
	/**
	 * Set the first time server data replaces the cache, so the database is wiped at most once per
	 * view creation.
	 */
	private boolean cacheCleared;
	/**
	 * True while the shown rows came from the database; scroll loads then read further database
	 * pages instead of calling the server.
	 */
	private boolean fromCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadSimInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find, null);
		initViews(view);
		return view;
	}

	/**
	 * Runs from onCreate, before onCreateView calls initViews, because sendFind needs pushManager
	 * and simKey to be set.
	 */
	private void loadSimInfo() {
		pushManager = PreferenceStore.getInstance(getActivity());
		int simId = pushManager.getCurrentSim();
		SimCardInfo mSimCardInfo = SimCardInfo.getInstance(getActivity());
		simKey = mSimCardInfo.imsis[simId];
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(getActivity());
		AnalyticsAgent.onPageStart(FIND_FRAGMENT_TAG);
	}

	/**
	 * Builds a request for pageSize items and runs it as a BusinessTask. The footer shows its
	 * spinner until the after callback merges the page and hides it again.
	 */
	public void sendFind() {
		showFooterLoading();
		DiscoveryRequest request = new DiscoveryRequest();
		request.setUid(pushManager.readPushId(simKey));
		// While the cache is shown, the first server page is asked for, which replaces the cache.
		final boolean askedFromCache = fromCache;
		request.setRequestPage(askedFromCache ? 0 : pageIndex);
		request.setCapacityPage(pageSize);
		TaskHandlerListener listener = new TaskHandlerListener() {

			@Override
			public void before() {

			}

			@Override
			public void after(BaseResponse response) {
				if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
					DialogHelper.loadingLayoutDismiss(loadingView);
				}
				if (getActivity() == null) {
					return; // the page was left: nothing to show or store
				} else if (response == null) {
					// A null response counts as a network failure: only a toast is shown and items
					// stay unchanged.
					DialogHelper.showToast(getActivity(), getActivity()
							.getString(R.string.net_error));
				} else {
					try {
						DiscoveryResponse associatedresponse = (DiscoveryResponse) response;
						if (0L == response.getErrorCode()
								&& associatedresponse.getContents() != null
								&& !(askedFromCache && cacheCleared)) { // page 0 already replaced the cache
							// An empty page leaves fromCache and the stored rows alone, but it
							// still reaches appendItems, where size 0 is a short page, so hasMore
							// becomes false.
							if (associatedresponse.getContents().size() > 0) {
								fromCache = false;
								// Example: the cache shows two full pages with pageIndex 2; the
								// server returns 6 items, clearCache resets pageIndex to 0 and
								// empties items, and appendItems adds the 6 and moves pageIndex to
								// 1.
								clearCache();
								// Every non-empty server page is stored, so a later view creation
								// can page through it from the database.
								saveItems(associatedresponse.getContents());
							}
							appendItems(associatedresponse.getContents());

						}
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				}
				// A failed page leaves "tap for more" in the footer, and scrolling may ask again.
				if (adapter == null) {
					// With no adapter yet, no footer is attached either, so both are created here
					// even when nothing arrived.
					addFooter();
					adapter = new FindAdapter();
					listView.setAdapter(adapter);
				}
				// Cleared here too, because failed or empty-content responses never reach
				// appendItems.
				loadingMore = false;
				hideFooterLoading();
			}

			private void saveItems(List<DiscoveryItem> contents ) {
				for(int i=0;i<contents.size();i++){
					DiscoveryItem item = contents.get(i);
					TrafficDbUtils.insertDiscoveryItem(getActivity(), item);
				}
				
			}

			// Guarded by cacheCleared so later server pages are appended instead of wiping the
			// cache again.
			private void clearCache() {
				if (!cacheCleared) {
					pageIndex = 0;
					cacheCleared = true;
					items.clear();
					TrafficDbUtils.deleteAllDiscoveryItems(getActivity());
				}

			}
		};
		currentTask = new BusinessTask(listener);
		currentTask.execute(request);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(getActivity());
		AnalyticsAgent.onPageEnd(FIND_FRAGMENT_TAG);
		// The pending request is cancelled when the page is paused.
		if(currentTask!=null)
			currentTask.cancel(true);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	};

	/**
	 * Runs on every onCreateView, so it resets paging state and drops the adapter before reading
	 * page 0 from the database.
	 */
	private void initViews(View main) {
		DialogHelper.commondTitleBarConfiguration(main, getActivity()
				.getString(R.string.find_title_name),
				R.drawable.button_menu_selector, 0, this, this);
		listView = (ListView) main.findViewById(R.id.lv_find);
		createFooter();
		listView.setOnScrollListener(this);
		pageIndex = 0;
		cacheCleared = false;
		items.clear();
		adapter = null;
		List<DiscoveryItem> contents = TrafficDbUtils.getDiscoveryItems(getActivity(),
				pageIndex, pageSize);
		// With cached rows no loading layout is shown; fromCache is set first so that sendFind
		// asks the server for page 0.
		if (contents != null && contents.size() > 0) {
			fromCache = true;
			sendFind();
			appendItems(contents);
		} else {
			// With an empty cache, the loading layout covers the view until the first response
			// dismisses it.
			loadingView = DialogHelper.loadingLayoutShow(main,getString(R.string.find_loading));
			sendFind();
		}
	}

	/**
	 * Adds a page to items, creates the adapter on first use or refreshes it, and decides from the
	 * page length whether more pages exist; a null list changes nothing. Example with pageSize 6:
	 * a page of 6 moves pageIndex from 1 to 2 and keeps the footer, and a page of 4 sets hasMore
	 * false and removes the footer.
	 */
	private void appendItems(List<DiscoveryItem> aList) {
		if (aList != null) {
			hideFooterLoading();
			addFooter();
			loadingMore = false;
			for (int i = 0; i < aList.size(); i++) {
				items.add(aList.get(i));
			}
			if (adapter == null) {
				adapter = new FindAdapter();
				listView.setAdapter(adapter);
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
			if (aList.size() == pageSize) {
				hasMore = true;
				pageIndex++;
			} else {
				hasMore = false;
				removeFooter();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button toggles the side menu of the host MainActivity.
		case R.id.commond_imagebutton_title_leftbutton:
			((MainActivity) getActivity()).toggleMenu();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The last visible row is firstVisibleItem + visibleItemCount - 1, and one more is
		// subtracted to skip the footer. Example: with rows 3 to 8 visible and 8 items plus the
		// footer, 3 + 6 - 2 = 7, the last item index.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			// A load starts only when scrolling stops with the last item directly above the
			// visible footer.
			int itemsLastIndex = adapter.getCount() - 1;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
					&& itemsLastIndex == lastVisibleIndex) {
				// Database pages are read synchronously and appended at once.
				if (fromCache) {
					if (hasMore && !loadingMore) {
						loadingMore = true;
						List<DiscoveryItem> contents = TrafficDbUtils
								.getDiscoveryItems(getActivity(), pageIndex,
										pageSize);
						appendItems(contents);
					}
				} else {
					if (hasMore && !loadingMore) {
						loadingMore = true;
						sendFind();
					}
				}

			}
		}
	}

	private void addFooter() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
	}

	private void removeFooter() {
		if (1 == listView.getFooterViewsCount()) {
			listView.removeFooterView(footerView);
		}
	}

	/**
	 * The footer holds a spinner layout and a text, which showFooterLoading and hideFooterLoading
	 * show in turn.
	 */
	private void createFooter() {
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.adapter_footview, null);
		footerLoadingLayout = (RelativeLayout) footerView
				.findViewById(R.id.relativelayout_loading);
		footerTextView = (TextView) footerView
				.findViewById(R.id.textview_onclick);
		footerTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the footer text requests the server page chosen by sendFind again.
				loadingMore = true;
				sendFind();
			}
		});
	}

	private void showFooterLoading() {
		if (footerLoadingLayout != null) {
			footerLoadingLayout.setVisibility(View.VISIBLE);
			footerTextView.setVisibility(View.INVISIBLE);
		}
	}

	private void hideFooterLoading() {
		if (footerLoadingLayout != null) {
			footerLoadingLayout.setVisibility(View.INVISIBLE);
			footerTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Renders items; the content image size is measured from the first inflated row and applied to
	 * each new row.
	 */
	class FindAdapter extends BaseAdapter {
		private int itemWidth; // 图片宽度
		private int itemHeight; // 图片高度

		private ImageDownloader imageLoader;

		public FindAdapter() {
			imageLoader = new ImageDownloader(DownloadMode.DEFAULT);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return items != null ? items.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			FindViewHolder holder = null;
			if (convertView == null) {
				holder = new FindViewHolder();
				convertView = inflater.inflate(R.layout.item_find, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_find_icon);
				holder.contentImage = (ImageView) convertView
						.findViewById(R.id.iv_find_content);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_find_date);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_find_des_title);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_find_name);
				holder.descView = (TextView) convertView
						.findViewById(R.id.tv_find_des);
				holder.goButton = (Button) convertView
						.findViewById(R.id.btn_find_go);
				// Measuring with UNSPECIFIED specs takes the image view's own size before the row
				// is attached; itemWidth stays non-zero afterwards, so this runs once per adapter.
				if (itemWidth == 0) {
					int w = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					int h = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
					holder.contentImage.measure(w, h);
					itemHeight = holder.contentImage.getMeasuredHeight();
					itemWidth = holder.contentImage.getMeasuredWidth();
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentImage
						.getLayoutParams();
				layoutParams.width = itemWidth;
				layoutParams.height = itemHeight;
				holder.contentImage.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (FindViewHolder) convertView.getTag();
			}
			if (items != null) {
				DiscoveryItem item = items.get(position);
				if (item != null) {
					holder.nameView.setText(item.getName());
					holder.dateView.setText(item.getDate());
					holder.titleView.setText(item.getTitle());
					holder.descView.setText(item.getDescription());
					// Defaults are set before downloading so a recycled row does not keep the
					// previous item's pictures while the new ones load.
					holder.icon.setImageResource(R.drawable.find_default_icon);
					holder.contentImage.setImageResource(R.drawable.find_default);
					imageLoader.download(item.getIconUrl(), holder.icon);
					imageLoader.download(item.getPicUrl(), holder.contentImage);
					// Listeners are rebound on every call because recycled rows still carry the
					// previous item's listeners.
					bindGoButton(holder.goButton, item);
					bindIconClick(holder.contentImage,item);
				}
			}
			return convertView;
		}

		private void bindIconClick(ImageView iv, final DiscoveryItem item) {
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openTarget(item);
					logFindEvent(item);
				}
			});
		}

		private void bindGoButton(Button btnFindGo, final DiscoveryItem item) {
			String btnTextString = "";
			switch (item.getType()) {
			case TYPE_BROWSE:
				btnTextString = getActivity().getString(
						R.string.find_immediately_brower);
				break;
			case TYPE_DOWNLOAD:
				btnTextString = getActivity().getString(
						R.string.find_immediately_download);
				break;
			case TYPE_WATCH:
				btnTextString = getActivity().getString(
						R.string.find_immediately_watch);
				break;
			case TYPE_LISTEN:
				btnTextString = getActivity().getString(
						R.string.find_immediately_listen);
				break;
			}
			btnFindGo.setText(btnTextString);
			btnFindGo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					openTarget(item);
					logFindEvent(item);
				}
			});
		}

		/**
		 * Sends ACTION_VIEW to the item's target URL. Watch and listen items add a video or audio
		 * MIME type. If no activity handles the intent, the exception is logged and nothing else
		 * happens.
		 */
		private void openTarget(DiscoveryItem  item) {
			if (item != null) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(item.getTargetUrl());
				switch (item.getType()) {
				case TYPE_BROWSE:
					intent.setData(uri);
					break;
				case TYPE_WATCH:
					intent.setDataAndType(uri,"video/*");
					break;
				case TYPE_DOWNLOAD:
					intent.setData(uri);
					break;
				case TYPE_LISTEN:
					intent.setDataAndType(uri,"audio/*");
					break;
				}
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtils.printThrowable(e);
				}
			}
		}

		/**
		 * Records an analytics event named after the item's type.
		 */
		private void logFindEvent(DiscoveryItem item) {
			 if(item!=null){
				 String eventString ="";
				 switch (item.getType()) {
					case TYPE_BROWSE:
						eventString = "event_find_browser";
						break;
					case TYPE_DOWNLOAD:
						eventString = "event_find_download";
						break;
					case TYPE_WATCH:
						eventString = "event_find_watch";
						break;
					case TYPE_LISTEN:
						eventString = "event_find_listen";
						break;
					}
				 AnalyticsAgent.onEnvent(getActivity(), eventString);
			 }
		}

		private class FindViewHolder {
			ImageView icon, contentImage;
			TextView nameView, dateView, titleView, descView;
			Button goButton;
		}
	}
}
