package com.valvalio.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.valvalio.android.sjb.MainActivity;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import com.valvalio.data.SmsTemplate;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import unnamed.AppController;
import unnamed.PreferenceStore;
import unnamed.SwitchSettings;

/** The scheduled SMS correction (SendSmsReceiver, SMSObserver) and the traffic service's notifications. */
@RunWith(RobolectricTestRunner.class)
public class AutoCorrectionTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /** The phone's SMS inbox, holding the operator's reply once it has come. */
    public static class Inbox extends ContentProvider {
        static String reply;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"read", "address", "body", "date"});
            if (reply != null) {
                c.addRow(new Object[] {0, "10086", reply, System.currentTimeMillis()});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theSetTimeSendsTheQueryAndTheReplyCorrectsTheMonth() {
        // the operator screen stored Guangdong; the server's template for that area
        PreferenceStore.getInstance(app).saveSimProvinceCode(TestEnv.IMSI, "020");
        SmsTemplate template = new SmsTemplate();
        template.setTemplateId("t1");
        template.setCommand("CXLL");
        template.setTargetNumber("10086");
        template.setValidValue("S");
        template.setRegex("{\"defaultRegexpList\":[{\"regexp\":\"总量(\\\\d+)M\",\"repeat\":0,"
                + "\"list\":[{\"type\":\"total\",\"valueindex\":1,\"measure\":\"M\",\"flag\":1}]}]}");
        SmsTemplateStore.getInstance(app).updateTemplates("10086020", "0", "v1", Collections.singletonList(template));
        TestEnv.createTrafficService(null);
        Robolectric.setupContentProvider(Inbox.class, "sms");
        Inbox.reply = null;

        // every other day (101) from a start 3.5 days ago: the next run is at start + 4 days
        long start = (System.currentTimeMillis() / 1000 - 84 * 3600) * 1000;
        app.getSharedPreferences("my_police", 0).edit().putString("AutoCorrectTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(start))).commit();
        SwitchSettings.setAutoCorrectFre(app, 101);
        shadowOf(Looper.getMainLooper()).idle();
        ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(start + 4 * DAY, alarm.getTriggerAtMs());

        // the SIM in slot 0 as the phone reports it; the query goes out on it
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        shadowOf(am).fireAlarm(alarm);
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(1);
        TestEnv.await(() -> shadowOf(sms).getLastSentTextMessageParams() != null);
        TextSmsParams sent = shadowOf(sms).getLastSentTextMessageParams();
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("CXLL", sent.getText());
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());

        // the reply lands in the inbox; the observer hands it to the checker, which books the plan
        Inbox.reply = "您本月套餐总量500M";
        app.getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        TestEnv.await(() -> NetTrafficUtils.NetTrafficSharePrefereces.getPrefereces(app)
                .getTrafficTotalThisMonth(0) == 500L * 1024 * 1024);

        SwitchSettings.autoCorrectSwitchOperation(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(am).peekNextScheduledAlarm());
    }

    @Test
    public void statusBarIsForegroundAndTheRoamingAlertOpensSettings() {
        ServiceController<NetTrafficService> service = TestEnv.createTrafficService(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(service.get()).getLastForegroundNotificationId());

        AppController.roamingPromptShown = true;
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(nm).getNotification(5000).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("SettingFragment", open.getStringExtra("intent_name_startpage"));
    }
}
