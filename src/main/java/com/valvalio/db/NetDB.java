package com.valvalio.db;

import android.content.Context;

import com.valvalio.android.sjb.db.DbContract;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.push.MessageDownloader;
import com.valvalio.data.MessageP;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogSmsItem;
import unnamed.PushMessage;

/**
 * The push messages and SMS logs of the older screens, kept in the provider's PUSHMESSAGE and
 * LOG_SMS tables, the same rows the newer screens read through TrafficDbUtils.
 */
public class NetDB {

    private static NetDB instance;

    private final Context context;

    private NetDB(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetDB getInstance(Context context) {
        if (null == instance) {
            instance = new NetDB(context);
        }
        return instance;
    }

    /**
     * Stores a message as a text message (type 1): readText is its text and hrefText its link. A
     * link to a .zip is a page package (type 2): MessageFragment downloads it from url on first
     * open and unpacks it into filePath, under the ailk folder it clears with the messages.
     */
    public void addMessageInfo(MessageP message) {
        PushMessage item = new PushMessage();
        item.type = 1;
        if (message.hrefText != null && message.hrefText.endsWith(".zip")) {
            item.type = 2;
            item.url = message.hrefText;
            item.filePath = MessageDownloader.getSDPath() + "/ailk/" + System.currentTimeMillis();
        }
        item.title = message.title;
        item.des = message.readText;
        item.href = message.hrefText;
        item.read = message.read;
        TrafficDbUtils.insertPushMessage(context, item);
    }

    /**
     * Every stored message, oldest first.
     */
    public List<MessageP> getLatestMessage() {
        List<MessageP> messages = new ArrayList<MessageP>();
        for (PushMessage item : TrafficDbUtils.getPushMessage(context)) {
            MessageP message = new MessageP();
            message.title = item.title;
            message.readText = item.des;
            message.hrefText = item.href;
            message.read = item.read;
            messages.add(message);
        }
        return messages;
    }

    public void cleanAllMessage() {
        context.getContentResolver().delete(DbContract.PushMessage.contentUri, null, null);
    }

    public int getSizeMessage() {
        return TrafficDbUtils.getPushMessage(context).size();
    }

    /**
     * Stores the log of a failed SMS check, for the next upload.
     */
    public void updateLogSms(LogSmsItem item) {
        TrafficDbUtils.updateOrInsertLogSmsItem(context, item);
    }
}
