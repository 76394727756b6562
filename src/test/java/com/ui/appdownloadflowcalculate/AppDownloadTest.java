package com.ui.appdownloadflowcalculate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.download.DownLoadService;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        NetTrafficSharePrefereces prefs = NetTrafficSharePrefereces.getPrefereces(app);
        prefs.putTrafficTotalThisMonth(100L << 20, 0);
        prefs.putTrafficSumTotalThisMonth(30L << 20, 0);
        TestEnv.bindTrafficService();
        DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownLoadService.class), service.onBind(null));
        Activity a = Robolectric.buildActivity(FlowCalculateActivity.class, new Intent(app, FlowCalculateActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.app_download_flow_calculate_listView);
        try { TestEnv.await(() -> list.getAdapter() != null && list.getHeaderViewsCount() > 0); } catch (Throwable t) {
            System.out.println("XX reqs " + TestEnv.server().getRequests(null));
            System.out.println("XX toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            throw t; }
        System.out.println("XX " + list.getCount() + " h" + list.getHeaderViewsCount() + " f" + list.getFooterViewsCount()
                + " lave " + ((TextView) a.findViewById(R.id.app_search_flow_lave_textview)).getText());
        System.out.println("XX reqs " + TestEnv.server().getRequests(null));
    }
}
