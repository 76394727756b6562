/*
 * Shows the stored messages in a list and opens a detail screen for the message the user taps. On
 * create it reads the messages from NetDB, reverses their order and binds them through the inner
 * adapter. A tap marks that message read, rewrites the whole store by clearing it and re-adding
 * every message, rebuilds the adapter, then starts MessageDetailActivity with the message's link.
 * The trash button clears the store and reloads the list. The list field is shared by loading and
 * the tap handler, so its reversed order must match what the adapter shows.
 */
package com.ui.message;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.data.MessageP;
import com.valvalio.db.NetDB;
import com.ui.base.BaseActivity;
import unnamed.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageActivity extends BaseActivity {

	// 消息列表
	private ListView messageListView = null;

	// 消息数据库对象
	private NetDB db;

	// 消息列表适配器对象
	private MessageListViewAdapter adapterMessage;

	/**
	 * Messages in display order, the reverse of the order the database returns; the adapter shows
	 * this same list object and the tap handler changes it.
	 */
	ArrayList<MessageP> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_view);
		db = NetDB.getInstance(this);
		initNavigationBar();
		initMessageListView();

	}

	@Override
	protected void onResume() {
		// umeng
		AnalyticsAgent.onResume(this);
		
		// 清除消息通知
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted under this layout's resource id, so a pending message
		// notification goes away whenever the screen comes back to the front.
		nm.cancel(R.layout.message_view);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// umeng
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	/**
	 * 初始化标题栏信息
	 */
	private void initNavigationBar() {
		this.setTitleString("消息盒");
		this.setLeftButtonBg(R.drawable.navigation_bar_back_icon_xml);
		this.setLeftButtonListener(backListener);
		this.setRightButtonBg(R.drawable.navigation_bar_trash_icon_xml);
		this.setRightButtonListener(navigationRightButtonListener);
	}

	@Override
	public void init() {

	}

	@Override
	public void loadData() {

	}

	/**
	 * 初始化消息数据
	 */
	private void initMessageListView() {
		// The view is looked up only once; later calls from the trash button reuse it.
		if (messageListView == null) {
			messageListView = (ListView) findViewById(R.id.message_listView);
		}
		list = (ArrayList<MessageP>) db.getLatestMessage();
		// Reversing here makes the screen show the stored messages in the opposite order, e.g.
		// stored [A, B, C] is shown as [C, B, A].
		Collections.reverse(list);
		adapterMessage = new MessageListViewAdapter(list, this);
		messageListView.setAdapter(adapterMessage);
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The read flag is set in memory first, so the rewrite below saves it to the
				// store.
				list.get(position).read = 1;
				db.cleanAllMessage();
				// The list is turned back to stored order before writing, so the store keeps its
				// sequence; e.g. shown [C, B, A] is written as A, B, C and then reversed again for
				// display.
				Collections.reverse(list);
				for (int i = 0; i < list.size(); i++) {
					MessageP msg = list.get(i);
					db.addMessageInfo(msg);
				}
				Collections.reverse(list);
				// Binding a new adapter over the same list redraws every row, so the tapped row
				// now shows the read label.
				adapterMessage = new MessageListViewAdapter(list,
						MessageActivity.this);
				messageListView.setAdapter(adapterMessage);

				// After two reversals the list is in display order again, so position still points
				// at the tapped message.
				MessageP item = list.get(position);
				Intent intent = new Intent(MessageActivity.this,
						MessageDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("HrefText", item.hrefText);
				bundle.putString("ActivityTag", "Message_Detail_Activity");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * 顶部标题栏右边按钮点击事件监听
	 */
	View.OnClickListener navigationRightButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing and then reloading re-reads the now empty store, leaving an empty list on
			// screen.
			db.cleanAllMessage();
			initMessageListView();
		}
	};

	/**
	 * 消息列表适配器
	 * 
	 */
	public class MessageListViewAdapter extends BaseAdapter {

		private Context mContext = null;

		private LayoutInflater mInflater = null;

		private List<MessageP> messageArray = null;

		/**
		 * The adapter keeps the caller's list reference, so changes made to that list are what it
		 * shows.
		 */
		public MessageListViewAdapter(List<MessageP> messageList,
				Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			messageArray = messageList;
		}

		public int getCount() {
			return messageArray.size();
		}

		public Object getItem(int position) {
			return messageArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MessageItemViewHolder holder;
			// A row view is inflated and its children looked up only when no recycled view is
			// given; recycled views reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new MessageItemViewHolder();
				convertView = mInflater.inflate(R.layout.message_item_view,
						null);

				holder.unreadImageView = (ImageView) convertView
						.findViewById(R.id.message_item_left_imageview);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.message_item_title_textview);
				holder.subtitleTextView = (TextView) convertView
						.findViewById(R.id.message_item_subtitle_textview);
				holder.dateTextView = (TextView) convertView
						.findViewById(R.id.message_item_date_textview);
				holder.readTextView = (TextView) convertView
						.findViewById(R.id.message_item_read_textview);
				convertView.setTag(holder);
			} else {
				holder = (MessageItemViewHolder) convertView.getTag();
			}
			MessageP item = messageArray.get(position);
			// A read value of 0 means unread: the unread image shows and the read label is blank;
			// any other value hides the image and shows the read label.
			if (item.read == 0) {
				holder.unreadImageView.setVisibility(View.VISIBLE);
				holder.unreadImageView
						.setImageResource(R.drawable.message_item_unread_image);
				holder.readTextView.setText("");
			} else {
				holder.unreadImageView.setVisibility(View.GONE);
				holder.readTextView.setText("已读");
			}
			holder.titleTextView.setText(item.title);
			holder.subtitleTextView.setText(item.readText);
			return convertView;
		}

		/**
		 * Holds a row's child views so they are found once per inflated row, not on every redraw.
		 */
		public final class MessageItemViewHolder {
			public ImageView unreadImageView;
			public TextView titleTextView;
			public TextView subtitleTextView;
			public TextView dateTextView;
			public TextView readTextView;
		}
	}

}
