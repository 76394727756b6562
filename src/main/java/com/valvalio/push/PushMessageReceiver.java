/*
 * Handles three Baidu push service broadcasts. A pass-through message is saved to the local
 * message store. If the user has the notification bar on, it is also posted as a system
 * notification, and a broadcast tells the UI to refresh. A successful bind result yields a push
 * user id, which AppController sends to the server with the app user id and the current SIM's IMSI
 * if no push name is stored yet. A notification click saves the message and opens MessageActivity.
 */
package com.valvalio.push;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.SplashActivity;
import com.valvalio.data.MessageP;
import com.valvalio.data.SIMCardInfo;
import com.valvalio.data.UserConfig;
import com.valvalio.db.NetDB;
import unnamed.LogUtils;
import unnamed.AppController;
import com.ui.message.MessageActivity;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    /** Tag used on log messages. */
    final public static String TAG = PushMessageReceiver.class.getSimpleName();

    AlertDialog.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.debug(TAG, ">>> Receive intent: \r\n" + intent);

        if (intent.getAction().equals(
                "com.baidu.android.pushservice.action.MESSAGE")) {
            // These start as empty strings, so a missing or bad custom-content JSON still stores a
            // message, with an empty title and link.
            String title = "";
            String content = "";
            String notificationUri = "";
            // 获取透传的消息
            String message = intent.getExtras().getString("message_string");
            LogUtils.debug(TAG, "onMessage: " + message);

            content = intent.getExtras().getString("extra_extra_custom_content");
            if (TextUtils.isEmpty(content)) {
                content = "";
            }

            // An empty string makes the JSONObject constructor throw, which is caught below.
            // getString throws on a missing key, so JSON with "title" but no "uri" keeps the title
            // and leaves the link empty.
            try {
                JSONObject contentJson = new JSONObject(content);
                title = contentJson.getString("title");
                notificationUri = contentJson.getString("uri");
                LogUtils.debug(TAG, "notificationUri = " + notificationUri);
            } catch (JSONException e) {
                LogUtils.error(TAG, "parse message as json exception " + e);
            }

            // The message is stored unread before the notification-bar check, so it is saved even
            // when the bar is off.
            MessageP messageP = new MessageP();
            messageP.read = 0;
            messageP.title = title;
            messageP.readText = message;
            messageP.hrefText = notificationUri;
            NetDB netDB = NetDB.getInstance(context);
            netDB.addMessageInfo(messageP);

            // 判断用户是否开启通知栏
            UserConfig userConfig = UserConfig.getInstance(context);
            String status = userConfig.readUserNotifiBarStatus();
            // Only the exact value "1" turns notifications on; the title is used as both ticker
            // text and heading.
            if ("1".equals(status)) {
                showNotification(context, R.drawable.ic_launcher, title, title, message);
            }

        } else if (intent
                .getAction()
                .equals("com.baidu.android.pushservice.action.RECEIVE")) {
            String method = intent.getStringExtra("method");
            // The code is read from the "error_msg" extra with a default of 0, so a missing extra
            // counts as success.
            int errorCode = intent.getIntExtra("error_msg", 0);
            if (errorCode == 0) {
                if ("method_bind".compareToIgnoreCase(method) == 0) {
                    byte[] content = intent.getByteArrayExtra("content");
                    String baiduPushId = null;
                    if (content != null) {
                        String contentStr = new String(content);
                        // The push id comes from response_params.user_id. If parsing fails it
                        // stays null, and the bind request below is not sent.
                        try {
                            JSONObject contentObj = new JSONObject(contentStr);
                            String responseParamsStr = contentObj.getJSONObject("response_params").getString("user_id");
                            baiduPushId = responseParamsStr;
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "parse message as json exception " + e);
                        }

                        // 尚未绑定时，提交imsi、baiduPushId和appuser_id进行绑定
                        UserConfig userConfig = UserConfig.getInstance(context);
                        String appuser_id = userConfig.readAppUserId();
                        String bindbaiduPushId = userConfig
                                .readUserBaiduPushName();

                        // curSim picks which entry of the SIM's IMSI array is sent.
                        int curSim = userConfig.getCurrentSim();
                        if (bindbaiduPushId.equals("0")) {
                            // The push id is put into the shared business data before the checks
                            // below, even when it is null.
                            AppController.businessData.baiduPushNameString = baiduPushId;
                            String imsi = SIMCardInfo.getInstance(context).imsi[curSim];
                            // A request needs a non-empty push id and at least one of IMSI or app
                            // user id. Whichever of the two is missing is sent as "".
                            if (baiduPushId != null && baiduPushId.length() > 0
                                    && ((imsi != null && imsi.length() > 0) || (appuser_id != null && appuser_id.length() > 0))) {
                                AppController businessHandler = AppController
                                        .getInstance();
                                Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
                                hashtable.put("appUserId", appuser_id == null ? ""
                                        : appuser_id); // 表示用户的id
                                hashtable.put("bindingStatus", 0);
                                hashtable.put("bindingType", 4); // 百度推送
                                hashtable.put("bindingName", baiduPushId); // 绑定的名字
                                hashtable.put("imsi", imsi == null ? "" : imsi);

                                businessHandler.requestBindMessage(null, null,
                                        hashtable);
                            }
                        }

                    }

                }
            } else {
                LogUtils.debug(TAG, "bind push server fail.(" + errorCode + ") ");
            }

        } else if (intent
                .getAction()
                .equals("com.baidu.android.pushservice.action.notification.CLICK")) {

            LogUtils.debug(TAG, "intent=" + intent.toUri(0));

            Intent aIntent = new Intent();
            String title = intent.getStringExtra("notification_title");
            String content = intent.getStringExtra("notification_content");

            MessageP messageP = new MessageP();
            messageP.read = 0;
            messageP.title = title;
            messageP.readText = content;
            // On a click the message is stored again, and its link is the clicked intent's URI
            // string.
            messageP.hrefText = intent.toUri(0);
            NetDB netDB = NetDB.getInstance(context);
            netDB.addMessageInfo(messageP);

            aIntent.setClass(context, MessageActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            aIntent.putExtra("title", title);
            aIntent.putExtra("message", content);
            context.startActivity(aIntent);
        }
    }

    private void showNotification(Context context, int icon, String tickertext, String title, String content) {

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, tickertext, System.currentTimeMillis());
        // 使用默认的声音、振动和灯光
        notification.defaults = Notification.DEFAULT_ALL;
        // Tapping the notification goes through SplashActivity, which gets the "MessageFragment"
        // start page and the message text as extras.
        final Intent intent = new Intent(context, SplashActivity.class);// 点击后经启动页进入MainActivity的消息页
        intent.putExtra("intent_name_startpage", "MessageFragment");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("title", title);
        intent.putExtra("message", content);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so it always carries the latest title and message.
        final PendingIntent pt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, content, pt);

        // The fixed id makes each new notification replace the one before it instead of stacking.
        nm.notify(R.layout.message_view, notification);
        // 通知界面刷新
        Intent intentt = new Intent();
        intentt.setAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
        context.sendBroadcast(intentt);

    }

}
