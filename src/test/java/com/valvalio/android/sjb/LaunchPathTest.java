package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.android.sjb.push.PushService;
import com.valvalio.android.sjb.ui.JazzyViewPager;
import com.valvalio.nettraffic.NetTrafficService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppController;
import unnamed.PreferenceStore;

/** The start: the application, the splash's routes and the SIM setup screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance(app);

    /** The screen the launcher opens, by the launcher's own intent. */
    private SplashActivity launch(Intent extras) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0)
                .activityInfo.name);
        return Robolectric.buildActivity(SplashActivity.class, intent.putExtras(extras)).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        TestEnv.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstRunShowsTipsThenOperatorSetup() {
        assertEquals("sjb", AppController.channelId); // initApplication read the manifest
        assertEquals(IMSI, unnamed.SimCardInfo.getInstance(app).imsis[prefs.getCurrentSim()]);
        SplashActivity splash = launch(new Intent());
        assertEquals(NetTrafficService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        JazzyViewPager tips = (JazzyViewPager) splash.findViewById(R.id.pagedview);
        TestEnv.await(tips::isShown); // after the 3 s timer
        assertEquals(4, ((LinearLayout) splash.findViewById(R.id.dot_on_home_bottom_layout)).getChildCount());
        assertNull(shadowOf(splash).getNextStartedActivity());
        tips.setCurrentItem(tips.getAdapter().getCount() - 1);
        next(splash, OperatorAndProvinceActivity.class);
        // the tips were seen: the next start goes straight to the setup of the new SIM
        next(launch(new Intent()), OperatorAndProvinceActivity.class);
    }

    @Test
    public void setUpSimGoesToMainAndStartsPushWithNotificationsOn() {
        app.getSharedPreferences("loading ", 0).edit().putInt("local_version", 100).commit();
        prefs.setSimInit(IMSI, true);
        prefs.saveOpenNotifiBarStatus("1");
        SplashActivity splash = launch(new Intent().putExtra("intent_name_notification_action", 7));
        shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(7, next(splash, MainActivity.class).getIntExtra("intent_name_notification_action", 0));
    }

    @Test
    public void setupWithoutOnlineBindingOpensMain() {
        OperatorAndProvinceActivity setup = Robolectric.buildActivity(OperatorAndProvinceActivity.class)
                .setup().get();
        TestEnv.await(() -> prefs.isSimLogin(IMSI)); // the server's answer fills in the SIM's area
        Button ok = (Button) setup.findViewById(R.id.btn_ok);
        assertEquals(setup.getString(R.string.button_ok), ok.getText().toString());
        ok.performClick();
        assertEquals(1, next(setup, MainActivity.class).getIntExtra("ACTIVITY_PARAM", 0));
        assertTrue(prefs.isSimInit(IMSI));
        assertEquals("10086", prefs.readSimOperatorCode(IMSI));
        assertEquals("010", prefs.readSimProvinceCode(IMSI));
    }

    @Test
    public void provinceWithOnlineBindingOpensBind() {
        OperatorAndProvinceActivity setup = Robolectric.buildActivity(OperatorAndProvinceActivity.class)
                .setup().get();
        TestEnv.await(() -> prefs.isSimLogin(IMSI));
        ((ViewGroup) setup.findViewById(R.id.ll_main)).getChildAt(0).performClick();
        AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
        provinces.getListView().performItemClick(null, 18, 18); // 广东
        Button ok = (Button) setup.findViewById(R.id.btn_ok);
        assertEquals(setup.getString(R.string.button_bind), ok.getText().toString());
        ok.performClick();
        next(setup, BindActivity.class);
        assertEquals("020", prefs.readSimProvinceCode(IMSI));
    }
}
