package com.valvalio.android.sjb;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * The app's Application as Robolectric starts it for each test: the device (SIM, server address)
 * is set up and the app's singletons from an earlier test are dropped before SjbApplication runs;
 * after the test, what it left running is ended.
 */
public class TestSjbApplication extends SjbApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        TestEnv.beforeApplication(this);
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        TestEnv.afterTest();
    }
}
