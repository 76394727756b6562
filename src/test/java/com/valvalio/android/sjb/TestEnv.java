package com.valvalio.android.sjb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.valvalio.nettraffic.NetTrafficService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import mappserver.MappServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Shared set-up of the tests: the stand-in server, the SIM, and waiting for the app's work. */
public final class TestEnv {
    /** A China Mobile SIM: its IMSI, the phone number and the device id. */
    public static final String IMSI = "460001234567890";
    public static final String MDN = "13800138000";
    public static final String IMEI = "860000000000001";

    /** Classes whose static self-typed fields (their singletons) each test starts without. */
    private static final String[] SINGLETONS = {
        "unnamed.AppController", "unnamed.PreferenceStore", "unnamed.AppPreferences",
        "unnamed.SimCardInfo", "unnamed.ProductCache", "unnamed.DataReporter",
        "unnamed.DomobManager", "com.valvalio.android.sjb.nettraffic.SmsTrafficChecker",
        "com.valvalio.android.sjb.nettraffic.SmsTemplateStore",
        "com.valvalio.android.sjb.nettraffic.TaskManager", "com.valvalio.db.NetDB",
        "com.valvalio.data.SIMCardInfo", "com.valvalio.data.UserConfig",
        "com.valvalio.android.quickfile.transfer.WiFiTransferManage",
        "com.valvalio.floatwindow.NetworkStateController",
        "com.valvalio.nettraffic.NetTrafficManager",
        "com.valvalio.nettraffic.NetTrafficUtils$NetTrafficSharePrefereces",
        "com.valvalio.android.sjb.SmsChecker", "com.ui.settings.SJBPhoneStateListener",
        "com.valvalio.download.DownLoader",
    };

    /** The traffic services the running test created. */
    private static final List<ServiceController<NetTrafficService>> TRAFFIC_SERVICES = new ArrayList<>();

    private static MappServer server;
    /** When false, the next application starts with no SIM in the phone. */
    public static boolean simPresent = true;

    private TestEnv() {
    }

    /** The stand-in server, started once per test run; the app's clients are pointed at it. */
    public static synchronized MappServer server() {
        if (server == null) {
            server = new MappServer();
            try {
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sjb.server.url", server.getServiceUrl());
        }
        return server;
    }

    static void beforeApplication(Application app) {
        server();
        resetSingletons();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId(simPresent ? IMSI : null);
        shadowOf(tm).setLine1Number(simPresent ? MDN : null);
        shadowOf(tm).setImei(IMEI);
        shadowOf(tm).setSimState(simPresent ? TelephonyManager.SIM_STATE_READY
                : TelephonyManager.SIM_STATE_ABSENT);
        simPresent = true;
    }

    static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> c = Class.forName(name);
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                            && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(name, e);
            }
        }
        unnamed.AppController.initialized = false;
    }

    /** Lets bindService reach NetTrafficService (Android creates a bound service for its client). */
    public static void bindTrafficService() {
        startTrafficService();
    }

    /** Creates NetTrafficService for bindService as above; {@link #afterTest} ends it. */
    public static ServiceController<NetTrafficService> startTrafficService() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ServiceController<NetTrafficService> service = createTrafficService(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app,
                NetTrafficService.class), service.get().onBind(null));
        return service;
    }

    /** Creates NetTrafficService as Android does for the intent (null: for a client that binds). */
    public static ServiceController<NetTrafficService> createTrafficService(Intent intent) {
        ServiceController<NetTrafficService> service = Robolectric.buildService(NetTrafficService.class, intent)
                .create();
        TRAFFIC_SERVICES.add(service);
        return service;
    }

    /**
     * Ends the traffic services the test created (a destroyed one has no binder) and waits until
     * their managers' threads are done, so the next test sees none of them. The counting loop,
     * which sleeps or waits for mobile, is interrupted; the other threads end by themselves.
     */
    static void afterTest() {
        for (ServiceController<NetTrafficService> service : TRAFFIC_SERVICES) {
            if (service.get().getBinder() != null) {
                service.destroy();
            }
        }
        TRAFFIC_SERVICES.clear();
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            boolean running = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                String frames = Arrays.toString(thread.getValue());
                if (frames.contains("com.valvalio.nettraffic.NetTrafficManager")) {
                    running = true;
                    if (System.currentTimeMillis() > end) {
                        throw new IllegalStateException("still running: " + thread.getKey() + frames);
                    }
                    if (frames.contains("NetTrafficManager$NetTrafficRunnable.run")) {
                        thread.getKey().interrupt();
                    }
                }
            }
            if (!running) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Installs an app that asks for the INTERNET permission (so the traffic service counts it). */
    public static void installNetApp(String packageName, int uid) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = packageName;
        p.requestedPermissions = new String[] {"android.permission.INTERNET"};
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        p.applicationInfo.uid = uid;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    /** What a new process of the app starts from: its singletons are dropped. */
    public static void newProcess() {
        resetSingletons();
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
