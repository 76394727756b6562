package com.ui.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.TestEnv;
import com.valvalio.data.MessageP;
import com.valvalio.db.NetDB;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message box over the pushed messages, and a message's page. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String title, String link) {
        app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", title + "的内容")
                .putExtra("extra_extra_custom_content", "{\"title\":\"" + title + "\",\"uri\":\"" + link + "\"}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstAndATapMarksItReadAndOpensItsPage() {
        String link = TestEnv.server().getBaseUrl() + "/files/news/2.html";
        push("旧消息", TestEnv.server().getBaseUrl() + "/files/news/1.html");
        push("新消息", link);
        Activity box = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class))
                .setup().get();
        ListView list = (ListView) box.findViewById(R.id.message_listView);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新消息", text(first, R.id.message_item_title_textview));
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_item_left_imageview).getVisibility());
        assertEquals("", text(list.getAdapter().getView(1, null, list), R.id.message_item_read_textview));

        shadowOf(list).performItemClick(0);
        List<MessageP> stored = NetDB.getInstance(app).getLatestMessage();
        assertEquals("旧消息", stored.get(0).title);
        assertEquals(0, stored.get(0).read);
        assertEquals(1, stored.get(1).read);
        // A recycled unread row shows neither dot nor "已读" of the row it held before.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("", text(recycled, R.id.message_item_read_textview));
        assertEquals("已读", text(list.getAdapter().getView(0, null, list), R.id.message_item_read_textview));

        Intent page = shadowOf(box).getNextStartedActivity();
        assertEquals(link, page.getStringExtra("HrefText"));
        Activity detail = Robolectric.buildActivity(MessageDetailActivity.class, page).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.message_detail_webview);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        assertEquals("消息详情", ((TextView) detail.findViewById(R.id.commond_textview_title_name)).getText());
    }

    @Test
    public void trashButtonClearsAllMessages() {
        push("消息", TestEnv.server().getBaseUrl() + "/files/news/1.html");
        Activity box = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class))
                .setup().get();
        box.findViewById(R.id.navigation_bar_right_button).performClick();
        assertEquals(0, ((ListView) box.findViewById(R.id.message_listView)).getAdapter().getCount());
        assertEquals(0, NetDB.getInstance(app).getSizeMessage());
    }
}
