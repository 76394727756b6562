package com.valvalio.android.sjb.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.FlowRecord;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.PackageQuota;
import com.valvalio.data.NetTrafficData;
import com.valvalio.db.DBTable;
import com.valvalio.db.SjbContentProvider;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LogSmsItem;
import unnamed.PreferenceStore;

/** What the traffic jobs write through the provider and read back. */
@RunWith(RobolectricTestRunner.class)
public class TrafficDbUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static AppTraffic app(String name, int uid, long up) {
        AppTraffic traffic = new AppTraffic(name, uid);
        traffic.mobileRecord.up_flow[0] = up;
        return traffic;
    }

    /** The day's upload of each app as the traffic service reads it back for the day. */
    private long[] dayUp(String day) {
        List<AppTraffic> read = Arrays.asList(new AppTraffic("com.example.a"), new AppTraffic("com.example.b"));
        TrafficDbUtils.assignmentAppTrafficDayData(app, read, day);
        return new long[] {read.get(0).mobileRecord.up_flow[0], read.get(1).mobileRecord.up_flow[0]};
    }

    @Test
    public void aDaysUpdateChangesOnlyThatAppsRowOfThatDay() {
        AppTraffic a = app("com.example.a", 10001, 100);
        TrafficDbUtils.updateOrInsertAppTrafficDayData(app, Arrays.asList(a), "2024-05-13");
        TrafficDbUtils.updateOrInsertAppTrafficDayData(app,
                Arrays.asList(a, app("com.example.b", 10002, 200)), "2024-05-14");
        a.mobileRecord.up_flow[0] = 150;
        TrafficDbUtils.updateOrInsertAppTrafficDayData(app, Arrays.asList(a), "2024-05-14");
        assertEquals("[150, 200]", Arrays.toString(dayUp("2024-05-14")));
        assertEquals(100, dayUp("2024-05-13")[0]);
    }

    private static ArrayList<PackageQuota> basic(long used) {
        PackageQuota quota = new PackageQuota(PackageQuota.TYPE_BASECOMMOND, 0);
        quota.month_amound = 1000;
        quota.month_used = used;
        return new ArrayList<PackageQuota>(Arrays.asList(quota));
    }

    private String used(String day) {
        List<Long> used = new ArrayList<Long>();
        for (PackageQuota quota : TrafficDbUtils.getPackageUsedTrafficByTime(app, day)) {
            used.add(quota.month_used);
        }
        return used.toString();
    }

    @Test
    public void onTheBillingDayAnSmsCheckStartsTheNewMonth() {
        String today = NetTrafficUtils.getCurrentDate().substring(0, 10);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(
                NetTrafficUtils.getDateByString(today + " 00:00:00") - 1000);
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        prefs.saveCurrentDayAccount(prefs.getCurrentSim(), Integer.parseInt(today.substring(8)));
        TrafficDbUtils.refreshPackageUsedTrafficInMonth(app, basic(100), 0);
        TrafficDbUtils.refreshPackageUsedTrafficInMonth(app, basic(300), 0); // a later check replaces it
        assertEquals("[300]", used(today));
        assertEquals("[]", used(yesterday)); // the last day of the month before
    }

    private static LogSmsItem smsLog(String reply) {
        LogSmsItem item = new LogSmsItem(); // as the SMS checker makes it, without an id
        item.setCommand("CXLL|");
        item.setSms(reply);
        return item;
    }

    @Test
    public void everySmsLogIsKept() {
        TrafficDbUtils.insertLogSmsItem(app, smsLog("本月已用流量10M"));
        TrafficDbUtils.insertLogSmsItem(app, smsLog("本月已用流量20M"));
        assertEquals(2, TrafficDbUtils.getLogSmsItems(app).size());
    }

    @Test
    public void aVersion16DatabaseKeepsItsRowsAndTakesTheNewOnes() {
        File file = app.getDatabasePath("ailk_sjb.db");
        app.deleteDatabase("ailk_sjb.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String table : new String[] {DBTable.AppTrafficTable.CREATE_TABLE,
                DBTable.AppDownLoadTable.CREATE_TABLE, DBTable.DownLoadTable.CREATE_TABLE,
                DBTable.NetTrafficDataTable.CREATE_TABLE, DBTable.QuickFileTable.CREATE_TABLE}) {
            old.execSQL(table);
        }
        old.execSQL("INSERT INTO NETTRAFFICDATA (IMSI,DATA,TRAFFIC_UP,TRAFFIC_DOWN) VALUES ('','2024-05-13',100,200)");
        old.setVersion(16);
        old.close();
        Robolectric.setupContentProvider(SjbContentProvider.class, SjbContentProvider.AUTHORITY);

        SparseArray<FlowRecord> day = new SparseArray<FlowRecord>();
        day.put(0, new FlowRecord(1, 2));
        TrafficDbUtils.updateOrInsertNetTrafficDataForDay(app, day, "2024-05-14 10:00:00");
        List<NetTrafficData> rows = TrafficDbUtils.getNetTrafficData(app, -1);
        assertEquals(2, rows.size());
        assertEquals(300, rows.get(0).getOneDayNetTrafficData());
        assertEquals(3, rows.get(1).getOneDayNetTrafficData());
        TrafficDbUtils.insertLogSmsItem(app, smsLog("本月已用流量10M"));
        assertEquals(1, TrafficDbUtils.getLogSmsItems(app).size());
    }
}
