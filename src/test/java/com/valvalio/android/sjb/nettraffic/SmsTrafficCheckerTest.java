package com.valvalio.android.sjb.nettraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.valvalio.android.sjb.TestEnv;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.data.SmsTemplate;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DataItem;
import unnamed.PreferenceStore;

/** The rules that read an operator's reply, and what a check keeps of it. */
@RunWith(RobolectricTestRunner.class)
public class SmsTrafficCheckerTest {
    private static final float MB = 1024 * 1024;
    private static final float UNKNOWN = Float.MAX_VALUE;
    private final Application app = RuntimeEnvironment.getApplication();

    private static String rule(int type, String regexp, int repeat, String values) {
        return "{\"resultType\":" + type + ",\"regexpObject\":[{\"regexp\":\"" + regexp + "\",\"repeat\":" + repeat
                + ",\"list\":[" + values + "]}]}";
    }

    private static String value(String type, int index, String except) {
        return "{\"type\":\"" + type + "\",\"valueindex\":" + index + ",\"measureindex\":" + (index + 1)
                + ",\"flag\":1" + (except == null ? "" : ",\"except\":\"" + except + "\"") + "}";
    }

    private static final String AMOUNT = "([\\\\d.]+)([KMG])";

    @Test
    public void aReplyIsReadIntoPackages() {
        String rules = "[" + rule(0, "GPRS总量" + AMOUNT + "，已用" + AMOUNT + "，剩余" + AMOUNT, 0,
                value("total", 1, null) + "," + value("used", 3, null) + "," + value("unused", 5, null)) + ","
                + rule(1, "闲时流量已用" + AMOUNT + "，剩余" + AMOUNT, 0,
                        value("used", 1, null) + "," + value("unused", 3, null)) + ","
                + rule(2, "赠送流量剩余" + AMOUNT + "[^，。]*", 1, value("unused", 1, "过期")) + "]";
        List<DataItem> items = SmsParser.parseVolume(rules, "尊敬的客户，您本月套餐内GPRS总量1G，已用200.5M，剩余823.5M；"
                + "闲时流量已用512000K，剩余524M；赠送流量剩余30M(已过期)，赠送流量剩余20M。中国移动");
        float[][] expected = {{1024, 200.5f, 823.5f}, {1024, 500, 524}, {UNKNOWN, UNKNOWN, 20}};
        for (int i = 0; i < 3; i++) {
            DataItem item = items.get(i);
            assertEquals(i, item.getType());
            float[] got = {item.getDataAmount(), item.getDataUsed(), item.getDataRemain()};
            for (int j = 0; j < 3; j++) {
                assertEquals(expected[i][j] == UNKNOWN ? UNKNOWN : expected[i][j] * MB, got[j], 1);
            }
        }
    }

    /** Runs a check of the type as the home page or the order screen does, with the reply the observer hands on. */
    private int check(int type, String regex, String reply) {
        SmsTemplate template = new SmsTemplate();
        template.setTemplateId("T" + type);
        template.setType(type);
        template.setCommand(type == 0 ? "CXLL" : "JF");
        template.setTargetNumber("10086");
        template.setRegex(regex);
        SmsTemplateStore.getInstance(app).updateTemplates("10086020", "0", "v1", Arrays.asList(template));
        AtomicInteger result = new AtomicInteger(1);
        SmsTrafficChecker checker = SmsTrafficChecker.getInstance(app);
        assertEquals(0, checker.checkViaSms(app, "10086", "020", type, 0, result::set));
        checker.processIncomingSms(reply);
        TestEnv.await(() -> result.get() != 1);
        return result.get();
    }

    private List<TrafficStats2.PackageQuota> stored() {
        return TrafficDbUtils.getPackageUsedTrafficByTime(app, NetTrafficUtils.getCurrentDate().substring(0, 10));
    }

    @Test
    public void onlyPackagesWhoseUseIsKnownOrWorkedOutAreKept() {
        // the total and remain of the basic package give its use; the others lack two figures
        String rules = "[" + rule(0, "基础套餐总量" + AMOUNT + "，剩余" + AMOUNT, 0,
                value("total", 1, null) + "," + value("unused", 3, null)) + ","
                + rule(1, "闲时套餐剩余" + AMOUNT, 0, value("unused", 1, null)) + ","
                + rule(2, "本地套餐总量" + AMOUNT, 0, value("total", 1, null)) + "]";
        assertEquals(0, check(0, rules, "本月基础套餐总量1024M，剩余724M；闲时套餐剩余100M；本地套餐总量200M。"));
        List<TrafficStats2.PackageQuota> quotas = stored();
        assertEquals(1, quotas.size());
        assertEquals(0, quotas.get(0).type);
        assertEquals((long) (1024 * MB), quotas.get(0).month_amound);
        assertEquals((long) (300 * MB), quotas.get(0).month_used);

        // a reply without the basic package's figures fails and keeps what was stored
        assertEquals(SmsTrafficChecker.CheckCallback.RESULT_PARSE_FAILED, check(0, rules, "本地套餐总量200M。"));
        assertEquals((long) (300 * MB), stored().get(0).month_used);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(-1, sent.get(sent.size() - 1).getIntExtra("SMS_UPDATEUI_MODE", 0));
    }

    @Test
    public void aPointsReplyIsSaved() {
        assertEquals(0, check(1, "积分[为是:：]*(\\d+)", "尊敬的客户，您当前可用积分为1234分。中国移动"));
        assertEquals("1234", PreferenceStore.getInstance(app).readIntegralValueInfo());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("Bolton_Integral_Update_Error", false));
    }
}
