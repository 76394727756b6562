package com.valvalio.android.sjb;

import static com.valvalio.android.sjb.TestEnv.IMSI;
import static com.valvalio.android.sjb.TestEnv.MDN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.android.sjb.ui.LazyViewPager;
import com.valvalio.data.ProductInfo2;
import com.valvalio.nettraffic.NetTrafficUtils.NetTrafficSharePrefereces;

import cn.domob.wall.core.bean.AdInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.DomobManager;
import unnamed.DomobService;
import unnamed.DownloadAppInfo;
import unnamed.PreferenceStore;

/** The flow detail tabs, the service-password bind they lead to, the offer wall and the exchange page. */
@RunWith(RobolectricTestRunner.class)
public class TrafficDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void plan() {
        NetTrafficSharePrefereces traffic = NetTrafficSharePrefereces.getPrefereces(app);
        traffic.putTrafficTotalThisMonth(100L << 20, 0);
        traffic.putTrafficSumTotalThisMonth(30L << 20, 0);
        TestEnv.bindTrafficService();
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent).setup().get();
    }

    /** The server's function switches as the app keeps them. */
    private void switches(boolean advanced, boolean serviceCode) {
        app.getSharedPreferences("my_police", Context.MODE_PRIVATE).edit()
                .putBoolean("FUNCTION_SWITCH_ADVANCED_FLOW_DETAIL", advanced)
                .putBoolean("FUNCTION_SWITCH_SERVICE_CODE", serviceCode).commit();
    }

    private static String opened(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void unboundDetailsShowTheMonthOnlyAndTheOtherTabsOpenTheBindScreenTheSwitchPicks() {
        switches(true, true);
        TrafficDetailsActivity details = start(TrafficDetailsActivity.class, null);
        LazyViewPager pager = (LazyViewPager) details.findViewById(R.id.viewpager);
        TestEnv.await(() -> details.findViewById(R.id.tv_time) != null);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((TextView) details.findViewById(R.id.tv_time)).getText().toString()
                .startsWith("本月已用30.00MB，剩余70.00MB，套餐共100.00MB"));
        assertEquals(BindServicePasswordActivity.class.getName(), opened(details, R.id.textview_center));
        switches(true, false);
        assertEquals(BindActivity.class.getName(), opened(details, R.id.textview_right));
    }

    /** The recharge page's product list, once the pager holds it. */
    private static ListView recharge(LazyViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) {
                return (ListView) pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void boundDetailsOpenOnTheRechargeTabAskedForAndItsProductOpensItsDetail() {
        switches(true, false);
        PreferenceStore.getInstance(app).setUserMDN(IMSI, MDN);
        Intent intent = new Intent(app, TrafficDetailsActivity.class).putExtra("changepage", "2");
        TrafficDetailsActivity details = start(TrafficDetailsActivity.class, intent);
        LazyViewPager pager = (LazyViewPager) details.findViewById(R.id.viewpager);
        TestEnv.await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        TestEnv.await(() -> recharge(pager) != null && recharge(pager).getCount() > 0);
        ListView products = recharge(pager);
        assertEquals("10元100M加油包 100M 10元", products.getItemAtPosition(0));
        shadowOf(products).performItemClick(0);
        Intent detail = shadowOf(details).getNextStartedActivity();
        assertEquals("10086-B10", ((ProductInfo2) detail.getSerializableExtra(BoltonDetailActivity.SERIALIZABLE_DATA_KEY))
                .getProductId());
    }

    @Test
    public void servicePasswordBindsTheNumberOrSaysTheServersError() {
        TestEnv.server().setServicePassword(MDN, "246810");
        BindServicePasswordActivity bind = start(BindServicePasswordActivity.class, null);
        EditText number = (EditText) bind.findViewById(R.id.ed_bind_num);
        EditText password = (EditText) bind.findViewById(R.id.ed_bind_verfication_code);
        Button button = (Button) bind.findViewById(R.id.btn_bind_get_code);
        number.setText(MDN);
        password.setText("111111");
        button.performClick();
        TestEnv.await(() -> button.isEnabled());
        assertEquals("服务密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", password.getText().toString());

        password.setText("246810");
        button.performClick();
        TestEnv.await(() -> bind.isFinishing());
        assertEquals(MDN, TestEnv.server().getBoundNumber(IMSI));
        assertEquals(MDN, PreferenceStore.getInstance(app).getUserMDN(IMSI));
        assertEquals("23:13:20", PreferenceStore.getInstance(app).readAutoCorrectTime()); // 21:00 + 8000 s
        Intent main = shadowOf(bind).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("ACTIVITY_PARAM", 0));
    }

    @Test
    public void offerWallListsTheDownloadOffersAsksForTheDownloadAndReportsItsProgress() {
        AdInfo offer = new AdInfo("7", "com.example.offer", 3, "1.3", "tr", "sid");
        offer.setAdTexts("流量宝", "下载送流量", null);
        AdInfo link = new AdInfo("8", "com.example.link", 1, "1.0", "tr", "sid");
        link.setAdActionType(AdInfo.AdActionType.LINK);
        DomobManager.getInstance(app).getItems().add(offer);
        DomobManager.getInstance(app).getItems().add(link);
        DomobListActivity wall = start(DomobListActivity.class, null);
        ListView list = (ListView) wall.findViewById(R.id.lv_domob_list);
        TestEnv.await(() -> list.getChildCount() > 1);
        assertEquals(1, list.getCount() - list.getHeaderViewsCount());
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("流量宝", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
        Button download = (Button) row.findViewById(R.id.btn_ok);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        DomobService service = DomobManager.getInstance(app).getDService();
        assertEquals(offer, service.downloadRequests.get(0));
        TestEnv.await(() -> "下载中".equals(((Button) list.getChildAt(1).findViewById(R.id.btn_ok)).getText().toString()));

        cn.dm.download.a.getInstance(app).reportListener.onDownloadSuccessReport(
                new DownloadAppInfo(7, "com.example.offer", 3, "1.3", "tr", "sid"));
        assertEquals("DL_FINISH:com.example.offer", service.reports.get(0));
    }

    @Test
    public void exchangePageKeepsLinksInsideAndBackGoesBackThenCloses() {
        ExchangeTrafficBeeActivity bee = start(ExchangeTrafficBeeActivity.class, null);
        WebView web = (WebView) bee.findViewById(R.id.wv_trafficbee);
        String link = "http://127.0.0.1/offer";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true); // the page before it is in the WebView's history
        bee.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(bee.isFinishing());
        shadowOf(web).setCanGoBack(false);
        bee.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bee.isFinishing());
    }
}
