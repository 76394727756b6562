package com.valvalio.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PreferenceStore;

/** The protection check-up and its option screens (prompts, auto-disconnect). */
@RunWith(RobolectricTestRunner.class)
public class ProtectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);

    @Before
    public void startService() {
        TestEnv.startTrafficService();
    }

    /** Lets the screen's animations and timers run until the condition holds. */
    private static void play(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call() && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    @Test
    public void theCheckUpScoresTheSettingsAndOneTapTurnsTheMissingOnesOn() throws Exception {
        final ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        final TextView score = (TextView) protect.findViewById(R.id.textview_count);
        // defaults: no auto-disconnect (-20), prompts on but no 3G, date, day and month prompt (-30)
        assertEquals("50", score.getText().toString());
        final Button button = (Button) protect.findViewById(R.id.button_main);
        button.performClick(); // the check lists what is missing
        play(() -> button.isEnabled() && protect.getString(R.string.protect_bg_optimizin).equals(button.getText()));
        button.performClick(); // one tap turns the listed switches on
        play(() -> protect.getString(R.string.protect_bg_optimizin_finish).equals(button.getText()));
        assertEquals("76", score.getText().toString()); // only the unset day and month prompts remain
        assertEquals("1", prefs.readAutoDisconnectStatus());
        assertEquals("1", prefs.read3gChangePrompt());
        assertEquals("1", prefs.readdatePrompt());
        assertEquals("1", prefs.readStringLockPrompt());
        assertEquals(76, prefs.getScore());
    }

    private static List<View> rows(View screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(R.id.linearlayout_content);
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            rows.add(content.getChildAt(i));
        }
        return rows;
    }

    private static boolean on(View row) {
        ImageView image = (ImageView) row.findViewById(R.id.imageview_switch);
        return shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.switch_open;
    }

    private static String value(View row) {
        return ((TextView) row.findViewById(R.id.textview_value)).getText().toString();
    }

    /** Opens the check-up, presses its entry panel of that name and starts the screen it opens. */
    private static <T extends Activity> T fromCheckUp(int panel, Class<T> screen) {
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingFragmentTest.row(protect.getWindow().getDecorView(), panel).performClick();
        Intent next = shadowOf(protect).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    private PromptActivity prompts() {
        return fromCheckUp(R.string.protect_prompt_name, PromptActivity.class);
    }

    @Test
    public void thePromptSettingsAreSavedAndReadBack() {
        NetTrafficSharePrefereces.getPrefereces(app).putTrafficTotalThisMonth(1000L << 20, 0); // a 1000 MB plan
        List<View> rows = rows(prompts().getWindow().getDecorView());
        rows.get(0).performClick(); // the day's prompt, in MB
        AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) day.findViewById(R.id.settings_dialog_input_exit)).setText("30");
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows.get(1).performClick(); // the month's prompt, a share of the plan
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // 90%
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 2; i < 5; i++) {
            rows.get(i).performClick(); // 3G change, end of month and lock screen prompts
        }
        assertEquals("30", prefs.readUserDayFlowValue());
        assertEquals(900f, Float.parseFloat(prefs.readUserMonthFlowValue()), 0.01f);

        List<View> again = rows(prompts().getWindow().getDecorView());
        assertEquals("30MB", value(again.get(0)));
        assertEquals(app.getResources().getStringArray(R.array.month_prompt)[1], value(again.get(1)));
        for (int i = 2; i < 5; i++) {
            assertTrue(on(again.get(i)));
        }
    }

    @Test
    public void theTimedDisconnectIsScheduledAtTheChosenTime() throws Exception {
        AutoDiscconnectedOptionActivity options = fromCheckUp(R.string.protect_autodisconnect_name,
                AutoDiscconnectedOptionActivity.class);
        List<View> rows = rows(options.getWindow().getDecorView());
        List<View> time = rows(((ViewGroup) options.findViewById(R.id.linearlayout_main)).getChildAt(1));
        View at = time.get(0);
        View mobile = time.get(1);
        assertFalse(at.isEnabled()); // greyed while the timed disconnect is off
        rows.get(0).performClick(); // the timed disconnect
        assertTrue(at.isEnabled());
        mobile.performClick(); // switch mobile data off then
        at.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("22:30", value(at));
        assertEquals("1", prefs.readAutoDisconnectStatus());
        assertEquals("1", prefs.readAutoDisconnect3GPromptStatus());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long when = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        assertEquals(prefs.readAutoDisconnectStartTime(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(when)));
        assertTrue(prefs.readAutoDisconnectStartTime().endsWith(" 22:30:00"));
    }
}
