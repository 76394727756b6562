package com.valvalio.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ui.settings.SettingsActivity;
import com.valvalio.android.sjb.FlowDetailsAnalysisActivity;
import com.valvalio.android.sjb.MainActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.PreferenceStore;

/** The float window: its speed icon, its panel and what the panel's buttons open, drop to clean. */
@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends View> T shown(Class<T> type) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        return null;
    }

    /** Starts the service as the settings switch does, with the switch stored as given. */
    private ServiceController<FloatService> start(String status) {
        PreferenceStore.getInstance(app).saveUserDropzoneStatus(status);
        PreferenceStore.getInstance(app).saveUserDropzoneDesktopStatus("0");
        Intent intent = new Intent(app, FloatService.class).putExtra(FloatService.INTENT_NAME_FLOATSERVICE,
                FloatService.FLOATSERVICE_INTENT_SHOWWINDOWEVRRYWHERE);
        return Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
    }

    private Intent click(View panel, int button) {
        panel.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void iconShowsTheSpeedAndItsPanelOpensTheNamedScreens() {
        ServiceController<FloatService> service = start("1");
        DragWindowView icon = shown(DragWindowView.class);
        NetworkStateController.getController(app).setNetworkSpeed_rx(2048); // as the traffic loop feeds it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.0KB/S", ((TextView) icon.findViewById(R.id.textview_newworkspace)).getText().toString());

        icon.performClick();
        AppActionDialog panel = shown(AppActionDialog.class);
        assertNull(shown(DragWindowView.class));
        Intent buy = click(panel, R.id.button_action_buy);
        assertEquals(MainActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("BoltonFragment", buy.getStringExtra("intent_name_startpage"));
        assertNull(shown(AppActionDialog.class));
        assertNotNull(shown(DragWindowView.class));

        icon.performClick();
        assertEquals(SettingsActivity.class.getName(), click(panel, R.id.button_action_setting).getComponent().getClassName());
        icon.performClick();
        assertEquals(FlowDetailsAnalysisActivity.class.getName(),
                click(panel, R.id.button_action_analytical).getComponent().getClassName());
        icon.performClick();
        click(panel, R.id.button_action_detailed);
        assertNotNull(shown(OperationDialog.class));

        service.destroy();
        assertNull(shown(DragWindowView.class));
        assertNull(shown(OperationDialog.class));
    }

    @Test
    public void droppingTheIconEndsTheRunningApps() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = game.applicationInfo.processName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = game.packageName;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
        start("1");
        TestEnv.await(() -> NetworkStateController.getController(app).getAppListSize() == 1);

        DragWindowView icon = shown(DragWindowView.class);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 300, 1200);
        touch(icon, MotionEvent.ACTION_UP, 300, 1200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AnimationEffectView effect = shown(AnimationEffectView.class);
        assertTrue(((TextView) effect.findViewById(R.id.textview_result)).getText().toString().startsWith("清理隐藏杀手1个"));
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shown(DragWindowView.class)); // the icon comes back after the effect
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void switchedOffItStopsItselfWithoutAWindow() {
        ServiceController<FloatService> service = start("0");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shown(DragWindowView.class));
        service.destroy();
    }
}
