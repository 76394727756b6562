/*
 * Shows a paged list of discovery items, each with texts, two downloaded images and a button that
 * opens the item's target with a view intent. On creation the first page is read from the local
 * table and shown at once while sendFind asks the server. The first non-empty server page clears
 * both the list and the table, then is saved and appended, and later pages continue from
 * requestPage. appendItems is the only place that adds to items, advances requestPage and decides
 * hasMore. onScrollStateChanged and the footer text start further loads, and loadingMore guards
 * against overlapping ones.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import unnamed.AppConstants;
import com.valvalio.json.message.BaseResponse;
import unnamed.BusinessTask;
import unnamed.DiscoveryItem;
import unnamed.DiscoveryRequest;
import unnamed.DiscoveryResponse;
import unnamed.ImageDownloader;
import unnamed.LogUtils;
import unnamed.PreferenceStore;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;

/**
 *  推荐页面
 */
public class FindActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	public static final String PAGE_NAME = "FindFragment";

	// 类型
	private static final int TYPE_BROWSE = 0;
	/**
	 * Together with TYPE_BROWSE, these codes are matched against DiscoveryItem.getType() to pick
	 * the button text, how the target intent is built and the analytics event name.
	 */
	private static final int TYPE_DOWNLOAD = 1;
	private static final int TYPE_WATCH = 2;
	private static final int TYPE_LISTEN = 3;

	// 用户信息
	private PreferenceStore simStore;
	/**
	 * IMSI of the SIM selected in preferences at creation; it is the key for the push id sent as
	 * the request uid.
	 */
	private String imsi;

	private ListView listView;
	private DiscoveryAdapter adapter;

	/**
	 * Holds only the most recently started request, which is the one onPause cancels.
	 */
	private BusinessTask loadTask; // 网络任务

	// 状态保存
	private View loadingView;
	/**
	 * Set once the first non-empty server page has replaced the list. After that, later pages
	 * append without clearing, and replies to requests sent while cached rows were shown are
	 * ignored. Only initViews sets it back to false.
	 */
	private boolean refreshing;// 是否正在加载中
	/**
	 * True while the list shows rows read from the local table. Scrolling then pages the table
	 * instead of the server, and sendFind asks for page 0. Cleared when a non-empty server page
	 * arrives.
	 */
	private boolean hasLocalData; // 是否有本地数据
	// 最后从数据库加载
	private boolean loadingMore;// 是否正在加载更多
	private View footerView;// 加载更多视图
	private RelativeLayout footerLoadingLayout;// 加载中视图
	private TextView footerText;// 点击更多

	private List<DiscoveryItem> items = new ArrayList<DiscoveryItem>();// 内容
	/**
	 * Zero-based page of the next load; appendItems advances it only after a full page, e.g. after
	 * six rows it goes from 0 to 1.
	 */
	private int requestPage = 0;// 默认页参数
	/**
	 * A shorter page ends paging: four rows out of six set hasMore false and remove the footer.
	 */
	private int capacityPage = 6;// 默认每页条数
	/**
	 * Position of the last visible data row, computed in onScroll and compared in
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex = 0;// 当前能看见的最后一条的索引
	private boolean hasMore = true;// 是否还有更多

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
	}

	private void initData() {
		// 获取当前登录用户
		simStore = PreferenceStore.getInstance(FindActivity.this);
		int currentSim = simStore.getCurrentSim();
		SimCardInfo userInfo = SimCardInfo.getInstance(FindActivity.this);
		imsi = userInfo.imsis[currentSim];
		setContentView(R.layout.fragment_find);
		initViews();
	}

	public void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(FindActivity.this);
		AnalyticsAgent.onPageStart(PAGE_NAME);
	}

	/**
	 * 获取发现列表
	 */
	public void sendFind() {
		// Switches the footer to its spinner; appendItems or the failure path in after() switches
		// it back.
		showFooterLoading();
		DiscoveryRequest request = new DiscoveryRequest();
		request.setUid(simStore.readPushId(imsi));
		// While the cached rows are shown, the first server page is asked for, which replaces them.
		final boolean askedWithLocalData = hasLocalData;
		request.setRequestPage(askedWithLocalData ? 0 : this.requestPage);
		request.setCapacityPage(this.capacityPage);

		TaskHandlerListener listener = new TaskHandlerListener() {

			@Override
			public void before() {
			}

			@Override
			public void after(BaseResponse result) {
				// 取消加载提示
				if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
					// The full-screen overlay exists only when initViews found no cached rows.
					DialogHelper.loadingLayoutDismiss(loadingView);
				}
				// A null result is reported as a network error. A non-zero error code, a dropped
				// reply, null contents or a failed cast fall through to the footer handling below
				// without a toast.
				if (result != null && null != this) {
					try {
						DiscoveryResponse response = (DiscoveryResponse) result;
						// Drops a reply to a request made over cached rows once an earlier reply
						// has already reset the list, so the same first page is not appended
						// twice.
						if (0 == result.getErrorCode() && !(askedWithLocalData && refreshing)) { // page 0 already replaced them
							if (response.getContents() != null) {
								// Only a non-empty page replaces cached data. An empty page still
								// goes to appendItems, which then sets hasMore false and removes
								// the footer.
								if (response.getContents().size() > 0) {
									hasLocalData = false;
									// Must run before saveItems: the first time, it empties the
									// table, so the table then holds the server pages received
									// since.
									resetState();// 重置状态
									saveItems(response.getContents());// 保存到数据库
								}
								// appendItems clears loadingMore, restores the footer and advances
								// requestPage, so the return skips the failure handling below.
								appendItems(response.getContents());
								return;
							}
						}
					} catch (Exception e) {
						LogUtils.printThrowable(e);
					}
				} else {
					DialogHelper.showToast(FindActivity.this, getString(R.string.net_error));
				}
				// A failed page leaves "tap for more" in the footer, and scrolling may ask again.
				if (adapter == null) {
					addFooterView();
					adapter = new DiscoveryAdapter();
					listView.setAdapter(adapter);
				}
				loadingMore = false;
				hideFooterLoading();
			}

			/** 保存到本地数据库 */
			private void saveItems(List<DiscoveryItem> contents) {
				for (int i = 0; i < contents.size(); i++) {
					DiscoveryItem item = contents.get(i);
					TrafficDbUtils.insertDiscoveryItem(FindActivity.this, item);
				}
			}

			private void resetState() {
				// Acts only for the first non-empty reply after initViews; afterwards refreshing
				// stays true and pages are appended. The page reset to 0 here becomes 1 in the
				// following appendItems when the page is full.
				if (!refreshing) {
					requestPage = 0;
					refreshing = true;
					items.clear();
					TrafficDbUtils.deleteAllDiscoveryItems(FindActivity.this);// 删除本地数据
				}
			}
		};

		loadTask = new BusinessTask(listener);
		loadTask.execute(request);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(FindActivity.this);
		AnalyticsAgent.onPageEnd(PAGE_NAME);

		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initViews() {
		//标题栏
		DialogHelper.commondTitleBarConfiguration(FindActivity.this, getString(R.string.find_title_name),
				R.drawable.button_back_selector, 0, this, FindActivity.this);

		listView = (ListView) findViewById(R.id.lv_find);
		initFooterView();// 初始化底部视图
		listView.setOnScrollListener(this);// 加载更多listener
		// Resets paging state so the cached read below starts from page 0.
		requestPage = 0;
		refreshing = false;
		items.clear();
		adapter = null;
		// 先检查本地是否有保存数据
		List<DiscoveryItem> contents = TrafficDbUtils.getDiscoveryItems(FindActivity.this, requestPage,
				capacityPage);
		// With cached rows, the request is started and the cached page is shown right away. With
		// none, a loading overlay covers the screen until the reply's after() dismisses it.
		if (contents != null && contents.size() > 0) {
			hasLocalData = true;
			sendFind();
			// When the cached page is full, this advances requestPage to 1, so scrolling reads the
			// next cached page.
			appendItems(contents);
		} else {
			loadingView = DialogHelper.loadingLayoutShow(FindActivity.this, getString(R.string.find_loading));
			sendFind();
		}
	}

	/** 更新界面 */
	private void appendItems(List<DiscoveryItem> aList) {
		// A null list changes nothing, including loadingMore.
		if (aList != null) {
			hideFooterLoading();
			// addFooterView attaches the footer only when none is attached, so repeated calls keep
			// a single footer.
			addFooterView();
			loadingMore = false;
			for (int i = 0; i < aList.size(); i++) {
				items.add(aList.get(i));
			}

			if (adapter == null) {
				adapter = new DiscoveryAdapter();
				listView.setAdapter(adapter);
				// Posting the selection to the list's queue scrolls to the top after the first
				// layout with the new adapter.
				listView.post(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
			} else {
				adapter.notifyDataSetChanged();
			}
			if (aList.size() == capacityPage) {
				hasMore = true;
				requestPage++;
			} else {
				hasMore = false;
				removeFooterView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.commond_imagebutton_title_leftbutton:// 返回
				closeActivity();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			result = false;
			closeActivity();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Subtracts one more than the last visible position to skip the footer. With six rows plus
		// the footer, first 3 and count 4, positions 3 to 6 are visible and the value is 5, the
		// last data row.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	/** 滚到底部加载更多(如果有的话) */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (adapter != null) {
			// A load starts only when scrolling stops with the last data row on screen, that is
			// when lastVisibleIndex equals the adapter count minus one.
			int lastIndex = adapter.getCount() - 1;
			if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
					&& lastIndex == lastVisibleIndex) {
				// Cached data is paged from the local table, otherwise from the server.
				// loadingMore blocks a second load until the page arrives or fails.
				if (hasLocalData) {
					if (hasMore && !loadingMore) {
						loadingMore = true;
						// Reads the next cached page synchronously; appendItems then clears
						// loadingMore at once.
						List<DiscoveryItem> contents = TrafficDbUtils.getDiscoveryItems(FindActivity.this,
								requestPage, capacityPage);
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

	/** 添加尾部刷新框，使其能够在尾部显示 */
	private void addFooterView() {
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(footerView);
		}
	}

	/** 删除尾部刷新框 */
	private void removeFooterView() {
		// Mirrors addFooterView: at most one footer is attached, and it is removed only when it is
		// present.
		if (1 == listView.getFooterViewsCount()) {
			listView.removeFooterView(footerView);
		}
	}

	/** 初始化底栏加载更多视图 */
	private void initFooterView() {
		footerView = LayoutInflater.from(FindActivity.this).inflate(R.layout.adapter_footview, null);
		footerLoadingLayout = (RelativeLayout) footerView.findViewById(R.id.relativelayout_loading);
		footerText = (TextView) footerView.findViewById(R.id.textview_onclick);

		// Tapping the footer text requests the next page without checking hasMore or loadingMore.
		// It always goes to the server, asking for page 0 while cached rows are shown.
		footerText.setOnClickListener(new View.OnClickListener// 点击更多时刷新
		() {
					@Override
					public void onClick(View v) {
						loadingMore = true;
						sendFind();
					}
				});
	}

	/** 显示加载中 */
	private void showFooterLoading() {
		if (footerLoadingLayout != null) {
			footerLoadingLayout.setVisibility(View.VISIBLE);
			footerText.setVisibility(View.INVISIBLE);
		}
	}

	/** 隐藏加载中，显示点击查看更多 */
	private void hideFooterLoading() {
		if (footerLoadingLayout != null) {
			footerLoadingLayout.setVisibility(View.INVISIBLE);
			footerText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the activity's items list directly; changes become visible through the
	 * notifyDataSetChanged or setAdapter call in appendItems.
	 */
	class DiscoveryAdapter extends BaseAdapter {

		private ImageDownloader imageLoader;
		/**
		 * Natural size of the content image, measured once from the first inflated row and then
		 * applied to every new row.
		 */
		private int iconWidth, iconHeight;

		public DiscoveryAdapter() {
			imageLoader = new ImageDownloader(AppConstants.IMAGE_CACHE_DIR);
		}

		@Override
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			LayoutInflater inflater = LayoutInflater.from(FindActivity.this);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_find, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_find_icon);
				holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_find_content);
				holder.dateView = (TextView) convertView.findViewById(R.id.tv_find_date);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_find_des_title);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_find_name);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_find_des);
				holder.goButton = (Button) convertView.findViewById(R.id.btn_find_go);

				if (iconWidth == 0) {
					// Measuring with UNSPECIFIED specs yields the size the view asks for from its
					// layout and current drawable, with no parent constraint.
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
					holder.contentImage.measure(w, h);
					iconHeight = holder.contentImage.getMeasuredHeight();
					iconWidth = holder.contentImage.getMeasuredWidth();
				}

				// Fixing the layout size keeps a downloaded picture of another size from changing
				// the image view's size.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentImage
						.getLayoutParams();
				layoutParams.width = iconWidth;
				layoutParams.height = iconHeight;
				holder.contentImage.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (items != null) {
				final DiscoveryItem item = items.get(position);
				if (item != null) {
					holder.nameView.setText(item.getName());
					holder.dateView.setText(item.getDate());
					holder.titleView.setText(item.getTitle());
					holder.descView.setText(item.getDescription());
					holder.icon.setImageResource(R.drawable.find_default_icon);//先放默认图片，才能确保调整过的出图没有问题
					// Resetting both images matters for recycled rows, which otherwise keep the
					// previous item's pictures until a download replaces them.
					holder.contentImage.setImageResource(R.drawable.find_default);
					imageLoader.download(item.getIconUrl(), holder.icon);
					imageLoader.download(item.getPicUrl(), holder.contentImage);

					// Listeners are rebound on every call, so a recycled row's button and image
					// act on the item now shown.
					bindGoButton(holder.goButton, item);// Button
					bindImageClick(holder.contentImage, item);// 图片点击跳转
				}
			}
			return convertView;
		}

		/** 绑定图片点击事件(点击图片直接跳转) */
		private void bindImageClick(ImageView iv, final DiscoveryItem item) {
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTarget(item);
					recordEvent(item);
				}
			});
		}

		/** 绑定Button点击事件 Button上的文本与目标连接是相关联的。 */
		private void bindGoButton(Button btnFindGo, final DiscoveryItem item) {
			String btnTextString = "";
			// An unknown type leaves the label empty but still binds the click.
			switch (item.getType()) {
				case TYPE_BROWSE:
					btnTextString = getString(R.string.find_immediately_brower);
					break;
				case TYPE_DOWNLOAD:
					btnTextString = getString(R.string.find_immediately_download);
					break;
				case TYPE_WATCH:
					btnTextString = getString(R.string.find_immediately_watch);
					break;
				case TYPE_LISTEN:
					btnTextString = getString(R.string.find_immediately_listen);
					break;
			}
			btnFindGo.setText(btnTextString);
			btnFindGo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTarget(item);
					recordEvent(item);
				}
			});
		}

		/** 跳转进入目标 */
		private void openTarget(DiscoveryItem item) {
			if (item != null) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// Browse and download set only the URI, so the handler is resolved from it alone.
				// Watch and listen add a video or audio MIME type. An unknown type leaves the
				// intent without data.
				Uri uri = Uri.parse(item.getTargetUrl());
				switch (item.getType()) {
					case TYPE_BROWSE:
						// 浏览
						i.setData(uri);
						break;
					case TYPE_DOWNLOAD:
						// 下载
						i.setData(uri);
						break;
					case TYPE_WATCH:
						// 观看
						i.setDataAndType(uri, "video/*");
						break;
					case TYPE_LISTEN:
						// 收听
						i.setDataAndType(uri, "audio/*");
						break;
				}
				// When no activity can handle the intent, the exception is only logged and the tap
				// has no visible effect.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					LogUtils.printThrowable(e);
				}
			}
		}

		/** 根据类型打点事件 */
		private void recordEvent(DiscoveryItem item) {
			if (item != null) {
				// An unknown type sends an empty event name.
				String eventString = "";
				switch (item.getType()) {
					case TYPE_BROWSE:
						// 浏览
						eventString = "event_find_browser";
						break;
					case TYPE_DOWNLOAD:
						// 下载
						eventString = "event_find_download";
						break;
					case TYPE_WATCH:
						// 观看
						eventString = "event_find_watch";
						break;
					case TYPE_LISTEN:
						// 收听
						eventString = "event_find_listen";
						break;
				}
				AnalyticsAgent.onEnvent(FindActivity.this, eventString);
			}
		}

		/**
		 * Kept in the row's tag so recycled rows skip the findViewById lookups.
		 */
		private class ViewHolder {
			ImageView icon;
			ImageView contentImage;
			TextView nameView;
			TextView dateView;
			TextView titleView;
			TextView descView;
			Button goButton;
		}

	}

}
