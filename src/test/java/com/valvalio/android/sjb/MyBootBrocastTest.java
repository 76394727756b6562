package com.valvalio.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valvalio.floatwindow.FloatService;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.SendSmsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowApplication;

import unnamed.PreferenceStore;

/** What the phone's boot and unlock broadcasts start. */
@RunWith(RobolectricTestRunner.class)
public class MyBootBrocastTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void broadcast(String action) {
        shadowApp.clearStartedServices();
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextService() {
        Intent intent = shadowApp.getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void bootStartsTrafficCountingTheFloatWindowAndTheCorrectionAlarm() {
        PreferenceStore.getInstance(app).saveUserDropzoneStatus("1");
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(NetTrafficService.class.getName(), nextService());
        Intent floatWindow = shadowApp.getNextStartedService();
        assertEquals(FloatService.class.getName(), floatWindow.getComponent().getClassName());
        assertEquals(FloatService.FLOATSERVICE_INTENT_SHOWWINDOWEVRRYWHERE,
                floatWindow.getStringExtra(FloatService.INTENT_NAME_FLOATSERVICE));
        // auto-correct is on by default: the correction receiver schedules its SMS
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertEquals(SendSmsReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void unlockWithTheFloatWindowOffStartsOnlyTrafficCounting() {
        broadcast(Intent.ACTION_USER_PRESENT);
        assertEquals(NetTrafficService.class.getName(), nextService());
        assertNull(nextService());
    }
}
