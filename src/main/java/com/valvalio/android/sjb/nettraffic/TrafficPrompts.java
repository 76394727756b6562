/*
 * Turns traffic and network events into status-bar notifications or toasts. Each public on*
 * handler decides whether to prompt. It reads PreferenceStore flags or, when a carrier is bound,
 * waits for an asynchronous AppController.checkData recheck against the NetTrafficService binder,
 * and then calls showPrompt. showPrompt maps a prompt constant to a title, a message and
 * launch-intent extras, hands them to postNotification, and may then switch mobile data off.
 * Several handlers cast the Context to NetTrafficService, so they expect to be called from that
 * service. Once-only prompts record their shown state in preferences or in AppController.
 */
package com.valvalio.android.sjb.nettraffic;

import com.valvalio.nettraffic.NetTrafficService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valvalio.android.sjb.R;
import com.valvalio.android.sjb.SplashActivity;
import com.valvalio.android.sjb.ui.DialogHelper;

import unnamed.AppController;
import unnamed.CarrierUtil;
import unnamed.LogUtils;
import unnamed.NetworkUtils;
import unnamed.PreferenceStore;
import com.valvalio.data.ProductInfo2;
import unnamed.SimCardInfo;
import unnamed.SwitchSettings;

public class TrafficPrompts {

    public static void onRoaming(Context context) {
        // Delegates to the synchronized check that shows the roaming prompt at most once per
        // process.
        showRoamingPrompt(context);
    }

    public static void onWifiDisconnected(Context context) {

        // Shows only a toast, not a notification, and only while the stored 3G-change switch is
        // on.
        if (SwitchSettings.getSwitch(PreferenceStore.getInstance(context).read3gChangePrompt())) {
            DialogHelper.showToastView(context, context.getResources().getString(R.string.prompt_3gchange_message));
        }

    }

    public static void onMobileConnected(final Context context) {

        // The stored value "1" marks the bind prompt as not yet shown, and writing "2" afterwards
        // keeps it to a single showing. It appears only when the carrier supports binding but none
        // is bound yet.
        if ("1".equals(PreferenceStore.getInstance(context).readBindNotification())) {
            if (AppController.isSupportBoss(context)) {
                if (!AppController.isBindCarrier(context)) {
                    showPrompt(context, BIND_PROMPT, BIND_PROMPT, null, false);
                    PreferenceStore.getInstance(context).putBindNotification("2");
                }
            }
        }

    }

    public static void onScreenOn(final Context context, long flow) {
        if (flow > 0) {
            // flow is in bytes; dividing by 1024*1024 gives MB rounded to two places, so 5,767,168
            // bytes becomes 5.5.
            float flowDisplay = CarrierUtil.getFloatFormate(flow / (1024 * 1024f), 2);
            DialogHelper.showToast(context,
                    String.format(context.getString(R.string.prompt_lock_message), flowDisplay));
        }
    }

    public static void onExtraDayUsed(final Context context) {

        // With a bound carrier the prompt waits for the asynchronous checkData recheck; otherwise
        // it is posted at once with the configured day limit.
        if (AppController.isBindCarrier(context)) {
            AppController.getInstance().checkData(context, new SmsTrafficChecker.CheckCallback() {
                public void onCheckJobFinished(int checkResult) {
                    boolean needPrompt = true;
                    // Only a check result of 0 can cancel the prompt. Any other result, or an
                    // exception inside the try (including a Context that is not
                    // NetTrafficService), leaves needPrompt true.
                    if (checkResult == 0) {
                        try {
                            NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
                            PreferenceStore userConfig = PreferenceStore.getInstance(context);
                            int simId = userConfig.getCurrentSim();
                            long todayUsed = binder.getTrafficUsedToday(simId);
                            // The stored day limit is in MB and is scaled to bytes to compare with
                            // todayUsed: "50" gives 52,428,800, so 40 MB used today cancels the
                            // prompt.
                            float checkValue = Float.valueOf(userConfig.readUserDayFlowValue()) * 1024f * 1024f;
                            if (checkValue > todayUsed) {
                                needPrompt = false;
                            }
                        } catch (Exception e) {
                            LogUtils.printThrowable(e);
                        }
                    }
                    if (needPrompt) {
                        // The message shows the configured limit, not the measured usage.
                        String dayFlowValue = PreferenceStore.getInstance(context).readUserDayFlowValue();
                        showPrompt(context, DAY_FLOW_PROMPT, DAY_FLOW_PROMPT, new Object[]{Float
                                .valueOf(dayFlowValue)}, false);
                    }

                }
            });
        } else {
            String dayFlowValue = PreferenceStore.getInstance(context).readUserDayFlowValue();
            showPrompt(context, DAY_FLOW_PROMPT, DAY_FLOW_PROMPT,
                    new Object[]{Float.valueOf(dayFlowValue)},
                    false);
        }
    }

    public static void onExtraMonthUsed(final Context context) {

        if (AppController.isBindCarrier(context)) {
            AppController.getInstance().checkData(context, new SmsTrafficChecker.CheckCallback() {
                public void onCheckJobFinished(int checkResult) {
                    boolean needPrompt = true;
                    if (checkResult == 0) {
                        try {
                            NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
                            PreferenceStore userConfig = PreferenceStore.getInstance(context);
                            int simId = userConfig.getCurrentSim();
                            long used = binder.getTrafficUsedThisMonth(simId);
                            long total = binder.getTotalThisMonth(simId);
                            int index = userConfig.readUserMonth();
                            // readUserMonth selects 80%, 90% or 95% of the month total. With a
                            // 1,000 MB total and index 1, usage under 900 MB cancels the prompt.
                            // An index outside 0 to 2 throws inside the try, so the prompt is
                            // shown.
                            float checkValue = total * new float[]{0.8f, 0.9f, 0.95f}[index];
                            if (checkValue > used) {
                                needPrompt = false;
                            }
                        } catch (Exception e) {
                            LogUtils.printThrowable(e);
                        }
                    }
                    if (needPrompt) {
                        String monthFlowValue = PreferenceStore.getInstance(context).readUserMonthFlowValue();
                        showPrompt(context, MONTH_FLOW_PROMPT, MONTH_FLOW_PROMPT, new Object[]{Float
                                .valueOf(monthFlowValue)}, false);
                    }

                }
            });
        } else {
            String monthFlowValue = PreferenceStore.getInstance(context).readUserMonthFlowValue();
            showPrompt(context, MONTH_FLOW_PROMPT, MONTH_FLOW_PROMPT,
                    new Object[]{Float
                            .valueOf(monthFlowValue)},
                    false);
        }
    }

    public static void onExtraAppUsed(final Context context, TrafficStats2.AppTraffic appUsed) {
        // showPrompt uses the app's uid as the notification id, so each app keeps its own
        // notification.
        showPrompt(context, APP_FLOW_PROMPT, APP_FLOW_PROMPT, new Object[]{appUsed}, false);
    }

    public static void onEndOfMonth(Context context, float traffic) {
        // Zero or negative remaining traffic shows nothing.
        if (traffic > 0.0f) {
            showPrompt(context, END_OF_MONTH_PROMPT, END_OF_MONTH_PROMPT, new Object[]{traffic}, false);
        }
    }

    public static void onExtraMonthExcess(final Context context, final float monthExcessFlowValue) {

        if (AppController.isBindCarrier(context)) {
            AppController.getInstance().checkData(context, new SmsTrafficChecker.CheckCallback() {
                public void onCheckJobFinished(int checkResult) {
                    boolean needPrompt = true;
                    if (checkResult == 0) {
                        try {
                            NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
                            PreferenceStore userConfig = PreferenceStore.getInstance(context);
                            int simId = userConfig.getCurrentSim();
                            long used = binder.getTrafficUsedThisMonth(simId);
                            long total = binder.getTotalThisMonth(simId);
                            // Usage is rechecked against the full month total. Only while some
                            // quota remains are the prompt and its accompanying data disconnect
                            // skipped.
                            if (total > used) {
                                needPrompt = false;
                            }
                        } catch (Exception e) {
                            LogUtils.printThrowable(e);
                        }
                    }
                    if (needPrompt) {
                        showPrompt(context, MONTH_EXCESS_PROMPT, MONTH_EXCESS_PROMPT, new Object[]{monthExcessFlowValue},
                                true);
                    }

                }
            });
        } else {
            // Without a bound carrier the excess prompt is posted and mobile data switched off
            // with no recheck.
            showPrompt(context, MONTH_EXCESS_PROMPT, MONTH_EXCESS_PROMPT, new Object[]{monthExcessFlowValue}, true);
        }
    }

    /**
     * synchronized makes the read and the set of AppController.roamingPromptShown one step, so
     * concurrent roaming events post at most one prompt per process. The preference status is read
     * here but not changed.
     */
    private synchronized static void showRoamingPrompt(Context context) {
        String statusString = PreferenceStore.getInstance(context)
                .readAutoDisconnectByInternationalRoamingPromptStatus();
        // String status = "1" 为未提示状态, 否则 为已提示的状态
        if ("1".equals(statusString) && AppController.roamingPromptShown == false) {

            AppController.roamingPromptShown = true;
            // isDisconnect true also turns mobile data off after the notification is posted.
            showPrompt(context, ROAMING_PROMPT, ROAMING_PROMPT, null, true);
        }
    }

    public static void onProvinceRoaming(Context context) {
        PreferenceStore userConfig = PreferenceStore.getInstance(context);
        int simId = userConfig.getCurrentSim();
        // imsis is indexed by the current simId, so the shown state is kept per SIM card.
        String imsi = SimCardInfo.getInstance(context).imsis[simId];
        String status = userConfig.readProvinceRoamingPromptStatus(imsi);

        if ("1".equals(status)) {
            showPrompt(context, PROVINCE_ROAMING_PROMPT, PROVINCE_ROAMING_PROMPT, null, false);
            // Writing "2" stops later province-roaming events for this IMSI from prompting again.
            userConfig.saveProvinceRoamingPromptStatus(imsi, "2");
        }
    }

    public static void onReachAutoOrder(Context context) {
        PreferenceStore userConfig = PreferenceStore.getInstance(context);
        int simId = userConfig.getCurrentSim();

        // Unlike in the callback handlers, this cast and the binder calls are not inside a try, so
        // the Context must be NetTrafficService.
        NetTrafficService.TrafficBinder binder = ((NetTrafficService) context).getBinder();
        // Converts this month's total from bytes to MB.
        float flowUsed = binder.getTotalThisMonth(simId) * 1.0f / (1024 * 1024);
        String imsi = SimCardInfo.getInstance(context).imsis[simId];
        int index = userConfig.readAutoPercentAlertIndex(simId);
        // The alert index must be 0, 1 or 2; a 1,024 MB total at index 2 gives 972.8 MB for the
        // message.
        float remaining = new float[]{0.8f, 0.9f, 0.95f}[index];

        flowUsed = flowUsed * remaining;
        ProductInfo2 product = userConfig.readAutoOrderProductInfo(imsi);

        // params carries the scaled MB value first and the stored ProductInfo2 second, the order
        // in which the auto-order branch reads them.
        showPrompt(context, AUTO_ORDER_PROMPT, AUTO_ORDER_PROMPT, new Object[]{flowUsed, product}, false);

    }

    /**
     * Builds one notification for the prompt kind in flowPrompt. params must match that branch's
     * casts: a Float at index 0, an AppTraffic for app prompts, and a ProductInfo2 at index 1 for
     * auto-order. isDisconnect switches mobile data off after posting.
     */
    private static void showPrompt(Context context, int promptAction, int flowPrompt, Object[] params, boolean isDisconnect) {
        // Tapping the notification starts SplashActivity as a launcher MAIN intent that carries
        // extras describing the prompt.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        String titleString = "";
        String messageString = "";
        int icon = R.drawable.ic_launcher;
        // action becomes the notification id and the PendingIntent request code. It equals the
        // prompt constant except in app prompts.
        int action = flowPrompt;
        // SplashActivity receives this code under "intent_name_notification_action": 1 excess, 2
        // roaming, 3 month, 4 day, 5 app, 6 bind, 7 end of month, 8 auto-order. Province roaming
        // keeps -1.
        int notificationAction = -1;

        if (MONTH_FLOW_PROMPT == flowPrompt) {
            float flowValue = (Float) params[0];
            titleString = context.getString(R.string.notification_title);
            messageString = String.format(context.getString(R.string.notification_exceed_month_limit_message), flowValue);
            notificationAction = 3;

            // The extra is a string built from the Float, such as "500.0MB".
            intent.putExtra("intent_name_notification_action_prompt_used_value", flowValue + "MB");
        } else if (DAY_FLOW_PROMPT == flowPrompt) {
            float flowValue = (Float) params[0];
            titleString = context.getString(R.string.notification_title);
            messageString = String.format(context.getString(R.string.notification_exceed_day_limit_message), flowValue);
            notificationAction = 4;

            intent.putExtra("intent_name_notification_action_prompt_used_value", flowValue + "MB");
        } else if (APP_FLOW_PROMPT == flowPrompt) {
            try {
                final TrafficStats2.AppTraffic app = (TrafficStats2.AppTraffic) params[0];
                if (app != null) {
                    action = app.uid;
                }
                PackageManager pm = context.getPackageManager();
                int simId = PreferenceStore.getInstance(context).getCurrentSim();
                ApplicationInfo ai = pm.getApplicationInfo(app.packageName, PackageManager.GET_ACTIVITIES);
                String label = ai.loadLabel(pm).toString();
                // app.limit holds a byte limit per SIM; the current SIM's limit is shown in MB
                // with two decimals.
                String value = CarrierUtil.getFloatFormate(app.limit[simId] / (1024 * 1024f), 2)
                        + "MB";
                titleString = context.getString(R.string.notification_title);
                messageString = String.format(context.getString(R.string.notification_exceed_app_limit_message), label,
                        value);
                notificationAction = 5;
                intent.putExtra("intent_name_notification_action_prompt_app_package", app.packageName);
                intent.putExtra("intent_name_notification_action_prompt_app", label);
                intent.putExtra("intent_name_notification_action_prompt_app_used", value);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be resolved, nothing is posted and no disconnect happens.
                return;
            }
        } else if (ROAMING_PROMPT == flowPrompt) {
            titleString = context.getString(R.string.notification_title);
            messageString = context.getString(R.string.notification_onroaming);
            notificationAction = 2;
        } else if (MONTH_EXCESS_PROMPT == flowPrompt) {
            titleString = context.getString(R.string.notification_title);
            messageString = context.getString(R.string.notification_flow_empty_message);
            notificationAction = 1;
        } else if (BIND_PROMPT == flowPrompt) {
            titleString = context.getString(R.string.notification_title);
            messageString = context.getString(R.string.notification_bind_message);
            notificationAction = 6;
        } else if (END_OF_MONTH_PROMPT == flowPrompt) {
            float flowValue = (Float) params[0];
            titleString = context.getString(R.string.prompt_end_of_month_message_title);
            messageString = String.format(context.getString(R.string.prompt_end_of_month_message), flowValue);
            notificationAction = 7;

            // Unlike the flow prompts, this extra is the raw float rather than a "MB" string.
            intent.putExtra("intent_name_notification_action_prompt_residue_value", flowValue);
        } else if (PROVINCE_ROAMING_PROMPT == flowPrompt) {
            PreferenceStore userConfig = PreferenceStore.getInstance(context);
            int simId = userConfig.getCurrentSim();
            String imsi = SimCardInfo.getInstance(context).imsis[simId];

            String provinceCode = PreferenceStore.getInstance(context).readSimProvinceCode(imsi);
            String province = CarrierUtil.getProvinceNameByCode(provinceCode);

            titleString = context.getString(R.string.notification_title);
            messageString = String.format(context.getString(R.string.notification_on_province_roaming), province);
        } else if (AUTO_ORDER_PROMPT == flowPrompt) {
            float flowValue = (Float) params[0];
            ProductInfo2 productInfo = (ProductInfo2) params[1];

            titleString = context.getString(R.string.notification_title);
            messageString = String.format(context.getString(R.string.notification_autoorder_prompt), flowValue);
            notificationAction = 8;

            intent.putExtra("intent_name_notification_action_prompt_autoorder_product", productInfo);
        }

        intent.putExtra("intent_name_notification_action", notificationAction);

        postNotification(context, action, icon, titleString, messageString, true, intent);

        if (isDisconnect) {
            try {
                // A failure to switch mobile data off is only logged, because the notification has
                // already been posted.
                NetworkUtils.setMobileDataEnabled(context, false);
            } catch (Exception e) {
                LogUtils.printThrowable(e);
            }
        }

    }

    /**
     * The id from showPrompt serves as both the PendingIntent request code and the notification
     * id. A new prompt of the same kind therefore replaces the earlier notification, and
     * FLAG_UPDATE_CURRENT swaps in its new extras.
     */
    private static void postNotification(Context context, int flowPrompt, int iconId, String title,
                                         String message, boolean isVibrate, Intent intent) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = new Notification(iconId, null, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(context, flowPrompt, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        n.setLatestEventInfo(context, title, message, contentIntent);
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        if (isVibrate) {
            // The pattern alternates off and on times in milliseconds: wait 100, vibrate 250, wait
            // 100, vibrate 500.
            n.vibrate = new long[]{100, 250, 100, 500};
        }

        nm.notify(flowPrompt, n);
    }

    /**
     * The values 1000 to 1008 double as notification ids, so each kind shows one notification at a
     * time. App prompts are the exception because they use the app's uid.
     */
    private static final int MONTH_FLOW_PROMPT = 1000;
    private static final int DAY_FLOW_PROMPT = 1001;
    private static final int APP_FLOW_PROMPT = 1002;
    private static final int MONTH_EXCESS_PROMPT = 1003;
    private static final int ROAMING_PROMPT = 1004;
    private static final int END_OF_MONTH_PROMPT = 1005;
    private static final int BIND_PROMPT = 1006;
    private static final int PROVINCE_ROAMING_PROMPT = 1007;
    private static final int AUTO_ORDER_PROMPT = 1008;
}
