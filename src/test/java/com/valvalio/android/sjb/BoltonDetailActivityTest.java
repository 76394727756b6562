package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.BoltonActivityTest.confirm;
import static com.valvalio.android.sjb.BoltonActivityTest.lastRequest;
import static com.valvalio.android.sjb.BoltonActivityTest.lastSms;
import static com.valvalio.android.sjb.TestEnv.IMSI;
import static com.valvalio.android.sjb.TestEnv.MDN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import com.valvalio.android.sjb.nettraffic.SmsTrafficChecker;
import com.valvalio.android.sjb.nettraffic.TrafficPrompts;
import com.valvalio.data.ProductInfo2;

import java.text.SimpleDateFormat;
import java.util.Date;

import mappserver.MappServer;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceStore;

/** One data package: its order by SMS or by the server, the points query, and the automatic order. */
@RunWith(RobolectricTestRunner.class)
public class BoltonDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);

    @Before
    public void bindServiceAndSmsSim() {
        TestEnv.bindTrafficService();
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1);
    }

    /** The app started: logged in (its user id) and holding the SMS templates of its area. */
    private ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.await(() -> !"0".equals(prefs.readAppUserId())
                && SmsTemplateStore.getInstance(app).getVersion() != null);
        return main;
    }

    private static ProductInfo2 product(String name, int type, int channel, String command) {
        ProductInfo2 p = new ProductInfo2();
        p.setProductId(name);
        p.setProductName(name);
        p.setProductType(type);
        p.setOrderChannel(channel);
        p.setProductCommand(command);
        p.setTargetNum("10086");
        p.setProductVolume("100M");
        p.setProductPrice("10元");
        return p;
    }

    private BoltonDetailActivity detail(ProductInfo2 product) {
        return Robolectric.buildActivity(BoltonDetailActivity.class, new Intent(app, BoltonDetailActivity.class)
                .putExtra(BoltonDetailActivity.SERIALIZABLE_DATA_KEY, product)).setup().get();
    }

    /** Presses "order" and returns the confirm dialog's text, then confirms. */
    private static String order(BoltonDetailActivity detail) {
        detail.findViewById(R.id.bolt_on_detail_commit_button).performClick();
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        confirm();
        return message;
    }

    private static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void smsOrderSendsTheCommandToTheServiceNumberAndSaysWhatWasOrdered() {
        assertEquals(app.getString(R.string.bolt_order_sms_dialog_message),
                order(detail(product("10086-B10", 1, 0, "KTLL10"))));
        assertEquals("10086 KTLL10", lastSms());
        assertEquals(app.getString(R.string.bolt_order_sms_traffic), ShadowToast.getTextOfLatestToast());

        order(detail(product("积分换流量", 6, 0, "DHLL100")));
        assertEquals("10086 DHLL100", lastSms());
        assertEquals(app.getString(R.string.bolt_order_sms_points_for_traffic), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverOrderNeedsABoundNumberSendsTheLoginUserIdAndShowsEitherAnswer() {
        startApp();
        MappServer server = TestEnv.server();
        int orders = server.getRequests("order").size();
        BoltonDetailActivity detail = detail(product("30元500M加油包", 1, 1, "KTLL30"));
        order(detail);
        assertEquals(app.getString(R.string.bolt_order_bind_no), ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.getRequests("order").size());

        prefs.setUserMDN(IMSI, MDN); // bound
        assertEquals("确认订购30元500M加油包？", order(detail));
        TestEnv.await(() -> server.getRequests("order").size() > orders
                && title(ShadowAlertDialog.getLatestAlertDialog()).equals(app.getString(R.string.bolt_dialog_title_order_info)));
        assertEquals("订购未成功：运营商未受理该业务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        JsonNode request = lastRequest("order");
        assertEquals(prefs.readAppUserId(), request.get("appUserId").asText()); // not the phone number
        assertEquals("10086", request.get("productId").asText());

        server.setOrderSucceeds(true);
        try {
            order(detail);
            TestEnv.await(() -> title(ShadowAlertDialog.getLatestAlertDialog()).equals(app.getString(R.string.bolt_dialog_title_order_ok)));
            assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("订单号:"));
        } finally {
            server.setOrderSucceeds(false);
        }
    }

    @Test
    public void pointsAreQueriedBySmsWhenUnboundAndOnlineWhenBound() {
        startApp();
        ProductInfo2 points = product("积分换流量", 6, 0, "DHLL100");
        BoltonDetailActivity detail = detail(points);
        TextView value = (TextView) detail.findViewById(R.id.bolt_on_detail_integral_value_textview);
        TextView date = (TextView) detail.findViewById(R.id.bolt_on_detail_integral_date_textview);
        assertEquals("0", value.getText().toString());
        TextView query = (TextView) detail.findViewById(R.id.commond_imagebutton_title_Rightbutton);
        assertEquals(app.getString(R.string.bolt_on_query_title), query.getText().toString());

        query.performClick();
        confirm();
        TestEnv.await(() -> "10086 JF".equals(lastSms())); // the operator's points template
        SmsTrafficChecker.getInstance(app).processIncomingSms("尊敬的客户，您当前可用积分为88分。"); // its answer
        TestEnv.await(() -> "88".equals(value.getText().toString()));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(date.getText().toString().endsWith(today));

        prefs.setUserMDN(IMSI, MDN);
        int queries = TestEnv.server().getRequests("queryPoints").size();
        TextView online = (TextView) detail(points).findViewById(R.id.bolt_on_detail_integral_value_textview);
        TestEnv.await(() -> TestEnv.server().getRequests("queryPoints").size() > queries
                && !"88".equals(online.getText().toString()));
        assertEquals(prefs.readIntegralValueInfo(), online.getText().toString());
        assertEquals(MDN, lastRequest("queryPoints").get("userId").asText());
    }

    /** The settings row with this name. */
    private static View row(View v, String name) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = row(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        } else if (v.getId() == R.id.textview_name && name.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            return v;
        }
        return null;
    }

    @Test
    public void autoOrderChosenInTheSettingsIsOfferedByItsNotificationAndRenewsBySms() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) main.get().getmMenu().findViewById(R.id.listview_item)).performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        View settings = main.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        row(settings, app.getString(R.string.setting_auto_order_panel_item_set_name)).performClick();
        row(settings, app.getString(R.string.setting_auto_order_panel_item_bolton_name)).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_order_bolton);
        TestEnv.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2); // the first refill package
        list.performItemClick(null, 0, 0);
        assertEquals("10086-B10", prefs.readAutoOrderProductInfo(IMSI).getProductId());

        // The traffic service reaches the alert point: its notification leads to the order dialog.
        TrafficPrompts.onReachAutoOrder(TestEnv.createTrafficService(null).get());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1008); // the auto-order prompt
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        main.newIntent(new Intent(app, MainActivity.class).putExtras(tapped)); // as SplashActivity passes it on
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("100M 10元") && message.endsWith(app.getString(R.string.bolt_order_sms_dialog_message)));
        confirm(); // renew
        assertEquals("10086 KTLL10", lastSms());
    }
}
