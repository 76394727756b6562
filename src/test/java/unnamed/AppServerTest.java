package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.valvalio.android.sjb.TestEnv;
import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.android.sjb.nettraffic.TrafficStats2;
import com.valvalio.data.ProductInfo2;
import com.valvalio.data.ProductPackage2;
import com.valvalio.json.message.BaseResponse;
import com.valvalio.json.message.GetProductPackage2Request;
import com.valvalio.json.message.LoginRequest;
import com.valvalio.json.message.LoginResponse;
import com.valvalio.logic.TaskHandlerListener;
import com.valvalio.nettraffic.NetTrafficUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's clients against the stand-in server: both framings, bind, products and DataReporter's uploads. */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {

    @Test
    public void loginGivesAUserIdAndASession() {
        LoginRequest request = new LoginRequest();
        request.setImsi(TestEnv.IMSI);
        request.setImei(TestEnv.IMEI);
        request.setMdn(TestEnv.MDN);
        BaseResponse answer = call(request);
        assertEquals(0, answer.getErrorCode());
        assertNotNull(((LoginResponse) answer).getAppUserId());
        // the server found the padded 192-character header and decrypted the body after it
        JsonNode seen = last(TestEnv.server().getRequests("login"));
        assertEquals(TestEnv.IMSI + TestEnv.IMEI + TestEnv.MDN,
                seen.get("imsi").asText() + seen.get("imei").asText() + seen.get("mdn").asText());
    }

    @Test
    public void oldPlainJsonLoginKeepsTheAnswer() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("imsi", TestEnv.IMSI);
        params.put("mdn", TestEnv.MDN);
        final BaseResponse[] answer = new BaseResponse[1];
        AppController.getInstance().requestLoginMessage(null, listener(answer), params);
        TestEnv.await(() -> answer[0] != null);
        assertEquals(0, answer[0].getErrorCode());
        assertNotNull(AppController.businessData.loginRes.getAppUserId());
        assertEquals(TestEnv.MDN, last(TestEnv.server().getRequests("login")).get("mdn").asText());
    }

    @Test
    public void bindIsRefusedWithAWrongCodeAndAcceptedWithTheIssuedOne() {
        String number = "13912345678"; // a number no other test binds (the server is shared)
        CarrierAuthRequest auth = new CarrierAuthRequest();
        auth.setOperators("10086");
        auth.setProvince("020");
        auth.setUserId(number);
        assertEquals(0, call(auth).getErrorCode());
        String code = TestEnv.server().getIssuedCode(number);

        assertNotEquals(0, call(bind(number, "x" + code)).getErrorCode());
        assertNotEquals(number, TestEnv.server().getBoundNumber(TestEnv.IMSI));
        assertEquals(0, call(bind(number, code)).getErrorCode());
        assertEquals(number, TestEnv.server().getBoundNumber(TestEnv.IMSI));
    }

    @Test
    public void productListIsTheOperators() {
        GetProductPackage2Request request = new GetProductPackage2Request();
        request.setSimImsi(TestEnv.IMSI);
        request.setOperators("10010");
        request.setProvince("010");
        request.setVersionDate("");
        final Object[] result = { "none" };
        ProductCache.getInstance(app()).getProductInfo(request, r -> result[0] = r);
        TestEnv.await(() -> result[0] != "none");
        List<String> ids = new ArrayList<String>();
        for (Object p : (List<?>) result[0]) {
            for (ProductInfo2 info : ((ProductPackage2) p).getProductList()) {
                ids.add(info.getProductId());
            }
        }
        assertEquals("[10010-B20]", ids.toString());
    }

    @Test
    public void uploadOnWifiArrivesAndClearsWhatItSent() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        storeSmsLog();
        PreferenceStore.getInstance(app()).saveBoltonOrderInfo("10086-B10,1,1400000000000;");
        TrafficStats2 day = new TrafficStats2();
        day.mDate = NetTrafficUtils.getCurrentDate();
        day.mAppTraffics.add(new TrafficStats2.AppTraffic(app().getPackageName(), 10001));
        NetTrafficUtils.setLogTraffics(app(), day);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File crash = new File(Environment.getExternalStorageDirectory(), "crash/crash-1.log");
        crash.getParentFile().mkdirs();
        Files.write(crash.toPath(), "java.lang.RuntimeException".getBytes());
        int before = TestEnv.server().getUploads().size();

        DataReporter.getInstance(app()).sendPickData2Server(DataReporter.PRIORITY_NORMAL);
        TestEnv.await(() -> TrafficDbUtils.getLogSmsItems(app()).isEmpty());
        // SMS log, usage of the SIM (one slot), usage per app, order, crash log
        assertEquals("[1, 2, 3, 4, 12]", types(before));
        assertEquals("", PreferenceStore.getInstance(app()).readBoltonOrderInfo());
        assertTrue(NetTrafficUtils.getLogTrafficList(app()).isEmpty());
        assertFalse(crash.exists());
    }

    @Test
    public void urgentUploadSendsSmsLogsOnlyAndOnMobileDataNothingElseGoes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        storeSmsLog();
        PreferenceStore.getInstance(app()).saveBoltonOrderInfo("10086-B10,1,1400000000000;");
        int before = TestEnv.server().getUploads().size();

        DataReporter.getInstance(app()).sendPickData2Server(DataReporter.PRIORITY_URGENT);
        TestEnv.await(() -> TrafficDbUtils.getLogSmsItems(app()).isEmpty());
        assertEquals("[1]", types(before));
        DataReporter.getInstance(app()).sendPickData2Server(DataReporter.PRIORITY_NORMAL);
        Thread.sleep(500);
        assertEquals(before + 1, TestEnv.server().getUploads().size());
        assertEquals("10086-B10,1,1400000000000;", PreferenceStore.getInstance(app()).readBoltonOrderInfo());
    }

    @Test
    public void uploadTurnedAwayIsKept() {
        storeSmsLog();
        final CountDownLatch answered = new CountDownLatch(1);
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run();
            answered.countDown();
        });
        // the stand-in answers a POST outside its service path with an error (405, no body)
        System.setProperty("sjb.server.url", TestEnv.server().getBaseUrl() + "/MappServer/servlet/None");
        try {
            DataReporter.getInstance(app()).sendPickData2Server(DataReporter.PRIORITY_URGENT);
            TestEnv.await(() -> answered.getCount() == 0);
        } finally {
            System.setProperty("sjb.server.url", TestEnv.server().getServiceUrl());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TrafficDbUtils.getLogSmsItems(app()).size());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static TaskHandlerListener listener(final BaseResponse[] answer) {
        return new TaskHandlerListener() {
            public void before() {
            }

            public void after(BaseResponse response) {
                answer[0] = response;
            }
        };
    }

    /** Runs the request through AppController.callMapp and waits for the answer. */
    private static BaseResponse call(BaseRequest request) {
        final BaseResponse[] answer = new BaseResponse[1];
        AppController.getInstance().callMapp(request, listener(answer));
        TestEnv.await(() -> answer[0] != null);
        return answer[0];
    }

    /** The bind request as BindActivity sends it for the default SIM. */
    private static BindCarrierRequest bind(String number, String code) {
        BindCarrierRequest request = new BindCarrierRequest();
        request.setImsi(TestEnv.IMSI);
        request.setOperators("10086");
        request.setProvince("020");
        BindParams para = new BindParams();
        para.setServiceNum(number);
        para.setPassword("");
        para.setCode(code);
        request.setBindPara(para);
        return request;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void storeSmsLog() {
        LogSmsItem item = new LogSmsItem();
        item.setCommand("CXLL|");
        item.setSms("本月已用流量10M");
        TrafficDbUtils.insertLogSmsItem(app(), item);
    }

    private static JsonNode last(List<JsonNode> list) {
        return list.get(list.size() - 1);
    }

    /** The sorted infoTypes of the one upload that came after the first `before`. */
    private static String types(int before) throws Exception {
        List<JsonNode> uploads = TestEnv.server().getUploads();
        assertEquals(before + 1, uploads.size());
        List<Integer> types = new ArrayList<Integer>();
        for (JsonNode item : uploads.get(before).get("body").get("businessInfoList")) {
            types.add(new ObjectMapper().readTree(item.asText()).get("infoType").asInt());
        }
        java.util.Collections.sort(types);
        return types.toString();
    }
}
