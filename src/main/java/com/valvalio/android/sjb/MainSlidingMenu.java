/*
 * Builds a left-side sliding menu for MainActivity with six fixed entries, each tied to a fragment
 * tag, and keeps one entry marked as selected. Taps on the list and lookups by tag both go through
 * onSelectMenuItemChange, which moves the selected flag, refreshes the list and asks the activity
 * to switch to that entry's fragment. The adapter reads the shared fields menuItems,
 * selectedPosition, messageItemPosition and messageCount on each redraw, so changes to them appear
 * after notifyDataSetChanged. configureMenu must run before initViews because the list view lives
 * inside the inflated menu layout.
 */
package com.valvalio.android.sjb;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class MainSlidingMenu extends SlidingMenu implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "MainSlidingMenu";

	private MainActivity activity;
	/**
	 * Starts at 0 to match the home entry, which initMenuItems flags as selected; the row
	 * background follows this index while the icons follow each item's flag, so the two must stay
	 * in step.
	 */
	private int selectedPosition = 0;

	private ListView listView;
	private MenuAdapter menuAdapter;

	/**
	 * 记录消息的位置
	 */
	private int messageItemPosition;
	/**
	 * Unread count drawn as a badge on the message row; zero or less hides the badge.
	 */
	private int messageCount = 0;

	/**
	 * Order of insertion is the list position used by clicks, selectedPosition,
	 * messageItemPosition and the adapter.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

	/**
	 * 主界面菜单的显示
	 * 
	 * @param activity
	 */
	public MainSlidingMenu(MainActivity activity) {
		super(activity);
		this.activity = activity;

		// setMenu inside configureMenu inflates fragment_menu, and only after that can initViews
		// find listview_item.
		configureMenu();
		initViews();
	}

	private void configureMenu() {
		setMenu(R.layout.fragment_menu);
		// 设置触摸屏幕的模式,这里设置为全屏
		// TOUCHMODE_MARGIN--->只能滑边缘唤出侧滑栏
		setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置阴影图片的宽度
		setShadowWidthRes(R.dimen.shadow_width);
		// 设置阴影图片
		setShadowDrawable(R.drawable.shadow);
		// 设置滑动菜单视图的宽度
		setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		setFadeDegree(0.35f);
		// 设置滑动模式
		setMode(LEFT);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.listview_item);
		// 将所有选项添加
		initMenuItems();
		menuAdapter = new MenuAdapter();
		listView.setAdapter(menuAdapter);
		// 设置listView的点击事件
		listView.setOnItemClickListener(this);
	}

	/** 设置选项标题跟图片，在此调整排序 */
	private void initMenuItems() {
		// 选项顺序与 menu_item 字符串数组对应
		String[] itemName = getResources().getStringArray(R.array.menu_item);

		// 首页
		MenuItem homeItem = new MenuItem("HomePageFragment");
		homeItem.iconResId = R.drawable.menubutton_home;
		homeItem.selectedIconResId = R.drawable.menubutton_home_h;
		// Titles are taken by index from the menu_item array, so it needs at least six entries in
		// this order or the lookup throws ArrayIndexOutOfBoundsException.
		homeItem.title = itemName[0];
		// Only home starts selected, matching the initial selectedPosition of 0.
		homeItem.selected = true;
		menuItems.add(homeItem);

		// 开通
		MenuItem addItem = new MenuItem("BoltonFragment");
		addItem.iconResId = R.drawable.menubutton_add;
		addItem.selectedIconResId = R.drawable.menubutton_add_h;
		addItem.title = itemName[1];
		addItem.selected = false;
		menuItems.add(addItem);

		// 消息
		MenuItem messageItem = new MenuItem("MessageFragment");
		messageItem.iconResId = R.drawable.menubutton_message;
		messageItem.selectedIconResId = R.drawable.menubutton_message_h;
		messageItem.title = itemName[2];
		// Must equal this entry's index in menuItems; if entries are reordered without updating
		// it, the badge is drawn on another row.
		messageItemPosition = 2;
		messageItem.selected = false;
		menuItems.add(messageItem);

		// 设置
		MenuItem settingItem = new MenuItem("SettingFragment");
		settingItem.iconResId = R.drawable.menubutton_setting;
		settingItem.selectedIconResId = R.drawable.menubutton_setting_h;
		settingItem.title = itemName[3];
		settingItem.selected = false;
		menuItems.add(settingItem);

		// 关于
		MenuItem aboutItem = new MenuItem("AboutFragment");
		aboutItem.iconResId = R.drawable.menubutton_about;
		aboutItem.selectedIconResId = R.drawable.menubutton_about_h;
		aboutItem.title = itemName[4];
		aboutItem.selected = false;
		menuItems.add(aboutItem);

		// 发现
		MenuItem findItem = new MenuItem("FindFragment");
		findItem.iconResId = R.drawable.menubutton_find;
		findItem.selectedIconResId = R.drawable.menubutton_find_h;
		findItem.title = itemName[5];
		menuItems.add(findItem);
	}

	private class MenuItem {
		int iconResId;
		int selectedIconResId;
		String title;
		boolean selected;
		String tag;

		public MenuItem(String fragmentTag) {
			tag = fragmentTag;
		}

		@Override
		public boolean equals(Object o) {
			// Two items are equal when their fragment tags match, whatever their titles or icons.
			return tag.equals(((MenuItem) o).tag);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View contentView,
			final int position, long itemId) {
		onSelectMenuItemChange(position);
		// The content pane is shown 100 ms later through this view's message queue, after the
		// selection change and fragment switch have been requested.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				showContent();
			}
		}, 100);
	}

	/**
	 * 点击子选项后触发的方法，对选中的item设置选中状态，未选中的设置未选中状态
	 * 
	 * @param position
	 */
	public void onSelectMenuItemChange(int position) {
		// Tapping the current entry, or one with an empty tag, does nothing. Example:
		// selectedPosition 0, tap row 2 → item 0 unflagged, selectedPosition becomes 2, item 2
		// flagged, and MessageFragment is requested.
		if (selectedPosition != position && !TextUtils.isEmpty(menuItems.get(position).tag)) {
			menuItems.get(selectedPosition).selected = false;
			selectedPosition = position;
			MenuItem selectedItem = menuItems.get(position);
			selectedItem.selected = true;
			menuAdapter.notifyDataSetChanged();
			activity.switchPageFragment(selectedItem.tag);
		}
	}

	/**
	 * @param tag
	 * @see FragmentFactory#getFragmentPositionInMenu
	 */
	public void selectMenuByTag(String tag) {
		// The position comes from FragmentFactory rather than from menuItems, so its numbering
		// must match the order built in initMenuItems.
		int positon = FragmentFactory.getFragmentPositionInMenu(tag);
		if (positon != -1) {
			onSelectMenuItemChange(positon);
		} else {
			// A tag that maps to -1 is reported by throwing NullPointerException instead of being
			// ignored.
			throw new NullPointerException(TAG + " menu select by tag item is null");
		}
	}

	public void setMessageCount(int count) {
		MainSlidingMenu.this.messageCount = count;
		// Redraws the rows so the message badge picks up the new count.
		menuAdapter.notifyDataSetChanged();
	}

	private class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MenuAdapter() {
			inflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return menuItems == null ? null : menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItemViewHolder holder;
			if (convertView == null) {
				// A new row is inflated only when no recycled view is offered; the holder cached
				// in the tag spares repeated findViewById calls.
				convertView = inflater.inflate(R.layout.adapter_menuitem, null);
				holder = new MenuItemViewHolder();
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.imageview_icon);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.textview_name);
				holder.selectedView = (ImageView) convertView
						.findViewById(R.id.imageview_selected);
				holder.messageView = (TextView) convertView
						.findViewById(R.id.textview_message);
				convertView.setTag(holder);
			} else {
				holder = (MenuItemViewHolder) convertView.getTag();
			}
			MenuItem item = menuItems.get(position);
			holder.titleView.setText(item.title);

			bindMenuItemIcon(item, holder.selectedView, holder.iconView);

			// Example: messageCount 150 shows "99", 7 shows "7", 0 hides the badge.
			if (position == messageItemPosition && messageCount > 0) {
				holder.messageView.setVisibility(View.VISIBLE);
				String content = messageCount > 99 ? "99" : String
						.valueOf(messageCount);
				holder.messageView.setText(content);
			} else {
				// INVISIBLE rather than GONE keeps the row layout the same with or without a
				// badge.
				holder.messageView.setVisibility(View.INVISIBLE);
			}

			if (position == selectedPosition) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				// Clears the white background a recycled view may still carry from the selected
				// row.
				convertView.setBackgroundDrawable(null);
			}
			return convertView;
		}

		private void bindMenuItemIcon(MenuItem item, View selectedImageView,
				ImageView iconImageView) {
			if (item.selected) {
				selectedImageView.setVisibility(View.VISIBLE);
				selectedImageView.setBackgroundColor(getResources().getColor(
						R.color.menu_item_choicebg));
				iconImageView.setBackgroundResource(item.selectedIconResId);
			} else {
				selectedImageView.setVisibility(View.INVISIBLE);
				iconImageView.setBackgroundResource(item.iconResId);
			}
		}
	}

	private class MenuItemViewHolder {
		TextView titleView;
		ImageView iconView;
		ImageView selectedView;
		TextView messageView;
	}
}
