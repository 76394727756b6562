package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.SettingFragmentTest.row;
import static com.valvalio.android.sjb.SettingFragmentTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.valvalio.android.sjb.db.TrafficDbUtils;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import mappserver.MappServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppController;
import unnamed.AppPreferences;
import unnamed.DiscoveryItem;

/** The about page (version check and update, feedback, statement, rating), the discovery list and sharing. */
@RunWith(RobolectricTestRunner.class)
public class AboutFindShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MappServer server = TestEnv.server();

    @After
    public void restore() {
        server.setVersion(100, 100, 0, "修复已知问题");
        System.setProperty("sjb.server.url", server.getServiceUrl());
    }

    private MainActivity openPage(String tag) {
        TestEnv.bindTrafficService();
        AppController.needCheckUpdate = false; // the start's own check is not what is tested here
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("intent_name_startpage", tag)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void versionCheckOffersANewerVersionAndDownloadsItIntoTheInstaller() throws Exception {
        byte[] apk = "new version".getBytes("UTF-8");
        server.putFile("/files/update.apk", apk);
        server.setVersion(AppController.currentVersion + 1, AppController.currentVersion, 0, "新功能");
        View page = openPage("AboutFragment").getSupportFragmentManager().findFragmentByTag("AboutFragment").getView();
        View version = row(page, R.string.about_check_version);
        version.performClick();
        TestEnv.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.about_verion_update), value(version));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = started();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme()); // a file: address may not leave the app
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] read = new byte[apk.length];
        DataInputStream in = new DataInputStream(app.getContentResolver().openInputStream(install.getData()));
        in.readFully(read);
        assertEquals(-1, in.read()); // the whole file, as before (closing it needs java.io opened to Robolectric)
        assertArrayEquals(apk, read);
    }

    @Test
    public void withNoServerTheVersionCheckAndFindSayNetError() {
        System.setProperty("sjb.server.url", "http://127.0.0.1:1" + MappServer.SERVICE_PATH);
        String netError = app.getString(R.string.net_error);
        View page = openPage("AboutFragment").getSupportFragmentManager().findFragmentByTag("AboutFragment").getView();
        row(page, R.string.about_check_version).performClick();
        TestEnv.await(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        Robolectric.buildActivity(FindActivity.class).setup(); // nothing cached
        TestEnv.await(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ratingWithNoMarketAppKeepsTheAboutPage() {
        View page = openPage("AboutFragment").getSupportFragmentManager().findFragmentByTag("AboutFragment").getView();
        shadowOf(app).checkActivities(true); // no app answers market://
        row(page, R.string.about_mark).performClick();
        assertTrue(page.isShown());
    }

    @Test
    public void aboutRowsOpenFeedbackStatementRatingAndShare() {
        MainActivity main = openPage("AboutFragment");
        View page = main.getSupportFragmentManager().findFragmentByTag("AboutFragment").getView();
        started();
        page.findViewById(R.id.tv_about_statement).performClick();
        assertEquals(AboutStatementActivity.class.getName(), started().getComponent().getClassName());
        row(page, R.string.about_mark).performClick();
        Intent market = started();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.valvalio.android.sjb"), market.getData());

        row(page, R.string.about_feedback).performClick();
        AboutFeedbackActivity feedback = Robolectric.buildActivity(AboutFeedbackActivity.class, started()).setup().get();
        int synced = FeedbackAgent.syncCount;
        feedback.findViewById(R.id.commond_imagebutton_title_Rightbutton).performClick();
        assertEquals(synced, FeedbackAgent.syncCount); // nothing typed: nothing sent
        ((EditText) feedback.findViewById(R.id.ed_about_feedback)).setText("太好用了");
        feedback.findViewById(R.id.commond_imagebutton_title_Rightbutton).performClick();
        assertEquals(synced + 1, FeedbackAgent.syncCount);
        assertEquals("太好用了", Conversation.userReplies.get(Conversation.userReplies.size() - 1));
        assertTrue(feedback.isFinishing());

        row(page, R.string.about_sns).performClick();
        MySnsActivity sns = Robolectric.buildActivity(MySnsActivity.class, started()).setup().get();
        ListView platforms = (ListView) sns.findViewById(R.id.umeng_socialize_platforms_lv);
        UMSocialService.sharedPlatforms.clear();
        WXAPIFactory.sentReqs.clear();
        for (int i = 0; i < 4; i++) {
            platforms.performItemClick(null, i, i);
        }
        assertEquals(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT), UMSocialService.sharedPlatforms);
        platforms.performItemClick(null, 0, 0);
        UMSocialService.lastShareListener.onOauthComplete("10001", SHARE_MEDIA.SINA);
        assertEquals(1, AppPreferences.getInstance(app).getSNS_SINA()); // Sina's sign-in is kept
        SendMessageToWX.Req chat = WXAPIFactory.sentReqs.get(0), moments = WXAPIFactory.sentReqs.get(1);
        assertEquals(0, chat.scene);
        assertEquals(1, moments.scene);
        assertEquals(sns.getString(R.string.sns_title_weixin), moments.message.title);
        assertEquals(sns.getString(R.string.sns_content_weixin), moments.message.mediaObject.webpageUrl);
        assertTrue(moments.message.thumbData.length > 0);
    }

    /** The data rows of the list (its footer left out). */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static void scrollToEnd(AbsListView.OnScrollListener page, ListView list) {
        page.onScroll(list, 0, list.getCount(), list.getCount());
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void discoveryListIsCachedPagedOnScrollAndOpensLinksByType() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.lv_find);
        TestEnv.await(() -> rows(list) == 6);
        assertEquals(6, TrafficDbUtils.getAllDiscoveryItems(app).size());
        scrollToEnd(find, list);
        TestEnv.await(() -> rows(list) == 7);
        assertEquals(7, TrafficDbUtils.getAllDiscoveryItems(app).size());
        assertEquals(0, list.getFooterViewsCount()); // a short page ends the list

        String[] types = {null, null, "video/*", "audio/*"};
        for (int i = 0; i < 7; i++) {
            DiscoveryItem item = (DiscoveryItem) list.getAdapter().getItem(i);
            list.getAdapter().getView(i, null, list).findViewById(R.id.btn_find_go).performClick();
            Intent open = started();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(item.getTargetUrl(), open.getData().toString());
            assertEquals(types[item.getType()], open.getType());
        }
    }

    @Test
    public void aFailedPageLeavesTheListReadyToAskAgain() {
        FindActivity find = Robolectric.buildActivity(FindActivity.class).setup().get();
        ListView list = (ListView) find.findViewById(R.id.lv_find);
        TestEnv.await(() -> rows(list) == 6);
        System.setProperty("sjb.server.url", "http://127.0.0.1:1/MappServer/servlet/Service");
        scrollToEnd(find, list);
        // the footer offers "tap for more" again
        TestEnv.await(() -> find.findViewById(R.id.textview_onclick).getVisibility() == View.VISIBLE);
        System.setProperty("sjb.server.url", server.getServiceUrl());
        scrollToEnd(find, list);
        TestEnv.await(() -> rows(list) == 7);
    }

    @Test
    public void findPageClosedWhileAnswersAreOnTheirWayDoesNotCrash() throws Exception {
        for (int i = 0; i < 6; i++) {
            DiscoveryItem item = new DiscoveryItem();
            item.setId(100 + i);
            TrafficDbUtils.insertDiscoveryItem(app, item);
        }
        // a server that takes the requests but answers only when it goes away
        ServerSocket slow = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("sjb.server.url", "http://127.0.0.1:" + slow.getLocalPort() + MappServer.SERVICE_PATH);
        TestEnv.bindTrafficService();
        AppController.needCheckUpdate = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("intent_name_startpage", "FindFragment")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // cached rows are shown while the first page is asked for; "tap for more" asks again
        ListView list = (ListView) main.get().getSupportFragmentManager().findFragmentByTag("FindFragment")
                .getView().findViewById(R.id.lv_find);
        list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.textview_onclick).performClick();
        main.pause().stop().destroy();
        slow.close();
        long end = System.currentTimeMillis() + 2000; // the first (failed) answer arrives after the page closed
        TestEnv.await(() -> System.currentTimeMillis() > end);
    }
}
