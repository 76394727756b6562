package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.data.ProductInfo2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSubscriptionManager;

import unnamed.PreferenceStore;

/** The data package list (menu page and BoltonActivity) and the packages an operator and province get. */
@RunWith(RobolectricTestRunner.class)
public class BoltonActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindServiceAndSmsSim() {
        TestEnv.bindTrafficService();
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1); // the SIM that sends SMS
    }

    /** Number and text of the last SMS the phone sent. */
    static String lastSms() {
        TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        return sms == null ? null : sms.getDestinationAddress() + " " + sms.getText();
    }

    /** The pager once the list is shown. */
    private static ViewPager pager(Activity a) {
        TestEnv.await(() -> {
            ViewPager p = (ViewPager) a.findViewById(R.id.bolt_on_home_viewpager);
            return p != null && p.getAdapter() != null;
        });
        return (ViewPager) a.findViewById(R.id.bolt_on_home_viewpager);
    }

    /** The product row of the package page with this name. */
    private static ViewGroup products(ViewPager pager, String packageName) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView name = (TextView) page.findViewById(R.id.bolt_on_pager_item_top_packagename_textview);
            if (packageName.contentEquals(name.getText())) {
                return (ViewGroup) page.findViewById(R.id.bolt_on_pager_item_bottom_horizontalScrollView_layout);
            }
        }
        throw new AssertionError("no package " + packageName);
    }

    /** Volume and price of each product of the row. */
    private static List<String> cells(ViewGroup row) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View cell = row.getChildAt(i);
            list.add(((TextView) cell.findViewById(R.id.bolt_on_grid_item_size_textview)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.bolt_on_grid_item_price_textview)).getText());
        }
        return list;
    }

    /** Presses the first button of the dialog on top. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JsonNode lastRequest(String method) {
        List<JsonNode> list = TestEnv.server().getRequests(method);
        return list.get(list.size() - 1);
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void menuPageListsThePackagesInGroupsAndAProductOpensItsDetail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.getmMenu().findViewById(R.id.listview_item)).performItemClick(null, 1, 1);
        ViewPager pager = pager(main);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("100M 10元", "500M 30元"), cells(products(pager, "加油包")));
        assertEquals(Arrays.asList("300M 20元/月"), cells(products(pager, "月套餐")));
        JsonNode request = lastRequest("getProductPackage2"); // the SIM's operator and province
        assertEquals("10086", request.get("operators").asText());
        assertEquals("010", request.get("province").asText());

        products(pager, "加油包").getChildAt(1).performClick();
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode & 0xffff); // the support library marks the fragment above
        ProductInfo2 product = (ProductInfo2) started.intent.getSerializableExtra("intent_serializable_data");
        assertEquals("10086-B30", product.getProductId());

        BoltonDetailActivity detail = Robolectric.buildActivity(BoltonDetailActivity.class, started.intent)
                .setup().get();
        assertEquals("30元500M加油包", text(detail, R.id.bolt_on_detail_name_value_textview));
        assertEquals("30元", text(detail, R.id.bolt_on_detail_price_value_textview));
        assertEquals("500M", text(detail, R.id.bolt_on_detail_flowsize_value_textview));
        assertEquals("全国", text(detail, R.id.bolt_on_detail_range_value_textview));
        assertEquals(null, text(detail, R.id.bolt_on_detail_usedtime_value_textview)); // no hours: row hidden
        assertEquals(View.GONE, detail.findViewById(R.id.bolt_on_detail_integral_layout).getVisibility());
        detail.onBackPressed();
        assertEquals(1000, shadowOf(detail).getResultCode());
        assertEquals(false, shadowOf(detail).getResultIntent()
                .getBooleanExtra(BoltonDetailActivity.REFRESH_DATA_KEY, true));
    }

    @Test
    public void boltonActivityOpensFromTheUsedUpNotificationKeepsItsListAndClosesByBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("intent_name_notification_action", 1)).setup().get();
        confirm(); // "add data"
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BoltonActivity.class.getName(), intent.getComponent().getClassName());

        BoltonActivity bolton = Robolectric.buildActivity(BoltonActivity.class, intent).setup().get();
        assertEquals(2, pager(bolton).getAdapter().getCount());
        bolton.findViewById(R.id.commond_imagebutton_title_leftbutton).performClick();
        assertTrue(bolton.isFinishing());

        // Opened again: the server has nothing newer than the list kept, which is shown.
        BoltonActivity again = Robolectric.buildActivity(BoltonActivity.class, intent).setup().get();
        TestEnv.await(() -> "2014-06-01 00:00:00".equals(lastRequest("getProductPackage2").get("versionDate").asText()));
        assertEquals(2, pager(again).getAdapter().getCount());
    }

    @Test
    public void aRecreatedBoltonActivityKeepsOnePageThatClosesByBack() {
        ActivityController<BoltonActivity> controller = Robolectric.buildActivity(BoltonActivity.class).setup();
        controller.recreate(); // as on rotation
        BoltonActivity bolton = controller.get();
        assertEquals(1, bolton.getSupportFragmentManager().getFragments().size());
        bolton.findViewById(R.id.commond_imagebutton_title_leftbutton).performClick();
        assertTrue(bolton.isFinishing());
    }

    @Test
    public void aUnicomSimGetsUnicomPackagesAndOrdersBySmsToUnicom() {
        PreferenceStore.getInstance(app).saveSimOperatorCode(IMSI, "10010"); // as chosen at the first start
        BoltonActivity bolton = Robolectric.buildActivity(BoltonActivity.class).setup().get();
        ViewPager pager = pager(bolton);
        assertEquals(1, pager.getAdapter().getCount());
        products(pager, "加油包").getChildAt(0).performClick();
        Intent intent = shadowOf(bolton).getNextStartedActivityForResult().intent;

        BoltonDetailActivity detail = Robolectric.buildActivity(BoltonDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.bolt_on_detail_commit_button).performClick();
        confirm();
        assertEquals("10010 DGLL20", lastSms());
    }

    @Test
    public void aGuangdongMobileSimGetsItsProvincePackages() {
        PreferenceStore.getInstance(app).saveSimProvinceCode(IMSI, "020");
        BoltonActivity bolton = Robolectric.buildActivity(BoltonActivity.class).setup().get();
        ViewPager pager = pager(bolton);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("1G 5元"), cells(products(pager, "加油包")));
    }
}
