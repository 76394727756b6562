package com.valvalio.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ui.message.MessageActivity;
import com.ui.settings.AutoDisconnectedSettingActivity;
import com.ui.settings.SettingsActivity;
import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import com.valvalio.data.AppInfo2;
import com.valvalio.data.SmsTemplate;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;
import com.valvalio.view.myview.PagedView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.AppPreferences;

/** The older home screen, its login screen and the app detail screen, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private static final float MB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();

    private HomeActivity startHome(long totalMb, long usedMb) {
        NetTrafficSharePrefereces prefs = NetTrafficSharePrefereces.getPrefereces(app);
        prefs.putTrafficTotalThisMonth((long) (totalMb * MB), 0);
        prefs.putTrafficSumTotalThisMonth((long) (usedMb * MB), 0);
        TestEnv.bindTrafficService();
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                .setup().get();
    }

    private static RingView ring(Activity home) {
        return (RingView) ((ViewGroup) home.findViewById(R.id.ll_main)).getChildAt(0);
    }

    private static Intent next(int viewId, Activity a) {
        a.findViewById(viewId).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void ringShowsTheRemainingDataAndTheLinksOpenTheirScreens() {
        AppPreferences.getInstance(app).setGPRS_UPDATE_TIME("2014-06-01 08:00:00");
        HomeActivity home = startHome(1000, 300);
        assertEquals(1000f, ring(home).getProgressEnd(), 0.01f);
        assertEquals(700f, ring(home).getResidueMonth(), 0.01f);
        assertTrue(ring(home).getResidueAverageDay() > 0); // spread over the days to the next month

        // 70% left: the banner says so and opens the main screen on its buy-data tab.
        TestEnv.await(() -> "流量充足，放心上网".equals(((TextView) home.findViewById(R.id.home_tv)).getText().toString()));
        Intent tab = next(R.id.home_tv, home);
        assertEquals(MainActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(R.id.id_fl4, tab.getIntExtra("Main_Tab_Activity", 0));
        assertEquals("BoltonFragment", tab.getStringExtra("intent_name_startpage"));

        assertEquals(MessageActivity.class.getName(),
                next(R.id.navigation_bar_left_button, home).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(),
                next(R.id.navigation_bar_right_button, home).getComponent().getClassName());
        assertEquals(AutoDisconnectedSettingActivity.class.getName(),
                next(R.id.home_ll_internet, home).getComponent().getClassName());
    }

    @Test
    public void dataCheckSendsTheTemplateSmsAndTheReplyRedrawsTheRing() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        AppPreferences.getInstance(app).setCurrentProvince(TestEnv.IMSI, "广东");
        SmsTemplate template = new SmsTemplate();
        template.setTemplateId("T1");
        template.setCommand("CXLL");
        template.setTargetNumber("10086");
        template.setValidValue("SU");
        template.setRegex("{\"defaultRegexpList\":[{\"regexp\":\"总量(\\\\d+)([KMG])B.*?已用(\\\\d+)([KMG])B\","
                + "\"repeat\":0,\"list\":[{\"type\":\"total\",\"valueindex\":1,\"measureindex\":2,\"flag\":1},"
                + "{\"type\":\"used\",\"valueindex\":3,\"measureindex\":4,\"flag\":1}]}]}");
        SmsTemplateStore.getInstance(app).updateTemplates("10086020", "0", "v1", Arrays.asList(template));
        final HomeActivity home = startHome(1000, 300);

        home.findViewById(R.id.home_ll_lastdate_tv).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CXLL", ((EditText) dialog.findViewById(R.id.dialog_input_content)).getText().toString());
        ShadowTrafficStats.setMobileRxBytes(7000);
        ShadowTrafficStats.setMobileTxBytes(300);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7300, AppPreferences.getInstance(app).getGPRS_LOCAL_AFTER_SMS_CURRENT()); // the traffic at sending
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        TestEnv.await(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("CXLL", AppPreferences.getInstance(app).getSmsText());

        // The operator's answer (as the SMS observer hands it on) sets the month's figures.
        SmsChecker.getInstance(app).processIncomingSms("您本月套餐总量2048MB，已用512MB。");
        TestEnv.await(() -> Math.abs(ring(home).getResidueMonth() - 1536f) < 0.01f);
        assertEquals(2048f, ring(home).getProgressEnd(), 0.01f);
    }

    @Test
    public void aReplyWithOnlyTheUsedAmountKeepsTheMonthsTotal() {
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        SmsTemplate template = new SmsTemplate();
        template.setTemplateId("T2");
        template.setCommand("CXLL");
        template.setTargetNumber("10086");
        template.setValidValue("U");
        template.setRegex("{\"defaultRegexpList\":[{\"regexp\":\"已用(\\\\d+)([KMG])B\",\"repeat\":0,"
                + "\"list\":[{\"type\":\"used\",\"valueindex\":1,\"measureindex\":2,\"flag\":1}]}]}");
        SmsTemplateStore.getInstance(app).updateTemplates("10086020", "0", "v1", Arrays.asList(template));
        NetTrafficSharePrefereces prefs = NetTrafficSharePrefereces.getPrefereces(app);
        prefs.putTrafficTotalThisMonth((long) (1000 * MB), 0);
        SmsChecker.getInstance(app).check("10086020", "0", SmsChecker.TYPE_VOLUME_CHECKING, 0);
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1));
        TestEnv.await(() -> sms.getLastSentTextMessageParams() != null);

        SmsChecker.getInstance(app).processIncomingSms("您本月已用512MB。");
        TestEnv.await(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> i.getAction() != null && i.getAction().toLowerCase().contains("updateui")));
        assertEquals((long) (1000 * MB), prefs.getTrafficTotalThisMonth(0)); // no total in the reply
    }

    @Test
    public void loginSavesTheChoicesShowsTheTipsOnceThenOpensTheMainScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class))
                .setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Spinner city = (Spinner) dialog.findViewById(R.id.spinner_sim_net);
        // The login answer fills in the province the server guesses and the SIM's packages.
        TestEnv.await(() -> city.getSelectedItem() != null
                && ((Spinner) dialog.findViewById(R.id.spinner_pinpai)).getSelectedItem() != null);
        city.setSelection(18); // 广东
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AppPreferences prefs = AppPreferences.getInstance(app);
        assertEquals("广东", prefs.getCurrentProvince(TestEnv.IMSI));
        assertEquals("神州行", prefs.getCurrentPinpai());
        assertEquals("10086", prefs.getSmsNum());
        assertTrue(prefs.isSimLogin(TestEnv.IMSI));

        PagedView tips = (PagedView) login.findViewById(R.id.pagedview);
        assertEquals(7, tips.getChildCount());
        tips.getChildAt(6).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // Logged in, tips seen: the next start goes straight on.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appDetailShowsTheAppItIsGiven() {
        AppInfo2 info = new AppInfo2();
        info.setAppName("离线地图");
        info.setAppVersion("2.1");
        info.setAppCategory("工具");
        info.setAppIntroduction("省流量的地图");
        info.setAppScreenshot(Arrays.asList(TestEnv.server().getBaseUrl() + "/files/apps/maps.png"));
        Intent intent = new Intent(app, AppMessageActivity.class).putExtra("intent_name_data", info);
        Activity detail = Robolectric.buildActivity(AppMessageActivity.class, intent).setup().get();

        assertFalse(detail.isFinishing());
        assertEquals("离线地图", ((TextView) detail.findViewById(R.id.textview_nametop)).getText());
        assertEquals("2.1", ((TextView) detail.findViewById(R.id.textview_version)).getText());
        assertEquals(1, ((PagedView) detail.findViewById(R.id.pagedview)).getChildCount());
        assertTrue(Robolectric.buildActivity(AppMessageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void appDetailWithAnUnreadableLevelShowsNoStars() {
        AppInfo2 info = new AppInfo2();
        info.setAppName("离线地图");
        info.setAppLevel("");
        Intent intent = new Intent(app, AppMessageActivity.class).putExtra("intent_name_data", info);
        Activity detail = Robolectric.buildActivity(AppMessageActivity.class, intent).setup().get();
        assertEquals(0f, ((RatingBar) detail.findViewById(R.id.ratingbar)).getRating(), 0f);
    }
}
