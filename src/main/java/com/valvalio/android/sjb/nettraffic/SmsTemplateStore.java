package com.valvalio.android.sjb.nettraffic;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valvalio.data.SmsTemplate;
import com.valvalio.download.DownLoadUtils;

import unnamed.AppController;
import unnamed.CarrierUtil;
import unnamed.LogUtils;

/**
 * The SMS query templates from the server, one list per area (operator code + province code) and
 * band, kept in a file of the app so they outlive the process. One store per process.
 */
public class SmsTemplateStore {

    private static final String TAG = "SmsTemplateStore";
    private static final String FILE_NAME = "sms_templates.data";

    private static SmsTemplateStore instance;

    private final Context context;
    private Templates templates;

    private static class Templates implements Serializable {
        private static final long serialVersionUID = 1L;
        String version;
        HashMap<String, ArrayList<SmsTemplate>> areas = new HashMap<String, ArrayList<SmsTemplate>>();
    }

    public static synchronized SmsTemplateStore getInstance(Context context) {
        if (null == instance) {
            instance = new SmsTemplateStore(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * For callers without a context; the application context kept by AppController is used.
     */
    public static SmsTemplateStore getInstance() {
        return getInstance(AppController.getInstance().context);
    }

    private SmsTemplateStore(Context context) {
        this.context = context;
        try {
            byte[] data = CarrierUtil.readData2Project(context, FILE_NAME);
            if (null != data) {
                templates = (Templates) DownLoadUtils.ByteArrayToObject(data);
            }
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
        if (null == templates) {
            templates = new Templates();
        }
    }

    /**
     * The versionDate of the last update, or null when none was stored.
     */
    public synchronized String getVersion() {
        return templates.version;
    }

    /**
     * Replaces the templates of the area and band and stores the version.
     */
    public synchronized void updateTemplates(String areaId, String band, String versionDate,
            List<SmsTemplate> list) {
        templates.areas.put(areaId + "_" + band,
                null == list ? new ArrayList<SmsTemplate>() : new ArrayList<SmsTemplate>(list));
        templates.version = versionDate;
        try {
            CarrierUtil.writeData2Project(context, FILE_NAME, DownLoadUtils.ObjectToByteArray(templates));
        } catch (Exception e) {
            LogUtils.printThrowable(e);
        }
    }

    // The templates of one type for the area and band, in the server's order.
    private synchronized List<SmsTemplate> find(String areaId, String band, int type) {
        List<SmsTemplate> result = new ArrayList<SmsTemplate>();
        List<SmsTemplate> list = templates.areas.get(areaId + "_" + band);
        if (null != list) {
            for (SmsTemplate template : list) {
                if (type == template.getType()) {
                    result.add(template);
                }
            }
        }
        return result;
    }

    public List<String> getSmsCommand(String areaId, String band, int type) {
        List<String> commands = new ArrayList<String>();
        for (SmsTemplate template : find(areaId, band, type)) {
            commands.add(template.getCommand());
        }
        return commands;
    }

    /**
     * The number each command goes to, in the order of getSmsCommand.
     */
    public List<String> getTargetNumber(String areaId, String band, int type) {
        List<String> numbers = new ArrayList<String>();
        for (SmsTemplate template : find(areaId, band, type)) {
            numbers.add(template.getTargetNumber());
        }
        return numbers;
    }

    /**
     * Command to the id of the template that parses its answer.
     */
    public Map<String, String> getSmsTemplates(String areaId, String band, int type) {
        Map<String, String> ids = new LinkedHashMap<String, String>();
        for (SmsTemplate template : find(areaId, band, type)) {
            ids.put(template.getCommand(), template.getTemplateId());
        }
        return ids;
    }

    /**
     * Command to the values its answer gives, as letters (S the total, U the used amount).
     */
    public Map<String, String> getValidValues(String areaId, String band, int type) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (SmsTemplate template : find(areaId, band, type)) {
            values.put(template.getCommand(), template.getValidValue());
        }
        return values;
    }

    /**
     * The regex of a template of any area, or null when no stored template has the id.
     */
    public synchronized String getRegex(String templateId) {
        for (List<SmsTemplate> list : templates.areas.values()) {
            for (SmsTemplate template : list) {
                if (null != templateId && templateId.equals(template.getTemplateId())) {
                    return template.getRegex();
                }
            }
        }
        return null;
    }
}
