package com.ui.appdownloadflowcalculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.android.sjb.AppMessageActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.data.AppInfo2;
import com.valvalio.db.DBUtils;
import com.valvalio.download.AppDownLoadInfo;
import com.valvalio.download.DownLoadService;
import com.valvalio.download.DownLoadUtils;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Searching apps on the server, the data left after downloading the checked ones, and the downloads. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DownLoadService.DownLoadManager downloads;

    /** 30 MB of a 100 MB plan used; both services can be bound. */
    @Before
    public void planAndServices() {
        NetTrafficSharePrefereces traffic = NetTrafficSharePrefereces.getPrefereces(app);
        traffic.putTrafficTotalThisMonth(100L << 20, 0);
        traffic.putTrafficSumTotalThisMonth(30L << 20, 0);
        TestEnv.bindTrafficService();
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        downloads = (DownLoadService.DownLoadManager) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DownLoadService.class),
                new ComponentName(app, DownLoadService.class), downloads);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the app, scrolled into view. */
    private static View row(ListView list, String name) {
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof AppDownLoadInfo && name.equals(((AppDownLoadInfo) item).appInfo2.getAppName())) {
                list.setSelection(p);
                idle(100);
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen after its first search: the default keyword's first page of the 11 games. */
    private ActivityController<FlowCalculateActivity> start() {
        ActivityController<FlowCalculateActivity> screen = Robolectric.buildActivity(FlowCalculateActivity.class,
                new Intent(app, FlowCalculateActivity.class)).setup();
        ListView list = list(screen.get());
        TestEnv.await(() -> rows(list) == 10 && list.getHeaderViewsCount() > 0);
        return screen;
    }

    private static ListView list(Activity calc) {
        return (ListView) calc.findViewById(R.id.app_download_flow_calculate_listView);
    }

    private static void search(Activity calc, String keyWord, int hits) {
        ((EditText) calc.findViewById(R.id.search_bar_edittext)).setText(keyWord);
        calc.findViewById(R.id.search_bar_search_button).performClick();
        TestEnv.await(() -> rows(list(calc)) == hits);
    }

    @Test
    public void searchResultsThatComeBeforeTheDownloadServiceIsBoundAreListed() {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, DownLoadService.class));
        start();
    }

    @Test
    public void anAppWhoseDownloadRowIsGoneGetsANewTask() {
        AppInfo2 info = new AppInfo2();
        info.setAppPackageName("com.example.gone");
        info.setAppVersion("1.0");
        info.setTaskId(4242); // no download row has this id
        DBUtils.insertAppDownLoad(app.getContentResolver(), info);
        AppDownLoadInfo row = new AppDownLoadInfo(info);
        row.setTask(app);
        assertNotNull(row.task);
    }

    @Test
    public void searchPagesOnScrollAndTheCheckedAppsComeOffTheDataLeft() {
        FlowCalculateActivity calc = start().get();
        ListView list = list(calc);
        assertEquals(1, list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1); // scrolled to the end: the next page is asked for
        idle(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestEnv.await(() -> rows(list) == 11);
        assertEquals(0, list.getFooterViewsCount()); // the last page

        search(calc, "离线", 2);
        TextView left = (TextView) calc.findViewById(R.id.app_search_flow_lave_textview);
        assertEquals("70.00MB", left.getText().toString());
        row(list, "离线地图").findViewById(R.id.app_search_item_3g_check).performClick();
        assertEquals("67.00MB", left.getText().toString());
        row(list, "离线新闻").findViewById(R.id.app_search_item_wifi_check).performClick();
        assertEquals("67.00MB", left.getText().toString()); // a Wi-Fi download takes no mobile data

        // The header recommends the apps that fit the 70 MB left (not the 80 MB games), all chosen.
        View header = shadowOf(list).getHeaderViews().get(0);
        assertEquals(3, ((ViewGroup) header.findViewById(R.id.below_linearlayout)).getChildCount());
        header.findViewById(R.id.app_search_item_3g_check).performClick();
        assertEquals("51.00MB", left.getText().toString()); // 3 + 1 + 12 MB more
    }

    private static byte[] fill(int length, char c) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) c);
        return data;
    }

    /** The popup's button after a tap on the row. */
    private static View popupButton(ListView list, String name, int button) {
        View row = row(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(button);
    }

    @Test
    public void checkedAppsDownloadAndTheManagerResumesCancelsDeletesAndShowsDetails() throws Exception {
        int size = 3 << 20; // the maps app; the server has only the first half of it yet
        TestEnv.server().putFile("/files/apps/maps.apk", fill(size / 2, 'A'));
        ActivityController<FlowCalculateActivity> calcScreen = start();
        FlowCalculateActivity calc = calcScreen.get();
        search(calc, "离线", 2);
        ListView list = list(calc);
        row(list, "离线地图").findViewById(R.id.app_search_item_3g_check).performClick();
        row(list, "离线新闻").findViewById(R.id.app_search_item_wifi_check).performClick();
        calc.findViewById(R.id.app_flow_download_imagebutton).performClick();
        assertEquals("你勾选的应用已经加入到下载队列!", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(calc.getWindow().getDecorView(), R.id.navigation_bar_right_textview));
        // The mobile-data download stops where the server's file ends; the Wi-Fi one waits.
        AppInfo2 maps = ((AppDownLoadInfo) list.getItemAtPosition(1)).appInfo2;
        TestEnv.await(() -> downloads.getTask(maps.getTaskId()).mState == 6);

        calc.findViewById(R.id.navigation_bar_right_layout).performClick();
        Intent open = shadowOf(calc).getNextStartedActivity();
        assertEquals(AppDownloadManagerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<AppDownloadManagerActivity> managerScreen =
                Robolectric.buildActivity(AppDownloadManagerActivity.class, open).setup();
        AppDownloadManagerActivity manager = managerScreen.get();
        ListView tasks = (ListView) manager.findViewById(R.id.app_download_manager_listView);
        TestEnv.await(() -> tasks.getAdapter() != null && tasks.getCount() == 2);
        View mapsRow = row(tasks, "离线地图");
        assertEquals("重试", text(mapsRow, R.id.app_download_status_textView));
        assertEquals("等待", text(row(tasks, "离线新闻"), R.id.app_download_status_textView));

        // Retry goes on from the saved half (HTTP Range) while the news row's panel is open.
        TestEnv.server().putFile("/files/apps/maps.apk", fill(size, 'B'));
        mapsRow.findViewById(R.id.app_download_status_view).performClick();
        View cancel = popupButton(tasks, "离线新闻", R.id.app_download_item_button1);
        assertEquals("取消下载", ((TextView) cancel).getText().toString());
        TestEnv.await(() -> downloads.getTask(maps.getTaskId()).mState == 3);
        idle(2000); // the list refreshes every second
        cancel.performClick();
        assertEquals(1, downloads.getFinishTask().size());
        assertTrue(downloads.getWorkingTask().isEmpty());
        File mapsFile = new File(DownLoadUtils.DEFALUT_FOLDER_DOWNLOAD, maps.getAppApkFileName());
        byte[] saved = Files.readAllBytes(mapsFile.toPath());
        assertArrayEquals(fill(size / 2, 'A'), Arrays.copyOf(saved, size / 2));
        assertArrayEquals(fill(size / 2, 'B'), Arrays.copyOfRange(saved, size / 2, size));

        manager.findViewById(R.id.app_download_finished_button).performClick();
        assertEquals(1, tasks.getCount());
        assertEquals("版本:2.1|大小:3.0M", text(row(tasks, "离线地图"), R.id.app_download_prompt_textview1));
        popupButton(tasks, "离线地图", R.id.app_download_item_button2).performClick();
        Intent details = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppMessageActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("com.example.maps", ((AppInfo2) details.getSerializableExtra("intent_name_data")).getAppPackageName());
        popupButton(tasks, "离线地图", R.id.app_download_item_button1).performClick();
        assertEquals(0, tasks.getCount());
        assertFalse(mapsFile.exists());

        // Closed, the screens leave no binding and no receiver behind.
        managerScreen.pause().stop().destroy();
        calcScreen.pause().stop().destroy();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownLoadService.ACTION_DOWNLOAD_START)));
    }
}
