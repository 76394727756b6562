package com.valvalio.android.sjb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.db.TrafficDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.PushMessage;

/** The message page of the main screen and the message detail screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** MainActivity as the app opens it on the message page (the start-page extra). */
    public static MainActivity openMessagePage(Intent intent) {
        TestEnv.bindTrafficService();
        if (intent == null) {
            intent = new Intent().putExtra("intent_name_startpage", "MessageFragment");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static ListView list(MainActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("MessageFragment")
                .getView().findViewById(R.id.message_listView);
    }

    /** The row as the list draws it: title, and whether the unread mark shows. */
    public static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        TextView title = (TextView) row.findViewById(R.id.message_item_title_textview);
        boolean unread = row.findViewById(R.id.message_item_left_imageview).getVisibility() == View.VISIBLE;
        return title.getText() + (unread ? " *" : "");
    }

    /** The count on the menu's message item ("" when hidden). */
    static String badge(MainActivity activity) {
        ListView menu = (ListView) activity.getmMenu().findViewById(R.id.listview_item);
        TextView count = (TextView) menu.getAdapter().getView(2, null, menu).findViewById(R.id.textview_message);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private void store(String title, String text, String href, int read) {
        PushMessage message = new PushMessage();
        message.type = 1;
        message.title = title;
        message.des = text;
        message.href = href;
        message.read = read;
        TrafficDbUtils.updateOrInsertPushMessage(app, message);
    }

    @Test
    public void listShowsUnreadMarksAndOpeningOneMarksItReadAndShowsItsTextThenItsLink() {
        store("old", "seen", null, 1);
        store("A", "text a", null, 0);
        store("B", "text b", "http://127.0.0.1:9/b.html", 0);
        MainActivity activity = openMessagePage(null);
        ListView list = list(activity);
        assertEquals("B *,A *,old", row(list, 0) + "," + row(list, 1) + "," + row(list, 2));
        assertEquals("2", badge(activity));

        list.performItemClick(null, 0, 0);
        assertEquals("B,A *,old", row(list, 0) + "," + row(list, 1) + "," + row(list, 2));
        assertEquals(1, TrafficDbUtils.getPushMessage(app).get(2).read);
        assertEquals("1", badge(activity));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        PushMessageDetailActivity detail = Robolectric.buildActivity(PushMessageDetailActivity.class, opened)
                .setup().get();
        TextView text = (TextView) detail.findViewById(R.id.message_detail_content);
        assertEquals("text b", text.getText().toString());
        text.performClick(); // a text with a link opens the link
        WebView web = (WebView) detail.findViewById(R.id.message_detail_webview);
        assertEquals("http://127.0.0.1:9/b.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccess());
    }

    @Test
    public void clearAllEmptiesTheListAndTheMenuCount() {
        store("A", "text a", null, 0);
        MainActivity activity = openMessagePage(null);
        assertEquals("1", badge(activity));
        activity.findViewById(R.id.commond_imagebutton_title_Rightbutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrafficDbUtils.getPushMessage(app).isEmpty());
        assertEquals(0, list(activity).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_message_none).getVisibility());
        assertEquals("", badge(activity));
    }

    @Test
    public void aLocalLinkOpensThatScreen() {
        Intent intent = new Intent(app, PushMessageDetailActivity.class).putExtra("Type", 2)
                .putExtra("HrefText", "local://com.valvalio.android.sjb.MainActivity/SettingFragment");
        PushMessageDetailActivity detail = Robolectric.buildActivity(PushMessageDetailActivity.class, intent)
                .setup().get();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("SettingFragment", opened.getStringExtra("intent_name_startpage"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aLinkMessageWithoutItsLinkSaysThePageFailed() {
        Intent intent = new Intent(app, PushMessageDetailActivity.class).putExtra("Type", 2);
        Robolectric.buildActivity(PushMessageDetailActivity.class, intent).setup();
        assertEquals("页面加载失败!", ShadowToast.getTextOfLatestToast());
    }
}
