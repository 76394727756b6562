/*
 * Runs the floating panel from a service. onCreate reads two stored statuses from UserConfig,
 * builds a FloatWindowPanel unless the first status is "0", and uses the second to choose where
 * the panel shows. Later start intents can switch that mode through the INTENT_NAME_FLOATSERVICE
 * extra. Configuration changes are passed on to the panel, and onDestroy removes the panel's
 * views.
 */
package com.valvalio.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.WindowManager;

import com.valvalio.data.UserConfig;
import unnamed.LogUtils;

/**
 * 浮动视图服务类
 */
public class FloatService extends Service {
    /**
     * Extra key read in onStartCommand. A value that matches neither constant below leaves the
     * display mode unchanged.
     */
    public static final String INTENT_NAME_FLOATSERVICE = "intent_name_floatservice";
    public static final String FLOATSERVICE_INTENT_SHOWWINDOWEVRRYWHERE = "floatwindow_intent_showwindoweverywhere";
    public static final String FLOATSERVICE_INTENT_SHOWWINDOWONLYONHOME = "floatwindow_intent_showwindowonlyonhome";

    private static final String TAG = "FloatService";
    private FloatWindowPanel mPanel;
    private WindowManager mWindowManager;
    private UserConfig mConfig;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mConfig = UserConfig.getInstance(this);
        // A stored status of "0" stops the service before the panel is created, so mPanel stays
        // null on that branch; the methods below skip the panel then.
        if ("0".equals(mConfig.readUserDropzoneStatus())) {
            stopSelf();
        } else {
            floatViewCreate();
            // A desktop status of "0" shows the panel everywhere; any other value, including null,
            // limits it to the home screen.
            if ("0".equals(mConfig.readUserDropzoneDesktopStatus())) {
                mPanel.showEveryWhere();
            } else {
                mPanel.showOnlyOnHome();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 启动浮点窗体显示适用环境
        if (null != intent && null != mPanel) {
            String intent_name = intent.getStringExtra(INTENT_NAME_FLOATSERVICE);
            LogUtils.debug(TAG, "start intent -->" + intent_name);
            if (FLOATSERVICE_INTENT_SHOWWINDOWEVRRYWHERE.equals(intent_name)) {
                mPanel.showEveryWhere();
            } else if (FLOATSERVICE_INTENT_SHOWWINDOWONLYONHOME.equals(intent_name)) {
                mPanel.showOnlyOnHome();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The restart can
        // deliver a null intent, which the null check above skips.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (null != mPanel) mPanel.destroyPanel();
        stopForeground(false);
        LogUtils.debug(TAG, "float service is on destroy");
        super.onDestroy();
    }

    /**
     * 视图创建方法
     */
    private void floatViewCreate() {
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        setForeground(true);
        mPanel = new FloatWindowPanel(this);
        // createPanel inflates the views and shows the floating view at once, before onCreate
        // picks the display mode.
        mPanel.createPanel(mWindowManager);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mPanel) mPanel.changeConfiguration(newConfig);
    }

}
