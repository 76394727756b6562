/*
 * Runs the app's main screen: a side menu over swappable page fragments, a bound
 * NetTrafficService, and prompts opened from notification intents. onCreate reads the start flags,
 * loads preferences, binds the service and asks the server for a home page file. Only when the
 * service connects does onServiceConnected choose the first page, handle any notification action
 * and register the broadcast receiver. Each onResume sends login, update, SMS template and report
 * requests through AppController.callMapp callbacks. Page changes go through switchPageFragment,
 * which names each back stack entry after its tag, so getCurrentFragmentTag and onBackPressed can
 * tell which page is shown.
 */
package com.valvalio.android.sjb;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.valvalio.android.sjb.db.TrafficDbUtils;
import com.valvalio.nettraffic.NetTrafficService;
import com.valvalio.android.sjb.nettraffic.SmsTemplateStore;
import com.valvalio.android.sjb.ui.DialogHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.valvalio.json.message.GetWallpaperResponse;
import com.valvalio.json.message.LoginResponse;
import unnamed.AnalyticsAgent;
import unnamed.AppController;
import com.valvalio.json.message.BaseResponse;
import unnamed.CarrierUtil;
import unnamed.DataReporter;
import com.valvalio.json.message.GetWallpaperRequest;
import com.valvalio.json.message.LoginRequest;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PreferenceStore;
import com.valvalio.data.ProductInfo2;
import unnamed.PushMessage;
import com.valvalio.logic.TaskHandlerListener;
import unnamed.SimCardInfo;
import com.valvalio.data.SmsTemplate;
import com.valvalio.json.message.GetSmsTemplateRequest;
import com.valvalio.json.message.GetSmsTemplateResponse;
import unnamed.TimeUtils;

/**
 * The activity is itself the ServiceConnection passed to bindService and unbindService. The binder
 * it receives is kept in trafficBinder and handed on to pages that implement BinderChangeListener.
 */
public class MainActivity extends FragmentActivity implements
        ServiceConnection {
    private static final String LOG_TAG = "MainActivity";

    /** A screen that takes the activity results meant for it (speech input). */
    public interface OnTabAactivityListener {
        void onTabActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * An int extra under this key set to 1 turns pendingCheck on; any other value or a missing
     * extra turns it off.
     */
    public static final String ACTIVITY_PARAM_KEY = "ACTIVITY_PARAM";

    /**
     * This one string serves as the home fragment tag, as its back stack entry name and as the
     * root test in onBackPressed.
     */
    private final static String HOME_PAGE_FRAGMENT_TAG = "HomePageFragment";

    /**
     * The value 1 equals Context.BIND_AUTO_CREATE, so binding creates NetTrafficService if it is
     * not running. checkBindOnStart also passes this constant as the FROM extra to BindActivity.
     */
    public static final int BIND_SERVICE_FLAG = 1;

    /**
     * Passed to the home page's flagOnceAgain; cleared after the first switch to it.
     */
    private boolean needFlagOnceAgain = true;

    /** Set when started with ACTIVITY_PARAM 1; triggers a data check on the next page switch. */
    private boolean pendingCheck = false;

    /** Side menu */
    private MainSlidingMenu slidingMenu;

    /** Receiver for UI update and connectivity broadcasts */
    private BroadcastReceiver updateReceiver;

    /** Binder of NetTrafficService, null while disconnected */
    public NetTrafficService.TrafficBinder trafficBinder;
    /** Stored preferences */
    private PreferenceStore settings;
    private SimCardInfo simInfo;

    /**
     * True from the first back press on the home page until the exitHandler message three seconds
     * later. A second press while it is true finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so the delayed
     * message from exitApp runs on the main thread and only clears exitPending.
     */
    private Handler exitHandler = new Handler() {

        public void handleMessage(Message msg) {
            exitPending = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // This is read before any page switch, because the first switchPageFragment consumes
        // pendingCheck and that switch runs in onServiceConnected.
        readActivityParam(getIntent());
        // settings must be loaded at this point, since startFloatWindowIfEnabled, requestHomePage
        // and checkBindOnStart below all read it.
        initSettings();
        // No page is shown yet. onServiceConnected picks and switches to the first page once the
        // binder arrives. That callback comes on the main thread after onCreate returns, so the
        // sliding menu it uses exists by then.
        bindService(new Intent(MainActivity.this, NetTrafficService.class),
                MainActivity.this, BIND_SERVICE_FLAG);
        setupSlidingMenu();
        startFloatWindowIfEnabled();

        // Runs on every creation. If a download follows, it changes the stored home page file
        // name.
        requestHomePage();

        Intent i = getIntent();
        Bundle b = i.getExtras();
        if (b != null) {
            b.getBoolean("FROM_BIND", false);
        }
        // onNewIntent runs the same check, so both a fresh launch and a relaunch can prompt
        // binding.
        checkBindOnStart(getIntent());

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void initSettings() {
        settings = PreferenceStore.getInstance(this);
        simInfo = SimCardInfo.getInstance(this);
        recordFirstInstallDate();
    }

    private void readActivityParam(Intent intent) {
        try {
            // A missing extra gives 0, which clears pendingCheck. A new intent without the extra
            // therefore cancels a check that has not been consumed yet.
            int param = intent.getIntExtra(ACTIVITY_PARAM_KEY, 0);
            pendingCheck = (1 == param);
        } catch (Exception ex) {
            LogUtils.printThrowable(ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        readActivityParam(intent);
        // Unlike onServiceConnected, this path leaves the current page as it is when the intent
        // names no start page or names the home page.
        handleStartPageIntent(intent);

        // 通知栏点击动作
        handleNotificationAction(intent);
        startFloatWindowIfEnabled();

        checkBindOnStart(intent);

    }

    @Override
    protected void onResume() {
        // Called on every resume, so the login, update check and SMS template requests go out each
        // time the activity returns to the front.
        initAppData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unbindService(this);
        // updateReceiver is created only in onServiceConnected, so it is still null if the service
        // never connected before destruction.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        FragmentManager fm = getSupportFragmentManager();
        // Gives null when the home page was never added, and then nothing is passed.
        Fragment existingHomePage = fm.findFragmentByTag(HOME_PAGE_FRAGMENT_TAG);
        if (null != existingHomePage) {
            ((HomePageFragment) existingHomePage).flagOnceAgain(needFlagOnceAgain);
        }

        super.onPause();
    }

    /**
     * Creates the side menu and attaches it to this activity
     */
    private void setupSlidingMenu() {
        slidingMenu = new MainSlidingMenu(this);

        slidingMenu.attachToActivity(this, 0);
    }

    /**
     * Selects the start page named in the intent, if any
     * 
     * @param intent
     * @return true if a start page other than home was given (home is selected already, so the
     *         menu switches nothing for it)
     */
    private boolean handleStartPageIntent(Intent intent) {
        if (intent != null) {
            // The extra holds a fragment tag; FragmentFactory maps it to that fragment's position
            // in the menu.
            String name = intent.getStringExtra("intent_name_startpage");
            if (!TextUtils.isEmpty(name)) {
                slidingMenu.onSelectMenuItemChange(FragmentFactory.getFragmentPositionInMenu(name));
                return !HOME_PAGE_FRAGMENT_TAG.equals(name);
            }
        }

        return false;
    }

    private void handleNotificationAction(Intent intent) {
        if (intent != null) {
            // The default is 0, which matches no case, so an intent without this extra shows
            // nothing. Values 1 to 8 each open one prompt.
            int action = intent.getIntExtra("intent_name_notification_action", 0);
            String dialogTitle = getString(R.string.notification_title);
            String message;

            switch (action) {

                case 1:
                    message = getString(R.string.notification_used);

                    // Usage prompt: add a bolton package, turn mobile data on, or just dismiss.
                    DialogHelper.showAlertDialog(this, dialogTitle, message,
                            getString(R.string.notification_button_add), new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openBoltonActivity();
                                }
                            }, getString(R.string.notification_button_connection),
                            new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    try {
                                        // Any exception from switching mobile data is ignored, so
                                        // the dialog simply closes if the switch fails.
                                        NetworkUtils.setMobileDataEnabled(MainActivity.this, true);
                                    } catch (Exception e) {
                                    }
                                }
                            }, getString(R.string.notification_button_know), null);

                    break;

                case 2:
                    message = getString(R.string.notification_inter);

                    // Only the first and third buttons get labels and listeners; the middle one is
                    // passed an empty label and a null listener.
                    DialogHelper.showAlertDialog(this, dialogTitle, message,
                            getString(R.string.notification_button_ok), new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openBoltonActivity();

                                }
                            }, "", null, getString(R.string.notification_button_canel), null);
                    break;
                case 3:
                    message = getString(R.string.notification_month_dialog_message);

                    // Month prompt: add a bolton package, or turn mobile data off.
                    DialogHelper.showAlertDialog(this, dialogTitle, message,
                            getString(R.string.notification_button_add), new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    openBoltonActivity();

                                }
                            }, getString(R.string.notification_button_disconnection),
                            new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        NetworkUtils.setMobileDataEnabled(MainActivity.this, false);
                                    } catch (Exception e) {
                                    }
                                }
                            }, getString(R.string.notification_button_know), null);
                    break;
                case 4:
                    message = getString(R.string.notification_day_dialog_message);

                    // Day prompt: open FlowEstimateActivity with FLOW_SORT_TYPE 2, or turn mobile
                    // data off.
                    DialogHelper.showAlertDialog(this, dialogTitle, message,
                            getString(R.string.notification_button_detail), new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(MainActivity.this,
                                            FlowEstimateActivity.class);
                                    i.putExtra("FLOW_SORT_TYPE", 2);
                                    startActivity(i);
                                }
                            }, getString(R.string.notification_button_disconnection),
                            new OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        NetworkUtils.setMobileDataEnabled(MainActivity.this, false);
                                    } catch (Exception e) {
                                    }
                                }
                            }, getString(R.string.notification_button_know), null);
                    break;
                case 5:
                    // pkgName is final because the listeners below read it only when a button is
                    // clicked.
                    final String pkgName = intent
                            .getStringExtra("intent_name_notification_action_prompt_app_package");
                    String appName = intent
                            .getStringExtra("intent_name_notification_action_prompt_app");
                    // The dialog text is the app name from the intent followed by the resource
                    // message.
                    appName += getString(R.string.notification_app_dialog_message);
                    message = appName;

                    DialogHelper.showAlertDialog(this, dialogTitle, message,
                            getString(R.string.notification_button_appmanager),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CarrierUtil.showInstalledAppDetails(MainActivity.this,
                                            pkgName);
                                }
                            }, getString(R.string.notification_button_appuninstall),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        CarrierUtil.showDeleteAppUI(MainActivity.this, pkgName);
                                    } catch (Exception e) {
                                    }
                                }
                            }, getString(R.string.notification_button_appsetting),
                            new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(MainActivity.this,
                                            FlowEstimateActivity.class);
                                    // Uses FLOW_SORT_TYPE 0 here, against 2 in the day prompt.
                                    i.putExtra("FLOW_SORT_TYPE", 0);
                                    startActivity(i);
                                }
                            });
                    break;

                case 6:
                    // 提醒登陆
                    if (!AppController.isBindCarrier(this)) {
                        showBindActivity(1);
                    }
                    break;
                case 7:
                    // The residue is a float extra that defaults to 0f and is formatted into the
                    // resource pattern. Choosing yes selects the menu entry for FindFragment.
                    message = String.format(
                            getString(R.string.notification_end_of_month_dialog_message),
                            intent.getFloatExtra(
                                    "intent_name_notification_action_prompt_residue_value", 0f));

                    final OnClickListener onYesClickListener = new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            slidingMenu.onSelectMenuItemChange(FragmentFactory
                                    .getFragmentPositionInMenu("FindFragment"));
                        }
                    };

                    DialogHelper.showYesNoAlertDialog(this, dialogTitle, message,
                            getString(R.string.notification_button_look),
                            getString(R.string.notification_button_know), onYesClickListener, null);
                    break;
                case 8:
                    // The product arrives as a Serializable extra, is cast to ProductInfo2 and is
                    // handed to OrderDialogHelper to show the order dialog.
                    ProductInfo2 product = (ProductInfo2) intent
                            .getSerializableExtra("intent_name_notification_action_prompt_autoorder_product");
                    OrderDialogHelper dialog = new OrderDialogHelper(this, product, 0);
                    dialog.showDialogOrderBoltonPackage();
                    break;
            }
        }
    }

    public void onSelectMenuItemChange(String fragmentName) {
        // Lets pages switch by tag: the tag is mapped to its menu position and that menu entry is
        // selected.
        slidingMenu.onSelectMenuItemChange(FragmentFactory
                .getFragmentPositionInMenu(fragmentName));
    }

    /**
     * Shows the page fragment with the given tag
     * 
     * @param tag tag of the fragment to show
     */
    public void switchPageFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm
                .beginTransaction();
        // Reuses a fragment the manager still holds under this tag; otherwise FragmentFactory
        // builds a new one.
        Fragment f = fm.findFragmentByTag(tag);
        if (f == null) {
            f = FragmentFactory.mainFragmentFactory(tag);
        }
        // The home page gets both flags and both are cleared. So only the first home switch sees
        // needFlagOnceAgain true, and a pending check reaches at most one page.
        if (HOME_PAGE_FRAGMENT_TAG.equals(tag)) {
            ((HomePageFragment) f).flagOnceAgain(needFlagOnceAgain);
            needFlagOnceAgain = false;
            ((HomePageFragment) f).setPendingCheck(pendingCheck);
            pendingCheck = false;
        } else {
            // Other pages run the pending check here
            if (true == pendingCheck) {
                // For example, started with ACTIVITY_PARAM 1 and a start page of BoltonFragment:
                // pendingCheck is still true here, so checkData runs now and the flag is cleared.
                pendingCheck = false;
                AppController.getInstance().checkData(this, null);
            }
        }
        // Replaces whatever sits in the window's content view, tagging the new fragment so
        // findFragmentByTag can find it later.
        transaction.replace(android.R.id.content, f, tag);

        // The entry name is the tag, and getCurrentFragmentTag reads it from the top entry to know
        // the current page.
        transaction.addToBackStack(tag);
        transaction.commit();

        // Sends a menu analytics event for the page just shown.
        reportMenuEvent(tag);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This cast requires that NetTrafficService's onBind return a TrafficBinder.
        trafficBinder = (NetTrafficService.TrafficBinder) service;
        // handleStartPageIntent returns false when no start page is named and when the home page
        // is named; both cases switch to home here.
        if (!handleStartPageIntent(this.getIntent())) {
            switchPageFragment(HOME_PAGE_FRAGMENT_TAG);
        }

        // The launch intent's notification action is handled only once the binder is set and the
        // first page has been placed.
        handleNotificationAction(this.getIntent());

        // The receiver is registered here, after the binder exists, and not in onCreate.
        receiveBreadcast();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // notifyFragmentBinder does nothing while this is null.
        trafficBinder = null;
    }

    /**
     * Tells the service to show the float window when the user enabled it
     */
    private void startFloatWindowIfEnabled() {
        // Only the exact string "1" starts the service. null or any other value does nothing,
        // since the literal is the receiver of equals.
        if ("1".equals(settings
                .readUserDropzoneStatus())) {
            Intent serviceIntent = new Intent(this, NetTrafficService.class);
            serviceIntent.setAction("action_float_window_change");
            startService(serviceIntent);
        }
    }

    /**
     * Passes the current <b>Binder</b> to the fragment with the given tag
     * 
     * @param tag
     */
    private void notifyFragmentBinder(String tag) {
        // A null binder, a missing fragment, or a fragment that does not implement
        // BinderChangeListener all result in no call.
        if (trafficBinder != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(tag);
            notifyBinderChange(f);
        }
    }

    private void notifyBinderChange(Fragment fragment) {
        if (fragment != null && fragment instanceof BinderChangeListener) {
            ((BinderChangeListener) fragment).onBinderChange(trafficBinder);
        }
    }

    @Override
    public void onBackPressed() {

        // Tag of the top back stack entry, or "" when the stack is empty; "" counts as not being
        // on the home page.
        String fragmentName = getCurrentFragmentTag();
        boolean isRoot = (fragmentName.equals(HOME_PAGE_FRAGMENT_TAG));
        boolean isMenuShowing = slidingMenu.isMenuShowing();
        // Four cases: menu open on another page selects home and closes the menu 100 ms later;
        // menu open on home just closes it; menu closed on another page opens it; menu closed on
        // home goes to exitApp. super is never called, so back never pops fragments or finishes
        // the activity directly.
        if (isMenuShowing && !isRoot) {
            slidingMenu.selectMenuByTag(HOME_PAGE_FRAGMENT_TAG);
            // Closing is posted 100 ms later, after the home selection call has returned.
            slidingMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slidingMenu.showContent();
                }
            }, 100L);
        } else if (isMenuShowing && isRoot) {

            slidingMenu.showContent();
        } else if (!isMenuShowing && !isRoot) {
            slidingMenu.showMenu();
        } else if (!isMenuShowing && isRoot) {

            exitApp();
        }

    }

    public String getCurrentFragmentTag() {
        FragmentManager fm = getSupportFragmentManager();// Get FragmentManager
        // For example, after switching to home and then to BoltonFragment the count is 2, and
        // entry 1 gives "BoltonFragment".
        int index = fm.getBackStackEntryCount();
        String fragmentName = "";
        if (index - 1 >= 0) {
            FragmentManager.BackStackEntry bsEntity = fm.getBackStackEntryAt(index - 1);
            fragmentName = bsEntity.getName();// Get the fragment_name
        }
        return fragmentName;
    }

    /**
     * Opens or closes the side menu
     */
    public void toggleMenu() {
        // Does nothing before setupSlidingMenu has run.
        if (slidingMenu != null)
            slidingMenu.toggle();
    }

    /**
     * Exits on the second back press within three seconds
     */
    private void exitApp() {

        // For example, a first press at 0 s sets exitPending and posts a clearing message for 3 s.
        // A press at 2 s reports event 0 and finishes; a press at 4 s starts over with a new
        // toast.
        if (exitPending) {

            DataReporter.getInstance(this).sendPickData2Server(0);
            finish();
            return;
        }

        exitPending = true;
        Toast.makeText(this, getString(R.string.app_exit), Toast.LENGTH_SHORT).show();
        exitHandler.sendEmptyMessageDelayed(0, 3000);

    }

    /**
     * Refreshes phone info, login, update check and SMS templates
     */
    private void initAppData() {
        try {
            // All steps share one try block, so an exception in an earlier step skips every step
            // after it.
            AppController.getInstance().initPhoneInfo();
            loginToServer();

            AppController.getInstance().checkUpdate(this);

            updateSmsTemplates();

            DataReporter.getInstance(this).sendPickData2Server(9);
        } catch (Exception ex) {
            LogUtils.printThrowable(ex);
        }
    }

    public void showBindActivity(int from) {
        Intent intent = new Intent(this, BindActivity.class);
        intent.putExtra("FROM", from);
        startActivity(intent);
    }

    private void checkBindOnStart(Intent intent) {
        // A true BIND_INTENT extra marks an intent that comes from the bind flow, and it
        // suppresses the prompt.
        boolean isFromBind = intent.getBooleanExtra("BIND_INTENT", false);
        // Four conditions must all hold: isSupportBoss is true, a bind phone number is stored for
        // the current SIM, the intent is not from the bind flow, and the carrier is not yet bound.
        if (AppController.isSupportBoss(this)
                && !TextUtils.isEmpty(settings.readBindPhoneNum(settings
                        .getCurrentSim())) && !isFromBind
                && !AppController.isBindCarrier(this)) {
            showBindActivity(BIND_SERVICE_FLAG);
        }

    }

    /**
     * Logs the current SIM in to the server unless it is already logged in
     */
    private void loginToServer() {
        try {
            int currentSim = settings.getCurrentSim();
            // currentSim indexes the SimCardInfo arrays, and the imsi keys the logged-in flag in
            // settings.
            final String imsi = SimCardInfo.getInstance(this).imsis[currentSim];
            final String imei = simInfo.imsiOverride;
            final String mdn = simInfo.userMdns[currentSim];
            final boolean isSimLogin = settings.isSimLogin(imsi);
            // A SIM already marked as logged in sends nothing. The mark is set only by a response
            // with error code 0.
            if (true != isSimLogin) {
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.setImsi(imsi);
                loginRequest.setImei(imei);
                loginRequest.setMdn(mdn);
                loginRequest.setChannelid(AppController.channelId);
                loginRequest.setTag(AppController.appTag);
                // The version sent is the package versionCode as a string. If the lookup fails,
                // the outer catch is reached and no request is sent.
                loginRequest.setVersion(Integer.toString(getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode));
                AppController.getInstance().callMapp(loginRequest, new TaskHandlerListener() {

                    @Override
                    public void before() {
                    }

                    @Override
                    public void after(BaseResponse res) {

                        if (res != null) {
                            try {
                                // Any other response type fails this cast and lands in the catch,
                                // which only logs.
                                LoginResponse login = (LoginResponse) res;
                                if (0 == login.getErrorCode()) {
                                    settings.setSimLogin(imsi, true);

                                    // Only the user id is stored; the province and operator names
                                    // are just logged.
                                    String userId = login.getAppUserId();
                                    LogUtils.debug(LOG_TAG, "network ---> appUserId= "
                                            + userId);
                                    settings.saveAppUserId(userId);
                                    String province = CarrierUtil
                                            .getProvinceNameByCode(login.getOtherInfo()
                                                    .getPrivonce());
                                    LogUtils.debug(LOG_TAG, "network ---> 省份 = "
                                            + province);
                                    String operator = CarrierUtil
                                            .getOperatorsNameByCode(login.getOtherInfo()
                                                    .getOperator());
                                    LogUtils.debug(LOG_TAG, "network ---> 运营商 = "
                                            + operator);

                                } else {
                                    LogUtils.debug(LOG_TAG, "network ---> login error");
                                }
                            } catch (Exception ex) {
                                LogUtils.printThrowable(ex);
                            }
                        }
                    }
                });

            }
        } catch (Exception ex) {
            LogUtils.printThrowable(ex);
        }
    }

    // Requests SMS templates newer than the stored version
    private void updateSmsTemplates() {
        try {
            final SmsTemplateStore smsTemplate = SmsTemplateStore.getInstance(this);
            String versionDate = smsTemplate.getVersion();
            // A missing or empty stored version sends the fixed epoch string, so templates since
            // then are requested.
            if (null == versionDate || 0 == versionDate.length()) {
                versionDate = "1970-01-01 00:00:00";
            }

            GetSmsTemplateRequest requestEntity = new GetSmsTemplateRequest();
            // The version "200" and band 0 are fixed values.
            requestEntity.setVersion("200");
            requestEntity.setVersionDate(versionDate);

            int currentSim = settings.getCurrentSim();
            String imsi = SimCardInfo.getInstance(this).imsis[currentSim];
            // Both codes are read from settings for the current SIM's imsi, then turned into names
            // by CarrierUtil.
            String provinceCode = settings.readSimProvinceCode(imsi);
            String operatorCode = settings.readSimOperatorCode(imsi);
            String operator = CarrierUtil.getOperatorsNameByCode(operatorCode);
            requestEntity.setSimImsi(simInfo.imsis[currentSim]);
            requestEntity.setSimMdn(simInfo.userMdns[currentSim]);
            requestEntity.setOperators(operator);
            // The province name is written into simOperatorNames for this SIM, and the same value
            // is sent as the province.
            simInfo.simOperatorNames[currentSim] = CarrierUtil
                    .getProvinceNameByCode(provinceCode);
            requestEntity.setProvince(simInfo.simOperatorNames[currentSim]);
            requestEntity.setBand(0);

            AppController.getInstance().callMapp(requestEntity, new TaskHandlerListener() {

                @Override
                public void before() {
                }

                @Override
                public void after(BaseResponse res) {
                    if (res != null) {
                        try {
                            GetSmsTemplateResponse getSmsTemplateResponse = (GetSmsTemplateResponse) res;
                            if (0 == getSmsTemplateResponse.getErrorCode()) {
                                // areaId and band come back as numbers and are stored as strings,
                                // together with the version date and the template list from the
                                // response.
                                String areaId = String.valueOf(getSmsTemplateResponse.getAreaId());
                                String band = String.valueOf(getSmsTemplateResponse.getBand());
                                String vDate = getSmsTemplateResponse.getVersionDate();
                                List<SmsTemplate> templates = getSmsTemplateResponse
                                        .getTemplateSeqList();
                                smsTemplate.updateTemplates(areaId, band, vDate, templates);
                            }
                        } catch (Exception ex) {
                            LogUtils.printThrowable(ex);
                        }
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.printThrowable(ex);
        }
    }

    /**
     * Registers the receiver for UI update and connectivity broadcasts
     */
    public final void receiveBreadcast() {
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Connectivity broadcasts are registered too, but only the update action is acted
                // on; any other action does nothing.
                String action = intent.getAction();
                int uiUpdateMode = intent.getIntExtra(
                        "SMS_UPDATEUI_MODE", 0);
                if ("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI".equals(action)) {
                    if (uiUpdateMode == -1) {
                        int smsMonth = settings
                                .readCurrentDayAccount(
                                        settings.getCurrentSim());
                        String errorMsg = "";
                        // A recent account check points to a busy operator
                        if ((TimeUtils.getCurrentDay() - smsMonth) <= 3) {
                            errorMsg = getString(R.string.sms_checker_state_operator_busy);
                        } else {
                            errorMsg = getString(R.string.sms_checker_state_failed);
                        }
                        DialogHelper.showToast(getApplicationContext(),
                                errorMsg);

                    } else if (uiUpdateMode == 1) {
                        // Mode 1 hands the current binder to the page now shown.
                        notifyFragmentBinder(getCurrentFragmentTag());
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.smack.sjb.SHOW_NOTIFICATION_UPDATEUI");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(updateReceiver, intentFilter);
    }

    public MainSlidingMenu getmMenu() {
        return slidingMenu;
    }

    public int getNumUnReadMessage() {
        List<PushMessage> list = TrafficDbUtils.getPushMessage(this);
        int unReadtotalMessage = 0;
        // For example, three messages with read values 0, 1 and 0 give 2.
        for (int i = 0; i < list.size(); i++) {
            PushMessage msg = list.get(i);
            // Only messages with read 0 count as unread.
            if (msg.read == 0) {
                unReadtotalMessage++;
            }
        }
        return unReadtotalMessage;
    }

    // Asks the server for the home page and downloads it when a url is returned
    private void requestHomePage() {

        // The request id is the stored home page file name.
        String id = getHomePageFileName();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int currentSim = PreferenceStore.getInstance(this).getCurrentSim();
        String imsi = SimCardInfo.getInstance(this).imsis[currentSim];

        GetWallpaperRequest request = new GetWallpaperRequest();
        request.setId(id);
        request.setChannelId(AppController.channelId);
        request.setHeightpx(mDisplayMetrics.heightPixels);
        request.setWidthpx(mDisplayMetrics.widthPixels);
        request.setImsi(imsi);
        request.setOs(0);
        // 200 is sent when the package lookup fails.
        int versionCode = 200;
        try {
            PackageInfo pack = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pack.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        request.setVersion(versionCode);
        AppController.getInstance().callMapp(request, new TaskHandlerListener() {

            @Override
            public void before() {
            }

            @Override
            public void after(BaseResponse response) {
                if (response != null) {
                    // Only error code 0 leads to a download. An empty url is still passed on, and
                    // downloadHomePageFile skips it.
                    if (response.getErrorCode() == 0) {
                        try {
                            GetWallpaperResponse entry = (GetWallpaperResponse) response;
                            startDownLoadHomePageFromServer(entry.getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void startDownLoadHomePageFromServer(final String url) {
        // The download runs on a new thread, so the network read stays off the thread that
        // delivers the callback.
        new Thread() {
            public void run() {
                try {
                    downloadHomePageFile(url);
                } catch (Exception e) {
                    LogUtils.printThrowable(e);
                }
            }
        }.start();
    }

    private String getHomePageFileName() {
        return settings.getLoadPageName();
    }

    /**
     * Downloads the home page file into private storage and replaces the previous one
     * 
     * @param path url of the file
     */
    @SuppressWarnings("deprecation")
    private void downloadHomePageFile(String path) {

        if (!TextUtils.isEmpty(path)) {
            // The text after the last slash becomes the local file name; for example, a path
            // ending in "/img/home.png" gives "home.png". With no slash, lastIndexOf gives -1 and
            // the whole path is used.
            String urlpoint = path.substring(path.lastIndexOf("/") + 1);
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(path);
                is = url.openStream();
                // MODE_PRIVATE overwrites any file with the same name.
                fos = openFileOutput(urlpoint, Context.MODE_PRIVATE);

                // Copies one byte per read and flushes after each write.
                int temp = is.read();
                while (temp != -1) {

                    fos.write(temp);
                    temp = is.read();
                    fos.flush();

                }

                // The stored name changes only after the whole copy has succeeded, so a failed
                // copy keeps the old name and the old file. The old file is then deleted unless
                // its name matches the new one, since writing already replaced it in that case.
                String oldName = getHomePageFileName();
                settings.putLoadPageName(urlpoint);
                if (!urlpoint.equals(oldName))
                    deleteFile(oldName);
            } catch (Exception e) {
                LogUtils.printThrowable(e);
            } finally {
                try {
                    if (null != is) {
                        is.close();
                    }
                    if (null != fos) {
                        fos.close();
                    }
                } catch (Exception ex) {
                    LogUtils.printThrowable(ex);
                }
            }

        }

    }

    private void reportMenuEvent(String tag) {
        // Only these five tags send an event; any other tag is not reported.
        if ("HomePageFragment".equals(tag)) {
            AnalyticsAgent.onEnvent(this, "event_menu_home");
        } else if ("BoltonFragment".equals(tag)) {
            AnalyticsAgent.onEnvent(this, "event_menu_bolton");
        } else if ("MessageFragment".equals(tag)) {
            AnalyticsAgent.onEnvent(this, "event_menu_message");
        } else if ("SettingFragment".equals(tag)) {
            AnalyticsAgent.onEnvent(this, "event_menu_set");
        } else if ("AboutFragment".equals(tag)) {
            AnalyticsAgent.onEnvent(this, "event_menu_about");
        }
    }

    private void recordFirstInstallDate() {
        String firstDate = settings.readTimeFirstInstallDate();
        // The current time is saved only when none is stored, so the time of the first launch is
        // kept.
        if (TextUtils.isEmpty(firstDate)) {
            settings.saveTimeFirstInstall(TimeUtils
                    .getCurrentTime());
        }
    }
    
    /**
     * Used by notification prompts 1, 2 and 3.
     */
    private void openBoltonActivity(){
    	Intent i = new Intent(MainActivity.this, BoltonActivity.class);
    	startActivity(i);
    }
}
