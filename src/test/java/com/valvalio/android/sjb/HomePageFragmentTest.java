package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.PackageQuota;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import mappserver.MappServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppPreferences;
import unnamed.PreferenceStore;

/** The home page: the bottle and figures, the selector, guide and panels, and the data check. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest {
    private static final long MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** The phone's SMS store (Telephony's provider): the app's observer reads the inbox from it. */
    public static class SmsInbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER, read INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("sms", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The app on a phone without SIM. */
    public static class NoSimApplication extends TestSjbApplication {
        @Override
        public void onCreate() {
            TestEnv.simPresent = false;
            super.onCreate();
        }
    }

    @Before
    public void phone() {
        TestEnv.startTrafficService(); // it observes the SMS store
        Robolectric.buildContentProvider(SmsInbox.class).create("sms");
        // the SIM in slot 0 as the phone reports it (subscription 1)
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
    }

    private View home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get().getSupportFragmentManager().findFragmentByTag("HomePageFragment").getView();
    }

    private static String text(View home, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the numbers beat to their value
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static boolean refreshing(View home) {
        return home.findViewById(R.id.pull_to_refresh_progress).getVisibility() == View.VISIBLE;
    }

    private static void pull(View home) {
        View view = home.findViewById(R.id.pullview_refresh);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 40) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** Pulls, and returns the SMS the check sent, once sent. */
    private ShadowSmsManager.TextSmsParams pullAndReadSms(View home) {
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        sms.clearLastSentTextMessageParams();
        pull(home);
        TestEnv.await(() -> sms.getLastSentTextMessageParams() != null && !refreshing(home));
        return sms.getLastSentTextMessageParams();
    }

    private void receiveSms(String from, String body) {
        ContentValues sms = new ContentValues();
        sms.put("address", from);
        sms.put("body", body);
        sms.put("date", System.currentTimeMillis());
        sms.put("read", 0);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
    }

    private void awaitTemplates() {
        TestEnv.await(() -> SmsTemplateStore.getInstance(app).getVersion() != null);
    }

    private static PackageQuota quota(int type, long amount, long used) {
        PackageQuota quota = new PackageQuota(type, 0);
        quota.month_amound = amount * MB;
        quota.month_used = used * MB;
        return quota;
    }

    @Test
    public void showsTheStoredPackagesGuideSelectorAndPanels() {
        TrafficDbUtils.refreshPackageUsedTrafficInMonth(app,
                new ArrayList<>(Arrays.asList(quota(0, 1024, 300), quota(2, 200, 50))), 0);
        View home = home();
        View bottle = home.findViewById(R.id.surfaceview_bottle);
        View guide = home.findViewById(R.id.iv_home_guide);
        assertEquals(View.VISIBLE, guide.getVisibility()); // first visit
        assertEquals(View.INVISIBLE, bottle.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        assertEquals(View.VISIBLE, bottle.getVisibility());
        assertTrue(AppPreferences.getInstance(app).isHomeGuide());

        assertEquals("300.0", text(home, R.id.textview_use));
        assertEquals("724.0", text(home, R.id.textview_unused));

        // the third slot shows the local package, its level once checked
        AppPreferences.getInstance(app).setGPRS_UPDATE_TIME("0", System.currentTimeMillis());
        home.findViewById(R.id.pkg_selector_toggler).performClick();
        home.findViewById(R.id._3rd_selector).performClick();
        assertEquals(app.getString(R.string.local_package_name),
                text(home, R.id.commond_textview_title_name));
        assertEquals("50.0", text(home, R.id.textview_use));
        assertEquals("150.0", text(home, R.id.textview_unused));
        assertEquals(0.75f, (Float) ReflectionHelpers.getField(bottle, "targetPer"), 0.001f);
        home.findViewById(R.id.pkg_selector_toggler).performClick();

        int[] views = {R.id.commond_imagebutton_title_Rightbutton, R.id.commond_imagebutton_title_protect_button,
            R.id.surfaceview_bottle, R.id.relativelayout_used, R.id.relativelayout_unusedtitle};
        Class<?>[] screens = {ProtectActivity.class, FindActivity.class, FlowDetailsAnalysisActivity.class,
            FlowEstimateActivity.class, BoltonActivity.class};
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            Intent started = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void pullChecksBySmsAndShowsTheReply() {
        View home = home();
        awaitTemplates();
        ShadowSmsManager.TextSmsParams sent = pullAndReadSms(home);
        assertEquals("10086", sent.getDestinationAddress());
        assertEquals("CXLL", sent.getText());

        receiveSms("10086", "尊敬的客户，您本月套餐总量1GB，已用300.5MB，剩余723.5MB。中国移动");
        TestEnv.await(() -> "300.5".equals(text(home, R.id.textview_use)));
        assertEquals("723.5", text(home, R.id.textview_unused));
        assertTrue(AppPreferences.getInstance(app).getGPRS_UPDATE_TIME("0") > 0);
    }

    @Test
    public void aReplyWithoutTotalAsksForItAndTheNextCheckUsesIt() {
        PreferenceStore.getInstance(app).saveSimProvinceCode(IMSI, "371"); // its reply gives the remain only
        View home = home();
        awaitTemplates();
        pullAndReadSms(home);
        receiveSms("10086", "您好，截至今日您本月GPRS流量剩余723.5MB。");
        TestEnv.await(() -> AppPreferences.getInstance(app).getGprsReceiverSetMode() == 3);
        controller.pause().resume(); // the home page asks when it shows again
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SmsParseResultActivity.class.getName(), ask.getComponent().getClassName());

        NetTrafficSharePrefereces traffic = NetTrafficSharePrefereces.getPrefereces(app);
        for (String entry : new String[] {"", "1G", "1024"}) {
            SmsParseResultActivity screen = Robolectric.buildActivity(SmsParseResultActivity.class, ask)
                    .setup().get();
            assertTrue(((TextView) screen.findViewById(R.id.dialog_tv_title)).getText().toString()
                    .contains("剩余723.5M"));
            ((EditText) screen.findViewById(R.id.dialog_input_total)).setText(entry);
            screen.findViewById(R.id.btn_ok_sms_activity).performClick();
            assertTrue(screen.isFinishing());
            assertEquals(entry.equals("1024") ? 1024 * MB : 0, traffic.getTrafficTotalThisMonth(0));
        }
        assertEquals(1024 * MB - (long) (723.5 * MB), traffic.getTrafficSumTotalThisMonth(0));
        assertEquals(0, AppPreferences.getInstance(app).getGprsReceiverSetMode());

        // six minutes later the next check works out the used amount from that total
        AppPreferences.getInstance(app).setGPRS_UPDATE_TIME("0", System.currentTimeMillis() - 360000);
        pullAndReadSms(home);
        receiveSms("10086", "您好，截至今日您本月GPRS流量剩余700MB。");
        TestEnv.await(() -> "324.0".equals(text(home, R.id.textview_use)));
        assertEquals("700.0", text(home, R.id.textview_unused));
    }

    @Test
    public void aBoundNumberChecksThroughTheServerAtMostOnceInFiveMinutes() {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.saveSimProvinceCode(IMSI, "020"); // China Mobile Guangdong: BOSS_SUPPORT lists 10086020
        prefs.setUserMDN(IMSI, TestEnv.MDN);
        MappServer server = TestEnv.server();
        int checks = server.getRequests("getCalibrationData").size();
        View home = home();
        pull(home);
        TestEnv.await(() -> AppPreferences.getInstance(app).getGPRS_UPDATE_TIME("0") > 0
                && ShadowToast.getLatestToast() != null && !refreshing(home));
        assertEquals(TestEnv.MDN, server.getRequests("getCalibrationData").get(checks).path("userId").asText());
        assertEquals("广东移动校正成功", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.operator_toast_textview)).getText().toString());
        PackageQuota basic = TrafficDbUtils.getPackageUsedTrafficByTime(app,
                com.valvalio.nettraffic.NetTrafficUtils.getCurrentDate().substring(0, 10)).stream()
                .filter(q -> q.type == 0).findFirst().get();
        assertEquals(500 * MB, basic.month_amound);
        assertEquals(String.format("%.1f", basic.month_used / (float) MB), text(home, R.id.textview_use));

        pull(home); // again at once: refused
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.homepage_refresh_too_frequently), ShadowToast.getTextOfLatestToast());
        assertTrue(!refreshing(home));
        assertEquals(checks + 1, server.getRequests("getCalibrationData").size());
    }

    @Test
    @Config(application = NoSimApplication.class)
    public void withoutSimThePullEndsWithAMessage() {
        View home = home();
        pull(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请插入sim卡", ShadowToast.getTextOfLatestToast());
        assertTrue(!refreshing(home));
    }
}
