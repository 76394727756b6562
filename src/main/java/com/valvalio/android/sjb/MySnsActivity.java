/*
 * Shows a list of four sharing targets and sends a fixed share to the one tapped. The two Weibo
 * rows set shareMedia and go through UMSocialService.directShare; the two WeChat rows build a
 * webpage message from string resources and send it through IWXAPI, either to a chat or, with
 * scene 1, to the moments timeline. onCreate sets up socialService, snsStatusStore, the list and
 * wxApi inside one try block; an exception there is printed and setup stops at that step. Saved
 * authorization codes are read into platformStatus and the row maps, and a completed Sina
 * authorization is written back to the store and to its row.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.android.sjb.ui.DialogHelper;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsAgent;
import unnamed.AppPreferences;
import unnamed.SocialConfigProvider;

public class MySnsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static final String APP_KEY = "android_test";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private Context context;

	private static final String SINA_TITLE = "新浪微博";
	private static final String QQ_TITLE = "腾讯微博";
	private static final String WEIXIN_TITLE = "微信";
	private static final String WEIXIN_CIRCLE_TITLE = "微信朋友圈";

	private UMSocialService socialService;// 定义UM的SDK的Controller类
	AppPreferences snsStatusStore;
	private ListView platformList;// 平台列表

	private ArrayList<Map<String, Object>> platformItems;// 平台列表数据
	private PlatformAdapter platformAdapter;// 平台列表适配器
	private IWXAPI wxApi; // 微信分享

	private Bitmap shareBitmap;// 分享微信要显示的图片

	/** 各平台的状态码 */
	private int[] platformStatus = { 0, 1, 0, 0, 0 };

	/** 当前要分享的平台 */
	SHARE_MEDIA shareMedia = SHARE_MEDIA.TENCENT;

	/**
	 * 初始化
	 * 
	 * @bundle 上一个Activity传来的参数
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_bak_platform_selector_dialog);

		context = this;
		socialService = UMServiceFactory.getUMSocialService(APP_KEY,
				RequestType.SOCIAL);
		try {
			SocializeConfig config = SocialConfigProvider
					.getSocialConfig(MySnsActivity.this);
			socialService.setConfig(config);
			snsStatusStore = AppPreferences.getInstance(context);

			configureTitleBar();

			initPlatformList();

			initWeixinApi();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置导航栏布局
	 */
	private void configureTitleBar() {
		// Passing this as the listener routes title-bar button clicks to onClick, which handles
		// the left back button.
		DialogHelper.commondTitleBarConfiguration(this,
				getString(R.string.sns_platform_title),
				R.drawable.button_back_selector, 0, this, this);
	}

	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	private void initPlatformList() {
		if (platformList == null) {
			platformList = (ListView) findViewById(R.id.umeng_socialize_platforms_lv);
		}

		// 绘制列表
		platformItems = new ArrayList<Map<String, Object>>();

		// Each row is a map keyed "icon" (drawable id), "title" and "status"; the adapter and the
		// authorization callback read these keys by name.
		Map<String, Object> map = new HashMap<String, Object>();

		// 读取已保存的平台状态码
		map.put("icon", R.drawable.umeng_socialize_sina_on);
		map.put("title", SINA_TITLE);
		platformStatus[0] = snsStatusStore.getSNS_SINA();
		map.put("status", platformStatus[0]);
		platformItems.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.umeng_socialize_tx_on);
		map.put("title", QQ_TITLE);
		platformStatus[1] = snsStatusStore.getSNS_QQ();
		map.put("status", platformStatus[1]);
		platformItems.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.weixin_icon);
		map.put("title", WEIXIN_TITLE);
		map.put("status", platformStatus[3]);
		platformItems.add(map);

		map = new HashMap<String, Object>();
		map.put("icon", R.drawable.wxcircel);
		map.put("title", WEIXIN_CIRCLE_TITLE);
		map.put("status", platformStatus[4]);
		platformItems.add(map);

		// 绑定Adapter
		platformAdapter = new PlatformAdapter(platformItems, this);
		platformList.setAdapter(platformAdapter);
		platformList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,
			long arg3) {
		// Positions follow the build order in initPlatformList: 0 Sina, 1 Tencent Weibo, 2 WeChat
		// chat, 3 WeChat moments.
		switch (arg2) {
		case 0:
			shareMedia = SHARE_MEDIA.SINA;
			shareToPlatform(arg2);
			break;
		case 1:
			shareMedia = SHARE_MEDIA.TENCENT;
			shareToPlatform(arg2);
			break;
		case 2:
			sendReq(getApplication(), shareBitmap);
			break;
		case 3:
			sendReqFriend(getApplication(), shareBitmap);
			break;
		case 4:
			shareMedia = SHARE_MEDIA.DOUBAN;
			shareToPlatform(arg2);
			break;
		}

		// Logged for every tap, whichever row it hits.
		AnalyticsAgent.onEnvent(this, "event_clickSns");
	}

	private void initWeixinApi() {
		// The API is registered under the same app id that createWXAPI received, before any
		// sendReq call.
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);

		// Decoded once here and reused as the thumbnail for both WeChat sends.
		shareBitmap = loadShareBitmap();
	}

	/**
	 * 加载微信分享的缩略图
	 */
	private Bitmap loadShareBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.icon_wx);
	}

	/**
	 * 微信分享信息
	 * 
	 * @param context
	 * @param bmp
	 */
	public void sendReq(Context context, Bitmap bmp) {
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();

		localWXWebpageObject.webpageUrl = getString(R.string.sns_content_weixin);

		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = getString(R.string.sns_title_weixin);
		localWXMediaMessage.description = getString(R.string.sns_des_weixin);
		localWXMediaMessage.thumbData = bitmap2Bytes(bmp);

		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction string.
		localReq.transaction = (System.currentTimeMillis() + "");
		localReq.message = localWXMediaMessage;
		wxApi.sendReq(localReq);
	}

	/**
	 * 微信发送到朋友圈
	 * 
	 * @param context
	 * @param bmp
	 */
	public void sendReqFriend(Context context, Bitmap bmp) {
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();

		localWXWebpageObject.webpageUrl = getString(R.string.sns_content_weixin);

		WXMediaMessage localWXMediaMessage = new WXMediaMessage(
				localWXWebpageObject);
		localWXMediaMessage.title = getString(R.string.sns_title_weixin);
		localWXMediaMessage.description = getString(R.string.sns_des_weixin);
		localWXMediaMessage.thumbData = bitmap2Bytes(bmp);

		SendMessageToWX.Req localReq = new SendMessageToWX.Req();
		localReq.transaction = (System.currentTimeMillis() + "");
		localReq.message = localWXMediaMessage;
		// Scene 1 sends to the moments timeline; sendReq leaves the scene at its default, which
		// sends to a chat.
		localReq.scene = 1;
		wxApi.sendReq(localReq);
	}

	public byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 JPEG; the bytes become the message thumbData.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 加载分享到其他平台的图片
	 * 
	 * @return Bitmap，失败时返回NULL
	 */
	private Bitmap loadShareIcon() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.sns_img);
	}

	/**
	 * 直接分享到选中的平台，授权完成后更新列表状态
	 * 
	 * @param index 平台在列表中的位置
	 */
	private void shareToPlatform(final int index) {
		// The image is decoded only as a check before sharing; the result is not passed to
		// directShare.
		if (loadShareIcon() == null) {
			DialogHelper.showToast(this, "不能接屏幕存图片");
			return;
		}

		SocializeListeners.DirectShareListener directCPdetailListener = new SocializeListeners.DirectShareListener() {

			public void onAuthenticated(SHARE_MEDIA platform) {
				Toast.makeText(context, "已授权，直接打开。", Toast.LENGTH_SHORT).show();
			}

			public void onOauthComplete(String usid, SHARE_MEDIA platform) {
				// An empty usid means no account came back, so nothing is stored; only the Sina
				// row is saved as status 1 in both the store and its map, while other rows just
				// redraw.
				if (!TextUtils.isEmpty(usid)) {
					// index is the tapped row position captured when shareToPlatform was called.
					Map<String, Object> map = platformItems.get(index);
					String s = (String) map.get("title");
					if (!TextUtils.isEmpty(s)) {
						if (s.equals(SINA_TITLE)) {
							snsStatusStore.setSNS_SINA(1);
							map.put("status", 1);
						}
						platformAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		socialService.directShare(MySnsActivity.this, shareMedia,
				directCPdetailListener);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 平台选择列表Adapter
	 * 
	 */
	class PlatformAdapter extends BaseAdapter {
		/**
		 * Holds the activity's own list, so status changes made in onOauthComplete show after
		 * notifyDataSetChanged.
		 */
		private List<Map<String, Object>> platformItems = null;
		private Context context;
		private LayoutInflater inflater;

		/**
		 * 适配平台数据的绑定
		 * 
		 * @param bindPlatformList
		 * @param context
		 */
		public PlatformAdapter(List<Map<String, Object>> bindPlatformList,
				Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.platformItems = bindPlatformList;
		}

		public int getCount() {
			return platformItems.size();
		}

		public Object getItem(int arg0) {
			return platformItems.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View convertView = arg1;
			PlatformViewHolder holder = null;
			if (convertView == null) {
				holder = new PlatformViewHolder();
				// 使用“简易版”的列表布局
				convertView = inflater.inflate(
						R.layout.umeng_bak_platform_item_simple, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.umeng_socialize_full_alert_dialog_item_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.umeng_socialize_full_alert_dialog_item_text);
				holder.status = (TextView) convertView
						.findViewById(R.id.umeng_socialize_full_alert_dialog_item_status);
				convertView.setTag(holder);
			} else {
				holder = (PlatformViewHolder) convertView.getTag();
			}
			// 平台图标
			int appId = (Integer) platformItems.get(arg0).get("icon");
			Drawable apkIcon = getResources().getDrawable(appId);
			holder.icon.setImageDrawable(apkIcon);
			// 平台名称
			String appNameString = platformItems.get(arg0).get("title")
					.toString();
			if (appNameString != null)
				holder.title.setText(appNameString);
			return convertView;
		}

		public final class PlatformViewHolder {
			public ImageView icon = null;
			public TextView title = null;
			public TextView status = null;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The title bar's left button closes the activity.
		case R.id.commond_imagebutton_title_leftbutton:
			finish();
			break;
		}
	}

}
