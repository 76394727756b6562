package com.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ui.about.AboutActivity;
import com.umeng.fb.FeedbackAgent;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.data.UserConfig;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

/** The settings screens of the older version, the auto-disconnect alarm and the roaming guard. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserConfig config = UserConfig.getInstance(app);

    private <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    private static View row(Activity screen, int itemId) {
        return screen.getWindow().getDecorView().findViewWithTag(itemId);
    }

    private static Intent open(Activity screen, int itemId) {
        row(screen, itemId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(View row) {
        ImageView view = (ImageView) row.findViewById(R.id.settings_item1_right_imageview);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchesAndMegabyteEditorsAreSavedAndReadBack() {
        TestEnv.bindTrafficService();
        SettingsActivity settings = start(SettingsActivity.class);
        row(settings, SettingsActivity.autoCorrectPrompt).performClick();
        assertEquals("0", config.readUserFlowAutoCorrectStatus());

        row(settings, SettingsActivity.autoMonthFlow).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) dialog.findViewById(R.id.settings_dialog_input_exit);
        input.setText(".123"); // a pasted leading dot empties the field
        assertEquals("", input.getText().toString());
        input.setText("1.2345");
        assertEquals("1.23", input.getText().toString());
        input.setText("500");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(500L * 1024 * 1024, NetTrafficSharePrefereces.getPrefereces(app).getTrafficTotalThisMonth(0));

        SettingsActivity again = start(SettingsActivity.class);
        assertEquals(R.drawable.switch_close, image(row(again, SettingsActivity.autoCorrectPrompt)));
        assertEquals("500.00MB", ((TextView) row(again, SettingsActivity.autoMonthFlow)
                .findViewById(R.id.settings_item_right_textview)).getText());
    }

    @Test
    public void feedbackDisclaimerAndAboutOpenFromTheirRows() {
        int synced = FeedbackAgent.syncCount;
        int opened = FeedbackAgent.feedbackOpenCount;
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(synced + 1, FeedbackAgent.syncCount);
        row(settings, SettingsActivity.userFeedback).performClick();
        assertEquals(opened + 1, FeedbackAgent.feedbackOpenCount);

        Activity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class,
                open(settings, SettingsActivity.disclaimerAction)).setup().get();
        assertEquals(app.getString(R.string.disclaimer_textview),
                ((TextView) disclaimer.findViewById(R.id.disclaimer_textview)).getText().toString());
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                open(settings, SettingsActivity.aboutApplication)).setup().get();
        assertEquals("1.0.0 正式版", ((TextView) about.findViewById(R.id.about_appversion_textView)).getText());
    }

    @Test
    public void versionCheckOffersANewerVersionOrSaysItIsTheLatest() {
        SettingsActivity settings = start(SettingsActivity.class);
        TestEnv.server().setVersion(101, 100, 0, "新版本说明");
        try {
            row(settings, SettingsActivity.checkUpdate).performClick();
            TestEnv.await(() -> "新版本说明".equals(String.valueOf(
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertEquals("稍后升级", ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        } finally {
            TestEnv.server().setVersion(100, 100, 0, "修复已知问题");
        }
        row(settings, SettingsActivity.checkUpdate).performClick();
        TestEnv.await(() -> "您目前是最新的版本!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoCorrectSettingsSaveFrequencyTimeAndSimInfo() {
        AutoCorrectSettingActivity screen = start(AutoCorrectSettingActivity.class);
        row(screen, 20000).performClick(); // 自动校准频率
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog.getListView()).performItemClick(2);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(102, config.readAutoCorrectFrequency());
        assertEquals("intent.action.userconfigchange.correct",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        row(screen, 20001).performClick(); // 自动校准时间
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        assertEquals("07:05:00", config.readAutoCorrectTime());

        row(screen, 20002).performClick(); // SIM卡信息设置
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_sim_citys_select)).setSelection(18);
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_sim_net_select)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("广东", AppPreferences.getInstance(app).getCurrentProvince(TestEnv.IMSI));
        assertEquals("3G", AppPreferences.getInstance(app).getCurrentNet());
    }

    @Test
    public void autoDisconnectAlarmTurnsMobileDataAndWifiOffAtTheStartTime() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        SettingsActivity settings = start(SettingsActivity.class);
        row(settings, SettingsActivity.autoDisconnectedPrompt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        AutoDisconnectedSettingActivity screen = Robolectric.buildActivity(AutoDisconnectedSettingActivity.class,
                open(settings, SettingsActivity.autoDisconnectedSetting)).setup().get();
        row(screen, AutoDisconnectedSettingActivity.autoDisconnected3GPrompt).performClick();
        row(screen, AutoDisconnectedSettingActivity.autoDisconnectedWIFIPrompt).performClick();
        row(screen, AutoDisconnectedSettingActivity.autoDisconnectedStartTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals("23:30", new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));

        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(phone).setDataEnabled(true);
        wifi.setWifiEnabled(true);
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(phone.isDataEnabled());
        assertFalse(wifi.isWifiEnabled());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm()); // armed again for the next day

        row(settings, SettingsActivity.autoDisconnectedPrompt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    private static ServiceState abroad(String operator) {
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        state.setOperatorName("roaming", "roaming", operator);
        return state;
    }

    @Test
    public void roamingAbroadTurnsMobileDataOffOnce() {
        TestEnv.bindTrafficService(); // the service watches the phone's service state
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        shadowOf(phone).setDataEnabled(true);
        shadowOf(phone).setServiceState(abroad("310260"));
        assertFalse(phone.isDataEnabled());
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0xc8));

        // The older receiver of the phone-state broadcast does the same, once.
        shadowOf(phone).setDataEnabled(true);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(phone).setServiceState(abroad("310410"));
        assertFalse(phone.isDataEnabled());
        shadowOf(phone).setDataEnabled(true);
        shadowOf(phone).setServiceState(abroad("310260"));
        assertTrue(phone.isDataEnabled());
    }
}
