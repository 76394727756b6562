package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import mappserver.MappServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppController;
import unnamed.PreferenceStore;

/** The main screen: its menu, the pages it is asked to open, back, and the refreshes on resume. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindService() {
        TestEnv.bindTrafficService();
    }

    private static Fragment page(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void menuSwitchesPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(page(main) instanceof HomePageFragment);
        ListView menu = (ListView) main.getmMenu().findViewById(R.id.listview_item);
        Class<?>[] pages = {HomePageFragment.class, TrafficFragment.class, MessageFragment.class,
            SettingFragment.class, AboutFragment.class, FindFragment.class};
        for (int i = pages.length - 1; i >= 0; i--) {
            menu.performItemClick(null, i, i);
            assertEquals(pages[i], page(main).getClass());
        }
    }

    @Test
    public void startPageAndNotificationActionOpenTheirItems() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("intent_name_startpage", "SettingFragment")).setup();
        assertTrue(page(controller.get()) instanceof SettingFragment);
        // end of month with data left: the notification offers the Find page
        controller.newIntent(new Intent().putExtra("intent_name_notification_action", 7)
                .putExtra("intent_name_notification_action_prompt_residue_value", 12.5f));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("12.50MB"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(page(controller.get()) instanceof FindFragment);
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page(main);
        main.onBackPressed();
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.onBackPressed(); // too late: only warns again
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumeRefreshesThroughTheServerAndFetchesTheNextSplash() throws Exception {
        MappServer server = TestEnv.server();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        server.putFile("/files/home_1.png", png.toByteArray()); // settings.json's wallpaperPath
        AppController.needCheckUpdate = true;
        int logins = server.getRequests("login").size(), checks = server.getRequests("versionUpdate").size();
        int templates = server.getRequests("getSmsTemplate").size();
        PreferenceStore prefs = PreferenceStore.getInstance(app);

        Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.await(() -> prefs.isSimLogin(IMSI) && "home_1.png".equals(prefs.getLoadPageName())
                && SmsTemplateStore.getInstance(app).getVersion() != null);
        assertEquals(logins + 1, server.getRequests("login").size());
        assertEquals(checks + 1, server.getRequests("versionUpdate").size());
        assertEquals(templates + 1, server.getRequests("getSmsTemplate").size());
        assertEquals("2014-06-01 00:00:00", SmsTemplateStore.getInstance(app).getVersion());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.main_view).getBackground() instanceof BitmapDrawable);
        TestEnv.await(splash.findViewById(R.id.pagedview)::isShown); // its timer ends (first run: tips)
    }
}
