/*
 * Watches the SMS provider and, when it changes and the broadcast path has not already handled the
 * message, queries recent inbox messages from a fixed set of sender addresses. The newest matching
 * non-empty body is passed to both SmsChecker and SmsTrafficChecker, and processing stops there.
 */
package com.valvalio.nettraffic;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.valvalio.android.sjb.SmsChecker;
import com.valvalio.android.sjb.nettraffic.SmsTrafficChecker;
import unnamed.GprsData;
import unnamed.AppPreferences;
import unnamed.LogUtils;
import android.text.TextUtils;
import unnamed.AppController;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：短信监听器
 */
public class SMSObserver extends ContentObserver{
	
	Context context;
	List<GprsData> listGprsData = new ArrayList<GprsData>();
	private String tag = "SMSObserver";
	AppPreferences   sharedPrefrenceDataRegulate;
	
	public SMSObserver(Handler handle, Context context) {
		super(handle);
		this.context = context;
		sharedPrefrenceDataRegulate =AppPreferences.getInstance(context);
		LogUtils.debug(tag, "SMSObserver");
	}

	@Override
	public void onChange(boolean bSelfChange) {
		super.onChange(true);
		listGprsData.clear();
		String strUriInbox = "content://sms/inbox";
		Uri uriSms = Uri.parse(strUriInbox);

		// While AppController.isSmsBroadcastHandler is true, the observer only logs that the
		// broadcast path handled the message and queries nothing.
		if (AppController.isSmsBroadcastHandler){
			LogUtils.debug(tag, "广播已经处理了");
		}else{
			LogUtils.debug(tag, "SMSObserver 处理消息");
			String[] projection = new String[] { "read", "address", "body","date" };
			String addressWhere = "date >= ? and (address = ? or address like ? or address = ? or address like ? or address like ? or address like ? or address like ? )";
			// Only messages dated within the last minute are considered. Two addresses must match
			// exactly and five are LIKE patterns with % as wildcard.
			long time=System.currentTimeMillis()-1*60*1000L;
			
			String[] addressValue = new String[] {""+time,"10010","10086%","10001","%13800000001","%13800000002","%13800000003","%13800000004"};
			Cursor c = context.getContentResolver().query(uriSms,projection, addressWhere, addressValue, "date desc");
			
			// Rows come newest first, so the first row with a non-empty body is the only one
			// handled; the cursor is closed before that early return as well as after the loop.
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					String strColumnName = c.getColumnName(i);
					String strColumnValue = c.getString(i);

					if (strColumnName.equalsIgnoreCase("body")){
						String smsContent = strColumnValue;
						if(!TextUtils.isEmpty(smsContent)){
							SmsChecker.getInstance(context).processIncomingSms(smsContent);
							// Each checker ignores the answer while it has no check running.
							SmsTrafficChecker.getInstance(context.getApplicationContext()).processIncomingSms(smsContent);
							c.close();
							return ;
						}
					}
				}
			}	
			c.close();
        }
	}
}
