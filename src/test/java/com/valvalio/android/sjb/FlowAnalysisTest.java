package com.valvalio.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.valvalio.android.sjb.nettraffic.TrafficStats2.FlowRecord;
import com.valvalio.db.DBUtils;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import unnamed.SimCardInfo;

/** The per-app ranking (FlowEstimateActivity) and the usage analysis (FlowDetailsAnalysisActivity). */
@RunWith(RobolectricTestRunner.class)
public class FlowAnalysisTest {
    private static final int MB = 1 << 20;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NetTrafficService> service;

    @After
    public void stop() {
        service.destroy();
    }

    /** Three apps with {mobile, hidden, today} traffic that each rank in another order. */
    private TrafficBinder startWithApps() {
        long[][] traffic = {{3 * MB, 1024, 200}, {2 * MB, 5 * 1024, 700}, {MB, 3 * 1024, 2048}};
        for (int i = 0; i < 3; i++) {
            PackageInfo p = new PackageInfo();
            p.packageName = "com.example." + (char) ('a' + i);
            p.requestedPermissions = new String[] {"android.permission.INTERNET"};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = p.packageName;
            p.applicationInfo.uid = 10001 + i;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        service = TestEnv.startTrafficService();
        final TrafficBinder binder = service.get().getBinder();
        TestEnv.await(() -> binder.getAppTraffics().size() == 3 && binder.getAppTrafficsForDay().size() == 3);
        for (int i = 0; i < 3; i++) {
            AppTraffic key = new AppTraffic("com.example." + (char) ('a' + i));
            binder.getAppTraffics().get(binder.getAppTraffics().indexOf(key)).mobileRecord.up_flow[0] = traffic[i][0];
            binder.getAppTraffics().get(binder.getAppTraffics().indexOf(key)).hide_mobileRecord.up_flow[0] = traffic[i][1];
            binder.getAppTrafficsForDay().get(binder.getAppTrafficsForDay().indexOf(key)).mobileRecord.up_flow[0] =
                    traffic[i][2];
        }
        return binder;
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
        String[][] expected = {{"a 3.0M", "b 2.0M", "c 1.0M"}, {"b 5.0K", "c 3.0K", "a 1.0K"},
            {"c 2.0K", "b 700.0Byte", "a 200.0Byte"}};
        for (int mode = 0; mode < 3; mode++) {
            FlowEstimateActivity ranking = ranking(mode);
            for (int i = 0; i < 3; i++) {
                View row = row(ranking, i);
                assertEquals(expected[mode][i], text(row, R.id.app_name).substring(12) + " "
                        + text(row, R.id.flow_used_size) + text(row, R.id.flow_used_unit));
            }
        }
    }

    private static AlertDialog limitDialog(View row, String mb) {
        row.findViewById(R.id.flow_limit_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.settings_dialog_input_exit)).setText(mb);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theLimitDialogSetsAValidLimitOnly() {
        TrafficBinder binder = startWithApps();
        FlowEstimateActivity ranking = ranking(0);
        AppTraffic top = binder.getAppTraffics().get(binder.getAppTraffics().indexOf(new AppTraffic("com.example.a")));
        for (String refused : new String[] {"", "-1"}) {
            ShadowToast.reset();
            limitDialog(row(ranking, 0), refused);
            assertEquals(app.getString(R.string.dialog_flowsetting_invalid), ShadowToast.getTextOfLatestToast());
            assertEquals(0, top.limit[0]);
        }
        limitDialog(row(ranking, 0), "5");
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
        NetTrafficSharePrefereces store = NetTrafficSharePrefereces.getPrefereces(app);
        store.putFirstCorrectionTime(day(lastMonth) + " 10:00:00", 0); // last month's first check
        app.getSharedPreferences("net_traffic", 0).edit().putString("date", day(lastMonth) + " 23:00:00").commit();
        for (int d = 1; d < today; d++) { // the days counted this month
            now.set(Calendar.DAY_OF_MONTH, d);
            DBUtils.saveNetTrafficData(app, MB, 2 * MB, day(now), 0);
        }
        service = TestEnv.startTrafficService();
        TestEnv.await(() -> store.getFirstCorrectionTime(0).isEmpty()); // the new month began
        // this month's first check found today * 1 MB used: spread over the days before it
        store.putFirstCorrectionValue((long) today * MB, 0);
        AppPreferences.getInstance(app).setGPRS_UPDATE_TIME("0", System.currentTimeMillis());

        final FlowDetailsAnalysisActivity analysis = Robolectric.buildActivity(FlowDetailsAnalysisActivity.class)
                .setup().get();
        TestEnv.await(() -> !chart(analysis).isEmpty());
        List<String> shown = new ArrayList<String>();
        for (TrafficDrawView.TrafficData data : chart(analysis)) {
            shown.add(data.date + " " + data.value);
        }
        List<String> expected = new ArrayList<String>();
        for (int d = 1; d < today; d++) {
            now.set(Calendar.DAY_OF_MONTH, d);
            expected.add(day(now).substring(5) + " 1.0");
        }
        expected.add(day(Calendar.getInstance()).substring(5) + " 0.0");
        assertEquals(expected, shown);
    }

    /** The analysis screen on the given tab, once its loading overlay is gone. */
    private FlowDetailsAnalysisActivity analysisOn(int tab) {
        service = TestEnv.startTrafficService();
        final FlowDetailsAnalysisActivity analysis = Robolectric.buildActivity(FlowDetailsAnalysisActivity.class)
                .setup().get();
        analysis.findViewById(tab).performClick();
        TestEnv.await(() -> analysis.findViewById(R.id.loading_progress_bar_text) == null);
        shadowOf(Looper.getMainLooper()).idle();
        return analysis;
    }

    private static void texts(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static JsonNode lastRequest(String method) {
        List<JsonNode> requests = TestEnv.server().getRequests(method);
        return requests.get(requests.size() - 1);
    }

    @Test
    public void theFeeTabShowsThisMonthsBillFromTheServer() {
        FlowDetailsAnalysisActivity analysis = analysisOn(R.id.cur_month_fee_btn);
        assertEquals(TestEnv.MDN, lastRequest("getMonthlyFee").path("userId").asText());
        List<TextView> shown = new ArrayList<TextView>();
        texts(analysis.findViewById(R.id.linear_tabcontent), shown);
        List<String> words = new ArrayList<String>();
        for (TextView text : shown) {
            words.add(text.getText().toString());
        }
        assertTrue(words.toString(), words.containsAll(java.util.Arrays.asList("用户8000", "全球通", "上网费")));
        // each row keeps its own height, so all sections fit on the screen
        View firstRow = (View) shown.get(words.indexOf("用户8000")).getParent();
        assertEquals(analysis.getResources().getDimensionPixelSize(R.dimen.about_item_height), firstRow.getHeight());
    }

    @Test
    public void theHistoryTabShowsTheSixMonthsUpToLastMonth() {
        FlowDetailsAnalysisActivity analysis = analysisOn(R.id.history_flow_btn);
        RsgHistoryDrawView chart = (RsgHistoryDrawView) analysis.findViewById(R.id.history_trafficdrawview);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -7);
        assertEquals(-1, chart.getTrafficData(String.valueOf(month.get(Calendar.MONTH) + 1)), 0);
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyy-MM");
        month.add(Calendar.MONTH, 1);
        assertEquals(yearMonth.format(month.getTime()), lastRequest("getTrafficHistory").path("startTime").asText());
        for (int i = 0; i < 6; i++, month.add(Calendar.MONTH, 1)) {
            assertTrue(chart.getTrafficData(String.valueOf(month.get(Calendar.MONTH) + 1)) >= 0);
        }
        month.add(Calendar.MONTH, -1);
        assertEquals(yearMonth.format(month.getTime()), lastRequest("getTrafficHistory").path("endTime").asText());
    }

    @Test
    public void aRefusedAnswerDoesNotBlockTheScreen() {
        SimCardInfo.getInstance(app).userMdns[0] = ""; // the server asks for the number
        FlowDetailsAnalysisActivity analysis = analysisOn(R.id.cur_month_fee_btn);
        assertEquals(0, ((ViewGroup) analysis.findViewById(R.id.linear_tabcontent)).getChildCount());
        analysis.findViewById(R.id.history_flow_btn).performClick();
        TestEnv.await(() -> analysis.findViewById(R.id.loading_progress_bar_text) == null);
    }
}
