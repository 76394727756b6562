package com.valvalio.android.sjb.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;
import com.valvalio.tools.utils.PushUtils;

/**
 * Runs while message notifications are on: it starts the push SDK with the manifest's api_key.
 * Messages then reach com.valvalio.push.PushMessageReceiver as broadcasts.
 */
public class PushService extends Service {

	/** The push SDK's login by api key. */
	private static final int LOGIN_WITH_API_KEY = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PushManager.startWork(getApplicationContext(), LOGIN_WITH_API_KEY,
				PushUtils.getMetaValue(this, "api_key"));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
