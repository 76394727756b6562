package com.ui.buydata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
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

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSubscriptionManager;

import unnamed.AppPreferences;

/** The older buy-data screens: data left, packages ordered by SMS, and the package pager. */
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
        TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        return sms.getDestinationAddress() + " " + sms.getText();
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
        assertEquals("20元300M套餐", text(list, R.id.package_list_item_name_textview));
        products.getChildAt(0).findViewById(R.id.package_list_item_right_button).performClick();
        assertEquals("10086 KTTC20", confirmedSms());
    }

    @Test
    public void aRefusedPackageAnswerIsNotKeptAsTheOfflineCopy() {
        AppPreferences.getInstance(app).setCurrentYunyinshang("火星电信"); // an operator the server refuses
        ReplenishFlowActivity replenish = start(ReplenishFlowActivity.class, null);
        ListView packages = (ListView) replenish.findViewById(R.id.replenish_flow_package_listView);
        TestEnv.await(() -> packages.getAdapter() != null); // after the refusal, the SIM operator's bundled packages
        assertFalse(app.getFileStreamPath("ProductPackage.json").exists());
    }

    /** The shown packages' pages, and the page of the package named. */
    private static ViewGroup page(ViewPager pager, String packageName) {
        TestEnv.await(() -> pager.getAdapter() != null);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) pager.getChildAt(i);
            if (packageName.equals(((TextView) page.findViewById(R.id.bolt_on_pager_item_top_packagename_textview))
                    .getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page " + packageName);
    }

    /** Swipes to the page and taps its first product: the product the detail screen is opened with. */
    private static String openFirstProduct(Activity home, int index, String packageName) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.bolt_on_home_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(index);
        ((ViewGroup) page(pager, packageName).findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout))
                .getChildAt(0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(BoltonDetailActivity.class.getName(), detail.getComponent().getClassName());
        return ((ProductInfo2) detail.getSerializableExtra(BoltonDetailActivity.SERIALIZABLE_DATA_KEY)).getProductName();
    }

    @Test
    public void boltonHomeShowsTheServersPackagesAsPagesAndAProductOpensItsDetail() {
        BoltonHomeActivity home = start(BoltonHomeActivity.class, null);
        page((ViewPager) home.findViewById(R.id.bolt_on_home_viewpager), "加油包");
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.bolt_on_home_bottom_layout)).getChildCount());
        assertEquals("20元300M套餐", openFirstProduct(home, 1, "月套餐"));
    }

    /** Offline, the saved copy of the last answer is shown; a null package in it gets no page. */
    @Test
    public void offlineTheSavedPackagesAreShownAndAPageOpensItsOwnPackagesProduct() throws Exception {
        String saved = "{'errorCode':0,'productPackageList':[null,{'packageName':'我的流量','packageType':0,"
                + "'productList':[{'productName':'剩余流量'}]},{'packageName':'积分兑换','packageType':6,"
                + "'productList':[{'productName':'积分换流量','productType':6}]}]}";
        Files.write(app.getFileStreamPath("ProductPackage2.json").toPath(), saved.replace('\'', '"').getBytes("UTF-8"));
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BoltonHomeActivity home = start(BoltonHomeActivity.class, null);
        ViewGroup mine = page((ViewPager) home.findViewById(R.id.bolt_on_home_viewpager), "我的流量");
        assertEquals("您当前剩余70.00MB",
                ((TextView) mine.findViewById(R.id.bolt_on_pager_item_top_packagedesc_textview)).getText().toString());
        assertEquals("积分换流量", openFirstProduct(home, 1, "积分兑换"));
    }
}
