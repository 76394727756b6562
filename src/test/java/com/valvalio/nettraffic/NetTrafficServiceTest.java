package com.valvalio.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.util.SparseArray;

import com.valvalio.android.sjb.TestEnv;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.FlowRecord;
import com.valvalio.db.DBUtils;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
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
    /** Robolectric's TrafficStats shadow, with the per-app counters ({sent, received}) set here. */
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

    static final String PKG = "com.example.video";
    static final int UID = 10077;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NetTrafficService> service;

    /** An installed app that uses the network. */
    static void installApp(Application app) {
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        p.requestedPermissions = new String[] {"android.permission.INTERNET"};
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = PKG;
        p.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /** The phone's mobile counters and the app's, both {sent, received}. */
    private static void counters(int up, int down, long appUp, long appDown) {
        ShadowTrafficStats.setMobileTxBytes(up);
        ShadowTrafficStats.setMobileRxBytes(down);
        UidTraffic.UIDS.put(UID, new long[] {appUp, appDown});
    }

    private NetTrafficSharePrefereces store() {
        return NetTrafficSharePrefereces.getPrefereces(app);
    }

    private TrafficBinder start() {
        service = TestEnv.startTrafficService();
        return service.get().getBinder();
    }

    @After
    public void stop() {
        service.destroy();
    }

    private void onWifiAtStart() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void connectTo(int type) {
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true)));
    }

    private static AppTraffic app(List<AppTraffic> apps) {
        return apps.get(apps.indexOf(new AppTraffic(PKG)));
    }

    private static long sum(FlowRecord record, int sim) {
        return record.up_flow[sim] + record.down_flow[sim];
    }

    @Test
    public void mobileTrafficIsAddedPerSimAndAppAndKeptOverARestart() {
        installApp(app);
        store().putDataSimId(1);
        AppPreferences.getInstance(app).setSlot(0, 1); // SIM 1 is in the data slot
        counters(1000, 2000, 100, 200);
        final TrafficBinder first = start();
        TestEnv.await(() -> store().getTodayBaseDataUp() == 1000); // on mobile: read and stored
        counters(1300, 2700, 150, 350); // 1000 bytes, 200 of them the app's
        connectTo(ConnectivityManager.TYPE_WIFI); // leaving mobile counts the last interval
        assertEquals(1000, first.getTrafficUsedToday(1));
        assertEquals(1000, first.getTrafficUsedThisMonth(1));
        assertEquals(0, first.getTrafficUsedToday(0) + first.getTrafficUsedThisMonth(0));
        assertEquals(200, sum(app(first.getAppTraffics()).mobileRecord, 1));
        assertEquals(200, sum(app(first.getAppTrafficsForDay()).mobileRecord, 1));

        service.destroy(); // stored; a new process reads them back
        TestEnv.newProcess();
        final TrafficBinder second = start();
        TestEnv.await(() -> second.getAppTraffics().size() == 1);
        assertEquals(1000, second.getTrafficUsedToday(1));
        assertEquals(1000, second.getTrafficUsedThisMonth(1));
        assertEquals(200, sum(app(second.getAppTraffics()).mobileRecord, 1));
        assertEquals(200, sum(app(second.getAppTrafficsForDay()).mobileRecord, 1));
    }

    /** Starts the service as if it last counted at the given time; returns that day. */
    private String startAfter(Calendar last) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(last.getTime());
        app.getSharedPreferences("net_traffic", 0).edit().putString("date", date).commit();
        store().putTodayDataUp(300, 0);
        store().putTodayDataDown(700, 0);
        store().putTodayDataUp(100, 1);
        store().putTrafficSumTotalThisMonth(5000, 0);
        store().putTrafficSumTotalThisMonth(7000, 1);
        installApp(app);
        AppTraffic used = new AppTraffic(PKG, UID);
        used.mobileRecord.up_flow[0] = 500;
        DBUtils.insertAppTrafficByName(app.getContentResolver(), used, new AppTraffic(PKG, UID));
        onWifiAtStart();
        final TrafficBinder binder = start();
        final String day = date.substring(0, 10);
        TestEnv.await(() -> !store().getRecordDate().startsWith(day) && binder.getAppTraffics().size() == 1);
        // the day is stored per SIM, and today starts again
        SparseArray<FlowRecord> stored = TrafficDbUtils.getTrafficSpecificDay(app, day);
        assertEquals(1000, stored.get(0).up_flow[0] + stored.get(0).down_flow[0]);
        assertEquals(100, stored.get(1).up_flow[0] + stored.get(1).down_flow[0]);
        assertEquals(0, binder.getTrafficUsedToday(0) + binder.getTrafficUsedToday(1));
        return day;
    }

    @Test
    public void aNewDayStoresTheDayAndKeepsTheMonth() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        boolean newMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
        startAfter(yesterday);
        TrafficBinder binder = service.get().getBinder();
        assertEquals(newMonth ? 0 : 5000, binder.getTrafficUsedThisMonth(0));
        assertEquals(newMonth ? 0 : 7000, binder.getTrafficUsedThisMonth(1));
        assertEquals(newMonth ? 0 : 500, sum(app(binder.getAppTraffics()).mobileRecord, 0));
    }

    @Test
    public void aNewMonthStartsTheMonthAndTheAppsAgain() {
        store().putFirstCorrectionTime("2000-01-05 10:00:00", 0);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        startAfter(lastMonth);
        TrafficBinder binder = service.get().getBinder();
        assertEquals(0, binder.getTrafficUsedThisMonth(0) + binder.getTrafficUsedThisMonth(1));
        assertEquals(0, sum(app(binder.getAppTraffics()).mobileRecord, 0));
        assertEquals("", store().getFirstCorrectionTime(0)); // this month's first correction is to come
    }

    @Test
    public void crossingTheDayAndAnAppLimitRaisesTheirPrompts() {
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.saveUserDayFlowValue("1"); // MB
        prefs.saveUserMonthFlowValue("3");
        installApp(app);
        AppTraffic limited = new AppTraffic(PKG, UID);
        limited.limit[0] = 1 << 20;
        AppTraffic base = new AppTraffic(PKG, UID);
        base.mobileRecord = new FlowRecord(100, 100);
        DBUtils.insertAppTrafficByName(app.getContentResolver(), limited, base);
        store().putTodayBaseDataUp(1000);
        store().putTodayBaseDataDown(1000);
        counters(1000 + 600000, 1000 + 600000, 100, 100); // 1.2 MB since the stored baseline
        onWifiAtStart();
        final TrafficBinder binder = start();
        TestEnv.await(() -> binder.getAppTraffics().size() == 1 && binder.getTrafficUsedToday(0) == 1200000);
        counters(1000 + 600000, 1000 + 600000, 100 + 600000, 100 + 600000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // the app's traffic is counted
        TestEnv.await(() -> sum(app(binder.getAppTraffics()).mobileRecord, 0) == 1200000);
        connectTo(ConnectivityManager.TYPE_MOBILE); // the loop reads and checks the limits
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestEnv.await(() -> shadowOf(nm).getNotification(UID) != null);
        assertNotNull(shadowOf(nm).getNotification(1001)); // the day's prompt
        assertNull(shadowOf(nm).getNotification(1000)); // the month's 3 MB are not reached
    }
}
