package com.valvalio.android.sjb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.push.MessageDownloader;
import com.valvalio.android.sjb.ui.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.AnalyticsAgent;
import unnamed.CarrierUtil;
import unnamed.PushMessage;
import unnamed.ZipUtils;

public class MessageFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "MessageFragment";
	private ListView listView;
	private MessageAdapter adapter;
	private View rootView;
	/**
	 * Holds the database rows in reversed order; positions from the tap listener index straight
	 * into it, so it must stay the list the adapter was built from.
	 */
	ArrayList<PushMessage> messages;
	/**
	 * Set by the tap listener before downloadAndOpenDetail starts its thread; the thread and
	 * messageHandler both read it afterwards, so a later tap replaces the message they work on.
	 */
	PushMessage selectedMessage;
	private ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_message, null);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View main) {
		DialogHelper.commondTitleBarConfiguration(main, getString(R.string.message_name), R.drawable.button_menu_selector, R.drawable.navigation_bar_trash_icon_xml, this, this);
		refreshList();
	}

	@Override
	public void onPause() {
		AnalyticsAgent.onPause(getActivity());
		AnalyticsAgent.onPageEnd(TAG);
		super.onPause();
	}

	@Override
	public void onResume() {
		AnalyticsAgent.onResume(getActivity());
		AnalyticsAgent.onPageStart(TAG);
		updateUnreadCount();
		super.onResume();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.commond_imagebutton_title_leftbutton:
			((MainActivity) getActivity()).toggleMenu();
			break;
		case R.id.commond_imagebutton_title_Rightbutton:
			// With no messages the trash button does nothing, so no confirm dialog appears.
			if (messages == null || messages.size() <= 0) {
				return;
			}
			showDeleteConfirm();
			break;
		}
	}

	private void showDeleteConfirm() {
		String msg = getActivity().getString(R.string.message_delete_msg);
		String oklabel = getActivity().getString(R.string.button_ok);
		String cancelLabel = getActivity().getString(R.string.button_cancel);
		DialogInterface.OnClickListener onYesClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Runs from the dialog's yes button; the badge count is refreshed right after so
				// the menu matches the emptied list.
				deleteAllMessages();
				updateUnreadCount();
			}
		};
		DialogHelper.showYesNoAlertDialog(getActivity(), "信息提示", msg, oklabel, cancelLabel, onYesClickListener, null);

	}

	private void deleteAllMessages() {
		// The loop condition also covers a null list; once the rows are gone, refreshList reloads
		// the now empty list before the package folder is removed.
		for (int i = 0; messages != null && i < messages.size(); i++) {
			TrafficDbUtils.deletePushMessageById(getActivity(), messages.get(i).id);
		}
		refreshList();
		String path = "";
		try {
			// Removes the whole ailk folder under the storage root, where downloaded packages are
			// saved; any failure is only printed.
			path = getSDPath() + "/ailk/";
			File file = new File(path);
			CarrierUtil.delete(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshList() {
		listView = (ListView) rootView.findViewById(R.id.message_listView);
		// The cast expects the utility to return an ArrayList; a null result becomes an empty list
		// so the adapter and the tap listener can index it.
		messages = (ArrayList<PushMessage>) TrafficDbUtils.getPushMessage(getActivity());
		if (messages == null) {
			messages = new ArrayList<PushMessage>();
		}
		// Reverses the stored order, e.g. rows read as [a, b, c] are shown as [c, b, a].
		Collections.reverse(messages);
		adapter = new MessageAdapter(messages, getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Marks the tapped message read and saves it, then rebuilds the adapter so its
				// unread dot disappears before the message is acted on.
				messages.get(arg2).read = 1;
				TrafficDbUtils.updateOrInsertPushMessage(getActivity(), messages.get(arg2));
				adapter = new MessageAdapter(messages, getActivity());
				listView.setAdapter(adapter);
				PushMessage item = messages.get(arg2);
				switch (item.type) {
				case 1:
					openDetail(item);
					break;
				case 2:
					selectedMessage = item;
					// Status 0 always downloads; status 2 downloads again only when index.html is
					// missing under filePath; any other status only refreshes the count. Each
					// branch returns after its own count update, so the call at the end of the
					// method is not repeated.
					switch (item.downloadStatus) {
					case 0:
						downloadAndOpenDetail();
						updateUnreadCount();
						return;
					case 2:
						File f = new File(item.filePath + "/index.html");
						if (!f.exists()) {
							downloadAndOpenDetail();
							updateUnreadCount();
							return;
						} else {
							openDetail(item);
							updateUnreadCount();
							return;
						}
					default:
						updateUnreadCount();
						return;
					}
				case 3:
					openLocalUrl(item.href);
					break;
				default:
					break;
				}
				updateUnreadCount();
			}
		});
		updateEmptyView();
	}

	private void updateEmptyView() {
		ImageView ivIcon = (ImageView) rootView.findViewById(R.id.iv_message_none);
		TextView tvMessageNone = (TextView) rootView.findViewById(R.id.tv_message_none);
		if (messages != null && messages.size() > 0) {
			ivIcon.setVisibility(View.GONE);
			tvMessageNone.setVisibility(View.GONE);
		} else {
			ivIcon.setVisibility(View.VISIBLE);
			tvMessageNone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * local://<className>/<tag>
	 */
	private void openLocalUrl(String localUrl) {
		try {
			String pre = "local://";
			if (localUrl.length() <= pre.length()) {
				return;
			}
			String tagName = "";
			String s = localUrl.substring(pre.length());
			System.out.println(s);
			String[] b = s.split("/");
			if (b == null) {
				return;
			}
			String className = b[0];
			if (b.length > 1) {
				tagName = b[1];
			}
			openFragmentOrActivity(className, tagName);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openFragmentOrActivity(String className, String tag) {
		FragmentFactory.startFragmentOrActivityByTag(getActivity(), className, tag);
	}

	private void showToast(String string) {
		DialogHelper.showToast(getActivity(), string);
	}

	private void downloadAndOpenDetail() {
		// The dialog is shown on the calling thread before the worker starts and is closed only by
		// messageHandler.
		progressDialog = ProgressDialog.show(getActivity(), null, "正在载入详情,请稍候...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				File file = null;
				MessageDownloader hDownloader = new MessageDownloader();
				// A result of -1 counts as a failed download; the archive is then read from
				// getSDPath() plus ailk/temp.zip.
				int result = hDownloader.downFile(selectedMessage.url, "ailk/", "temp.zip");
				Message msg = messageHandler.obtainMessage();
				try {
					file = new File(getSDPath() + "/" + "ailk/temp.zip");
					// Extracts only if every zip entry resolves under filePath. Otherwise nothing
					// is unpacked and the failure toast is shown.
					if (result != -1 && entriesStayInside(file, selectedMessage.filePath)) {
						ZipUtils.upZipFile(file, selectedMessage.filePath);
						selectedMessage.downloadStatus = 2;
						// arg1 0 tells messageHandler to open the detail; -1, set here or on any
						// exception, makes it show the failure toast.
						msg.arg1 = 0;
						// Status 2 and the file URL of the unpacked index.html are saved, so later
						// taps open the local copy without downloading.
						selectedMessage.href = "file:///" + selectedMessage.filePath + "/index.html";
						TrafficDbUtils.updateOrInsertPushMessage(getActivity(), selectedMessage);
					} else {
						msg.arg1 = -1;
					}
				} catch (Exception e) {
					msg.arg1 = -1;
					e.printStackTrace();
				} finally {
					// Runs on success and failure alike, so deletion of temp.zip is attempted
					// after every try that left one.
					if (file != null && file.exists()) {
						file.delete();
					}
				}
				// Sent only after the finally block, so the zip has already been deleted when the
				// handler opens the detail.
				messageHandler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Returns true only when every entry's canonical path equals destDir's or lies beneath it, and
	 * an archive with no entries passes. For destDir /d/m, the entry "a/index.html" resolves to
	 * /d/m/a/index.html and passes, while "../x" resolves to /d/x and fails. Appending the
	 * separator keeps a sibling such as /d/m2 from matching the prefix /d/m. The zip is closed in
	 * the finally block even when a check throws.
	 */
	private static boolean entriesStayInside(File zip, String destDir) throws IOException {
		String basePath = new File(destDir).getCanonicalPath();
		String base = basePath + File.separator;
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String path = new File(destDir, entry.getName()).getCanonicalPath();
				if (!path.equals(basePath) && !path.startsWith(base)) {
					return false;
				}
			}
		} finally {
			zipFile.close();
		}
		return true;
	}

	/**
	 * Returns the external storage root when it is mounted, otherwise the app's external cache
	 * directory.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		} else {
			File dir = getActivity().getExternalCacheDir();
			sdDir = dir;
		}
		return sdDir.toString();
	}

	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates the fragment, and handleMessage runs there instead of on the download thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.arg1) {
			case 0:
				openDetail(selectedMessage);
				break;
			case -1:
				showToast("加载数据失败");
				break;
			default:
				break;
			}
			// progressDialog is the one shown by downloadAndOpenDetail; it is dismissed whichever
			// result arrived.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		};
	};

	/**
	 * Passes the message's type, description, title and href to PushMessageDetailActivity; for
	 * type 2 the href is the file URL set after unpacking.
	 */
	private void openDetail(PushMessage item) {
		Intent intent = new Intent(getActivity(), PushMessageDetailActivity.class);
		Bundle extras = new Bundle();
		extras.putInt("Type", item.type);
		extras.putString("Content", item.des);
		extras.putString("Title", item.title);
		extras.putString("HrefText", item.href);
		extras.putString("ActivityTag", "Message_Detail_Activity");
		intent.putExtras(extras);
		startActivity(intent);
	}

	/**
	 * Binds each message to a row whose views are looked up once and cached in a ViewHolder on the
	 * row's tag.
	 */
	public class MessageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<PushMessage> messages = null;
		private Context context;

		public MessageAdapter(List<PushMessage> messageList, Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.messages = messageList;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int arg0) {
			return messages.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int arg0, View view, ViewGroup arg2) {
			// 自定义视图

			ViewHolder holder = null;
			if (view == null) {
				// 获得ViewHolder对象
				holder = new ViewHolder();
				// 导入布局并赋值给convertview
				view = inflater.inflate(R.layout.message_item_view, null);
				// ViewHolder对象设置布局文件
				holder.leftImage = (ImageView) view.findViewById(R.id.message_item_left_imageview);
				holder.titleText = (TextView) view.findViewById(R.id.message_item_title_textview);
				holder.subtitleText = (TextView) view.findViewById(R.id.message_item_subtitle_textview);
				holder.dateText = (TextView) view.findViewById(R.id.message_item_date_textview);
				// 通过setTag将ViewHolder和converView绑定
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();
			}
			PushMessage item = messages.get(arg0);
			// A read value of 0 shows the unread dot; any other value hides it.
			if (item.read == 0) {
				holder.leftImage.setVisibility(View.VISIBLE);
				holder.leftImage.setImageResource(R.drawable.bg_selector_h);
			} else {
				holder.leftImage.setVisibility(View.GONE);
			}
			holder.titleText.setText(item.title);
			holder.subtitleText.setText(item.des);
			// 返回一个布局
			return view;
		}

		public final class ViewHolder {
			public ImageView leftImage;
			public TextView titleText;
			public TextView subtitleText;
			public TextView dateText;
		}

	}

	/**
	 * getActivity returns null while the fragment is detached, and then the badge is left
	 * unchanged.
	 */
	private void updateUnreadCount() {
		MainActivity mainActivity = (MainActivity) getActivity();
		if (mainActivity != null) {
			mainActivity.getmMenu().setMessageCount(mainActivity.getNumUnReadMessage());
		}
	}
}
