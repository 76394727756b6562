package com.valvalio.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.valvalio.android.sjb.MainActivity;
import com.valvalio.android.sjb.MessageFragmentTest;
import com.valvalio.android.sjb.PushMessageDetailActivity;
import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.SplashActivity;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.push.PushService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PreferenceStore;
import unnamed.PushMessage;

/** Push messages arriving from the push service (the SDK stand-in's broadcasts). */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String title, String text, String uri) {
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", text)
                .putExtra("extra_extra_custom_content", "{\"title\":\"" + title + "\",\"uri\":\"" + uri + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushServiceBindsAndTheAppRegistersItsPushIdWithTheServer() {
        List<JsonNode> binds = TestEnv.server().getRequests("bind");
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        TestEnv.await(() -> TestEnv.server().getRequests("bind").size() > binds.size());
        JsonNode bind = TestEnv.server().getRequests("bind").get(binds.size());
        assertEquals(PushManager.userId, bind.get("bindingName").asText());
        assertEquals(4, bind.get("bindingType").asInt());
        assertEquals(TestEnv.IMSI, bind.get("imsi").asText());
    }

    @Test
    public void pushesAreStoredAndTheNotificationOpensThemOnTheMessagePage() throws Exception {
        push("T1", "one", "");
        push("T2", "two", "");
        assertEquals(2, TrafficDbUtils.getPushMessage(app).size()); // the second is not lost

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        // a phone set up before: no tips, the SIM's operator known
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("loading ", 0).edit().putInt("local_version", version).commit();
        PreferenceStore.getInstance(app).setSimInit(TestEnv.IMSI, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        TestEnv.await(() -> shadowOf(splash).peekNextStartedActivity() != null);

        MainActivity main = MessageFragmentTest.openMessagePage(shadowOf(splash).getNextStartedActivity());
        ListView list = MessageFragmentTest.list(main);
        assertEquals("T2 *,T1 *", MessageFragmentTest.row(list, 0) + "," + MessageFragmentTest.row(list, 1));
    }

    @Test
    public void aZipPageIsDownloadedWhenOpenedAndShownFromItsFile() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("index.html"));
        out.write("<p>page</p>".getBytes());
        out.close();
        TestEnv.server().putFile("/files/page.zip", zip.toByteArray());
        push("P", "a page", TestEnv.server().getBaseUrl() + "/files/page.zip");

        MainActivity main = MessageFragmentTest.openMessagePage(null);
        MessageFragmentTest.list(main).performItemClick(null, 0, 0);
        TestEnv.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        String page = opened.getStringExtra("HrefText");
        assertTrue(page, page.startsWith("file:///") && page.endsWith("/index.html"));
        assertEquals("<p>page</p>", new Scanner(new File(page.substring(7))).useDelimiter("\\Z").next());
        PushMessage stored = TrafficDbUtils.getPushMessage(app).get(0);
        assertEquals(2, stored.downloadStatus);
        assertEquals(page, stored.href);

        PushMessageDetailActivity detail = Robolectric.buildActivity(PushMessageDetailActivity.class, opened)
                .setup().get();
        WebView web = (WebView) detail.findViewById(R.id.message_detail_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getAllowFileAccess()); // the page is read from its file
    }
}
