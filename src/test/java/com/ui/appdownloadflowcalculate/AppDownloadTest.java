package com.ui.appdownloadflowcalculate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valvalio.android.sjb.AppMessageActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.data.AppInfo2;
import com.valvalio.download.DownLoadService;
import com.valvalio.download.DownLoadTask;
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
import org.robolectric.shadows.ShadowApplication;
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

    private static View row(ListView list, String name, int nameId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(nameId);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private FlowCalculateActivity search(String keyWord, int hits) {
        FlowCalculateActivity calc = Robolectric.buildActivity(FlowCalculateActivity.class,
                new Intent(app, FlowCalculateActivity.class)).setup().get();
        ListView list = (ListView) calc.findViewById(R.id.app_download_flow_calculate_listView);
        TestEnv.await(() -> rows(list) > 0 && list.getHeaderViewsCount() > 0);
        ((EditText) calc.findViewById(R.id.search_bar_edittext)).setText(keyWord);
        calc.findViewById(R.id.search_bar_search_button).performClick();
        TestEnv.await(() -> rows(list) == hits);
        idle(100);
        return calc;
    }

    @Test
    public void searchPagesOnScrollAndTheCheckedAppsComeOffTheDataLeft() {
        FlowCalculateActivity calc = search("游戏", 10); // the first page of the 11 games
        ListView list = (ListView) calc.findViewById(R.id.app_download_flow_calculate_listView);
        assertEquals(1, list.getFooterViewsCount());
        list.setSelection(list.getCount() - 1);
        idle(100);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        System.out.println("XX first " + list.getFirstVisiblePosition() + " last " + list.getLastVisiblePosition() + " count " + list.getCount() + " h " + list.getHeight() + " children " + list.getChildCount());
        for (String f : new String[] {"mVisibleLastIndex", "isAutoLoading", "isLoading", "requestPage"}) {
            try { java.lang.reflect.Field fl = FlowCalculateActivity.class.getDeclaredField(f); fl.setAccessible(true); System.out.println("XX " + f + "=" + fl.get(calc)); } catch (Exception e) { throw new RuntimeException(e); }
        }
        try { TestEnv.await(() -> rows(list) == 11); } catch (Throwable t) {
        System.out.println("XX reqs " + TestEnv.server().getRequests("appSearch") + " rows " + rows(list) + " toast " + ShadowToast.getTextOfLatestToast());
        throw t; }
        assertEquals(0, list.getFooterViewsCount()); // the last page

        calc.findViewById(R.id.search_bar_search_button).performClick(); // nothing checked yet
        ((EditText) calc.findViewById(R.id.search_bar_edittext)).setText("离线");
        calc.findViewById(R.id.search_bar_search_button).performClick();
        TestEnv.await(() -> rows(list) == 2);
        idle(100);
        list.setSelection(0);
        idle(100);
        TextView left = (TextView) calc.findViewById(R.id.app_search_flow_lave_textview);
        assertEquals("70.00MB", left.getText().toString());
        row(list, "离线地图", R.id.app_search_item_name_textview).findViewById(R.id.app_search_item_3g_check).performClick();
        assertEquals("67.00MB", left.getText().toString());
        row(list, "离线新闻", R.id.app_search_item_name_textview).findViewById(R.id.app_search_item_wifi_check).performClick();
        assertEquals("67.00MB", left.getText().toString()); // a Wi-Fi download takes no mobile data

        // The header recommends the apps that fit the 70 MB left (not the 80 MB games), all chosen.
        View header = shadowOf(list).getHeaderViews().get(0);
        assertEquals(3, ((android.view.ViewGroup) header.findViewById(R.id.below_linearlayout)).getChildCount());
        header.findViewById(R.id.app_search_item_3g_check).performClick();
        assertEquals("51.00MB", left.getText().toString()); // 3 + 1 + 12 MB more
    }
}
