package com.valvalio.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.db.DbContract;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.db.DBUtils;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.DataItem;
import unnamed.ProductCache;
import unnamed.SimCardInfo;

/** The per-app ranking (FlowEstimateActivity) and the usage analysis (FlowDetailsAnalysisActivity). */
@RunWith(RobolectricTestRunner.class)
public class FlowAnalysisTest {
    private static final int MB = 1 << 20;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Apps a, b, c whose {mobile, hidden, today} traffic ranks each in another order. */
    private TrafficBinder startWithApps() {
        long[][] traffic = {{3 * MB, 1024, 200}, {2 * MB, 5 * 1024, 700}, {MB, 3 * 1024, 2048}};
        for (int i = 0; i < 3; i++) {
            TestEnv.installNetApp("com.example." + (char) ('a' + i), 10001 + i);
        }
        final TrafficBinder binder = TestEnv.startTrafficService().get().getBinder();
        TestEnv.await(() -> binder.getAppTraffics().size() == 3 && binder.getAppTrafficsForDay().size() == 3);
        for (int i = 0; i < 3; i++) {
            app(binder.getAppTraffics(), i).mobileRecord.up_flow[0] = traffic[i][0];
            app(binder.getAppTraffics(), i).hide_mobileRecord.up_flow[0] = traffic[i][1];
            app(binder.getAppTrafficsForDay(), i).mobileRecord.up_flow[0] = traffic[i][2];
        }
        return binder;
    }

    private static AppTraffic app(List<AppTraffic> apps, int i) {
        return apps.get(apps.indexOf(new AppTraffic("com.example." + (char) ('a' + i))));
    }

    private static FlowEstimateActivity ranking(int mode) {
        FlowEstimateActivity ranking = Robolectric.buildActivity(FlowEstimateActivity.class,
                new Intent().putExtra(FlowEstimateActivity.SORT_TYPE_KEY, mode)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ranking;
    }

    private static View row(FlowEstimateActivity ranking, int i) {
        return ((ListView) ranking.findViewById(R.id.app_flow_list)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachRankingIsSortedByTheTrafficItShows() {
        startWithApps();
        String[] expected = {"a 3.0M, b 2.0M, c 1.0M", "b 5.0K, c 3.0K, a 1.0K", "c 2.0K, b 700.0Byte, a 200.0Byte"};
        for (int mode = 0; mode < 3; mode++) {
            FlowEstimateActivity ranking = ranking(mode);
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < 3; i++) {
                View row = row(ranking, i);
                shown.add(text(row, R.id.app_name).substring(12) + " " + text(row, R.id.flow_used_size)
                        + text(row, R.id.flow_used_unit));
            }
            assertEquals(expected[mode], String.join(", ", shown));
        }
    }

    private static void setLimit(View row, String mb) {
        row.findViewById(R.id.flow_limit_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.settings_dialog_input_exit)).setText(mb);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLimitDialogSetsAValidLimitOnly() {
        AppTraffic top = app(startWithApps().getAppTraffics(), 0);
        FlowEstimateActivity ranking = ranking(0);
        for (String refused : new String[] {"", "-1"}) {
            ShadowToast.reset();
            setLimit(row(ranking, 0), refused);
            assertEquals(app.getString(R.string.dialog_flowsetting_invalid), ShadowToast.getTextOfLatestToast());
            assertEquals(0, top.limit[0]);
        }
        setLimit(row(ranking, 0), "5");
        assertEquals(5 * MB, top.limit[0]);
        Cursor stored = app.getContentResolver().query(DbContract.AppTraffic.contentUri, null, "_ID=?",
                new String[] {"10001"}, null);
        stored.moveToFirst();
        assertEquals(5 * MB, stored.getLong(stored.getColumnIndex("TRAFFIC_NOTIF")));
        stored.close();
        ImageView gear = (ImageView) row(ranking, 0).findViewById(R.id.flow_limit_setting);
        assertEquals(R.drawable.gear_blue, shadowOf(gear.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aRowOpensTheAppsDetailsOrItsUninstall() {
        startWithApps();
        FlowEstimateActivity ranking = ranking(0);
        View row = row(ranking, 1);
        row.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.expandable).getVisibility());
        row.findViewById(R.id.app_manager_ll).performClick();
        Intent details = shadowOf(ranking).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.b", details.getDataString());
        row.findViewById(R.id.uninstall_ll).performClick();
        Intent uninstall = shadowOf(ranking).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.b", uninstall.getDataString());
    }

    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @SuppressWarnings("unchecked")
    private static List<TrafficDrawView.TrafficData> chart(FlowDetailsAnalysisActivity analysis) throws Exception {
        Field list = TrafficDrawView.class.getDeclaredField("trafficList");
        list.setAccessible(true);
        return (List<TrafficDrawView.TrafficData>) list.get(analysis.findViewById(R.id.trafficdrawview));
    }

    @Test
    public void theDailyChartSpreadsThisMonthsFirstCorrectionAndAddsToday() throws Exception {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        final NetTrafficSharePrefereces store = NetTrafficSharePrefereces.getPrefereces(app);
        store.putFirstCorrectionTime(day(lastMonth) + " 10:00:00", 0); // last month's first check
        app.getSharedPreferences("net_traffic", 0).edit().putString("date", day(lastMonth) + " 23:00:00").commit();
        for (int d = 1; d < today; d++) { // the days counted this month
            now.set(Calendar.DAY_OF_MONTH, d);
            DBUtils.saveNetTrafficData(app, MB, 2 * MB, day(now), 0);
        }
        TestEnv.startTrafficService();
        TestEnv.await(() -> store.getFirstCorrectionTime(0).isEmpty()); // the new month began
        // this month's first check finds today * 1 MB used, spread over the days before it
        store.putFirstCorrectionValue((long) today * MB, 0);
        AppPreferences.getInstance(app).setGPRS_UPDATE_TIME("0", System.currentTimeMillis());

        final FlowDetailsAnalysisActivity analysis = Robolectric.buildActivity(FlowDetailsAnalysisActivity.class)
                .setup().get();
        TestEnv.await(() -> !chart(analysis).isEmpty());
        List<String> expected = new ArrayList<String>();
        for (int d = 1; d <= today; d++) {
            now.set(Calendar.DAY_OF_MONTH, d);
            expected.add(day(now).substring(5) + (d < today ? " 1.0" : " 0.0")); // today: the live count
        }
        List<String> shown = new ArrayList<String>();
        for (TrafficDrawView.TrafficData data : chart(analysis)) {
            shown.add(data.date + " " + data.value);
        }
        assertEquals(expected, shown);
    }

    /** The analysis screen on the given tab, once its loading overlay is gone. */
    private FlowDetailsAnalysisActivity analysisOn(int tab) {
        TestEnv.startTrafficService();
        final FlowDetailsAnalysisActivity analysis = Robolectric.buildActivity(FlowDetailsAnalysisActivity.class)
                .setup().get();
        analysis.findViewById(tab).performClick();
        TestEnv.await(() -> analysis.findViewById(R.id.loading_progress_bar_text) == null);
        shadowOf(Looper.getMainLooper()).idle();
        return analysis;
    }

    private static String asked(String method, String field) {
        List<org.codehaus.jackson.JsonNode> requests = TestEnv.server().getRequests(method);
        return requests.get(requests.size() - 1).path(field).asText();
    }

    @Test
    public void eachPackageRowKeepsTheHeightItsTextsArePlacedFor() {
        DataItem checked = new DataItem(); // an SMS check that found two packages
        checked.setDetail(new ArrayList<DataItem>());
        for (String name : new String[] {"套餐", "闲时"}) {
            DataItem item = new DataItem();
            item.setItemName(name);
            item.setDataAmount(1024f * MB);
            item.setDataUsed(200f * MB);
            checked.getDetail().add(item);
        }
        ProductCache.getInstance(app).setFlowData(new ArrayList<DataItem>(Arrays.asList(checked)));
        FlowDetailsAnalysisActivity analysis = analysisOn(R.id.cur_month_flow_btn);
        View row = ((ListView) analysis.findViewById(R.id.lv_package)).getChildAt(0);
        assertEquals("套餐", text(row, R.id.tv_package_name));
        // the name at the top and the figures at the bottom of a row of this height stand apart
        assertEquals(analysis.getResources().getDimensionPixelSize(R.dimen.item_package_height), row.getHeight());
        View figures = (View) row.findViewById(R.id.tv_package_used_title).getParent();
        assertTrue(row.findViewById(R.id.tv_package_name).getTop() < figures.getTop());
    }

    @Test
    public void theFeeTabShowsThisMonthsBillFromTheServer() {
        FlowDetailsAnalysisActivity analysis = analysisOn(R.id.cur_month_fee_btn);
        assertEquals(TestEnv.MDN, asked("getMonthlyFee", "userId"));
        ArrayList<View> shown = new ArrayList<View>();
        for (String text : new String[] {"全球通", "上网费", "用户8000"}) { // the name, brand and a bill item
            analysis.findViewById(R.id.linear_tabcontent).findViewsWithText(shown, text, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(3, shown.size());
        // each row keeps its own height, so all sections fit on the screen
        View firstRow = (View) shown.get(2).getParent();
        assertEquals(analysis.getResources().getDimensionPixelSize(R.dimen.about_item_height), firstRow.getHeight());
    }

    @Test
    public void theHistoryTabShowsTheSixMonthsUpToLastMonth() {
        FlowDetailsAnalysisActivity analysis = analysisOn(R.id.history_flow_btn);
        RsgHistoryDrawView chart = (RsgHistoryDrawView) analysis.findViewById(R.id.history_trafficdrawview);
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyy-MM");
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -7);
        assertEquals(-1, chart.getTrafficData(String.valueOf(month.get(Calendar.MONTH) + 1)), 0);
        for (int i = 0; i < 6; i++) {
            month.add(Calendar.MONTH, 1);
            assertTrue(chart.getTrafficData(String.valueOf(month.get(Calendar.MONTH) + 1)) >= 0);
            if (i == 0) {
                assertEquals(yearMonth.format(month.getTime()), asked("getTrafficHistory", "startTime"));
            }
        }
        assertEquals(yearMonth.format(month.getTime()), asked("getTrafficHistory", "endTime"));
    }

    @Test
    public void aRefusedAnswerDoesNotBlockTheScreen() {
        SimCardInfo.getInstance(app).userMdns[0] = ""; // the server asks for the number
        final FlowDetailsAnalysisActivity analysis = analysisOn(R.id.cur_month_fee_btn);
        assertEquals(0, ((ViewGroup) analysis.findViewById(R.id.linear_tabcontent)).getChildCount());
        analysis.findViewById(R.id.history_flow_btn).performClick();
        TestEnv.await(() -> analysis.findViewById(R.id.loading_progress_bar_text) == null);
    }
}
