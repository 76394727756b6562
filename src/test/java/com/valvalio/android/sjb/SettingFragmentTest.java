package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.floatwindow.FloatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PreferenceStore;

/** The settings page of the main screen: its rows, what they store and start, and what they show again. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);

    /** The settings page as the app opens it (the start-page extra), with the traffic service bound. */
    static View openSettings() {
        TestEnv.bindTrafficService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("intent_name_startpage", "SettingFragment")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
    }

    /** The row whose name is the string. */
    static View row(View view, int name) {
        if (view.getId() == R.id.textview_name && view.getContext().getString(name).equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String value(View row) {
        return ((TextView) row.findViewById(R.id.textview_value)).getText().toString();
    }

    static boolean on(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.imageview_switch);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.switch_open;
    }

    /** The next service the app started with the action, handed to a NetTrafficService as Android would. */
    private Intent startedAndRun(String action) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        TestEnv.createTrafficService(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    private Intent next(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!service.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void floatWindowSwitchStartsAndStopsTheFloatWindowAndIsShownAgain() {
        View open = row(openSettings(), R.string.float_window_open_name);
        assertFalse(on(open));
        open.performClick();
        startedAndRun("action_float_window_change");
        assertEquals("floatwindow_intent_showwindoweverywhere",
                next(FloatService.class).getStringExtra("intent_name_floatservice"));

        View page = openSettings();
        open = row(page, R.string.float_window_open_name);
        assertTrue(on(open));
        row(page, R.string.float_window_show_desktop_name).performClick();
        assertEquals("1", prefs.readUserDropzoneDesktopStatus());
        // turning the window off turns the desktop-only switch off too, and stops the window
        open.performClick();
        startedAndRun("action_float_window_change");
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("0", prefs.readUserDropzoneDesktopStatus());
        assertFalse(on(row(page, R.string.float_window_show_desktop_name)));
    }

    @Test
    public void notificationSwitchesAreStoredActedOnAndShownAgain() {
        View page = openSettings();
        View bar = row(page, R.string.remind_open_name);
        assertTrue(on(bar));
        bar.performClick();
        assertEquals("0", prefs.readOpenNotifiBarStatus());
        startedAndRun("action_sjb_changenotification");
        row(page, R.string.remind_newmessage_name).performClick();
        row(page, R.string.flowsetting_auto_name).performClick();
        assertEquals("0", prefs.readUserFlowAutoCorrectStatus());
        assertEquals(com.valvalio.android.sjb.push.PushService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        page = openSettings();
        assertFalse(on(row(page, R.string.remind_open_name)));
        assertFalse(on(row(page, R.string.remind_newmessage_name)));
        assertFalse(on(row(page, R.string.flowsetting_auto_name)));
    }

    @Test
    public void operatorProvinceAndBillingDayAreSavedAndReadBack() {
        View page = openSettings();
        row(page, R.string.flowsetting_operator_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_sim_city)).setSelection(18); // 广东
        ((Spinner) dialog.findViewById(R.id.dialog_spinner_sim_operator)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("020", prefs.readSimProvinceCode(IMSI));
        assertEquals("10010", prefs.readSimOperatorCode(IMSI));

        row(page, R.string.flowsetting_operator_name_account_day).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(14);
        assertEquals(15, prefs.readCurrentDayAccount(0));
        page = openSettings();
        assertEquals("广东-中国联通", value(row(page, R.string.flowsetting_operator_name)));
        assertEquals("15日", value(row(page, R.string.flowsetting_operator_name_account_day)));
    }

    private void enterMb(View row, String text) {
        row.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.settings_dialog_input_exit)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void monthUsedAndTotalRefuseNonNumbersAndAreSavedAndShownAgain() {
        View page = openSettings();
        View used = row(page, R.string.flowsetting_usemonthflow_name);
        View total = row(page, R.string.flowsetting_monthflow_name);
        enterMb(used, "");
        assertEquals(app.getString(R.string.dialog_flowsetting_invalid), ShadowToast.getTextOfLatestToast());
        enterMb(total, "lots");
        assertEquals(app.getString(R.string.dialog_flowsetting_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("0.00M", value(total));
        enterMb(used, "50");
        enterMb(total, "1024");
        assertEquals("50M", value(used));
        assertEquals("1024M", value(total));
        page = openSettings();
        assertEquals("50.00M", value(row(page, R.string.flowsetting_usemonthflow_name)));
        assertEquals("1024.00M", value(row(page, R.string.flowsetting_monthflow_name)));
    }

    @Test
    public void pageRebuiltBeforeTheServiceConnectsDoesNotCrash() {
        TestEnv.bindTrafficService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("intent_name_startpage", "SettingFragment")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().getSupportFragmentManager().findFragmentByTag("SettingFragment").isResumed());
    }

    @Test
    public void autoOrderSwitchAndPackageChosenFromTheServerAreSavedAndShownAgain() {
        View page = openSettings();
        View bolton = row(page, R.string.setting_auto_order_panel_item_bolton_name);
        assertFalse(bolton.isEnabled());
        row(page, R.string.setting_auto_order_panel_item_set_name).performClick();
        assertEquals("1", prefs.readOpenAutoOrder(IMSI));
        bolton.performClick();
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_order_bolton);
        TestEnv.await(() -> list.getAdapter() != null);
        list.performItemClick(null, 1, 1);
        assertEquals("10086-B30", prefs.readAutoOrderProductInfo(IMSI).getProductId());
        row(page, R.string.setting_auto_order_panel_item_alert_name).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, prefs.readAutoPercentAlertIndex(0));
        page = openSettings();
        assertTrue(on(row(page, R.string.setting_auto_order_panel_item_set_name)));
        assertEquals("500M 30元", value(row(page, R.string.setting_auto_order_panel_item_bolton_name)));
        assertEquals(app.getResources().getStringArray(R.array.auto_order_alert_percent)[1],
                value(row(page, R.string.setting_auto_order_panel_item_alert_name)));
    }

    @Test
    public void leisureTimeShowsForAFreeTimePackageAndItsTimesAreSavedAndReopenedAsSet() {
        assertNull(row(openSettings(), R.string.setting_leisure_time_panel_item_set_name));
        ContentValues quota = new ContentValues();
        quota.put("AMOUNT", 1024L * 1024 * 1024);
        TrafficDbUtils.saveAboutPackageUsedTraffickInMonthData(app, 0, 1, quota);
        View page = openSettings();
        View start = row(page, R.string.setting_leisure_time_panel_item_start_name);
        assertFalse(start.isEnabled());
        row(page, R.string.setting_leisure_time_panel_item_set_name).performClick();
        assertEquals("1", prefs.readOpenAutoLeisureTime(IMSI));
        start.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(22, shadowOf(picker).getHourOfDay());
        picker.updateTime(23, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("23:30", value(start));
        start.performClick();
        assertEquals(23, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        assertEquals("23:30", value(row(openSettings(), R.string.setting_leisure_time_panel_item_start_name)));
    }
}
