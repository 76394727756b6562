package com.ui.buydata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.BoltonDetailActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.data.ProductInfo2;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;

import unnamed.AppPreferences;

/** The older buy-data screens: data left, packages by SMS order, and the package pager. */
@RunWith(RobolectricTestRunner.class)
public class BuyDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 30 MB of a 100 MB plan used; the older home screen has stored the operator and province. */
    @Before
    public void planAndOperator() {
        NetTrafficSharePrefereces traffic = NetTrafficSharePrefereces.getPrefereces(app);
        traffic.putTrafficTotalThisMonth(100L << 20, 0);
        traffic.putTrafficSumTotalThisMonth(30L << 20, 0);
        TestEnv.bindTrafficService();
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
        AppPreferences.getInstance(app).setCurrentYunyinshang("中国移动");
        AppPreferences.getInstance(app).setCurrentProvince(TestEnv.IMSI, "北京");
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Confirms the latest dialog and returns the SMS sent: "number text". */
    private static String confirmedSms() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams()
                .getDestinationAddress() + " " + shadowOf(SmsManager.getSmsManagerForSubscriptionId(1))
                .getLastSentTextMessageParams().getText();
    }

    @Test
    public void replenishShowsTheDataLeftAndOrdersTheRecommendedOrAListedProductBySms() {
        ReplenishFlowActivity replenish = start(ReplenishFlowActivity.class, null);
        ListView packages = (ListView) replenish.findViewById(R.id.replenish_flow_package_listView);
        TestEnv.await(() -> packages.getAdapter() != null);
        assertEquals("70.00MB可用", text(replenish, R.id.replenish_flow_available_textview));
        assertEquals(2, packages.getCount());
        assertEquals("10元100M加油包", text(replenish, R.id.replenish_flow_package_like_button));

        replenish.findViewById(R.id.replenish_flow_package_like_button).performClick();
        assertEquals("10086 KTLL10", confirmedSms());

        shadowOf(packages).performItemClick(1);
        Intent open = shadowOf(replenish).getNextStartedActivity();
        assertEquals(PackageListActivity.class.getName(), open.getComponent().getClassName());
        PackageListActivity list = start(PackageListActivity.class, open);
        assertEquals("月套餐", text(list, R.id.navigation_bar_title_textview));
        ListView products = (ListView) list.findViewById(R.id.package_list_listView);
        assertEquals(1, products.getCount());
        ViewGroup row = (ViewGroup) products.getChildAt(0);
        assertEquals("20元300M套餐", text(list, R.id.package_list_item_name_textview));
        row.findViewById(R.id.package_list_item_right_button).performClick();
        assertEquals("10086 KTTC20", confirmedSms());
    }

    /** The pager's page of the package, once the packages are shown. */
    private static ViewGroup page(ViewPager pager, String packageName) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            TextView name = (TextView) page.findViewById(R.id.bolt_on_pager_item_top_packagename_textview);
            if (packageName.equals(name.getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + packageName);
    }

    /** Swipes to the page and taps its first product: the detail screen it opens shows that product. */
    private static ProductInfo2 openFirstProduct(BoltonHomeActivity home, ViewPager pager, int index, String packageName) {
        pager.setCurrentItem(index);
        ViewGroup products = (ViewGroup) page(pager, packageName)
                .findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);
        products.getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BoltonDetailActivity.class.getName(), detail.getComponent().getClassName());
        return (ProductInfo2) detail.getSerializableExtra(BoltonDetailActivity.SERIALIZABLE_DATA_KEY);
    }

    private static ViewPager pager(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.bolt_on_home_viewpager);
        TestEnv.await(() -> pager.getAdapter() != null);
        return pager;
    }

    @Test
    public void boltonHomeShowsTheServersPackagesAsPagesAndAProductOpensItsDetail() {
        BoltonHomeActivity home = start(BoltonHomeActivity.class, null);
        ViewPager pager = pager(home);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.bolt_on_home_bottom_layout)).getChildCount());
        assertEquals("20元300M套餐", openFirstProduct(home, pager, 1, "月套餐").getProductName());
    }

    /** Offline, the saved copy of the last answer is shown; a null package in it gets no page. */
    @Test
    public void offlineTheSavedPackagesAreShownAndAPageOpensItsOwnPackagesProduct() throws Exception {
        String product = "{\"productId\":\"%s\",\"productName\":\"%s\",\"productType\":%d,\"targetNum\":\"10086\"}";
        String pack = "{\"packageName\":\"%s\",\"packageType\":%d,\"productList\":[" + product + "]}";
        String saved = "{\"errorCode\":0,\"productPackageList\":[null,"
                + String.format(pack, "我的流量", 0, "p0", "剩余流量", 1) + ","
                + String.format(pack, "积分兑换", 6, "p6", "积分换流量", 6) + "]}";
        java.io.OutputStream out = app.openFileOutput("ProductPackage2.json", 0);
        out.write(saved.getBytes("UTF-8"));
        out.close();
        shadowOf((android.net.ConnectivityManager) app.getSystemService(app.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);

        BoltonHomeActivity home = start(BoltonHomeActivity.class, null);
        ViewPager pager = pager(home);
        assertEquals(2, pager.getAdapter().getCount());
        TextView desc = (TextView) page(pager, "我的流量").findViewById(R.id.bolt_on_pager_item_top_packagedesc_textview);
        assertEquals("您当前剩余70.00MB", desc.getText().toString());
        assertEquals("积分换流量", openFirstProduct(home, pager, 1, "积分兑换").getProductName());
    }
}
