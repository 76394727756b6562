package com.valvalio.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.valvalio.android.sjb.TestEnv;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.FlowRecord;
import com.valvalio.db.DBUtils;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.AppPreferences;
import unnamed.PreferenceStore;

/** The traffic service: counting from TrafficStats, day and month rollover, limit prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetTrafficServiceTest.UidTraffic.class)
public class NetTrafficServiceTest {
    /** Robolectric's TrafficStats shadow, with per-app counters {sent, received}. */
    @Implements(TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        static final Map<Integer, long[]> UIDS = new ConcurrentHashMap<Integer, long[]>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return UIDS.containsKey(uid) ? UIDS.get(uid)[0] : -1;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return UIDS.containsKey(uid) ? UIDS.get(uid)[1] : -1;
        }
    }

    private static final String PKG = "com.example.video";
    private static final int UID = 10077;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NetTrafficService> service;

    /** An app using the network, and its traffic stored as the service keeps it. */
    private void installApp(AppTraffic record, AppTraffic base) {
        TestEnv.installNetApp(PKG, UID);
        if (record != null) {
            DBUtils.insertAppTrafficByName(app.getContentResolver(), record, base);
        }
    }

    /** The phone's and the app's mobile counters. */
    private static void counters(int up, int down, long appUp, long appDown) {
        ShadowTrafficStats.setMobileTxBytes(up);
        ShadowTrafficStats.setMobileRxBytes(down);
        UidTraffic.UIDS.put(UID, new long[] {appUp, appDown});
    }

    private NetTrafficSharePrefereces store() {
        return NetTrafficSharePrefereces.getPrefereces(app);
    }

    /** Starts the service on Wi-Fi, so its loop waits until the test connects to mobile. */
    private TrafficBinder start() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        service = TestEnv.startTrafficService();
        return service.get().getBinder();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectTo(int type) {
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true)));
    }

    private static long used(List<AppTraffic> apps, int sim) {
        FlowRecord record = apps.get(apps.indexOf(new AppTraffic(PKG))).mobileRecord;
        return record.up_flow[sim] + record.down_flow[sim];
    }

    @Test
    public void mobileTrafficIsAddedPerSimAndAppAndKeptOverARestart() {
        installApp(null, null);
        store().putDataSimId(1);
        AppPreferences.getInstance(app).setSlot(0, 1); // SIM 1 is in the data slot
        counters(1000, 2000, 100, 200);
        final TrafficBinder first = start();
        TestEnv.await(() -> first.getAppTraffics().size() == 1);
        connectTo(ConnectivityManager.TYPE_MOBILE);
        TestEnv.await(() -> store().getTodayBaseDataUp() == 1000); // on mobile: read and stored
        counters(1300, 2700, 150, 350); // 1000 bytes, 200 of them the app's
        connectTo(ConnectivityManager.TYPE_WIFI); // leaving mobile counts the last interval
        assertEquals(0, first.getTrafficUsedToday(0) + first.getTrafficUsedThisMonth(0));
        assertCounted(first);
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            broadcast(new Intent(action, Uri.parse("package:" + PKG)).putExtra(Intent.EXTRA_REPLACING, true));
        }
        assertCounted(first); // an update keeps the app's records
        service.destroy(); // stored; a new process reads them back
        TestEnv.newProcess();
        assertCounted(start());
    }

    @Test
    public void theBarTurnedOffLeavesTheForegroundAndADestroyedServiceNeitherRefreshesNorListens() {
        start();
        NetTrafficService running = service.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(running).getLastForegroundNotificationId()); // the bar is on at first
        PreferenceStore.getInstance(app).saveOpenNotifiBarStatus("0");
        running.onStartCommand(new Intent(NetTrafficService.ACTION_SJB_CHANGENOTIFICATION), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(running).isForegroundStopped());

        PreferenceStore.getInstance(app).saveOpenNotifiBarStatus("1");
        running.onStartCommand(new Intent(NetTrafficService.ACTION_SJB_CHANGENOTIFICATION), 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(0, shadowOf(nm).size()); // no refresh after destroy
        assertEquals(PhoneStateListener.LISTEN_NONE,
                shadowOf((TelephonyManager) running.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    private static void assertCounted(final TrafficBinder binder) {
        TestEnv.await(() -> binder.getAppTraffics().size() == 1);
        assertEquals(1000, binder.getTrafficUsedToday(1));
        assertEquals(1000, binder.getTrafficUsedThisMonth(1));
        assertEquals(200, used(binder.getAppTraffics(), 1));
        assertEquals(200, used(binder.getAppTrafficsForDay(), 1));
    }

    /** Starts the service as if it last counted at the given time; checks that day is stored. */
    private TrafficBinder startAfter(Calendar last) {
        final String day = new SimpleDateFormat("yyyy-MM-dd").format(last.getTime());
        app.getSharedPreferences("net_traffic", 0).edit().putString("date", day + " 23:00:00").commit();
        store().putTodayDataUp(300, 0);
        store().putTodayDataDown(700, 0);
        store().putTodayDataUp(100, 1);
        store().putTrafficSumTotalThisMonth(5000, 0);
        store().putTrafficSumTotalThisMonth(7000, 1);
        AppTraffic used = new AppTraffic(PKG, UID);
        used.mobileRecord.up_flow[0] = 500;
        installApp(used, new AppTraffic(PKG, UID));
        final TrafficBinder binder = start();
        TestEnv.await(() -> !store().getRecordDate().startsWith(day) && binder.getAppTraffics().size() == 1);
        SparseArray<FlowRecord> stored = TrafficDbUtils.getTrafficSpecificDay(app, day); // per SIM
        assertEquals(1000, stored.get(0).up_flow[0] + stored.get(0).down_flow[0]);
        assertEquals(100, stored.get(1).up_flow[0] + stored.get(1).down_flow[0]);
        assertEquals(0, binder.getTrafficUsedToday(0) + binder.getTrafficUsedToday(1)); // today starts again
        assertEquals(0, store().getTodayDataUp(1)); // stored too, also for the SIM not counting
        return binder;
    }

    @Test
    public void aNewDayStoresTheDayAndKeepsTheMonth() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        boolean newMonth = yesterday.get(Calendar.DAY_OF_MONTH) > Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        TrafficBinder binder = startAfter(yesterday);
        assertEquals(newMonth ? 0 : 5000, binder.getTrafficUsedThisMonth(0));
        assertEquals(newMonth ? 0 : 7000, binder.getTrafficUsedThisMonth(1));
        assertEquals(newMonth ? 0 : 500, used(binder.getAppTraffics(), 0));
    }

    @Test
    public void aNewMonthStartsTheMonthAndTheAppsAgain() {
        store().putFirstCorrectionTime("2000-01-05 10:00:00", 0);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        TrafficBinder binder = startAfter(lastMonth);
        assertEquals(0, binder.getTrafficUsedThisMonth(0) + binder.getTrafficUsedThisMonth(1));
        assertEquals(0, used(binder.getAppTraffics(), 0));
        assertEquals("", store().getFirstCorrectionTime(0)); // this month's first check is to come
    }

    @Test
    public void crossingTheDayAnAppLimitAndTheAutoOrderPointRaisesTheirPrompts() {
        PreferenceStore.getInstance(app).saveUserDayFlowValue("1"); // MB
        PreferenceStore.getInstance(app).saveUserMonthFlowValue("3");
        PreferenceStore.getInstance(app).saveOpenAutoOrder(TestEnv.IMSI, "1"); // order at 1 MB
        PreferenceStore.getInstance(app).saveAutoPercentAlertFlowValue(0, "1.00");
        AppTraffic limited = new AppTraffic(PKG, UID);
        limited.limit[0] = 1 << 20;
        AppTraffic base = new AppTraffic(PKG, UID);
        base.mobileRecord = new FlowRecord(100, 100);
        installApp(limited, base);
        store().putTodayBaseDataUp(1000);
        store().putTodayBaseDataDown(1000);
        counters(601000, 601000, 100, 100); // 1.2 MB since the stored baseline
        final TrafficBinder binder = start();
        TestEnv.await(() -> binder.getAppTraffics().size() == 1 && binder.getTrafficUsedToday(0) == 1200000);
        counters(601000, 601000, 600100, 600100);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // the app's traffic is counted
        TestEnv.await(() -> used(binder.getAppTraffics(), 0) == 1200000);
        connectTo(ConnectivityManager.TYPE_MOBILE); // the loop reads and checks the limits
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestEnv.await(() -> shadowOf(nm).getNotification(UID) != null);
        assertNotNull(shadowOf(nm).getNotification(1001)); // the day's prompt
        assertNull(shadowOf(nm).getNotification(1000)); // the month's 3 MB are not reached
        assertNotNull(shadowOf(nm).getNotification(1008)); // the automatic order's point is
    }
}
