/*
 * Runs process-wide setup at startup: AppInitializer first, then AppController, each given this
 * Application.
 */
package com.valvalio.android.sjb;

import android.app.Application;

import unnamed.AppController;
import unnamed.AppInitializer;

public class SjbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.INSTANCE.init(this);
        AppController.getInstance().initApplication(this);
    }

}
