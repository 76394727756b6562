package com.ui.buydata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class BuyDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        TestEnv.bindTrafficService();
        unnamed.AppPreferences.getInstance(app).setCurrentYunyinshang("中国移动");
        unnamed.AppPreferences.getInstance(app).setCurrentProvince(TestEnv.IMSI, "广东");
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        Activity a = Robolectric.buildActivity(ReplenishFlowActivity.class, new Intent(app, ReplenishFlowActivity.class)).setup().get();
        ListView list = (ListView) a.findViewById(R.id.replenish_flow_package_listView);
        try { TestEnv.await(() -> list.getAdapter() != null); } catch (Throwable t) {
            System.out.println("XX reqs " + TestEnv.server().getRequests(null));
            System.out.println("XX toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            System.out.println("XX net " + ((android.net.ConnectivityManager) app.getSystemService("connectivity")).getActiveNetworkInfo());
            System.out.println("XX resp " + unnamed.AppController.businessData.productPackageResponse);
            throw t; }
        System.out.println("XX " + ((TextView) a.findViewById(R.id.replenish_flow_available_textview)).getText()
                + " " + ((Button) a.findViewById(R.id.replenish_flow_package_like_button)).getText() + " " + list.getCount());
        System.out.println("XX reqs " + TestEnv.server().getRequests("getProductPackage"));
    }
}
