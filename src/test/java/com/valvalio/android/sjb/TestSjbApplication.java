package com.valvalio.android.sjb;

/**
 * The app's Application as Robolectric starts it for each test: the device (SIM, server address)
 * is set up and the app's singletons from an earlier test are dropped before SjbApplication runs.
 */
public class TestSjbApplication extends SjbApplication {
    @Override
    public void onCreate() {
        TestEnv.beforeApplication(this);
        super.onCreate();
    }
}
