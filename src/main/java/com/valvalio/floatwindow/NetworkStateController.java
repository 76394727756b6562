/*
 * A process-wide singleton that tracks apps with running processes and the current network speed.
 * getNetworkApp refreshes the app list on a background thread and replies through a HANDLE_APPLIST
 * message. A request made within five seconds of the last refresh, or while a refresh is still
 * running, gets the cached list instead. Speed changes and list replacements are published through
 * two Observable instances. The clear methods kill the background processes of listed apps. The
 * list, start time and thread fields are shared between callers and the worker thread.
 */
package com.valvalio.floatwindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import com.valvalio.data.PackagesInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class NetworkStateController {
    /**
     * Message.what of the reply sent to the caller's Handler by getNetworkApp, with the list as
     * obj.
     */
    public static final int HANDLE_APPLIST = 10 ;
    
    /**
     * Cache window in milliseconds for the app list.
     */
    private static final int APP_REQUEST_TIME = 5000;

    // 单例对象
    private static NetworkStateController mController;

    // 获取进程列表的线程
    private Thread mAppThread;

    private static final String TAG = "NetworkStateController";

    private List<ApplicationInfo> mNetworkApp = Collections
            .synchronizedList(new ArrayList<ApplicationInfo>());

    // 记录开始时间
    private long mStartTime;

    // 是否开启获取正在运行进程的程序
    private boolean mEnableGetRunningNetApp = true;
    // 过滤包名begin
    private String[] limit_apps = new String[] { "com.android.", "com.google.android.",
            "com.valvalio.android.sjb" };
    // 过滤包名end
    private int duringTimeGetAppList = 5;

    /**
     * 时间间隔
     */
    public int getDuringTimeGetAppList() {
        return duringTimeGetAppList;
    }

    public void setDuringTimeGetAppList(int duringTimeGetAppList) {
        this.duringTimeGetAppList = duringTimeGetAppList;
    }

    /**
     * 获取是否开启获取正在运行进程的程序
     */
    public boolean isEnableGetRunningNetApp() {
        return mEnableGetRunningNetApp;
    }

    /**
     * 设置开启获取正在运行进程的程序
     */
    public void setEnableGetRunningNetApp(boolean mEnableGetRunningNetApp) {
        this.mEnableGetRunningNetApp = mEnableGetRunningNetApp;
    }

    /**
     * 判断是否需要过滤的进程过程
     */
    public boolean isFilterApp(String appPackageName) {
        // A name TextUtils reports as empty counts as filtered. Otherwise a name is filtered only
        // if it starts with one of limit_apps, e.g. "com.android.phone" is filtered and
        // "com.example.app" is not.
        boolean filtered = true;
        if (!TextUtils.isEmpty(appPackageName)) {
            for (int i = 0; i < limit_apps.length; i++) {
                if (appPackageName.indexOf(limit_apps[i]) == 0) {
                    filtered = true;
                    break;
                }
                filtered = false;
            }

        }
        return filtered;
    }

    /**
     * 本类的构造函数
     */
    private NetworkStateController(Context context) {
        // Starts a refresh with no reply Handler, giving the worker the application context. The
        // field initializers below still run before this body.
        getNetworkApp(context.getApplicationContext(), null);
    }

    // 网络上下载速率
    private long mNetworkSpeed_rx;
    // 网络上传速率
    private long mNetworkSpeed_tx;
    // 网络应用程序观察者
    private NetStateObserver mNetworkAppObserver = new NetStateObserver();
    // 网络速率观察者
    private NetStateObserver mNetworkSpaceObserver = new NetStateObserver();

    /**
     * 获取单例对象
     */
    public static synchronized NetworkStateController getController(Context context) {
        // Synchronized, so concurrent first calls create a single instance; the first caller's
        // context seeds it.
        if (mController == null) {
            mController = new NetworkStateController(context);
        }
        return mController;
    }

    /**
     * 设定应用程序列表
     */
    public void setNetworkApp(List<ApplicationInfo> list) {
        // Replaces the list and notifies the app-list observers with the new list.
        mNetworkApp = list;
        mNetworkAppObserver.onChange(mNetworkApp);
    }

    /**
     * 获取进程列表
     */
    public void getNetworkApp(final Context context, final Handler resultHandler) {
        final long time = System.currentTimeMillis();
        final Message message = Message.obtain();
        message.what = HANDLE_APPLIST;
        // For example, if the last refresh was stamped at 10000 ms, a call at 14000 gets the
        // cached list at once, while a call at 16000 starts a new thread. With a null
        // resultHandler the cached branch sends nothing.
        if ((time - mStartTime) <= APP_REQUEST_TIME || (mAppThread != null && mAppThread.isAlive())) {
            if (resultHandler != null) {
                message.obj = mNetworkApp;
                resultHandler.sendMessage(message);
            }
        } else {
            mAppThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The list is replaced whole on the worker thread. mStartTime is stamped only
                    // after the reply, so requests made during the refresh are caught by the
                    // isAlive check.
                    mNetworkApp = getRunningApp_net_Process(context);
                    if (resultHandler != null) {
                        message.obj = mNetworkApp;
                        resultHandler.sendMessage(message);
                    }
                    // Stamps the request time, not the finish time, so the five-second window
                    // counts from when this refresh began.
                    mStartTime = time;
                }
            });
            mAppThread.start();
        }

    }

    /**
     * 应用程序观察者
     */
    private void registNetworkAppObserver(Observer observer) {
        mNetworkAppObserver.addObserver(observer);
    }

    /**
     * 实时网速观察者
     */
    public void registNetworkSpaceObserver(Observer observer) {
        mNetworkSpaceObserver.addObserver(observer);
    }

    /**
     * 销毁应用程序观察者
     */
    private void unregistNetworkAppObserver(Observer observer) {
        mNetworkAppObserver.deleteObserver(observer);
    }

    /**
     * 销毁网速观察者
     */
    public void unregistNetworkSpaceObserver(Observer observer) {
        mNetworkSpaceObserver.deleteObserver(observer);
    }

    /**
     * 设定下载速率
     */
    public void setNetworkSpeed_rx(long networkspeed_rx) {
        // Observers are notified with the boxed value before the field is set, so a getter called
        // inside update still returns the previous speed.
        mNetworkSpaceObserver.onChange(networkspeed_rx);
        this.mNetworkSpeed_rx = networkspeed_rx;
    }

    /**
     * 获取下载速率
     */
    public long getNetworkSpeed_rx() {
        return mNetworkSpeed_rx;
    }

    /**
     * 获取上传速率
     */
    public long getNetworkSpeed_tx() {
        return mNetworkSpeed_tx;
    }

    /**
     * 设定上传速率
     */
    public void setNetworkSpeed_tx(long networkSpeed_tx) {
        // Unlike the rx setter, this one notifies no observers.
        this.mNetworkSpeed_tx = networkSpeed_tx;
    }

    /**
     * 结束列表中的应用进程并清空列表
     */
    public void clear(Context context) {
        synchronized (this) {
            // 清理网络占用程序
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (int i = 0, size = mNetworkApp.size(); i < size; i++) {
                mActivityManager.killBackgroundProcesses(mNetworkApp.get(i).packageName);
            }
            mNetworkApp.clear();
            // Stamping the time makes getNetworkApp return the now empty list for the next five
            // seconds instead of refreshing.
            mStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 程序列表大小
     */
    public int getAppListSize() {
        return mNetworkApp != null ? mNetworkApp.size() : 0;

    }

    /**
     * 移除指定应用
     */
    public void clear(Context context, ApplicationInfo appInfo) {
        // Removes the entry from the list by equals, then kills that package whether or not it was
        // listed.
        mNetworkApp.remove(appInfo);
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        mActivityManager.killBackgroundProcesses(appInfo.packageName);
    }

    /**
     * 获得正在使用网络的进程列表
     */
    private List<ApplicationInfo> getRunningApp_net_Process(Context context) {
        PackagesInfo mInfo = new PackagesInfo(context);
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list_process = mActivityManager.getRunningAppProcesses();
        List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
        // Each process name that passes the filter is looked up as a package through PackagesInfo;
        // processes with no result are left out.
        for (ActivityManager.RunningAppProcessInfo process : list_process) {
            if (!isFilterApp(process.processName)) {
                ApplicationInfo item_appInfo = mInfo.getInfo(process.processName);
                if (mInfo.getInfo(process.processName) != null) {
                    list.add(item_appInfo);
                }
            }
        }
        return list;
    }

    /**
     * NetStateObserver应用程序观察者和网络速率观察者实现类
     */
    private static class NetStateObserver extends Observable {

        public void onChange(Object object) {
            // setChanged is needed before notifyObservers, which otherwise does nothing. Observers
            // then run on the calling thread before this returns.
            setChanged();
            notifyObservers(object);
        }
    }
}
