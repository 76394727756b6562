/*
 * Hosts a TrafficFragment in type 1 and feeds it the binder of NetTrafficService. onCreate finds
 * the fragment by its tag or adds a new one, then binds the service; onServiceConnected passes the
 * binder to the fragment and refreshes it, and onDestroy unbinds.
 */
package com.valvalio.android.sjb;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valvalio.nettraffic.NetTrafficService;

public class BoltonActivity extends FragmentActivity implements ServiceConnection {

    /**
     * Null until the service connects and again after it disconnects.
     */
    public NetTrafficService.TrafficBinder trafficBinder;
    private TrafficFragment trafficFragment;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bolton_main);


        FragmentManager manager = getSupportFragmentManager();
        // The fragment is found or created before bindService so onServiceConnected, which arrives
        // later on the main thread, can hand it the binder.
        trafficFragment = (TrafficFragment) manager.findFragmentByTag("fragment");
        if (trafficFragment == null) {
            FragmentTransaction ft = manager.beginTransaction();
            trafficFragment = new TrafficFragment();
            trafficFragment.setType(1);
            ft.add(R.id.activity_bolton_framge_panel, trafficFragment, "fragment");
            ft.commit();
        } else {
            trafficFragment.setType(1);
        }
        //启动绑定流量服务
        Intent trafficService = new Intent(this, NetTrafficService.class);
        bindService(trafficService, this, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        trafficBinder = (NetTrafficService.TrafficBinder) service;
        // The fragment is given the binder before the null check, so it receives even a null
        // value; refresh runs only for a non-null binder.
        trafficFragment.onBinderChange(trafficBinder);

        if (trafficBinder != null) {

            trafficFragment.refresh();
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only this field is cleared; the fragment is not told of the disconnect.
        trafficBinder = null;

    }

    @Override
    protected void onDestroy() {
        // Pairs with the bindService call in onCreate.
        unbindService(this);
        super.onDestroy();
    }
}
