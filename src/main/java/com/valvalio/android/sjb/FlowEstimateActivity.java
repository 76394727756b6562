/*
 * Shows the current SIM's mobile data use for each app, in one of three modes chosen by an intent
 * extra, and lets the user set a data limit for an app. onCreate reads the mode, binds to
 * NetTrafficService and builds the FlowAdapter. Once onServiceConnected delivers the
 * TrafficBinder, the adapter loads and sorts the app records and the list view is wired up.
 * onResume reloads only when the binder already exists. A limit chosen in the dialog is written
 * both into the cached AppTraffic and to the service.
 */
package com.valvalio.android.sjb;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.nettraffic.NetTrafficService.TrafficBinder;
import com.valvalio.android.sjb.nettraffic.TrafficStats2.AppTraffic;
import com.valvalio.android.sjb.ui.ActionSlideExpandableListView;
import com.valvalio.android.sjb.ui.ActionSlideExpandableListView.ItemActionListener;
import com.valvalio.android.sjb.ui.DialogHelper;
import com.valvalio.android.sjb.ui.DialogHelper.OnLimitClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppController;
import unnamed.AnalyticsAgent;
import unnamed.AnalyticsEvents;
import unnamed.AppTrafficComparator;
import unnamed.LogUtils;
import unnamed.CarrierUtil;
import unnamed.PreferenceStore;

/**
 * The activity is handed as "this" to bindService, to the title bar and to the adapter, so service
 * callbacks, the back button and the limit buttons all arrive here.
 */
public class FlowEstimateActivity extends Activity implements ServiceConnection,OnClickListener {
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; onResume checks it, but
     * the limit dialog callback uses it unchecked.
     */
    private TrafficBinder trafficService;
    private ActionSlideExpandableListView listView;
    private FlowAdapter adapter;
    public static final String SORT_TYPE_KEY = "FLOW_SORT_TYPE";
    /**
     * SORT_DETAIL is also the mode used when the intent carries no extra.
     */
    public static final int SORT_DETAIL = 0;
    public static final int SORT_HIDE_DETAIL = 1;
    public static final int SORT_DAY = 2;
    /**
     * Stays 0 (SORT_DETAIL) when getIntent returns null, because the field is never assigned in
     * that case.
     */
    private int sortType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_flow_estimate);
        initData();
    }

    /**
     * 初始化要显示的数据
     */
    private void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            sortType = intent.getIntExtra(SORT_TYPE_KEY, SORT_DETAIL);
        }
        // Binding is asynchronous, so the data load and the list setup wait for onServiceConnected
        // instead of running here.
        bindService(new Intent(this, NetTrafficService.class), this, BIND_AUTO_CREATE);
        // The adapter must exist before onServiceConnected runs, since that callback calls
        // loadData on it at once.
        adapter = new FlowAdapter();
        // initTitleBar also passes sortType into the adapter, so it must run after the adapter is
        // created and before any loadData.
        initTitleBar();
    }

    private void initTitleBar() {
        String titleString = "";
        // An unknown sortType leaves the title empty, and the adapter keeps that value, so
        // loadData sets no sort parameter for it.
        switch (sortType) {
            case SORT_DETAIL:
                titleString = getString(R.string.estimate_detail);
                break;
            case SORT_HIDE_DETAIL:
                titleString = getString(R.string.estimate_hide_detail);
                break;
            case SORT_DAY:
                titleString = getString(R.string.estimate_detail_day);
                break;
            default:
                break;
        }
        adapter.setFlowType(sortType);
        // Passes this activity as the click listener, so the back button is handled in onClick.
        DialogHelper.commondTitleBarConfiguration(FlowEstimateActivity.this,
                titleString, R.drawable.button_back_selector, 0,
                FlowEstimateActivity.this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);

        // On the first resume the binder is usually not connected yet and this is skipped.
        // listView is assigned in the same callback that sets trafficService, so it is non-null
        // whenever this branch runs.
        if (trafficService != null) {
            adapter.loadData(trafficService);
            listView.setAdapter(adapter);
        }
    }

    @Override
    protected void onPause() {
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the activity, and any other id falls through to the limit check
        // below.
        switch (v.getId()) {
            case R.id.commond_imagebutton_title_leftbutton:
                this.finish();
                break;
            default:
                break;
        }
        // 点击设置流量
        if (R.id.flow_limit_setting == v.getId()) {
            int simId = PreferenceStore.getInstance(this).getCurrentSim();
            final int position = (Integer) v.getTag();
            // The limit is stored in bytes and shown in MB with one decimal, e.g. 5242880 /
            // 1048576 gives 5.0.
            float appFlowLimitat = CarrierUtil.getFloatFormate(((AppTraffic) adapter
                    .getItem(position)).limit[simId] / (1024f * 1024), 1);
            DialogHelper.OnLimitClickListener onLimitFlowDialogOnClickListener = new OnLimitClickListener() {
                @Override
                public void OnClick(final long value) {
                    // The SIM is read again when the dialog returns, so the value is stored under
                    // the SIM selected at that moment.
                    int simId = PreferenceStore.getInstance(FlowEstimateActivity.this).getCurrentSim();
                    AppTraffic traffic = (AppTraffic) adapter
                            .getItem(position);
                    traffic.limit[simId] = value;
                    // Setting a new limit also zeroes this SIM's promptOver entry for the app.
                    traffic.promptOver[simId] = 0;
                    // Sends the limit to the service as well, since the local AppTraffic is
                    // replaced on the next loadData.
                    trafficService.setPromptForApp(traffic.uid, value,simId);
                    // Rebinds the rows so the gear icon reflects the new limit.
                    adapter.notifyDataSetChanged();
                    AnalyticsAgent.onEnvent(FlowEstimateActivity.this,
                            AnalyticsEvents.FLOW_LIMIT_SET);
                }
            };
            DialogHelper.showLimitEditDialog(this,position,appFlowLimitat,onLimitFlowDialogOnClickListener);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the service's onBind returns a TrafficBinder.
        trafficService = (TrafficBinder) service;
        adapter.loadData(trafficService);
        // The list is set up only here, after the first load, so it is built once the data is
        // available.
        initListView();
    }

    private void initListView() {
        listView = (ActionSlideExpandableListView) this.findViewById(R.id.app_flow_list);

        // Routes every row's limit button to this activity's onClick.
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Only taps on the app-manager and uninstall views reach this listener; each opens a
        // system screen for the row's package.
        listView.setItemActionListener(new ItemActionListener() {
            @Override
            public void onClick(View itemView, View clickedView, 
                    int position) {
                String pkg = ((AppTraffic) adapter.getItem(position)).packageName;
                switch (clickedView.getId()) {
                    case R.id.app_manager_ll:
                        CarrierUtil.showInstalledAppDetails(FlowEstimateActivity.this, pkg);
                        break;
                    case R.id.uninstall_ll:
                        CarrierUtil.showDeleteAppUI(FlowEstimateActivity.this, pkg);
                        break;
                    default:
                        break;
                }
            }
        }, R.id.app_manager_ll, R.id.uninstall_ll);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After a disconnect, onResume stops reloading and the list keeps showing its last data.
        trafficService = null;
    }

    class FlowAdapter extends BaseAdapter {
        private OnClickListener listener = null;
        private List<AppTraffic> traffics = new ArrayList<AppTraffic>();
        private int flowType = SORT_DETAIL;
        private AppTrafficComparator sorter = new AppTrafficComparator();
        /**
         * Captured in loadData and used for the usage figures, while getView reads the SIM again
         * for the limit icon.
         */
        private int simId = 0;
        LayoutInflater inflater = (LayoutInflater) FlowEstimateActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        private PackageManager packageManager = FlowEstimateActivity.this.getPackageManager();

        public FlowAdapter() {

        }

        public void setFlowType(int flowType) {
            this.flowType = flowType;
        }

        public void setListener(OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Clears the list, refills it from the service (the day list in SORT_DAY mode) and sorts
         * it. Any exception is only printed, so a failed fetch can leave the list empty.
         */
        public void loadData(TrafficBinder service) {
            try {
                PreferenceStore config = PreferenceStore.getInstance(FlowEstimateActivity.this);
                simId = config.getCurrentSim();
                switch (flowType) {
                    case SORT_DETAIL:
                    case SORT_DAY:
                        // The detail and day modes share sort parameter 0, the hidden mode uses 1,
                        // each paired with the current SIM.
                        sorter.setSortParam(0, simId);
                        break;
                    case SORT_HIDE_DETAIL:
                        sorter.setSortParam(1, simId);
                        break;
                    default:
                        break;
                }
                traffics.clear();
                if(flowType == SORT_DAY){
                    traffics.addAll(service.getAppTrafficsForDay());
                }else{
                    traffics.addAll(service.getAppTraffics());
                }
                Collections.sort(traffics, sorter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return traffics == null ? 0 : traffics.size();
        }

        @Override
        public Object getItem(int position) {
            return traffics == null ? null : traffics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Read outside the try, so a bad position throws to the caller instead of being
            // logged.
            final AppTraffic traffic = traffics.get(position);
            try {
                ViewHolder holder = null;
                // Recycled rows reuse their ViewHolder, so views are looked up only once per
                // inflated row.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = (LinearLayout) inflater
                            .inflate(R.layout.item_app_flow_entry, parent, false);
                    holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                    holder.name = (TextView) convertView.findViewById(R.id.app_name);
                    holder.unit = (TextView) convertView.findViewById(R.id.flow_used_unit);
                    holder.limitButton = (ImageView) convertView.findViewById(R.id.flow_limit_setting);
                    holder.size = (TextView) convertView.findViewById(R.id.flow_used_size);
                    if (AppController.getInstance().normalFont != null) {
                        holder.size.setTypeface(AppController.getInstance().normalFont);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The tag is reset on every bind because a recycled row may now show a different
                // position.
                holder.limitButton.setTag(position);
                holder.limitButton.setOnClickListener(listener);
                // If this throws, for example when the package is gone, the error is logged and
                // the row is returned as inflated.
                ApplicationInfo ai = packageManager.getApplicationInfo(traffic.packageName, PackageManager.GET_ACTIVITIES);
                holder.icon.setBackgroundDrawable(ai.loadIcon(packageManager));
                holder.name.setText(ai.loadLabel(packageManager));
                // The detail and day views read mobileRecord, the hidden view reads
                // hide_mobileRecord, and both sum upload and download.
                long flowValue = 0;
                // The detail and day views read mobileRecord, the hidden view hide_mobileRecord
                // (the day records keep only mobileRecord).
                if (flowType != SORT_HIDE_DETAIL) {
                    flowValue = traffic.mobileRecord.up_flow[simId] + traffic.mobileRecord.down_flow[simId];
                } else {
                    flowValue = traffic.hide_mobileRecord.up_flow[simId] + traffic.hide_mobileRecord.down_flow[simId];
                }
                String[] usedSizeAndUints = formatFlow(flowValue);
                String valueDisplay = usedSizeAndUints[0];
                String unit = usedSizeAndUints[1];
                holder.size.setText(valueDisplay);
                holder.unit.setText(unit);
                // Uses the SIM selected now, which may differ from the simId captured at the last
                // loadData.
                int simId = PreferenceStore.getInstance(FlowEstimateActivity.this).getCurrentSim();
                // A positive limit shows the blue gear, and zero or a negative value shows the
                // gray one.
                if (0 < traffic.limit[simId]) {
                    holder.limitButton.setImageResource(R.drawable.gear_blue);
                } else {
                    holder.limitButton.setImageResource(R.drawable.gear_gray);
                }
            } catch (Exception e) {
                LogUtils.printThrowable(e);
            }
            return convertView;
        }

        /**
         * Splits a byte count into a display value (index 0) and its unit (index 1).
         */
        private String[] formatFlow(long flowValue) {
            // Picks the largest unit with factors of 1024. For example, 1536 gives "1.5" and "K",
            // and 3221225472 gives "3.0" and "G". A negative count shows as "0" "Byte".
            // 1024*1024*1024 still fits in an int, so the thresholds do not overflow.
            String[] data = new String[2];

            if (0 > flowValue) {
                data[1] = "Byte";
                data[0] = "0";
            } else if (1024 > flowValue) {
                data[1] = "Byte";
                data[0] = "" + CarrierUtil.getFloatFormate(flowValue, 1);
            } else if (1024 * 1024 > flowValue) {
                data[1] = "K";
                data[0] = "" + CarrierUtil.getFloatFormate(flowValue * 1.0f / 1024, 1);
            } else if (1024 * 1024 * 1024 > flowValue) {
                data[1] = "M";
                data[0] = "" + CarrierUtil.getFloatFormate(flowValue * 1.0f / (1024 * 1024), 1);
            } else {
                data[1] = "G";
                data[0] = "" + CarrierUtil.getFloatFormate(flowValue * 1.0f / (1024 * 1024 * 1024), 1);
            }

            return data;
        }

        /**
         * Caches a row's views, and the row stores it as its tag.
         */
        private final class ViewHolder {
            public ImageView icon = null;
            public TextView name = null;
            public TextView unit = null;
            public TextView size = null;
            public ImageView limitButton = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection made in initData, which lets the service stop if nothing else is
        // bound to it.
        unbindService(this);
        super.onDestroy();
    }
}
